package com.dalrolio.ecg.chat.core.model.impl.friend;

import com.dalrolio.chat.common.model.UserInfo;

/**
 * The KVK battlefield channel's row in the contact list.
 */
public class BattlefieldFriend extends BaseFriend {
    public BattlefieldFriend(UserInfo user) {
        super(user);
    }
}
