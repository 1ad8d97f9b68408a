/*
 * Contract for the gateway connection: its lifecycle, requests with reply callbacks, and the
 * passing of pushes and socket events to registered handlers and listeners.
 */
package com.dalrolio.chat.common.core.transport;

import android.content.Context;

import java.util.Map;

/**
 * The connection to the chat gateway, shared by the chat and mail modules.
 */
public interface Transport {

    /**
     * Starts connecting.
     */
    void init(Context context);

    /**
     * In ChatTransportV2 this only picks the URL for the next connect; it does not reconnect.
     */
    void setAreaType(int areaType);

    void connect();

    /**
     * In ChatTransportV2 this is true only while the current client is open; a connecting client
     * does not count.
     */
    boolean isConnected();

    /**
     * Closes the connection without reconnecting; pending requests, and those sent until the next
     * connect, fail with code 3.
     */
    void closeClient();

    /**
     * Sends a request frame (with a "requestId"). Its reply, matched by requestId, goes to the
     * callback; the request waits for a connection whose login was answered (a login request only
     * for the connection), until its time is up.
     */
    void sendMessage(String json, Callback callback);

    /**
     * Drops a request that has not gone out yet (it waits for a connection), found by the
     * localUUID in its frame; false when none waits.
     */
    boolean cancel(String localUUID);

    /**
     * Handlers are offered frames in registration order; ChatTransportV2 ignores duplicates.
     */
    void registerMessageHandler(WebSocketMessageHandler handler);

    void addWebSocketListener(WebSocketListener listener);

    /**
     * Reconnects when the connection is down, unless it was closed on purpose.
     */
    void checkConnectStatus();

    /**
     * In ChatTransportV2, coming to the foreground runs checkConnectStatus; going to the
     * background does nothing.
     */
    void onApplicationStatus(boolean foreground);

    /**
     * While set (the account logged in elsewhere) the transport does not reconnect.
     */
    void setAnotherLogin(boolean anotherLogin);

    /**
     * In ChatTransportV2 a cancelled request gets neither method, and otherwise whichever of reply
     * or timeout removes the task first is the only one reported.
     */
    interface Callback {
        /**
         * The reply frame.
         */
        void onReceive(Map<String, Object> data);

        /**
         * Codes used by ChatTransportV2: 2 for a timeout (BaseTask.ERROR_TIMEOUT) and 3 when the
         * transport was closed.
         */
        void onError(int code, String msg);

        /**
         * False passes the reply on to the message handlers as well.
         */
        boolean handle();
    }
}
