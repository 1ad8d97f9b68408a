/*
 * View model of a friend-list row, typed by the kind of IFriend it wraps. getType picks among the
 * row kinds in Type, from plain friends to entries that add or remove group members.
 */
package com.dalrolio.ecg.chatui.viewmodel;

import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chatui.widget.AvatarView;

/**
 * View model of one row in the friend / contacts lists.
 */
public interface IFriendView<T extends IFriend> {

    enum Type {
        DEFAULT, NEW, SHIELD, STATE, CLAN, KVK, CORPS, TVT, PLUNDER_LAND, CAMP, GROUP, ADD, MORE, ADD_GROUP_MEMBER, REMOVE_GROUP_MEMBER
    }

    T getFriend();

    Type getType();

    CharSequence getTitle();

    boolean hasContent();

    CharSequence getContent();

    void setAvatar(AvatarView avatarView);

    void showPlayer();

    String getDescription();

    boolean dividerEnable();
}
