/*
 * Reacts to the chat gateway's login result. On success it runs a fixed sequence: push the current
 * user's profile, initialise the user manager, then query history from the persisted last history
 * time on the IO scheduler. Whether that query reports a result or fails, the game is told the
 * chat finished initialising. A failed login is only logged.
 */
package com.dalrolio.ecg.chat.core.handler;

import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.core.login.LoginListener;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.unity.comm.UnityManager;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.service.model.HistoryParam;
import com.dalrolio.ecg.chat.user.UserManager;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Once the chat gateway has logged the user in (also after each reconnect): the user's profile goes
 * to the gateway, the user's relations (friends, shielded users) and the history since the last one
 * fetched are loaded; then the game hears that the chat is ready.
 */
public class ChatLoginHandler implements LoginListener {
    private static final String TAG = "ChatLoginHandler";

    @Override
    public void onLoginSuccess() {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "onLoginSuccess");
        }
        ChatApiManager.getInstance().getUserOpApi().updateUser(UserManager.getInstance().getCurrentUser());
        UserManager.getInstance().init();
        HistoryParam param = new HistoryParam(ChatCommonManager.getInstance().getAppId(),
                UserManager.getInstance().getCurrentUserId(),
                ChatApiManager.getInstance().getPersistence().getLastHistoryTime());
        // No observeOn follows, so the callbacks run on whatever thread the query emits on, not
        // necessarily the main thread.
        ChatApiManager.getInstance().getChatHistoryApi().queryHistoryMessage(param)
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) {
                        SDKLog.d(TAG, "history result:" + result);
                        UnityManager.get().getAPI().notifyChatInitFinish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        SDKLog.w(TAG, "history failed: " + e);
                        UnityManager.get().getAPI().notifyChatInitFinish();
                    }
                });
    }

    @Override
    public void onLoginFailed() {
        SDKLog.w(TAG, "onLoginFailed");
    }
}
