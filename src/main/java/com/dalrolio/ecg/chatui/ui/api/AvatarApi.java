/*
 * Declares the three ways to fill an AvatarView: from one friend, from a conversation, or from a
 * group, each resolved by an implementation.
 */
package com.dalrolio.ecg.chatui.ui.api;

import com.dalrolio.ecg.chat.core.model.IConversation;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.IGroup;
import com.dalrolio.ecg.chatui.widget.AvatarView;

public interface AvatarApi {
    void setAvatar(final AvatarView avatarView, final IFriend friend);

    void setAvatar(final AvatarView avatarView, final IConversation conversation);

    void setAvatar(final AvatarView avatarView, final IGroup group);
}
