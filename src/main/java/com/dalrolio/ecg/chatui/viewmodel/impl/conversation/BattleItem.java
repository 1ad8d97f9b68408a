/*
 * Wraps an IConversation as the battle channel's conversation item, with all behaviour and the
 * divider flag left to BaseConversationItem.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.conversation;

import com.dalrolio.ecg.chat.core.model.IConversation;

/**
 * The battle channel.
 */
public class BattleItem extends BaseConversationItem {

    public BattleItem(IConversation conversation, boolean dividerEnable) {
        super(conversation, dividerEnable);
    }
}
