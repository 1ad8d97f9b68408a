/*
 * Lists the mod conversations as rows and handles the buttons on each row. A tap on a child view
 * goes to onRowClick: read, pin and delete buttons change the conversation, then swipe menus close
 * and the list is queried again; any other child view opens the chat for that conversation.
 * onQueryData loads the list through the shared query helper, lets ConversationListHelper turn it
 * into rows for the MOD type, and shows the empty tip when no row is left. Title, query and type
 * come from three non-private hooks, so a subclass in this package can reuse the whole page for
 * another kind of list.
 */
package com.dalrolio.ecg.chatui.fragment;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.TimeManager;
import com.dalrolio.ecg.chat.core.model.IConversation;
import com.dalrolio.ecg.chat.core.model.IConversationList;
import com.dalrolio.ecg.chatui.adapter.ConversationAdapter;
import com.dalrolio.ecg.chatui.language.LanguageKey;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.ecg.chatui.view.helper.ConversationListHelper;
import com.dalrolio.ecg.chatui.viewmodel.IConversationView;
import com.lanvetor.chatui.sdk.R;

import io.reactivex.Single;
import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * The conversations with mods, kept out of the main conversation list: a row a conversation;
 * tapping it opens the chat, the swipe menu marks it read, pins it or deletes it.
 */
public class ModConversationFragment extends SubListFragment {
    private static final String TAG = "ModConversationFragment";

    private final ConversationListHelper mHelper = new ConversationListHelper();
    private ConversationAdapter mAdapter;

    public static ModConversationFragment newInstance() {
        return new ModConversationFragment();
    }

    @Override
    protected void initView(View view) {
        // getTitle is passed through the hook so an override changes the bar title too.
        RecyclerView recyclerView = initSubList(view, getTitle());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter is tagged with the runtime class name, so a subclass gets its own tag.
        mAdapter = new ConversationAdapter(getClass().getSimpleName());
        recyclerView.setAdapter(mAdapter);
        // All row actions arrive as child clicks; the clicked view's id decides the action.
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View v, int position) {
                onRowClick(v.getId(), mAdapter.getItem(position));
            }
        });
    }

    /**
     * A row whose view model or conversation is missing is logged and ignored, before any action
     * is taken.
     */
    private void onRowClick(int viewId, IConversationView item) {
        if (item == null || item.getConversation() == null) {
            SDKLog.e(TAG, "onRowClick itemView or conversation is null!");
            return;
        }
        if (viewId == R.id.ecg_fl_conversation_read) {
            item.markAsRead();
        } else if (viewId == R.id.ecg_fl_conversation_top) {
            // Toggles the pin, stamping it with the current time from TimeManager.
            item.setTop(!item.isTop(), TimeManager.getInstance().getCurrentTimeMS());
        } else if (viewId == R.id.ecg_fl_conversation_confirm_delete) {
            // Delete does nothing when the row does not allow it, but the menu still closes and
            // the list reloads.
            if (item.isDeleteEnable()) {
                item.delete();
            }
        } else {
            // Any child id other than the three buttons counts as opening the conversation.
            IConversation conversation = item.getConversation();
            ChatFragment fragment = ChatFragment.newInstance(conversation.getChannelId(), conversation.getChannelType());
            ChatFragmentManager.get().switchFragment(getFragmentManager(), this, fragment);
            // Returns early so opening a chat neither closes the swipe menus nor reloads the list.
            return;
        }
        // Closes any open swipe menu first, then reloads so the row shows its new read, pin or
        // deleted state.
        mAdapter.closeAll();
        onQueryData();
    }

    /**
     * No live subscription: the list changes only when onQueryData runs, such as after a row
     * action.
     */
    @Override
    protected void initData() {
    }

    @Override
    protected void onQueryData() {
        query(queryList(), new Consumer<IConversationList>() {
            @Override
            public void accept(IConversationList list) {
                // The helper turns the raw list into row view models for the type this page
                // reports.
                mHelper.setConversationList(list, getType());
                List<IConversationView> rows = mHelper.getConversions();
                mAdapter.setNewData(rows);
                // The empty tip follows the row count after every reload.
                mEmptyView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    CharSequence getTitle() {
        return LanguageManager.getLangKey(LanguageKey.KEY_MOD);
    }

    Single<IConversationList> queryList() {
        return ChatApiManager.getInstance().getConversationManager().querySingleModConversationList();
    }

    ConversationListHelper.Type getType() {
        return ConversationListHelper.Type.MOD;
    }
}
