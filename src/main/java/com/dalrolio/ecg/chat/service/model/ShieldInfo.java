/*
 * The constructor takes two string ids, userId and then shieldUserId, and the two must not be
 * swapped. Only appId has a getter.
 */
package com.dalrolio.ecg.chat.service.model;

import com.google.gson.annotations.Expose;

/**
 * Request body of the old shield calls: who shields whom.
 */
public class ShieldInfo {
    @Expose
    private final String appId;
    @Expose
    private final String userId;
    @Expose
    private final String shieldUserId;

    public ShieldInfo(String appId, String userId, String shieldUserId) {
        this.appId = appId;
        this.userId = userId;
        this.shieldUserId = shieldUserId;
    }

    public String getAppId() {
        return appId;
    }
}
