/*
 * Callback contract for one gateway request: the reply or pushed frame, an error, and whether the
 * observer keeps the reply to itself.
 */
package com.dalrolio.ecg.chat.core.transport;

import java.util.Map;

/**
 * Result of one request to the chat gateway. Callbacks come on the transport's threads.
 */
public interface ChatTransportObserver {

    /**
     * The reply frame ("cmd", "requestId", "result", ...) or, for observers of
     * ChatTransportManager, a frame the server pushed.
     */
    void onReceiveServerData(Map<String, Object> data);

    /**
     * ChatTransportObserverWrapper passes the code and message through unchanged.
     */
    void onError(int code, String msg);

    /**
     * True when this observer alone deals with the reply; false lets the chat message handler
     * process it as well.
     */
    boolean handle();
}
