/*
 * Reads two string-to-string maps out of the locally held chat config each time one is asked for.
 * Nothing is cached, so every call walks the current config again. Both getters share readMap,
 * which descends from "chat" to "keyTwdServerAndKvkMap" to the named map.
 */
package com.dalrolio.ecg.chat.keyTwdServerAndKvkMap;

import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.helper.JSONHelper;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

/**
 * Which servers were merged into which (server id to server id) and the KVK each server belongs to
 * (server id to KVK id), from the "keyTwdServerAndKvkMap" object of the chat config section.
 */
public class KeyTwdServerAndKvkMapManager {
    private static final KeyTwdServerAndKvkMapManager sInstance = new KeyTwdServerAndKvkMapManager();

    public static KeyTwdServerAndKvkMapManager getInstance() {
        return sInstance;
    }

    public HashMap<String, String> getServerMergeMap() {
        return readMap("serverMergeMap");
    }

    public HashMap<String, String> getKvkIdMap() {
        return readMap("kvkIdMap");
    }

    private static HashMap<String, String> readMap(String name) {
        JsonObject config = ChatCommonManager.getInstance().getConfigManager().getLocalConfig();
        JsonElement chat = config == null ? null : config.get("chat");
        // Each level is checked to be a JSON object before going deeper, so a missing or wrongly
        // typed level gives null instead of throwing.
        JsonElement maps = chat != null && chat.isJsonObject() ? chat.getAsJsonObject().get("keyTwdServerAndKvkMap") : null;
        JsonElement map = maps != null && maps.isJsonObject() ? maps.getAsJsonObject().get(name) : null;
        // An absent or non-object map gives null, not an empty map, so callers must check for
        // null.
        return map == null || !map.isJsonObject() ? null
                : JSONHelper.<HashMap<String, String>>fromJson(map, new TypeToken<HashMap<String, String>>() {
                }.getType());
    }
}
