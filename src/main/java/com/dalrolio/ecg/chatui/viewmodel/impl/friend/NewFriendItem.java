/*
 * Wraps an IFriend as a friend request row and forwards accept or refuse to the friend manager by
 * the friend's id, keeping the latest answer locally.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.friend;

import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.INewFriend;

/**
 * A friend request: accepted once the user accepts it, no longer after a refusal.
 */
public class NewFriendItem extends BaseFriendItem implements INewFriend {
    /**
     * Starts false and is set only by this item's own two methods, never read back from the friend
     * manager.
     */
    private boolean accept;

    public NewFriendItem(IFriend friend) {
        super(friend, Type.NEW);
    }

    @Override
    public boolean isAccept() {
        return accept;
    }

    public void acceptFriend() {
        ChatApiManager.getInstance().getFriendManager().acceptFriend(friend.getFriendId());
        // Set after the manager call, so if that call throws, the flag keeps its old value.
        accept = true;
    }

    public void refuseFriend() {
        ChatApiManager.getInstance().getFriendManager().refuseFriend(friend.getFriendId());
        accept = false;
    }
}
