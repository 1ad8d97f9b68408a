package com.dalrolio.mailsdk.model;

import java.util.Map;

/**
 * Unread mails: the count by mail type and the total.
 */
public class MailUnreadInfo {
    private Map<Integer, Integer> mailTypeMap;
    private int unreadCount;

    public void setMailTypeMap(Map<Integer, Integer> mailTypeMap) {
        this.mailTypeMap = mailTypeMap;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }
}
