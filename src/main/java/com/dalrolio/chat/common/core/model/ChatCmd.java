/*
 * Request envelope for the gateway, serialised with only the @Expose fields, so each field below
 * becomes a key of the JSON frame.
 */
package com.dalrolio.chat.common.core.model;

import com.google.gson.annotations.Expose;

import java.util.UUID;

/**
 * Request frame sent to the chat gateway; the reply carries the same requestId back.
 */
public class ChatCmd<T> {
    @Expose
    private String requestId;
    @Expose
    private String cmd;
    @Expose
    private long sendTime;
    @Expose
    private T params;

    public ChatCmd(String requestId, String cmd, long sendTime, T params) {
        this.requestId = requestId;
        this.cmd = cmd;
        this.sendTime = sendTime;
        this.params = params;
    }

    /**
     * A random UUID string per request; the transport uses it as the task id that matches the
     * reply.
     */
    public static String generateRequestId() {
        return UUID.randomUUID().toString();
    }
}
