/*
 * Wraps an IConversation as the alliance channel's conversation item, handing the conversation and
 * the divider flag to BaseConversationItem unchanged.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.conversation;

import com.dalrolio.ecg.chat.core.model.IConversation;

/**
 * The alliance channel.
 */
public class AllianceItem extends BaseConversationItem {

    public AllianceItem(IConversation conversation, boolean dividerEnable) {
        super(conversation, dividerEnable);
    }
}
