/*
 * Supplies the three hooks ModConversationFragment asks of a subclass: the bar title from the
 * language table, the query that loads the blocked conversations, and the BLOCK list type that
 * ConversationListHelper uses for the rows.
 */
package com.dalrolio.ecg.chatui.fragment;

import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.model.IConversationList;
import com.dalrolio.ecg.chatui.language.LanguageKey;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.view.helper.ConversationListHelper;

import io.reactivex.Single;

/**
 * The conversations with blocked users, gathered in one row of the main conversation list and
 * shown here one by one.
 */
public class BlockConversationFragment extends ModConversationFragment {

    /**
     * Takes no arguments; everything the page needs comes from the overrides below.
     */
    public static BlockConversationFragment newInstance() {
        return new BlockConversationFragment();
    }

    @Override
    CharSequence getTitle() {
        return LanguageManager.getLangKey(LanguageKey.KEY_BLOCK);
    }

    @Override
    Single<IConversationList> queryList() {
        return ChatApiManager.getInstance().getConversationManager().querySingleBlockConversationList();
    }

    @Override
    ConversationListHelper.Type getType() {
        return ConversationListHelper.Type.BLOCK;
    }
}
