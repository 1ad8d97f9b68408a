/*
 * Reads the CHANNEL meta-data entry from the app's manifest through PackageManager and compares it
 * with "px6", ignoring case. The answer is computed on the first call and kept in a static field.
 */
package com.dalrolio.ecg.chatui.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import skin.support.utils.ContextUtil;

/**
 * Reads the build's distribution channel from the manifest (meta-data "CHANNEL").
 */
public class ManifestHelper {
    private static final String PX6 = "px6";
    /**
     * null until the first isPx6Channel call, after which it holds the answer.
     */
    private static Boolean sPx6;

    /** Whether this build is the px6 channel's, whose chat opens private chats from avatars. */
    public static boolean isPx6Channel() {
        if (sPx6 == null) {
            // A missing entry or a failed lookup gives null, which equalsIgnoreCase treats as no
            // match, and that false answer is kept too.
            sPx6 = PX6.equalsIgnoreCase(getChannel(ContextUtil.getAppContext()));
        }
        return sPx6;
    }

    private static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // get is used instead of getString, so a value that the manifest parser stored as a
            // number still reads as text through toString.
            Object channel = metaData == null ? null : metaData.get("CHANNEL");
            return channel == null ? null : channel.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
