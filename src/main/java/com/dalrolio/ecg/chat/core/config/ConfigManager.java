/*
 * Keeps the chat section of the shared remote config in two volatile fields that setConfig
 * replaces as a whole. initConfig feeds it the first config the common manager publishes, and
 * getConfig and getSwitch hand out whatever was read last. Before any config arrives, both hold
 * defaults, never null.
 */
package com.dalrolio.ecg.chat.core.config;

import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.config.model.ChatConfig;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.HashMap;
import java.util.Map;

/**
 * The chat SDK's part of the remote config: the "chat" section of the JSON that CommonConfigManager
 * loads, with its "globalConfig" (ChatConfig) and its "switch" map (read by SwitchManager).
 */
public class ConfigManager {
    private static final String TAG = "ChatConfigManager";

    /**
     * Replaced, never mutated, so a reader holding the old object keeps a consistent snapshot;
     * volatile makes the new one visible to other threads.
     */
    private volatile ChatConfig mConfig = new ChatConfig();
    private volatile Map<String, Boolean> mSwitch = new HashMap<>();

    /**
     * Emits true once the common config (fetched, or the local copy when the fetch failed) has been
     * read into this manager.
     */
    public Observable<Boolean> initConfig() {
        // take(1) reads only the first config the subject emits, so later emissions do not reach
        // this manager through this call; nothing is read until the result is subscribed.
        return ChatCommonManager.getInstance().getConfigManager().getSubject()
                .take(1)
                .map(new Function<JsonObject, Boolean>() {
                    @Override
                    public Boolean apply(JsonObject json) {
                        setConfig(json);
                        return true;
                    }
                });
    }

    /**
     * Reads the "chat" section of the whole config; without one, the defaults and an empty switch map
     * apply.
     */
    public void setConfig(JsonObject json) {
        // A null config, a missing "chat" key or a "chat" value that is not an object all end in
        // the defaults below. For example, {"chat":{"switch":{"a":true}}} yields a default
        // ChatConfig and the switch map {a=true}.
        JsonElement chat = json == null ? null : json.get("chat");
        Entry entry = chat != null && chat.isJsonObject() ? JSONHelper.fromJson(chat, Entry.class) : null;
        mConfig = entry != null && entry.mConfig != null ? entry.mConfig : new ChatConfig();
        mSwitch = entry != null && entry.mSwitch != null ? entry.mSwitch : new HashMap<String, Boolean>();
    }

    public ChatConfig getConfig() {
        return mConfig;
    }

    public Map<String, Boolean> getSwitch() {
        return mSwitch;
    }

    /**
     * Logs the chat config and switches in force, for debugging a session.
     */
    public void initDebug() {
        // The check skips the JSON serialisation when debug logging is off.
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "chat config: " + JSONHelper.toJson(mConfig) + ", switch: " + mSwitch);
        }
    }

    private static class Entry {
        @SerializedName("globalConfig")
        ChatConfig mConfig;

        @SerializedName("switch")
        Map<String, Boolean> mSwitch;
    }
}
