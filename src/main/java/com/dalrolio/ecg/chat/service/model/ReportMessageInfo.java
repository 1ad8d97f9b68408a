/*
 * Immutable message-report body. The constructor's six arguments become the six exposed fields,
 * and only appId can be read back.
 */
package com.dalrolio.ecg.chat.service.model;

import com.google.gson.annotations.Expose;

/**
 * Request body of a message report: who reports which sender's message, in which channel.
 */
public class ReportMessageInfo {
    @Expose
    private final String appId;
    @Expose
    private final String reporterId;
    @Expose
    private final String senderId;
    @Expose
    private final String messageUuid;
    @Expose
    private final String channelId;
    /**
     * The channel kind is sent as its number.
     */
    @Expose
    private final int channelType;

    /**
     * Argument order matters here: reporterId, senderId, messageUuid and channelId are all
     * strings, so swapping two of them still compiles.
     */
    public ReportMessageInfo(String appId, String reporterId, String senderId, String messageUuid, String channelId, int channelType) {
        this.appId = appId;
        this.reporterId = reporterId;
        this.senderId = senderId;
        this.messageUuid = messageUuid;
        this.channelId = channelId;
        this.channelType = channelType;
    }

    public String getAppId() {
        return appId;
    }
}
