/*
 * Gson fills the three exposed fields from the server's pin record; the getters read them back,
 * with null or 0 for absent keys.
 */
package com.dalrolio.ecg.chat.core.model;

import com.google.gson.annotations.Expose;

/**
 * The pinned message of a channel as the history service sends it: the message, who pinned it and
 * when.
 */
public class TopMsgInfo {
    @Expose
    private MessageInfo msg;
    @Expose
    private String topBy;
    @Expose
    private long topTime;

    public MessageInfo getMsg() {
        return msg;
    }

    public String getTopBy() {
        return topBy;
    }

    public long getTopTime() {
        return topTime;
    }
}
