/*
 * Wraps a channel in a conversation and takes the has-more flag from the channel info unless the
 * caller supplies it.
 */
package com.dalrolio.ecg.chat.core.model.impl.conversation;

import com.dalrolio.ecg.chat.core.model.ChannelInfoWrapper;

/**
 * A channel's conversation (country, alliance, battlefield, group, private chat).
 */
public class Conversation extends BaseConversation {

    public Conversation(ChannelInfoWrapper wrapper) {
        // A null wrapper or null channel info gives false instead of throwing.
        this(wrapper, wrapper != null && wrapper.channelInfo != null && wrapper.channelInfo.hasMoreMessage());
    }

    public Conversation(ChannelInfoWrapper wrapper, boolean hasMore) {
        super(wrapper, hasMore);
    }
}
