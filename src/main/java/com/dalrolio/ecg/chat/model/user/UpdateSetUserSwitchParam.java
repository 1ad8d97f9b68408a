/*
 * Immutable request body carrying the push switches as one string, together with the app and user
 * ids. The constructor takes pushSwitch first, unlike the other bodies, which start with appId.
 */
package com.dalrolio.ecg.chat.model.user;

import com.google.gson.annotations.Expose;

/**
 * Request body that uploads the game's push-notification switches (its JSON, as the game gave it).
 */
public class UpdateSetUserSwitchParam {
    @Expose
    private final String pushSwitch;
    @Expose
    private final String appId;
    @Expose
    private final String userId;

    public UpdateSetUserSwitchParam(String pushSwitch, String appId, String userId) {
        this.pushSwitch = pushSwitch;
        this.appId = appId;
        this.userId = userId;
    }

    public String getAppId() {
        return appId;
    }
}
