/*
 * Reports SDK versions and which optional modules are present by probing for each module's
 * BuildConfig class through reflection. The chat and mail versions come from that class's static
 * VERSION_CODE field, while the common module reports a fixed constant. A module whose class
 * cannot be loaded reads as version -1 and is left out of getModules.
 */
package com.dalrolio.chat.common.helper;

import com.dalrolio.chat.common.model.SDKInfo;
import com.dalrolio.chat.log.SDKLog;

import java.util.ArrayList;
import java.util.List;

/**
 * sdk信息
 */
public class SDKInfoHelper {

    private static final String TAG = "SDKInfoHelper";
    public static final String COMMON_MODULE_NAME = "common";

    public static final String CHAT_SDK_MODULE_NAME = "chat";
    private static final String CHAT_SDK_BUILD_CONFIG = "com.lanvetor.chatui.sdk.BuildConfig";

    public static final String MAIL_SDK_MODULE_NAME = "mail";
    private static final String MAIL_SDK_BUILD_CONFIG = "com.example.mailsdk.BuildConfig";

    // 获取chatSDK信息
    public static SDKInfo getChatSDKInfo() {
        int versionCode = getVersionCode(CHAT_SDK_BUILD_CONFIG);
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "getChatSDKInfo versionCode:" + versionCode);
        }
        return new SDKInfo(versionCode);
    }

    // 获取mailSDK信息
    public static SDKInfo getMailSDKInfo() {
        int versionCode = getVersionCode(MAIL_SDK_BUILD_CONFIG);
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "getMailSDKInfo versionCode:" + versionCode);
        }
        return new SDKInfo(versionCode);
    }

    // 获取common版本信息
    public static SDKInfo getCommonSDKInfo() {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "getCommonSDKInfo versionCode:" + 2024100901);
        }
        return new SDKInfo(2024100901);
    }

    /**
     * 获取引入的模块
     *
     * @return 模块列表
     */
    public static List<String> getModules() {
        // common is always listed first, and chat then mail follow only when their BuildConfig
        // class loads, so the list holds one to three names.
        List<String> modules = new ArrayList<>();
        modules.add(COMMON_MODULE_NAME);
        if (hasModules(CHAT_SDK_BUILD_CONFIG)) {
            modules.add(CHAT_SDK_MODULE_NAME);
        }
        if (hasModules(MAIL_SDK_BUILD_CONFIG)) {
            modules.add(MAIL_SDK_MODULE_NAME);
        }
        return modules;
    }

    // 判断是否有模块
    private static boolean hasModules(String path) {
        try {
            Class.forName(path);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // 获取模块版本号
    private static int getVersionCode(String path) {
        try {
            Class cls = Class.forName(path);
            // get(null) reads a static field and the cast unboxes an Integer. A missing field, a
            // non-static field or a non-integer value therefore throws and lands in the catch,
            // giving -1.
            return (int) cls.getField("VERSION_CODE").get(null);
        } catch (Exception e) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.e(TAG, "getVersionCode err:", e);
            }
        }
        return -1;
    }

}
