/*
 * Column names shared by the chat tables (channel id, channel type and room id), added to the
 * inherited data-version column.
 */
package com.dalrolio.ecg.chat.persistence.db.model;

public abstract class BaseChatColumns extends BaseColumns {

    /**
     * 房间id
     */
    public static final String CHANNEL_ID = "ChannelId";

    /**
     * ChannelType＿Value
     */
    public static final String CHANNEL_TYPE = "ChannelType";

    public static final String ROOM_ID = "roomId";
}
