package com.dalrolio.ecg.chat.core.model.impl.friend;

import com.dalrolio.chat.common.model.UserInfo;

/**
 * The country channel's row in the contact list.
 */
public class CountryFriend extends BaseFriend {
    public CountryFriend(UserInfo user) {
        super(user);
    }
}
