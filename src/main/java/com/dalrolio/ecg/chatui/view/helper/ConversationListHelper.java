/*
 * Turns an IConversationList into the list of view items a conversation screen shows, wrapping
 * each conversation with BaseConversationItem. setConversationList must be called first: it stores
 * both the source list and the Type mode, and getUnreadCount reads the list without a null check.
 * In LIST mode conversations are regrouped into special channels first, then one aggregate entry
 * for blocked conversations, then the rest; the other modes keep the source order.
 */
package com.dalrolio.ecg.chatui.view.helper;

import com.dalrolio.ecg.chat.core.model.IConversation;
import com.dalrolio.ecg.chat.core.model.IConversationList;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chatui.viewmodel.IConversationView;
import com.dalrolio.ecg.chatui.viewmodel.impl.conversation.BaseConversationItem;

import java.util.ArrayList;
import java.util.List;

public class ConversationListHelper {
    protected IConversationList conversationList;
    protected Type type;

    public void setConversationList(IConversationList conversationList, Type type) {
        this.conversationList = conversationList;
        this.type = type;
    }

    public IConversationList getConversationList() {
        return conversationList;
    }

    public boolean hasUnread() {
        return getUnreadCount() > 0;
    }

    /**
     * Throws NullPointerException if setConversationList has not supplied a list, and hasUnread
     * inherits this.
     */
    public int getUnreadCount() {
        return conversationList.getUnreadCount();
    }

    /**
     * Returns a new list on each call; a missing list or missing conversations give an empty one.
     */
    public List<IConversationView> getConversions() {
        if (conversationList == null || conversationList.getConversions() == null) {
            return new ArrayList<>();
        }
        if (Type.LIST == type) {
            return getConversionList();
        }
        return getConversionsImpl();
    }

    /**
     * Used for MOD and BLOCK modes: one wrapped entry per conversation in source order, with no
     * filtering of null entries.
     */
    private List<IConversationView> getConversionsImpl() {
        if (conversationList.getConversions() == null) {
            return new ArrayList<>();
        }
        int count = conversationList.getConversions().size();
        List<IConversationView> list = new ArrayList<>(count);
        for (IConversation item : conversationList.getConversions()) {
            list.add(BaseConversationItem.wrap(item));
        }
        return list;
    }

    private List<IConversationView> getConversionList() {
        if (conversationList == null || conversationList.getConversions() == null)
            return new ArrayList<>();

        List<IConversation> headList = new ArrayList<>(conversationList.getConversions().size());
        List<IConversation> normalList = new ArrayList<>(conversationList.getConversions().size());
        List<IConversation> blockList = new ArrayList<>(conversationList.getConversions().size());
        // Null entries are skipped. A special channel lands in the head bucket even when it is
        // blocked, because that test runs first.
        for (IConversation conversation : conversationList.getConversions()) {
            if (conversation == null)
                continue;

            if (isDividerType(conversation.getChannelType())) {
                headList.add(conversation);
            } else if (conversation.isBlock()) {
                blockList.add(conversation);
            } else {
                normalList.add(conversation);
            }
        }

        // Example: heads [A, B], blocked [X, Y] and normal [C] give wrap(A, false), wrap(B, true),
        // wrapBlock([X, Y]), wrap(C).
        List<IConversationView> list = new ArrayList<>(conversationList.getConversions().size());
        int length = headList.size();
        IConversation conversation;
        for (int i = 0; i < length; ++i) {
            conversation = headList.get(i);
            // true is passed only for the last head entry.
            list.add(BaseConversationItem.wrap(conversation, (i == length - 1)));
        }
        if (!blockList.isEmpty()) {
            list.add(BaseConversationItem.wrapBlock(blockList));
        }
        for (IConversation con : normalList) {
            list.add(BaseConversationItem.wrap(con));
        }
        return list;
    }

    /**
     * Channel types that LIST mode places at the top, ahead of the blocked and normal
     * conversations.
     */
    private boolean isDividerType(ChannelType type) {
        return type == ChannelType.COUNTRY
                || type == ChannelType.BATTLEFIELD_KVK
                || type == ChannelType.BATTLEFIELD_CORPS
                || type == ChannelType.BATTLEFIELD_TVT
                || type == ChannelType.PLUNDER_LAND
                || type == ChannelType.BATTLEFIELD_CAMP
                || type == ChannelType.ALLIANCE
                || type == ChannelType.LOCAL
                || type == ChannelType.GLOBAL
                || type == ChannelType.BATTLE;
    }

    public enum Type {
        LIST,
        MOD,
        BLOCK
    }
}
