/*
 * Every accessor opens the user's own preferences file by name, so settings never mix between
 * users. Values are plain strings and booleans, and each visibility map is stored as a single JSON
 * string that is rewritten whole on every change. Writes use apply, so they land in memory at once
 * and reach disk later.
 */
package com.dalrolio.chat.common.core.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.chat.log.SDKLog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

/**
 * Per-user local settings in SharedPreferences (one file per user id): the last config received,
 * the failure flags, the channel id per channel type, and the user's channel and game-type
 * visibility maps (type as decimal string -> "1" hidden / "0" shown).
 */
public class LocalConfig {

    private static final String TAG = "LocalConfig";

    /**
     * Combined with the user id to name the file; for example, user "42" gets
     * eck_common_config_42.
     */
    private static final String SP_NAME = "eck_common_config_";
    private static final String KEY_CONFIG = "config";
    private static final String KEY_IS_IN_MORE_PANEL = "is_in_more_panel";
    private static final String KEY_IS_CONFIG_FAIL = "is_config_fail";
    private static final String KEY_IS_HISTORY_FAIL = "is_history_fail";
    /**
     * Prefix for one key per channel type; for example, type "3" is stored under channel_id_3.
     */
    private static final String KEY_CHANNEL_ID = "channel_id_";
    private static final String KEY_CHANNEL_VISIBILITY = "channel_visibility";
    private static final String KEY_GAME_TYPE_VISIBILITY = "game_type_visibility";

    private static SharedPreferences sp(Context context, String userId) {
        // Preferences are requested on every call rather than kept, and the platform hands back
        // its cached instance for each name.
        return context.getSharedPreferences(SP_NAME + userId, Context.MODE_PRIVATE);
    }

    /**
     * The cached config, or null when there is none or no context yet.
     */
    public static JsonObject getLocalConfig(Context context, String userId) {
        // Only this getter tolerates a missing context; all the others need a non-null one.
        if (context == null) {
            return null;
        }
        String json = sp(context, userId).getString(KEY_CONFIG, null);
        try {
            // A missing or empty value gives null. Malformed JSON, or JSON that is not an object,
            // is logged and also gives null.
            return TextUtils.isEmpty(json) ? null : JsonParser.parseString(json).getAsJsonObject();
        } catch (Exception e) {
            SDKLog.e(TAG, "getLocalConfig err:", e);
            return null;
        }
    }

    public static void restoreConfig(Context context, String userId, String json) {
        // A null json removes the cached config, because putString with null removes the key.
        sp(context, userId).edit().putString(KEY_CONFIG, json).apply();
    }

    public static boolean getIsInMorePanel(Context context, String userId) {
        return sp(context, userId).getBoolean(KEY_IS_IN_MORE_PANEL, false);
    }

    public static void restoreIsInMorePanel(Context context, String userId, boolean value) {
        sp(context, userId).edit().putBoolean(KEY_IS_IN_MORE_PANEL, value).apply();
    }

    public static boolean getIsConfigFail(Context context, String userId) {
        // Both failure flags read false until something stores true.
        return sp(context, userId).getBoolean(KEY_IS_CONFIG_FAIL, false);
    }

    public static void restoreIsConfigFail(Context context, String userId, boolean value) {
        sp(context, userId).edit().putBoolean(KEY_IS_CONFIG_FAIL, value).apply();
    }

    public static boolean getIsHistoryFail(Context context, String userId) {
        return sp(context, userId).getBoolean(KEY_IS_HISTORY_FAIL, false);
    }

    public static void restoreIsHistoryFail(Context context, String userId, boolean value) {
        sp(context, userId).edit().putBoolean(KEY_IS_HISTORY_FAIL, value).apply();
    }

    public static String getChannelIdByChannelType(Context context, String userId, String channelType) {
        // An unknown channel type gives an empty string rather than null.
        return sp(context, userId).getString(KEY_CHANNEL_ID + channelType, "");
    }

    public static void restoreChannelIdByChannelType(Context context, String userId, String channelType, String channelId) {
        sp(context, userId).edit().putString(KEY_CHANNEL_ID + channelType, channelId).apply();
    }

    public static Map<String, String> getChannelVisibilityConfig(Context context, String userId) {
        return getMap(context, userId, KEY_CHANNEL_VISIBILITY);
    }

    /**
     * Only the entry for the given type changes; entries stored for other types are kept.
     */
    public static void updateChanelConfigByUser(Context context, String userId, String channelType, String value) {
        updateMap(context, userId, KEY_CHANNEL_VISIBILITY, channelType, value);
    }

    public static Map<String, String> getGameTypeVisibilityConfig(Context context, String userId) {
        return getMap(context, userId, KEY_GAME_TYPE_VISIBILITY);
    }

    public static void updateGameTypeConfigByUser(Context context, String userId, String gameType, String value) {
        updateMap(context, userId, KEY_GAME_TYPE_VISIBILITY, gameType, value);
    }

    private static Map<String, String> getMap(Context context, String userId, String key) {
        Map<String, String> map = JSONHelper.fromJson(sp(context, userId).getString(key, null),
                new TypeToken<HashMap<String, String>>() {
                }.getType());
        // When JSONHelper yields no map, a new empty HashMap is returned, so callers can always
        // put into the result.
        return map != null ? map : new HashMap<String, String>();
    }

    /**
     * Example: with {"1":"0"} stored, type "2" and value "1" store {"1":"0","2":"1"}. The method
     * is synchronized on the class because it reads, changes and rewrites the JSON. Without the
     * lock, two parallel updates could each read the old map, and one change would be lost. The
     * lock covers all users and both maps.
     */
    private static synchronized void updateMap(Context context, String userId, String key, String type, String value) {
        Map<String, String> map = getMap(context, userId, key);
        map.put(type, value);
        sp(context, userId).edit().putString(key, JSONHelper.toJson(map)).apply();
    }
}
