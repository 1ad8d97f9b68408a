/*
 * Process-wide holder of the store channel name the game reports. It is kept in a volatile field
 * so every thread sees the latest value.
 */
package com.dalrolio.ecg.chat.core;

/**
 * The store channel the game's APK was published to, as the game reports it.
 */
public class ApkChannelManager {
    private static final ApkChannelManager sInstance = new ApkChannelManager();

    private volatile String mChannel = "";

    public static ApkChannelManager getInstance() {
        return sInstance;
    }

    public void setChannel(String channel) {
        // Null is stored as an empty string, so getChannel never returns null.
        mChannel = channel == null ? "" : channel;
    }

    public String getChannel() {
        return mChannel;
    }
}
