/*
 * Builds the table names and content URI paths used for channel message tables.
 */
package com.lanvetor.db;

import android.net.Uri;

import com.dalrolio.chat.common.helper.EncryptHelper;
import com.dalrolio.ecg.chat.core.model.ChannelInfo;

/**
 * Names of a channel's message table and the URI paths the providers read back.
 */
public class TableHelper {

    /**
     * Name the chat tables had before version 20; only the upgrade renames them.
     */
    public static String getChatName(String channelId, int channelType) {
        return "Chat_" + channelId + "_" + channelType;
    }

    /**
     * A valid SQL name whatever the channel id holds; starts with "Chat" as the upgrades expect.
     */
    public static String getChatNameMd5(String channelId, int channelType) {
        // For example, channel id abc and type 2 hash the string abc_2, where getChatName would
        // give Chat_abc_2.
        return "Chat_" + EncryptHelper.md5(channelId + "_" + channelType);
    }

    /**
     * ChannelId/ChannelType/roomId, each segment encoded, so that the providers get them back
     * from Uri.getPathSegments (an empty channel id gives no segment of its own).
     */
    public static String getChatTablePath(ChannelInfo channelInfo) {
        // Uri.encode turns a slash inside a channel or room id into %2F, so the path still splits
        // into its segments. getChannelType must not be null.
        return Uri.encode(channelInfo.getChannelId()) + "/" + channelInfo.getChannelType().value() + "/"
                + Uri.encode(channelInfo.getRoomId());
    }

    public static String getUpdateChannelPath(ChannelInfo channelInfo) {
        // The first segment is Channel, and the chat table path follows it.
        return "Channel/" + getChatTablePath(channelInfo);
    }
}
