/*
 * Wraps one shared Gson built with default settings, so @Expose annotations are not consulted.
 * Callers serialize and parse without handling exceptions, because every failure is logged under
 * the class tag and comes back as null.
 */
package com.dalrolio.chat.common.unity;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

public class JSONHelper {
    private static final String TAG = "JSONHelper";
    private static final Gson GSON = new GsonBuilder().create();

    public static Gson getGson() {
        return GSON;
    }

    public static String toJson(Object object) {
        // A null object returns null at once, so Gson never renders it as the text null.
        if (object == null) return null;
        String result = null;
        try {
            result = GSON.toJson(object);
        } catch (Exception e) {
            Log.e(TAG, "toJson", e);
        }
        return result;
    }

    public static String toJson(Object object, Type type) {
        if (object == null) return null;
        String result = null;
        try {
            result = GSON.toJson(object, type);
        } catch (Exception e) {
            Log.e(TAG, "toJson", e);
        }
        return result;
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            // The emptiness check sits inside the try; null and "" both return null without
            // parsing.
            if (TextUtils.isEmpty(json)) return null;
            return GSON.fromJson(json, clazz);
        } catch (Exception e) {
            Log.e(TAG, "fromJson", e);
            return null;
        }
    }

    /**
     * This overload takes a Type for generic targets such as a parameterized list, whose element
     * type a Class cannot carry.
     */
    public static <T> T fromJson(String json, Type type) {
        try {
            if (TextUtils.isEmpty(json)) return null;
            return GSON.fromJson(json, type);
        } catch (Exception e) {
            Log.e(TAG, "fromJson", e);
            return null;
        }
    }
}
