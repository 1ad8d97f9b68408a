/*
 * Immutable request body that pairs the app and user ids with a settings map. The constructor
 * stores the map as passed and does not copy it, so the caller's later edits to that map reach
 * this object.
 */
package com.dalrolio.ecg.chat.model.user;

import com.google.gson.annotations.Expose;

/**
 * Request body that uploads a user's chat settings (key to value).
 */
public class UserSettingParam {
    @Expose
    private final String appId;
    @Expose
    private final String userId;
    @Expose
    private final java.util.Map<String, String> settings;

    public UserSettingParam(String appId, String userId, java.util.Map<String, String> settings) {
        this.appId = appId;
        this.userId = userId;
        this.settings = settings;
    }

    public String getAppId() {
        return appId;
    }
}
