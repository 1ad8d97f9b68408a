/*
 * Sends the login command over the shared transport, remembers the last login's appId, userId and
 * serverId, and sends it again when a new connection opens while not logged in. The constructor
 * registers it as a transport listener, so onOpen and onClose keep mLogin in step with the
 * connection. login is synchronized and checks mLoggingIn, so repeated calls for the same user
 * share one request in flight. Reply callbacks run on the transport's threads and notify listeners
 * held in a copy-on-write list, so registering or unregistering during a notification is allowed.
 */
package com.dalrolio.chat.common.core.login;

import android.text.TextUtils;

import com.dalrolio.chat.common.core.model.ChatCmd;
import com.dalrolio.chat.common.core.transport.Transport;
import com.dalrolio.chat.common.core.transport.WebSocketListener;
import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChatCmdConst;
import com.dalrolio.ecg.chat.core.TimeManager;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.java_websocket.client.WebSocketClient;

/**
 * Logs the user in on the gateway (cmd.login) and again on each new connection while the user set
 * is not logged in (a dropped connection, or a login that failed while the gateway was down).
 */
public class LoginManager implements WebSocketListener {

    private static final String TAG = "LoginManager";

    private final Transport mTransport;
    private final List<LoginListener> mListeners = new CopyOnWriteArrayList<>();

    /**
     * True only between a successful login reply and the next close or destroy; isLogin and onOpen
     * read it without the lock.
     */
    private volatile boolean mLogin;
    /** The user whose login waits for its answer; a second login of that user is not sent. */
    private volatile String mLoggingIn;
    private String mAppId;
    private String mUserId;
    private int mServerId;

    public LoginManager(Transport transport) {
        mTransport = transport;
        mTransport.addWebSocketListener(this);
    }

    public synchronized void login(String appId, String userId, int serverId) {
        // A different userId always goes through and replaces the stored values, even while
        // another user's login waits. A null userId never matches either test, so it is always
        // sent.
        if (userId != null && (userId.equals(mLoggingIn) || mLogin && userId.equals(mUserId))) {
            // the login in flight answers every listener; a user logged in is not logged in again
            return;
        }
        mLoggingIn = userId;
        mAppId = appId;
        mUserId = userId;
        mServerId = serverId;
        Map<String, Object> params = new HashMap<>();
        params.put("appId", appId);
        params.put("userId", userId);
        params.put("serverId", serverId);
        String json = JSONHelper.toJsonRequireExpose(new ChatCmd<Object>(ChatCmd.generateRequestId(),
                        ChatCmdConst.LoginCmd.CMD_LOGIN, TimeManager.getInstance().getCurrentTimeMS(), params),
                new TypeToken<ChatCmd<Object>>() {
                }.getType());
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "login " + json);
        }
        // The reply is matched by the generated requestId; handle returning true keeps it from the
        // message handlers.
        mTransport.sendMessage(json, new Transport.Callback() {
            @Override
            public void onReceive(Map<String, Object> data) {
                Object result = data.get("result");
                // Success needs a map result whose errorMessage is null or empty. A missing or
                // non-map result is a failure. Example: result {errorMessage:""} succeeds, result
                // {errorMessage:"x"} fails.
                boolean success = result instanceof Map
                        && TextUtils.isEmpty((CharSequence) ((Map<?, ?>) result).get("errorMessage"));
                mLogin = success;
                // Cleared after the outcome is recorded, so a later login of the same user is sent
                // again.
                mLoggingIn = null;
                for (LoginListener listener : mListeners) {
                    if (success) {
                        listener.onLoginSuccess();
                    } else {
                        listener.onLoginFailed();
                    }
                }
            }

            @Override
            public void onError(int code, String msg) {
                SDKLog.w(TAG, "login failed " + code + ":" + msg);
                // Unlike a reply, an error leaves mLogin as it was, so the next onOpen retries
                // only if it was already false.
                mLoggingIn = null;
                for (LoginListener listener : mListeners) {
                    listener.onLoginFailed();
                }
            }

            @Override
            public boolean handle() {
                return true;
            }
        });
    }

    public boolean isLogin() {
        return mLogin;
    }

    public void registerListener(LoginListener listener) {
        // A listener registered twice is still told only once.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unregisterListener(LoginListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Clearing mUserId stops onOpen from logging in again; registered listeners are kept.
     */
    public void destroy() {
        mLogin = false;
        mLoggingIn = null;
        mUserId = null;
    }

    @Override
    public void onOpen(WebSocketClient client) {
        // A connection opening while logged out sends the stored login again; before any login
        // call, nothing is sent.
        if (!mLogin && mUserId != null) {
            login(mAppId, mUserId, mServerId);
        }
    }

    @Override
    public void onClose(WebSocketClient client, int code, String reason, boolean remote) {
        // Any close drops the logged-in state, so the next open triggers a new login.
        mLogin = false;
    }
}
