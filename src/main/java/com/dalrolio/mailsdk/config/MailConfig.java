package com.dalrolio.mailsdk.config;

/**
 * The "mail" section of the remote config (Gson, field names = JSON names). Missing keys keep
 * these defaults.
 */
public class MailConfig {
    static final int DEFAULT_PULL_COUNT_PER_TIMES = 20;

    private String serverUrl = "";
    private String serverApiSecret = "";
    private boolean biSwitch;
    private long pullAllFromServerVersion;
    private int pullAllSwitch;
    int pullCountPerTimes = DEFAULT_PULL_COUNT_PER_TIMES;
    private int pullFirstCountWhenEmpty = 50;
    private int notifyUpdatePerTime = 20;
    private long pullMillisecondOnReconnect = 24 * 60 * 60 * 1000L;
    // true: no retry of a failed get-mail-time
    private boolean mailTimeRetry;
    // true: contents are not fetched from the CDN
    private boolean cdnContent;
    private boolean configCDNUrlEnable;
    private String mailContentCDNUrl = "";
    private String mailContentUrl = "";
    private boolean requestInitMailListContentEnable;
    private boolean unreadOrUnrewardMailCountEnable;
    private boolean optUnreadOrUnrewardMailCountEnable;
    private boolean mailTypeOptimize;
    private boolean initMailDataStackOverFlowFixEnable;

    public String getServerUrl() {
        return serverUrl;
    }

    public String getServerApiSecret() {
        return serverApiSecret;
    }

    public boolean getBiSwitch() {
        return biSwitch;
    }

    public long getPullAllFromServerVersion() {
        return pullAllFromServerVersion;
    }

    public int getPullAllSwitch() {
        return pullAllSwitch;
    }

    public int getPullCountPerTimes() {
        return pullCountPerTimes;
    }

    public int getPullFirstCountWhenEmpty() {
        return pullFirstCountWhenEmpty;
    }

    public int getNotifyUpdatePerTime() {
        return notifyUpdatePerTime;
    }

    public long getPullMillisecondOnReconnect() {
        return pullMillisecondOnReconnect;
    }

    public boolean getMailTimeRetry() {
        return mailTimeRetry;
    }

    public boolean getCDNContent() {
        return cdnContent;
    }

    public boolean getConfigCDNUrlEnable() {
        return configCDNUrlEnable;
    }

    public String getMailContentCDNUrl() {
        return mailContentCDNUrl;
    }

    public String getMailContentUrl() {
        return mailContentUrl;
    }

    public boolean getRequestInitMailListContentEnable() {
        return requestInitMailListContentEnable;
    }

    public boolean getUnreadOrUnrewardMailCountEnable() {
        return unreadOrUnrewardMailCountEnable;
    }

    public boolean getOptUnreadOrUnrewardMailCountEnable() {
        return optUnreadOrUnrewardMailCountEnable;
    }

    public boolean getMailTypeOptimize() {
        return mailTypeOptimize;
    }

    public boolean isInitMailDataStackOverFlowFixEnable() {
        return initMailDataStackOverFlowFixEnable;
    }
}
