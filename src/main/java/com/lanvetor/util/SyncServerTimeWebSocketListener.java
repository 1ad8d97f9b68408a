/*
 * Websocket listener that reacts only to pong frames, using them to estimate server time; every
 * other callback is empty. A pong payload of the form "clientSendMillis,serverMillis" is parsed.
 * The server time is advanced by half the round trip when the trip took under 3000 ms, and the
 * result is passed to TimeManager.setServerBaseTime. Once a round trip under 100 ms is seen,
 * isServerExact latches true and later pongs are ignored by this instance.
 */
package com.lanvetor.util;

import android.text.TextUtils;

import com.dalrolio.chat.common.core.transport.WebSocketListener;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.TimeManager;

import java.nio.ByteBuffer;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.framing.Framedata;

/**
 * Sync server time via websocket pong.
 *
 */
public class SyncServerTimeWebSocketListener implements WebSocketListener {

    public static final String TAG = "SyncServerTimeWebSocketListener";

    /**
     * Once set to true it is never reset, so a precise sample stops any further time syncing from
     * this listener.
     */
    private boolean isServerExact = false;

    public SyncServerTimeWebSocketListener() {
    }

    @Override
    public void onOpen(WebSocketClient client) {
    }

    @Override
    public void onClose(WebSocketClient client, int code, String reason, boolean remote) {

    }

    @Override
    public void onClosing(WebSocketClient client, int code, String reason, boolean remote) {

    }

    @Override
    public void onError(WebSocketClient client, Exception ex) {

    }

    @Override
    public void onMessage(WebSocketClient client, String message) {

    }

    @Override
    public void onMessage(WebSocketClient client, ByteBuffer byteBuffer) {

    }

    @Override
    public void onPong(Framedata handshakedata) {
        // The payload bytes are decoded with the platform default charset.
        if(handshakedata!=null && handshakedata.getPayloadData() != null && handshakedata.getPayloadData().array() != null && !isServerExact) {
            String webSocketData = new String(handshakedata.getPayloadData().array());
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "pong webSocketData:" + webSocketData);
            }
            // payload format: "<local send time>,<server time>"
            if(!TextUtils.isEmpty(webSocketData) && webSocketData.contains(",")) {
                // Only the first two comma-separated fields are used; any extra fields are
                // ignored.
                String[] webSocketDataArray = webSocketData.split(",");
                if (webSocketDataArray!=null && webSocketDataArray.length >= 2) {
                    try {
                        if(!TextUtils.isEmpty(webSocketDataArray[0]) && !TextUtils.isEmpty(webSocketDataArray[1])) {
                            long defaultSystemTime = Long.parseLong(webSocketDataArray[0]);
                            long defaultServerTime = Long.parseLong(webSocketDataArray[1]);

                            if(defaultServerTime > 0 && defaultSystemTime > 0) {
                                // Round trip in milliseconds, measured from the client send time
                                // echoed back by the server to now.
                                int webSocketTime = (int) (System.currentTimeMillis() - defaultSystemTime);
                                // Example: sent at 1000 and now 1080 gives 80 ms, so server time
                                // 5000 becomes 5040 and the result is marked exact. A 500 ms trip
                                // adds 250 ms but does not latch, and at 3000 ms or more the raw
                                // server time is used.
                                if(webSocketTime < 3000) {
                                    defaultServerTime += (webSocketTime / 2);
                                }
                                // Applied for every sample with both times positive, even slow
                                // ones, so imprecise samples still update the base time until an
                                // exact one latches.
                                TimeManager.getInstance().setServerBaseTime(defaultServerTime, 0);
                                if(webSocketTime < 100) {
                                    isServerExact = true;
                                }
                            }
                        }
                    } catch (NumberFormatException e) {
                        // A malformed number is only logged, and the sample is skipped.
                        if(SDKLog.isDebugLoggable()) {
                            SDKLog.e(TAG, e.toString());
                        }
                    }
                }
            }
        }
    }
}
