/*
 * Thin wrapper over android.util.Log. Debug output passes through one compile-time switch, while
 * info, warning and error always reach the log.
 */
package com.dalrolio.chat.log;

import android.util.Log;

/**
 * The SDK's log: android.util.Log behind one switch, so that call sites can skip building debug
 * text when debug logging is off.
 */
public class SDKLog {

    /**
     * A constant, so setting it to false lets the compiler drop the guarded debug branches.
     * Callers check isDebugLoggable before building costly debug text.
     */
    private static final boolean sDebugLoggable = true;

    public static boolean isDebugLoggable() {
        return sDebugLoggable;
    }

    public static void d(String tag, String msg) {
        if (sDebugLoggable) {
            // String.valueOf turns a null message into the text "null" before it reaches Log.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (sDebugLoggable) {
            Log.d(tag, String.valueOf(msg), tr);
        }
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }
}
