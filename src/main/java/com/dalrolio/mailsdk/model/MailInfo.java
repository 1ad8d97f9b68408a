package com.dalrolio.mailsdk.model;

/**
 * One mail as the gateway sends it and as the game receives it (Gson, field names = JSON names).
 * rewardStatus 1 means the mail holds a reward not yet claimed.
 */
public class MailInfo {
    private String mailId;
    private String contentId;
    private String content;
    private long fromRoleId;
    private long toRoleId;
    private String title;
    private int mailType;
    private long createTime;
    private long updateTime;
    private boolean readStatus;
    private int rewardStatus;
    private boolean isLock;
    private String userdata;
    private boolean serverGzip;

    public String getMailId() {
        return mailId;
    }

    public void setMailId(String mailId) {
        this.mailId = mailId;
    }

    public String getContentId() {
        return contentId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setToRoleId(long toRoleId) {
        this.toRoleId = toRoleId;
    }

    public int getMailType() {
        return mailType;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public boolean getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(boolean readStatus) {
        this.readStatus = readStatus;
    }

    public int getRewardStatus() {
        return rewardStatus;
    }

    public boolean isLock() {
        return isLock;
    }

    public void setIsLock(boolean isLock) {
        this.isLock = isLock;
    }

    public String getUserdata() {
        return userdata;
    }

    public void setUserdata(String userdata) {
        this.userdata = userdata;
    }

    public boolean isServerGzip() {
        return serverGzip;
    }
}
