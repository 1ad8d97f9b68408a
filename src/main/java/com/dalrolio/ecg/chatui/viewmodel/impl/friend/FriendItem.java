/*
 * Wraps an IFriend as a plain friend row, using BaseFriendItem's one-argument constructor.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.friend;

import com.dalrolio.ecg.chat.core.model.IFriend;

/**
 * A plain friend row.
 */
public class FriendItem extends BaseFriendItem {

    public FriendItem(IFriend friend) {
        super(friend);
    }
}
