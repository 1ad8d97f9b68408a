/*
 * Immutable avatar-report body naming the app, the reporter and the reported user. reporterId and
 * reportedUserId are both strings, so the constructor order must be kept.
 */
package com.dalrolio.ecg.chat.service.model;

import com.google.gson.annotations.Expose;

/**
 * Request body of an avatar report: who reports whose head picture.
 */
public class ReportUserInfo {
    @Expose
    private final String appId;
    @Expose
    private final String reporterId;
    @Expose
    private final String reportedUserId;

    public ReportUserInfo(String appId, String reporterId, String reportedUserId) {
        this.appId = appId;
        this.reporterId = reporterId;
        this.reportedUserId = reportedUserId;
    }

    public String getAppId() {
        return appId;
    }
}
