/*
 * Immutable app id and user id sent as a request body. BanUserMessageInfo extends it, and only the
 * app id has a getter.
 */
package com.dalrolio.ecg.chat.model.user;

import com.google.gson.annotations.Expose;

/**
 * Request body that names the app and the user a query is about.
 */
public class BaseUserInfo {
    @Expose
    private final String appId;
    @Expose
    private final String userId;

    public BaseUserInfo(String appId, String userId) {
        this.appId = appId;
        this.userId = userId;
    }

    public String getAppId() {
        return appId;
    }
}
