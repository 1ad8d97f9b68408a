/*
 * Immutable relation query body. UserRelationManager builds it from the app id and the current
 * user id.
 */
package com.dalrolio.ecg.chat.service.model;

import com.google.gson.annotations.Expose;

/**
 * Request body of a relation query: whose relation lists.
 */
public class UserRelationParams {
    @Expose
    private final String appId;
    @Expose
    private final String userId;

    public UserRelationParams(String appId, String userId) {
        this.appId = appId;
        this.userId = userId;
    }

    public String getAppId() {
        return appId;
    }
}
