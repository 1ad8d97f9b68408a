/*
 * Holds where a special message click came from as plain values: the sender's server id, the
 * channel type and the channel id are fixed by the constructor and only read afterwards.
 */
package com.dalrolio.chat.common.model;

/**
 * Where a special message click came from: the sender's server, the channel, and the SDK's own
 * parameters for the game.
 */
public class ECKClickExtraInfo {

    private int fromServerId;
    private int channelType;
    private String channelId;
    private SDKParams sdkParams;

    /**
     * Values are stored as given without checks, so a null channel id stays null.
     */
    public ECKClickExtraInfo(int fromServerId, int channelType, String channelId) {
        this.fromServerId = fromServerId;
        this.channelType = channelType;
        this.channelId = channelId;
    }

    public int getFromServerId() {
        return fromServerId;
    }

    public int getChannelType() {
        return channelType;
    }

    public String getChannelId() {
        return channelId;
    }

    public SDKParams getSdkParams() {
        return sdkParams;
    }
}
