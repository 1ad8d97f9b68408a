/*
 * Wraps an IConversation as a group chat's item; the local, global and alliance management groups
 * reuse this type with BaseConversationItem's behaviour.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.conversation;

import com.dalrolio.ecg.chat.core.model.IConversation;

/**
 * A group chat (also the local, global and alliance management groups).
 */
public class GroupConversationItem extends BaseConversationItem {

    public GroupConversationItem(IConversation conversation, boolean dividerEnable) {
        super(conversation, dividerEnable);
    }
}
