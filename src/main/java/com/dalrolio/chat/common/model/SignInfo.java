/*
 * Produces an API signature from the app id, the secret and a millisecond timestamp taken once at
 * construction. getSign recomputes through EncryptHelper on each call but always with that same
 * time, so a fresh timestamp needs a new SignInfo.
 */
package com.dalrolio.chat.common.model;

import com.dalrolio.chat.common.helper.EncryptHelper;

/**
 * 签名信息
 */
public class SignInfo {

    private final String TAG = "SignInfo";

    private String appId; // appId

    private long time; // 创建时的时间戳，13位毫秒时间戳

    private String apiSecret; // api密钥

    /**
     * @param appId     appId
     * @param apiSecret api密钥
     */
    public SignInfo(String appId, String apiSecret) {
        this.appId = appId;
        this.time = System.currentTimeMillis();
        this.apiSecret = apiSecret;
    }

    public String getAppId() {
        return appId;
    }

    public long getTime() {
        return time;
    }

    /**
     * API签名
     *
     * @return String
     */
    public String getSign() {
        return EncryptHelper.sign(appId, time, apiSecret);
    }

}
