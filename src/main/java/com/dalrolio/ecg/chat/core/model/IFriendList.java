/*
 * A list of friends and whether any of them is new.
 */
package com.dalrolio.ecg.chat.core.model;

import java.util.List;

public interface IFriendList {
    List<IFriend> getFriendList();

    boolean hasNewFriend();
}
