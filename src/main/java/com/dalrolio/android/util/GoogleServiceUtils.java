/*
 * Reports whether the Play services package is installed, asking through the activity Unity
 * currently holds; the result is both logged and returned.
 */
package com.dalrolio.android.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

/**
 * Checks that Google Play services are on the device. Request code 34850228 belongs to the
 * Play-services update flow: MainActivity checks again when its result comes back.
 */
public class GoogleServiceUtils {

    private static final String TAG = "GoogleServiceUtils";
    private static final String PLAY_SERVICES_PACKAGE = "com.google.android.gms";

    public static boolean PlayServiceCheck() {
        // Before Unity sets an activity this is null, and the check then reports false.
        Activity activity = UnityPlayer.currentActivity;
        boolean available = false;
        if (activity != null) {
            try {
                // Flags of 0 only ask whether the package exists; its version and enabled state
                // are not checked.
                activity.getPackageManager().getPackageInfo(PLAY_SERVICES_PACKAGE, 0);
                available = true;
            } catch (PackageManager.NameNotFoundException e) {
                available = false;
            }
        }
        Log.i(TAG, "PlayServiceCheck available=" + available);
        return available;
    }
}
