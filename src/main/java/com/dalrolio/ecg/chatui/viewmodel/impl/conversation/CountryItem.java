/*
 * Wraps an IConversation as the country channel's item, and overrides isCountry so this type
 * always answers true, whatever the conversation holds.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.conversation;

import com.dalrolio.ecg.chat.core.model.IConversation;

/**
 * The country (kingdom) channel.
 */
public class CountryItem extends BaseConversationItem {

    public CountryItem(IConversation conversation, boolean dividerEnable) {
        super(conversation, dividerEnable);
    }

    @Override
    public boolean isCountry() {
        return true;
    }
}
