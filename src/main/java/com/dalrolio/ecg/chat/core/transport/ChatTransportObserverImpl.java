/*
 * Default observer that ignores replies, logs errors as warnings, and returns false from handle,
 * so the message handler still sees every reply.
 */
package com.dalrolio.ecg.chat.core.transport;

import com.dalrolio.chat.log.SDKLog;

import java.util.Map;

/**
 * Observer that does nothing by itself and leaves replies to the chat message handler; callers
 * override what they need.
 */
public class ChatTransportObserverImpl implements ChatTransportObserver {

    private static final String TAG = "ChatTransportObserver";

    @Override
    public void onReceiveServerData(Map<String, Object> data) {
    }

    @Override
    public void onError(int code, String msg) {
        SDKLog.w(TAG, "onError code:" + code + ", msg:" + msg);
    }

    @Override
    public boolean handle() {
        // A subclass that consumes a reply itself must override this to return true.
        return false;
    }
}
