package com.dalrolio.android.util;

import android.app.Activity;
import android.util.Log;

/**
 * Sharing from the game. A share that needs storage asks for WRITE_EXTERNAL_STORAGE under
 * {@link #CODE_FOR_WRITE_PERMISSION}; once it is granted, {@link #ReShare} tries again.
 */
public class ShareUtils {

    public static final int CODE_FOR_WRITE_PERMISSION = 0x5A01;

    /** The shares themselves are started by the game; the Java side has none waiting. */
    public static void ReShare(Activity activity) {
        Log.i("ShareUtils", "ReShare: no share is waiting in " + activity.getLocalClassName());
    }
}
