/*
 * Gives the battle list its own conversation type, handing the channel wrapper and the has-more
 * flag straight to BaseConversation.
 */
package com.dalrolio.ecg.chat.core.model.impl.conversation;

import com.dalrolio.ecg.chat.core.model.ChannelInfoWrapper;

/**
 * The battle list's conversation: a container with no channel id.
 */
public class BattleConversion extends BaseConversation {

    public BattleConversion(ChannelInfoWrapper wrapper, boolean hasMore) {
        super(wrapper, hasMore);
    }
}
