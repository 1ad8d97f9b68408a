/*
 * Extends the app and user id body with one more exposed field, the ban length, which the
 * constructor sets after super().
 */
package com.dalrolio.ecg.chat.service.model;

import com.dalrolio.ecg.chat.model.user.BaseUserInfo;
import com.google.gson.annotations.Expose;

/**
 * Request body of a ban: the user and the ban's length (0 lifts it).
 */
public class BanUserMessageInfo extends BaseUserInfo {
    @Expose
    private final long time;

    public BanUserMessageInfo(String appId, String userId, long time) {
        super(appId, userId);
        this.time = time;
    }
}
