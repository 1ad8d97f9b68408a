/*
 * Small static helpers for pixel sizes and orientation. The "real" sizes come from
 * Display.getRealMetrics, which includes the system bars. getScreenWidth uses getMetrics, which
 * reports the area the app can use, so the two can differ by the bars' size.
 */
package com.dalrolio.ecg.chatui.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Screen sizes and orientation for the chat's layouts.
 */
public class UILibUtils {
    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 10 dp at density 2.75 is 27.5,
        // plus 0.5 is 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** The full width of the display in pixels, system bars included. */
    public static int getScreenRealWidth(Context context) {
        return realMetrics(context).widthPixels;
    }

    /** The width the activity's window can use, in pixels. */
    public static int getScreenWidth(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        // The default display's metrics, so in landscape this is the longer side.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    /** The full height of the display in pixels, system bars included. */
    public static int getScreenTotalHeight(Activity activity) {
        return realMetrics(activity).heightPixels;
    }

    public static boolean isActivityLandscape(Activity activity) {
        // A null activity gives false for both orientation checks, and an undefined orientation
        // also makes both false.
        return activity != null && activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isActivityPortrait(Activity activity) {
        return activity != null && activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    private static DisplayMetrics realMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }
}
