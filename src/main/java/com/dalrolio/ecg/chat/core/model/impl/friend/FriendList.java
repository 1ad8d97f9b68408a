/*
 * Holds the contact list and reports whether any friend request is still waiting.
 */
package com.dalrolio.ecg.chat.core.model.impl.friend;

import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.IFriendList;
import com.dalrolio.ecg.chat.core.model.INewFriend;

import java.util.ArrayList;
import java.util.List;

public class FriendList implements IFriendList {
    private final List<IFriend> mFriends;

    public FriendList(List<IFriend> friends) {
        // A null list becomes an empty one; a given list is kept by reference.
        mFriends = friends == null ? new ArrayList<IFriend>() : friends;
    }

    @Override
    public List<IFriend> getFriendList() {
        return mFriends;
    }

    /**
     * A friend request not accepted yet.
     */
    @Override
    public boolean hasNewFriend() {
        for (IFriend friend : mFriends) {
            // Only INewFriend entries count, and each isAccept call reads live relation data, so
            // the answer can change between calls.
            if (friend instanceof INewFriend && !((INewFriend) friend).isAccept()) {
                return true;
            }
        }
        return false;
    }
}
