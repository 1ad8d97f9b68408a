/*
 * Builds the country channel's contact row; the channel set after super makes getFriendId return
 * the country channel id.
 */
package com.dalrolio.ecg.chat.core.model.impl.friend;

import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.ecg.chat.model.channel.ChannelType;

/**
 * The country channel's row in the contact list.
 */
public class CountryFriend extends BaseFriend {
    public CountryFriend(UserInfo user) {
        super(user);
        channel = ChannelType.COUNTRY;
    }
}
