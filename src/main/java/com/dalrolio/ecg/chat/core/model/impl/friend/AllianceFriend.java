/*
 * Builds the alliance channel's contact row; setting channel after super makes getFriendId return
 * the alliance channel id.
 */
package com.dalrolio.ecg.chat.core.model.impl.friend;

import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.ecg.chat.model.channel.ChannelType;

/**
 * The alliance channel's row in the contact list.
 */
public class AllianceFriend extends BaseFriend {
    public AllianceFriend(UserInfo user) {
        super(user);
        channel = ChannelType.ALLIANCE;
    }
}
