/*
 * Immutable request body for one page of offline messages, with no getters. To fetch the following
 * page, lastTime can take the lastTimePoint of the previous UserOfflineMsgResponse.
 */
package com.dalrolio.ecg.chat.service.model;

import com.google.gson.annotations.Expose;

/**
 * Request body of a page of offline messages: order "asc" or "desc", page size, and the time point
 * after which to look.
 */
public class RequestUserOfflineMsgs {
    @Expose
    private final String appId;
    @Expose
    private final String userId;
    @Expose
    private final String order;
    @Expose
    private final int size;
    @Expose
    private final long lastTime;

    public RequestUserOfflineMsgs(String appId, String userId, String order, int size, long lastTime) {
        this.appId = appId;
        this.userId = userId;
        this.order = order;
        this.size = size;
        this.lastTime = lastTime;
    }
}
