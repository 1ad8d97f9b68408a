/*
 * Observer hooks for the raw connection; every method has an empty default, so implementers
 * override only what they need. ChatTransportV2 calls them from its client's callbacks, before its
 * own handling of the event.
 */
package com.dalrolio.chat.common.core.transport;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.framing.Framedata;

import java.nio.ByteBuffer;

/**
 * Observes the gateway connection: each event of the current WebSocket client is passed on.
 */
public interface WebSocketListener {

    default void onOpen(WebSocketClient client) {
    }

    default void onClose(WebSocketClient client, int code, String reason, boolean remote) {
    }

    default void onClosing(WebSocketClient client, int code, String reason, boolean remote) {
    }

    default void onError(WebSocketClient client, Exception ex) {
    }

    /**
     * Gets every text frame, replies included, before request matching.
     */
    default void onMessage(WebSocketClient client, String message) {
    }

    default void onMessage(WebSocketClient client, ByteBuffer byteBuffer) {
    }

    /**
     * The pong's payload is "<ping's client time>,<server time>".
     */
    default void onPong(Framedata framedata) {
    }
}
