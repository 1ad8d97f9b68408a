/*
 * Fills in BaseChatFragment's hooks for a tab page. It stores only the channel type in its
 * arguments and gets the channel id from that type through ChannelHelper whenever queryChannelId
 * is called. It borrows ChatMainFragment's action bar and reports unread counts to that fragment's
 * tab. Both lookups go through ChatFragmentManager, so they do nothing when no main fragment is
 * registered.
 */
package com.dalrolio.ecg.chatui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.ecg.chat.core.model.IConversation;
import com.dalrolio.ecg.chat.core.model.helper.ChannelHelper;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.ecg.chatui.widget.Actionbar;

/**
 * A public channel (country, alliance, battlefield...), shown as a tab page of ChatMainFragment.
 * Its channel id is the user's current one for the type, so it follows alliance and battlefield
 * changes.
 */
public class ChatChannelFragment extends BaseChatFragment {

    public static ChatChannelFragment newInstance(ChannelType type) {
        ChatChannelFragment fragment = new ChatChannelFragment();
        Bundle args = new Bundle();
        // No ID argument is stored; the id comes from queryChannelId instead.
        args.putInt(TYPE, type.value());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ecg_chatui_fragment_chat_channel, container, false);
    }

    @Override
    protected String queryChannelId() {
        return ChannelHelper.getChannelId(mChannelType);
    }

    /**
     * The page has no bar of its own: it uses the main screen's.
     */
    @Override
    protected Actionbar getChatActionbar() {
        ChatMainFragment main = ChatFragmentManager.get().getChatMainFragment();
        // Null when there is no main fragment, so callers of getChatActionbar must allow for a
        // missing bar.
        return main == null ? null : main.getmActionbar();
    }

    /**
     * Unread messages of a page not shown are counted on its tab (read when shown).
     */
    @Override
    protected void onConversationUpdate(IConversation conversation) {
        ChatMainFragment main = ChatFragmentManager.get().getChatMainFragment();
        // Skipped when the main fragment is gone or this page has no tab of its own.
        if (main != null && getChatTab() != null) {
            main.setTabTip(getChatTab(), conversation.getUnreadCount());
        }
    }
}
