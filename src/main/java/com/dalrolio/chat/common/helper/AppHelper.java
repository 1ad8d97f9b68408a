/*
 * Reads the host app's name, package and version from the PackageManager into an AppInfo.
 */
package com.dalrolio.chat.common.helper;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.dalrolio.chat.common.model.AppInfo;
import com.dalrolio.chat.log.SDKLog;

/**
 * 应用信息
 */
public class AppHelper {

    private static final String TAG = "AppHelper";

    public static AppInfo getAppInfo(Context context, String appId) {
        String packageName = context.getPackageName();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            // loadLabel falls back to the package name when the app sets no label.
            String appName = String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
            return new AppInfo(appId, appName, packageName, info.versionName, info.versionCode);
        } catch (Exception e) {
            SDKLog.e(TAG, "getAppInfo err:", e);
            // On any failure the appId and package name are still returned, with a null name and
            // version and version code 0.
            return new AppInfo(appId, null, packageName, null, 0);
        }
    }
}
