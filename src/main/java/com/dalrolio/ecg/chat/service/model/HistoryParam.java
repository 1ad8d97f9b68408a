/*
 * Builds the query of a history request and signs it in the constructor. The sign time is
 * therefore fixed when the object is made, not when the request goes out.
 */
package com.dalrolio.ecg.chat.service.model;

import com.dalrolio.chat.common.model.SignInfo;
import com.dalrolio.ecg.chat.core.ChatApiManager;

/**
 * Query of a history request: who asks (a, u), from when (last_time), signed (t, s) with the chat
 * config's server api secret when made.
 */
public class HistoryParam {

    private final String appId;
    private final String userId;
    private final long lastTime;
    private final SignInfo signInfo;

    public HistoryParam(String appId, String userId, long lastTime) {
        this.appId = appId;
        this.userId = userId;
        this.lastTime = lastTime;
        // getTime and getSign both read this one SignInfo, so the time and the signature sent
        // together always come from the same signing.
        this.signInfo = new SignInfo(appId, ChatApiManager.getInstance().getConfigManager().getConfig().getServerApiSecret());
    }

    public String getAppId() {
        return appId;
    }

    public String getUserId() {
        return userId;
    }

    public long getLastTime() {
        return lastTime;
    }

    public long getTime() {
        return signInfo.getTime();
    }

    public String getSign() {
        return signInfo.getSign();
    }
}
