/*
 * Gathers the request fields from helpers at call time. wrap is the only way to fill them, because
 * the fields are private and have no setters. The common module's SDK info is always sent; the
 * chat and mail entries are sent only for modules the helper lists.
 */
package com.dalrolio.chat.common.core.config.model;

import android.content.Context;

import com.dalrolio.chat.common.helper.AppHelper;
import com.dalrolio.chat.common.helper.DeviceHelper;
import com.dalrolio.chat.common.helper.SDKInfoHelper;
import com.dalrolio.chat.common.model.AppInfo;
import com.dalrolio.chat.common.model.DeviceInfo;
import com.dalrolio.chat.common.model.SDKInfo;
import com.dalrolio.chat.common.model.UserInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Body of the config request: who asks (app, user, device) and which SDK modules in which versions.
 */
public class CommonConfigParam {

    private String appId;
    private String userId;
    private int serverId;
    private AppInfo appInfo;
    private DeviceInfo deviceInfo;
    private List<String> modules;
    private Map<String, SDKInfo> sdkInfo;

    /**
     * user must be non-null; its id and server id are copied, and deviceId is passed to
     * DeviceHelper unchanged.
     */
    public static CommonConfigParam wrap(Context context, String appId, String deviceId, UserInfo user) {
        CommonConfigParam param = new CommonConfigParam();
        param.appId = appId;
        param.userId = user.getUserId();
        param.serverId = user.getServerId();
        param.appInfo = AppHelper.getAppInfo(context, appId);
        param.deviceInfo = DeviceHelper.getDeviceInfo(deviceId);
        param.modules = SDKInfoHelper.getModules();
        param.sdkInfo = new HashMap<>();
        param.sdkInfo.put(SDKInfoHelper.COMMON_MODULE_NAME, SDKInfoHelper.getCommonSDKInfo());
        // Example: if getModules lists the chat module name but not the mail one, sdkInfo holds
        // two entries, common and chat.
        if (param.modules.contains(SDKInfoHelper.CHAT_SDK_MODULE_NAME)) {
            param.sdkInfo.put(SDKInfoHelper.CHAT_SDK_MODULE_NAME, SDKInfoHelper.getChatSDKInfo());
        }
        if (param.modules.contains(SDKInfoHelper.MAIL_SDK_MODULE_NAME)) {
            param.sdkInfo.put(SDKInfoHelper.MAIL_SDK_MODULE_NAME, SDKInfoHelper.getMailSDKInfo());
        }
        return param;
    }
}
