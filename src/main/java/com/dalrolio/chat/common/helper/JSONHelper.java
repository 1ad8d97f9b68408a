/*
 * Wraps two shared Gson instances behind static helpers that never throw: one Gson handles every
 * field, the other only fields marked @Expose. Each toJson variant returns null for a null object.
 * Each fromJson variant returns null for a null or empty string or a null element. Any Gson
 * exception is logged through SDKLog and also becomes null. Callers cannot tell bad input from a
 * failed conversion and must null-check every result.
 */
package com.dalrolio.chat.common.helper;

import android.text.TextUtils;

import com.dalrolio.chat.log.SDKLog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

/**
 * gson封装
 */
public class JSONHelper {

    private static final String TAG = "JSONHelper";

    /**
     * Gson instances are thread-safe, so both are built once and shared by all callers.
     */
    private static final Gson GSON = new GsonBuilder()
            .create();
    private static final Gson GSON_REQUIRE_EXPOSE = new GsonBuilder()
            .excludeFieldsWithoutExposeAnnotation()
            .create();

    public static Gson getGson() {
        return GSON;
    }

    public static Gson getGsonRequireExpose() {
        return GSON_REQUIRE_EXPOSE;
    }

    public static String toJson(final Object obj) {
        if (obj == null) {
            return null;
        }

        try {
            return GSON.toJson(obj);
        } catch (Exception e) {
            SDKLog.e(TAG, "toJson", e);
        }

        return null;
    }

    /**
     * The explicit type drives serialization instead of the runtime class, which matters for
     * generic containers such as a List of model objects.
     */
    public static String toJson(final Object obj, Type type) {
        if (obj == null) {
            return null;
        }

        try {
            return GSON.toJson(obj, type);
        } catch (Exception e) {
            SDKLog.e(TAG, "toJson", e);
        }

        return null;
    }

    public static <T> T fromJson(final String json, final Class<T> cls) {
        try {
            // TextUtils.isEmpty is true for null as well as for an empty string, so neither
            // reaches Gson and both return null.
            if (TextUtils.isEmpty(json)) {
                return null;
            }
            return GSON.fromJson(json, cls);
        } catch (Exception e) {
            SDKLog.e(TAG, "fromJson", e);
            return null;
        }
    }

    /**
     * 泛型 反序列化
     */
    public static <T> T fromJson(final String json, final Type type) {
        try {
            if (TextUtils.isEmpty(json)) {
                return null;
            }
            // Pass a Type from a Gson TypeToken for generic targets, for example a List of
            // UserExtraInfo, since a Class alone loses the element type.
            return GSON.fromJson(json, type);
        } catch (Exception e) {
            SDKLog.e(TAG, "fromJson", e);
            return null;
        }
    }

    /**
     * JsonElement overloads convert an already parsed tree without reparsing text, and a null
     * element returns null before Gson is called.
     */
    public static <T> T fromJson(final JsonElement element, final Class<T> cls) {
        if (element == null) {
            return null;
        }

        try {
            return GSON.fromJson(element, cls);
        } catch (Exception e) {
            SDKLog.e(TAG, "fromJson", e);
            return null;
        }
    }

    /**
     * 泛型 反序列化
     */
    public static <T> T fromJson(final JsonElement element, final Type type) {
        if (element == null) {
            return null;
        }

        try {
            return GSON.fromJson(element, type);
        } catch (Exception e) {
            SDKLog.e(TAG, "fromJson", e);
            return null;
        }

    }

    /**
     * 反序列化 仅仅@Expose注解的字段
     */
    public static <T> T fromJsonRequireExpose(final String json, final Class<T> cls) {
        try {
            if (TextUtils.isEmpty(json)) {
                return null;
            }
            return GSON_REQUIRE_EXPOSE.fromJson(json, cls);
        } catch (Exception e) {
            SDKLog.e(TAG, "fromJsonRequireExpose", e);
        }

        return null;
    }

    public static <T> T fromJsonRequireExpose(final String json, final Type type) {
        try {
            if (TextUtils.isEmpty(json)) {
                return null;
            }
            return GSON_REQUIRE_EXPOSE.fromJson(json, type);
        } catch (Exception e) {
            SDKLog.e(TAG, "fromJsonRequireExpose", e);
        }

        return null;
    }

    /**
     * 序列化 仅仅@Expose注解的字段
     */
    public static String toJsonRequireExpose(final Object obj) {
        if (obj == null) {
            return null;
        }

        try {
            return GSON_REQUIRE_EXPOSE.toJson(obj);
        } catch (Exception e) {
            SDKLog.e(TAG, "toJson", e);
        }

        return null;
    }

    public static String toJsonRequireExpose(final Object obj, final Type type) {
        if (obj == null) {
            return null;
        }

        try {
            return GSON_REQUIRE_EXPOSE.toJson(obj, type);
        } catch (Exception e) {
            SDKLog.e(TAG, "toJson", e);
        }

        return null;
    }
}
