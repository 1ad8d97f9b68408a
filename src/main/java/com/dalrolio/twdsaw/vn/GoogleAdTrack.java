/*
 * Keeps the process-wide advertising id and how it was obtained in static fields that other code
 * reads and writes. Init only logs the activity's package name.
 */
package com.dalrolio.twdsaw.vn;

import android.app.Activity;
import android.util.Log;

/**
 * Ad tracking state: the advertising id that the BI logs carry, and how it was got.
 */
public class GoogleAdTrack {

    /** The advertising id, or ANDROID_ID when none could be had. */
    public static String adid = "";

    /** 0 while unknown, 1 for a real advertising id, 2 for the ANDROID_ID fallback. */
    public static int adidGetStatus = 0;

    /**
     * Starts ad tracking for the activity. The ad network's conversion service is not part of
     * this build, so only the id above is tracked.
     */
    public static void Init(Activity activity) {
        Log.i("GoogleAdTrack", "Init " + activity.getPackageName());
    }
}
