package com.dalrolio.mailsdk.model;

/**
 * One answer to a list query. status: 0 ok, 2 content request error, 3 handler error.
 */
public class MailListInfo {
    private final int[] mailTypes;
    private final MailInfo[] mailList;
    private final String mark;
    private final int status;

    public MailListInfo(int[] mailTypes, MailInfo[] mailList, String mark, int status) {
        this.mailTypes = mailTypes;
        this.mailList = mailList;
        this.mark = mark;
        this.status = status;
    }
}
