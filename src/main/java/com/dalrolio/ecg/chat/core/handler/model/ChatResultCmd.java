/*
 * Holds the reply to a chat RPC call, generic over the result payload. It uses the same Gson setup
 * as the push command: every field is exposed and none has a setter. It adds sendTime next to
 * serverTime and pushTime.
 */
package com.dalrolio.ecg.chat.core.handler.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Chat Rpc 调用返回值 Data
 */

public class ChatResultCmd<T> {
    @Expose
    private String requestId;
    @Expose
    private long serverTime;
    @Expose
    private String uid;
    /**
     * The wire key is result while the Java side calls it data, so renaming the field leaves the
     * JSON unchanged, but editing the annotation breaks parsing of existing replies.
     */
    @Expose
    @SerializedName("result")
    private T data;
    @Expose
    private String cmd;

    /**
     * 服务器Id
     */
    @Expose
    private String server;

    /**
     * 连接的客户端的的id
     */
    @Expose
    @SerializedName("clientid")
    private String clientId;

    /**
     * Read from the lowercase key pushtime; without the annotation Gson would look for pushTime
     * and leave this at 0.
     */
    @Expose
    @SerializedName("pushtime")
    private long pushTime;

    @Expose
    private long sendTime;


    public String getRequestId() {
        return requestId;
    }

    public String getUid() {
        return uid;
    }

    public long getServerTime() {
        return serverTime;
    }

    public String getCmd() {
        return cmd;
    }

    /**
     * Returns the value parsed from the result key, or null when the reply carried none.
     */
    public T getData() {
        return data;
    }

    public String getClientId() {
        return clientId;
    }

    public String getServer() {
        return server;
    }

    public long getSendTime() {
        return sendTime;
    }

    public long getPushTime() {
        return pushTime;
    }

    @Override
    public String toString() {
        return "ChatResultCmd{" +
                "cmd='" + cmd + '\'' +
                ", sendTime=" + sendTime +
                ", uid='" + uid + '\'' +
                ", requestId='" + requestId + '\'' +
                ", serverTime=" + serverTime +
                ", data=" + data +
                ", server='" + server + '\'' +
                ", clientId='" + clientId + '\'' +
                ", pushTime=" + pushTime +
                '}';
    }
}
