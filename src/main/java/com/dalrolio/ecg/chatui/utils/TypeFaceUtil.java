/*
 * Loads fonts from the app's assets by path and keeps each loaded Typeface in a static map, so
 * each path is read once. setTypeface applies a font to one TextView. replaceSystemDefaultFont
 * uses reflection to write the font into Typeface's system font map under "sans-serif" and into
 * its static DEFAULT field, so views that later use the default get it. Any loading or reflection
 * failure is logged and leaves things as they were.
 */
package com.dalrolio.ecg.chatui.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.widget.TextView;

import com.dalrolio.chat.log.SDKLog;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The chat's fonts, shipped as assets: a TextView gets one by its asset path. A font that cannot
 * be loaded leaves the typeface as it was.
 */
public class TypeFaceUtil {
    private static final String TAG = "TypeFaceUtil";
    /**
     * A concurrent map, so lookups from several threads are allowed; two threads missing the same
     * path may both load it, and the later put is kept.
     */
    private static final Map<String, Typeface> sCache = new ConcurrentHashMap<>();

    public static String getFontPath_ARIAL() {
        return "fonts/arial.ttf";
    }

    public static String getFontPath_DroidSansFallback() {
        return "fonts/DroidSansFallback.ttf";
    }

    public static String getFontPath_DroidSansFallbackBd() {
        return "fonts/DroidSansFallbackBd.ttf";
    }

    public static void setTypeface(TextView textView, String path) {
        if (textView == null) {
            return;
        }
        Typeface typeface = get(textView.getContext(), path);
        // A null font, from a missing path, a missing context or a failed load, keeps the view's
        // typeface.
        if (typeface != null) {
            textView.setTypeface(typeface);
        }
    }

    /**
     * Makes the font the default of views that set none (Typeface.DEFAULT and the system's
     * "sans-serif").
     */
    @SuppressWarnings("unchecked")
    public static void replaceSystemDefaultFont(Context context, String path) {
        Typeface typeface = get(context, path);
        if (typeface == null) {
            return;
        }
        try {
            // Both steps share one try, so if the font map cannot be reached or written, DEFAULT
            // is left unchanged as well.
            Field map = Typeface.class.getDeclaredField("sSystemFontMap");
            map.setAccessible(true);
            ((Map<String, Typeface>) map.get(null)).put("sans-serif", typeface);
            Field field = Typeface.class.getDeclaredField("DEFAULT");
            field.setAccessible(true);
            field.set(null, typeface);
        } catch (Exception e) {
            SDKLog.w(TAG, "default font not replaced: " + e);
        }
    }

    private static Typeface get(Context context, String path) {
        if (context == null || TextUtils.isEmpty(path)) {
            return null;
        }
        // A failed load is not cached, so the next call tries the asset again.
        Typeface typeface = sCache.get(path);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), path);
                sCache.put(path, typeface);
            } catch (RuntimeException e) {
                SDKLog.w(TAG, "font " + path + " not loaded: " + e);
            }
        }
        // null when the context or path is missing or the asset could not be loaded.
        return typeface;
    }
}
