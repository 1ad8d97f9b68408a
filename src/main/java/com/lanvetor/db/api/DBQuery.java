/*
 * Reads channels straight from DBManager for callers that filter or sort them afterwards.
 */
package com.lanvetor.db.api;

import com.dalrolio.ecg.chat.core.model.ChannelInfo;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.lanvetor.db.DBManager;

import java.util.List;

/**
 * Channel reads for ChannelList and the history query.
 */
public class DBQuery {

    /**
     * Every stored channel with its unread count (messages of others since the last read); the
     * caller sorts out the other servers' and alliances' channels itself.
     */
    public static List<ChannelInfo> queryAllChannels(String userId, int serverId, String allianceId) {
        // serverId and allianceId are not passed on; only the user id reaches the query.
        return DBManager.getInstance().queryAllChannel(userId);
    }

    public static List<ChannelInfo> queryAllChannelsNew(String userId, int serverId, String allianceId) {
        // Gives the same result as queryAllChannels.
        return queryAllChannels(userId, serverId, allianceId);
    }

    public static ChannelInfo querySpecialChannel(int channelType, String channelId) {
        // The int type is converted with ChannelType.fromInt before the lookup by id and type.
        return DBManager.getInstance().getChannel(channelId, ChannelType.fromInt(channelType));
    }
}
