package com.dalrolio.mailsdk.model;

import java.util.Map;

/**
 * Mails that are unread or hold an unclaimed reward, counted by mail type.
 */
public class MailUnreadOrUnrewardMailCountResult {
    private Map<Integer, Integer> mailTypeMap;
    private String mark;

    public void setMailTypeMap(Map<Integer, Integer> mailTypeMap) {
        this.mailTypeMap = mailTypeMap;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    @Override
    public String toString() {
        return "MailUnreadOrUnrewardMailCountResult{mailTypeMap=" + mailTypeMap + ", mark='" + mark + "'}";
    }
}
