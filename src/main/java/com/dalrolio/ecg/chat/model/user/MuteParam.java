/*
 * Immutable request body for a mute. The constructor sets every field once, and only appId can be
 * read back, so the object exists to be sent.
 */
package com.dalrolio.ecg.chat.model.user;

import com.google.gson.annotations.Expose;

/**
 * Request body of a mute: who mutes (userId) which user (muteUserId) in which channel.
 */
public class MuteParam {
    @Expose
    private final String appId;
    @Expose
    private final String userId;
    @Expose
    private final String muteUserId;
    @Expose
    private final String channelId;
    /**
     * The channel kind travels as an int rather than as the enum, so it goes out as a plain
     * number.
     */
    @Expose
    private final int channelType;

    public MuteParam(String appId, String userId, String muteUserId, String channelId, int channelType) {
        this.appId = appId;
        this.userId = userId;
        this.muteUserId = muteUserId;
        this.channelId = channelId;
        this.channelType = channelType;
    }

    public String getAppId() {
        return appId;
    }
}
