/*
 * Wraps an IConversation as a private chat's conversation item, handing the conversation and
 * divider flag to BaseConversationItem unchanged.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.conversation;

import com.dalrolio.ecg.chat.core.model.IConversation;

/**
 * A private chat.
 */
public class ConversationItem extends BaseConversationItem {

    public ConversationItem(IConversation conversation, boolean dividerEnable) {
        super(conversation, dividerEnable);
    }
}
