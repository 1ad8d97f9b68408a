/*
 * Eager singleton that reports whether the SDK's context holds write permission for external
 * storage.
 */
package com.dalrolio.ecg.chat.helper;

import android.Manifest;
import android.content.pm.PackageManager;

import com.dalrolio.chat.common.core.ChatCommonManager;

/**
 * Runtime permission checks of the chat SDK.
 */
public class PermissionsUtil {
    private static final PermissionsUtil sInstance = new PermissionsUtil();

    public static PermissionsUtil get() {
        return sInstance;
    }

    /**
     * Whether the app may write to external storage.
     */
    public boolean isSDCardPermissionAvaiable() {
        // The permission is checked on every call, so a grant or revoke at runtime shows up on the
        // next call.
        return ChatCommonManager.getInstance().getContext().checkCallingOrSelfPermission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }
}
