/*
 * Holds one server push received on the chat channel, generic over the type of its data payload.
 * Every field is marked @Expose, so a Gson instance that excludes unexposed fields still reads all
 * of them. The pushtime and clientid values come from lowercase JSON keys. There are no setters,
 * so values arrive only through reflective deserialization and are read back through the getters.
 */
package com.dalrolio.ecg.chat.core.handler.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Chat通道推送命令 Data
 */

public class ChatPushCmd<T> {
    @Expose
    private String requestId;
    @Expose
    private String uid;
    @Expose
    private long serverTime;
    @Expose
    @SerializedName("pushtime")
    private long pushTime;
    @Expose
    private String cmd;
    /**
     * Gson can only build a concrete T when the caller passes a parameterized type; with the raw
     * class, the payload comes back as Gson's generic map or list structure.
     */
    @Expose
    private T data;

    /**
     * 连接的客户端的的id
     */
    @Expose
    @SerializedName("clientid")
    private String clientId;

    /**
     * 服务器Id
     */
    @Expose
    private String server;

    public String getRequestId() {
        return requestId;
    }

    public String getUid() {
        return uid;
    }

    public long getServerTime() {
        return serverTime;
    }

    public long getPushTime() {
        return pushTime;
    }

    public String getCmd() {
        return cmd;
    }

    public T getData() {
        return data;
    }

    public String getClientId() {
        return clientId;
    }

    public String getServer() {
        return server;
    }


    /**
     * Prints every field, with data rendered through its own toString.
     */
    @Override
    public String toString() {
        return "ChatPushCmd{" +
                "requestId='" + requestId + '\'' +
                ", uid='" + uid + '\'' +
                ", serverTime=" + serverTime +
                ", pushTime=" + pushTime +
                ", cmd='" + cmd + '\'' +
                ", data=" + data +
                ", clientId='" + clientId + '\'' +
                ", server='" + server + '\'' +
                '}';
    }
}
