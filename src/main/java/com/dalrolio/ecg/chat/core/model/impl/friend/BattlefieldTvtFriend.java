/*
 * Builds the TVT battlefield channel's contact row; the channel set after super makes getFriendId
 * return that channel's id.
 */
package com.dalrolio.ecg.chat.core.model.impl.friend;

import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.ecg.chat.model.channel.ChannelType;

/**
 * The TVT battlefield channel's row in the contact list.
 */
public class BattlefieldTvtFriend extends BaseFriend {
    public BattlefieldTvtFriend(UserInfo user) {
        super(user);
        channel = ChannelType.BATTLEFIELD_TVT;
    }
}
