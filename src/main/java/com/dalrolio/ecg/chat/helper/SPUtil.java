/*
 * Reads and writes boolean flags in a private SharedPreferences file, looking the file up through
 * the SDK's context on every call.
 */
package com.dalrolio.ecg.chat.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalrolio.chat.common.core.ChatCommonManager;

/**
 * The chat UI's own settings on the device (such as "auto_translate"), false until set.
 */
public class SPUtil {
    private static final String NAME = "ecg_chat_settings";

    private static SharedPreferences getPreferences() {
        return ChatCommonManager.getInstance().getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key) {
        return getPreferences().getBoolean(key, false);
    }

    public static void setBoolean(String key, boolean value) {
        // apply() updates memory at once and writes to disk in the background, so a read right
        // after this sees the new value.
        getPreferences().edit().putBoolean(key, value).apply();
    }
}
