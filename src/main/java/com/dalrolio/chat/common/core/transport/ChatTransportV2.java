/*
 * Keeps one WebSocket client to the gateway at a time and queues each request as a RequestTask in
 * a TaskManager, whose dispatch queue also runs reconnects and timeouts. A task sends when it runs
 * on an open client, runs again when a new client opens, and ends when a frame with its requestId
 * arrives or its timer fires. Requests other than the login go out only on the client whose login
 * succeeded (mLoggedIn). Client callbacks pass each event to the WebSocketListeners first and then
 * do the transport's own handling; frames not kept by a request's callback go to the message
 * handlers in registration order.
 */
package com.dalrolio.chat.common.core.transport;

import android.content.Context;

import com.bean.AreaType;
import com.dalrolio.chat.common.core.transport.task.BaseTask;
import com.dalrolio.chat.common.core.transport.task.TaskManager;
import com.dalrolio.chat.http.ConstUrl;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChatCmdConst;
import com.lanvetor.util.ECKMapJsonUtil;

import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.framing.Framedata;
import org.java_websocket.framing.PingFrame;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;

/**
 * The gateway connection over Java-WebSocket: the URL by area, reconnects with a growing delay,
 * pings carrying the client time, and requests matched to their replies by requestId.
 */
public class ChatTransportV2 implements Transport {

    private static final String TAG = "ChatTransportV2";

    /**
     * How long a request waits for its reply after each send.
     */
    private static final long REQUEST_TIMEOUT_MS = 10000;
    /**
     * Upper bound on the reconnect delay; see the shift in scheduleReconnect.
     */
    private static final long MAX_RECONNECT_DELAY_MS = 30000;
    /**
     * Seconds between pings; a connection that gives no pong for 1.5 times this is closed.
     */
    private static final int PING_INTERVAL_S = 30;
    /**
     * Close code the gateway uses when the same user logged in on another connection.
     */
    private static final int CLOSE_ANOTHER_LOGIN = 4001;

    private final TaskManager mTaskManager = new TaskManager();
    private final List<WebSocketMessageHandler> mHandlers = new CopyOnWriteArrayList<>();
    private final List<WebSocketListener> mListeners = new CopyOnWriteArrayList<>();
    /**
     * A single instance, so cancelRunnable in connect removes every reconnect already scheduled.
     */
    private final Runnable mReconnect = new Runnable() {
        @Override
        public void run() {
            connect();
        }
    };

    private int mAreaType;
    /**
     * Replaced on each connect and nulled by closeClient; scheduleReconnect compares against it to
     * ignore closes of replaced clients.
     */
    private volatile Client mClient;
    /** The connection whose login was answered: requests other than the login wait for it. */
    private volatile Client mLoggedIn;
    /**
     * Set by closeClient, cleared by connect; while set, sendMessage fails requests at once and
     * neither scheduleReconnect nor checkConnectStatus reconnects.
     */
    private volatile boolean mClosed;
    /**
     * Set by a close with CLOSE_ANOTHER_LOGIN or by setAnotherLogin; only setAnotherLogin(false)
     * clears it.
     */
    private volatile boolean mAnotherLogin;
    /**
     * Consecutive reconnect attempts, reset when a client opens; guarded by the instance lock.
     */
    private int mReconnectCount;

    @Override
    public void init(Context context) {
        connect();
    }

    @Override
    public void setAreaType(int areaType) {
        mAreaType = areaType;
    }

    @Override
    public synchronized void connect() {
        // Cleared before the another-login check, so an explicit connect lets sendMessage queue
        // again even when it then refuses to connect.
        mClosed = false;
        if (mAnotherLogin) {
            SDKLog.w(TAG, "connect: logged in elsewhere, not connecting");
            return;
        }
        // A client that is not yet closed (connecting, open or closing) is kept; only a closed one
        // is replaced.
        if (mClient != null && !mClient.isClosed()) {
            return;
        }
        // A manual connect supersedes any reconnect already scheduled.
        mTaskManager.getDispatch().cancelRunnable(mReconnect);
        // Every area other than MainlandChina uses the overseas URL.
        String url = mAreaType == AreaType.MainlandChina.value()
                ? ConstUrl.DEFAULT_WEB_SOCKET_MAINLAND_CHINA_URL : ConstUrl.DEFAULT_WEB_SOCKET_OVERSEA_URL;
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "connect " + url);
        }
        mClient = new Client(URI.create(url));
        // The library's lost-connection check pings at this interval and closes the connection
        // when pongs stop; onPreparePing fills those pings.
        mClient.setConnectionLostTimeout(PING_INTERVAL_S);
        mClient.connect();
    }

    @Override
    public boolean isConnected() {
        Client client = mClient;
        return client != null && client.isOpen();
    }

    @Override
    public synchronized void closeClient() {
        // Set before closing, and mClient nulled, so the resulting onClose fails both checks in
        // scheduleReconnect.
        mClosed = true;
        Client client = mClient;
        mClient = null;
        if (client != null) {
            client.close();
        }
        mTaskManager.destroy();
    }

    @Override
    public void sendMessage(String json, Callback callback) {
        // Parsed only to read requestId and cmd; malformed JSON is logged and dropped without
        // calling the callback.
        JSONObject frame;
        try {
            frame = new JSONObject(json);
        } catch (Exception e) {
            SDKLog.e(TAG, "sendMessage bad json:", e);
            return;
        }
        if (mClosed) {
            // closed on purpose (a logout): nothing waits for the next user's connection
            if (callback != null) {
                callback.onError(3, "closed");
            }
            return;
        }
        // The requestId becomes the task id so onReceive can find the task from the reply; only a
        // frame whose cmd is the login command may go out before a login succeeds.
        mTaskManager.addTask(new RequestTask(frame.optString("requestId"), json, callback,
                ChatCmdConst.LoginCmd.CMD_LOGIN.equals(frame.optString("cmd"))));
    }

    @Override
    public boolean cancel(String localUUID) {
        for (BaseTask task : mTaskManager.getTasks()) {
            // Only tasks not yet sent on any client can be cancelled. The localUUID is found by a
            // text search for "localUUID":"<id>", so the frame must hold it with no spaces around
            // the colon.
            if (task instanceof RequestTask && ((RequestTask) task).mSentOn == null
                    && ((RequestTask) task).mJson.contains("\"localUUID\":\"" + localUUID + "\"")
                    && mTaskManager.removeTask(task.getTaskId()) != null) {
                // Both the timer and any queued run are cancelled, so the task neither sends nor
                // reports a timeout.
                task.cancelTimer();
                mTaskManager.getDispatch().cancelRunnable(task);
                return true;
            }
        }
        return false;
    }

    @Override
    public void registerMessageHandler(WebSocketMessageHandler handler) {
        if (handler != null && !mHandlers.contains(handler)) {
            mHandlers.add(handler);
        }
    }

    @Override
    public void addWebSocketListener(WebSocketListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    @Override
    public void checkConnectStatus() {
        if (!mClosed && !isConnected()) {
            connect();
        }
    }

    @Override
    public void onApplicationStatus(boolean foreground) {
        if (foreground) {
            checkConnectStatus();
        }
    }

    @Override
    public void setAnotherLogin(boolean anotherLogin) {
        mAnotherLogin = anotherLogin;
    }

    private synchronized void scheduleReconnect(Client client) {
        // Closes of a replaced client, a deliberate close or another login never schedule a
        // reconnect.
        if (client != mClient || mClosed || mAnotherLogin) {
            return;
        }
        // The delay doubles from one second: counts 0 to 4 give 1000, 2000, 4000, 8000 and 16000
        // ms; from count 5 the shift stays at 32000, capped to 30000. Capping the shift count
        // keeps it from overflowing.
        long delay = Math.min(MAX_RECONNECT_DELAY_MS, 1000L << Math.min(mReconnectCount++, 5));
        mTaskManager.getDispatch().postRunnable(mReconnect, delay);
    }

    private void onReceive(String message) {
        try {
            JSONObject frame = new JSONObject(message);
            Map<String, Object> data = ECKMapJsonUtil.mapForJsonObject(frame);
            String cmd = frame.optString("cmd");
            // Removed first, so a reply ends its request even if a later step throws.
            BaseTask task = mTaskManager.removeTask(frame.optString("requestId"));
            JSONObject result = frame.optJSONObject("result");
            // A successful login reply records the client it went out on as the logged-in one,
            // then asks the task manager to run pending tasks again so requests waiting for login
            // can go out on it.
            if (task instanceof RequestTask && ((RequestTask) task).mLogin
                    && result != null && result.optString("errorMessage").isEmpty()) {
                // logged in: what waited goes out now
                mLoggedIn = ((RequestTask) task).mSentOn;
                mTaskManager.handlerTasks();
            }
            // When the callback's handle returns true the frame stops here; otherwise, and for
            // pushes with no task, it goes to the handlers.
            if (task instanceof RequestTask && ((RequestTask) task).onReply(data)) {
                return;
            }
            // The first handler returning true stops the loop, so registration order decides
            // priority.
            for (WebSocketMessageHandler handler : mHandlers) {
                if (handler.onMessage(cmd, data)) {
                    return;
                }
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "onReceive err:", e);
        }
    }

    /**
     * One request waiting for its reply; run may be called many times, once for each connection
     * open or login.
     */
    private class RequestTask extends BaseTask {
        private final String mJson;
        private final Callback mCallback;
        private final boolean mLogin;
        /** The connection the request went out on; the resend on open does not send it twice on one. */
        private volatile Client mSentOn;

        RequestTask(String requestId, String json, Callback callback, boolean login) {
            super(requestId, mTaskManager.getDispatch());
            mJson = json;
            mCallback = callback;
            mLogin = login;
        }

        @Override
        public void run() {
            // Read once so the open check and the send use the same client.
            Client client = mClient;
            if (client != null && client.isOpen()) {
                // Sends at most once per client: the login on any open client, other requests only
                // on the logged-in client. Otherwise the task just waits for a later run.
                if (client != mSentOn && (mLogin || client == mLoggedIn)) {
                    mSentOn = client;
                    try {
                        client.send(mJson);
                    } catch (Exception e) {
                        SDKLog.e(TAG, "send err:", e);
                    }
                }
            } else {
                // With no open client the task triggers a reconnect and keeps waiting.
                checkConnectStatus();
            }
            // Every run restarts the full timeout, so a request waiting across reconnects gets a
            // fresh period after each one.
            startTimer(REQUEST_TIMEOUT_MS);
        }

        /**
         * @return true when the callback took the reply for itself
         */
        boolean onReply(Map<String, Object> data) {
            // The timer stops even when there is no callback.
            cancelTimer();
            if (mCallback == null) {
                return false;
            }
            mCallback.onReceive(data);
            // The callback hears the reply first; its handle result decides whether the message
            // handlers also see the frame.
            return mCallback.handle();
        }

        @Override
        protected void onTimeout() {
            // Removing the task first means a reply arriving later finds no task and goes to the
            // handlers; only the caller that removes the task reports the error.
            if (mTaskManager.removeTask(getTaskId()) != null) {
                onError(ERROR_TIMEOUT, "timeout");
            }
        }

        @Override
        public void onError(int code, String msg) {
            if (mCallback != null) {
                mCallback.onError(code, msg);
            }
        }
    }

    /**
     * One connection attempt; connect builds a new one rather than reusing a closed client.
     */
    private class Client extends WebSocketClient {

        Client(URI uri) {
            super(uri);
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "onOpen");
            }
            // Locked because scheduleReconnect changes the count under the same monitor.
            synchronized (ChatTransportV2.this) {
                mReconnectCount = 0;
            }
            // time sync at once, then with each ping
            sendPing();
            // Listeners run before pending tasks are run again, so a login that LoginManager's
            // onOpen queues is already among them.
            for (WebSocketListener listener : mListeners) {
                listener.onOpen(this);
            }
            // what was pending is sent again on the new connection (the rest once logged in)
            mTaskManager.handlerTasks();
        }

        @Override
        public void onMessage(String message) {
            for (WebSocketListener listener : mListeners) {
                listener.onMessage(this, message);
            }
            // Listeners see the raw text before the transport matches replies.
            onReceive(message);
        }

        @Override
        public void onMessage(ByteBuffer bytes) {
            for (WebSocketListener listener : mListeners) {
                listener.onMessage(this, bytes);
            }
        }

        @Override
        public void onClosing(int code, String reason, boolean remote) {
            for (WebSocketListener listener : mListeners) {
                listener.onClosing(this, code, reason, remote);
            }
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            SDKLog.i(TAG, "onClose code:" + code + ", reason:" + reason + ", remote:" + remote);
            // After this code no reconnect happens until setAnotherLogin(false) and a connect.
            if (code == CLOSE_ANOTHER_LOGIN) {
                mAnotherLogin = true;
            }
            for (WebSocketListener listener : mListeners) {
                listener.onClose(this, code, reason, remote);
            }
            // Runs after the listeners; closes of replaced clients are ignored there.
            scheduleReconnect(this);
        }

        @Override
        public void onError(Exception ex) {
            SDKLog.e(TAG, "onError:", ex);
            for (WebSocketListener listener : mListeners) {
                listener.onError(this, ex);
            }
        }

        @Override
        public void onWebsocketPong(WebSocket conn, Framedata f) {
            // The super call keeps the library's lost-connection tracking up to date.
            super.onWebsocketPong(conn, f);
            for (WebSocketListener listener : mListeners) {
                listener.onPong(f);
            }
        }

        @Override
        public PingFrame onPreparePing(WebSocket conn) {
            // Each ping carries the client's current time in milliseconds as UTF-8 text, which the
            // pong returns for time sync.
            PingFrame frame = new PingFrame();
            frame.setPayload(ByteBuffer.wrap(String.valueOf(System.currentTimeMillis())
                    .getBytes(StandardCharsets.UTF_8)));
            return frame;
        }
    }
}
