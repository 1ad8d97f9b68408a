/*
 * Encodes bytes as one line of Base64 text; NO_WRAP leaves out line breaks inside the JSON string.
 */
package com.dalrolio.chat.utils;

import android.util.Base64;

/**
 * Base64 text for values carried inside JSON strings sent to the game.
 */
public class Base64Utils {

    public static String base64encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
