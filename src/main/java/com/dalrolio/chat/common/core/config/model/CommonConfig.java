/*
 * Without setters, these fields change only through reflective JSON parsing. serverApiSecret stays
 * null unless the config supplies it, and DestroyedUserManager signs its requests with it.
 */
package com.dalrolio.chat.common.core.config.model;

/**
 * The "globalConfig" object of the config's "common" section. Absent keys keep the defaults below.
 */
public class CommonConfig {

    private int translate = 15; // 翻译请求超时, 秒
    private int fetchHistoryData = 60; // 拉取历史消息超时, 秒
    private String serverApiSecret; // 通用接口签名密钥

    public int getTranslate() {
        return translate;
    }

    public int getFetchHistoryData() {
        return fetchHistoryData;
    }

    public String getServerApiSecret() {
        return serverApiSecret;
    }
}
