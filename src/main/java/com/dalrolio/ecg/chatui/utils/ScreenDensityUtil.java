/*
 * Overwrites the density fields of the given Resources' DisplayMetrics so that the screen's short
 * side always spans the same number of dp.
 */
package com.dalrolio.ecg.chatui.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Scales the chat's dp so that the screen's short side is always the same number of dp (360 on
 * phones, 600 on large screens), whatever the device's density or the user's font size.
 */
public class ScreenDensityUtil {
    private static final float PHONE_WIDTH_DP = 360f;
    private static final float LARGE_WIDTH_DP = 600f;

    public static void setCustomDensity(Resources resources, boolean isLargeScreen) {
        DisplayMetrics metrics = resources.getDisplayMetrics();
        int shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
        // Example: a 1080 px short side on a phone gives 3.0 and densityDpi 480; the same screen
        // treated as large gives 1.8 and 288.
        float density = shortSide / (isLargeScreen ? LARGE_WIDTH_DP : PHONE_WIDTH_DP);
        metrics.density = density;
        // Setting scaledDensity equal to density makes sp sizes ignore the system font scale.
        metrics.scaledDensity = density;
        metrics.densityDpi = (int) (density * DisplayMetrics.DENSITY_DEFAULT);
    }
}
