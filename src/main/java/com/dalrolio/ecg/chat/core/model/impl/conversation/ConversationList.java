/*
 * Holds the conversation list shown to the user and adds up its unread badge count.
 */
package com.dalrolio.ecg.chat.core.model.impl.conversation;

import com.dalrolio.ecg.chat.core.model.IConversation;
import com.dalrolio.ecg.chat.core.model.IConversationList;

import java.util.ArrayList;
import java.util.List;

public class ConversationList implements IConversationList {
    private final List<IConversation> mConversations;

    public ConversationList(List<IConversation> conversations) {
        // A null list becomes an empty one, so the loops never meet null; a given list is kept by
        // reference, not copied, so later changes to it show here.
        mConversations = conversations == null ? new ArrayList<IConversation>() : conversations;
    }

    @Override
    public List<IConversation> getConversions() {
        return mConversations;
    }

    /**
     * Unread messages of the conversations that may disturb the user.
     */
    @Override
    public int getUnreadCount() {
        int count = 0;
        for (IConversation conversation : mConversations) {
            // Null entries and no-disturb conversations add nothing; for example, unread counts 3,
            // 5 (muted) and 2 give 5.
            if (conversation != null && !conversation.isNoDisturb()) {
                count += conversation.getUnreadCount();
            }
        }
        return count;
    }
}
