package com.dalrolio.mailsdk.model;

public class MailLockedList {
    private final MailInfo[] mailList;
    private final int status;
    private final String mark;

    public MailLockedList(MailInfo[] mailList, int status, String mark) {
        this.mailList = mailList;
        this.status = status;
        this.mark = mark;
    }
}
