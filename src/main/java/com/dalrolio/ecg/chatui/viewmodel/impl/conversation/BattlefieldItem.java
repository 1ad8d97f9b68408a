/*
 * Wraps an IConversation as a battlefield channel's conversation item; every battlefield kind
 * shares this one type and BaseConversationItem's behaviour.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.conversation;

import com.dalrolio.ecg.chat.core.model.IConversation;

/**
 * A battlefield channel (KVK, corps, TVT, camp, plunder land).
 */
public class BattlefieldItem extends BaseConversationItem {

    public BattlefieldItem(IConversation conversation, boolean dividerEnable) {
        super(conversation, dividerEnable);
    }
}
