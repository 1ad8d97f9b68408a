/*
 * Answer of a mute. Only code has a setter, and toString prints all three fields for logging.
 */
package com.dalrolio.ecg.chat.service.model;

/**
 * Answer of a mute by a moderator: the muted user, until when, and the answer's code.
 */
public class MuteResult {

    private int code;
    private String muteUserId;
    private long endTime;

    public void setCode(int code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "MuteResult{code=" + code + ", muteUserId='" + muteUserId + "', endTime=" + endTime + '}';
    }
}
