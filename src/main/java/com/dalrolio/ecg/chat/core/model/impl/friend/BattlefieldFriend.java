/*
 * Builds the KVK battlefield channel's contact row; the channel set after super makes getFriendId
 * return that channel's id.
 */
package com.dalrolio.ecg.chat.core.model.impl.friend;

import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.ecg.chat.model.channel.ChannelType;

/**
 * The KVK battlefield channel's row in the contact list.
 */
public class BattlefieldFriend extends BaseFriend {
    public BattlefieldFriend(UserInfo user) {
        super(user);
        channel = ChannelType.BATTLEFIELD_KVK;
    }
}
