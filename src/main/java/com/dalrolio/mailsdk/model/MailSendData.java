package com.dalrolio.mailsdk.model;

/**
 * The mailData of send-user-mail.
 */
public class MailSendData {
    private final long fromRoleId;
    private final long[] toRoleIds;
    private final String[] flags;
    private final String title;
    private final String content;
    private final int mailType;
    private final String userdata;
    private final long lifetime;
    private final String version;

    public MailSendData(long fromRoleId, long[] toRoleIds, String[] flags, String title, String content, int mailType,
                        String userdata, long lifetime, String version) {
        this.fromRoleId = fromRoleId;
        this.toRoleIds = toRoleIds;
        this.flags = flags;
        this.title = title;
        this.content = content;
        this.mailType = mailType;
        this.userdata = userdata;
        this.lifetime = lifetime;
        this.version = version;
    }
}
