package com.dalrolio.ecg.chat.core.model.impl.friend;

import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.ecg.chat.model.channel.ChannelType;

/**
 * The plunder land channel's row in the contact list.
 */
public class PlunderLandFriend extends BaseFriend {
    public PlunderLandFriend(UserInfo user) {
        super(user);
        channel = ChannelType.PLUNDER_LAND;
    }
}
