/*
 * Adapts the common transport's callback to a ChatTransportObserver, forwarding data and errors
 * and dropping them without effect when no observer was given.
 */
package com.dalrolio.ecg.chat.core.transport;

import com.dalrolio.chat.common.core.transport.Transport;

import java.util.Map;

/**
 * Hands a request's result from the transport to a ChatTransportObserver, which may be null.
 */
public class ChatTransportObserverWrapper implements Transport.Callback {

    private final ChatTransportObserver mObserver;

    public ChatTransportObserverWrapper(ChatTransportObserver observer) {
        mObserver = observer;
    }

    @Override
    public void onReceive(Map<String, Object> data) {
        if (mObserver != null) {
            mObserver.onReceiveServerData(data);
        }
    }

    @Override
    public void onError(int code, String msg) {
        if (mObserver != null) {
            mObserver.onError(code, msg);
        }
    }

    @Override
    public boolean handle() {
        // With no observer, nothing can consume the reply, so false lets the chat message handler
        // process it.
        return mObserver != null && mObserver.handle();
    }
}
