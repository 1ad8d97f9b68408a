package com.dalrolio.ecg.chatui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * The conversations with mods, kept out of the main conversation list: a row a conversation;
 * tapping it opens the chat, the swipe menu marks it read, pins it or deletes it.
 */
public class ModConversationFragment extends BaseFragment {
    private static final String TAG = "ModConversationFragment";

    private final ConversationListHelper mHelper = new ConversationListHelper();
    private ConversationAdapter mAdapter;
    private TextView mEmptyView;

    public static ModConversationFragment newInstance() {
        return new ModConversationFragment();
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ecg_chatui_fragment_sub_list, container, false);
    }

    @Override
    protected void onFragmentCreate(Bundle savedInstanceState) {
    }

    @Override
    protected void initView(View view) {
        setActionbar(getTitle());
        if (mActionbar != null) {
            mActionbar.setAddEnable(false);
            mActionbar.showUserConfigChannel(false);
        }
        mEmptyView = view.findViewById(R.id.ecg_chatui_empty_message_tip_title);
        mEmptyView.setText(LanguageManager.getLangKey(LanguageKey.EMPTY_MESSAGE_TIP));
        RecyclerView recyclerView = view.findViewById(R.id.ecg_chatui_sub_page_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new ConversationAdapter(getClass().getSimpleName());
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View v, int position) {
                onRowClick(v.getId(), mAdapter.getItem(position));
            }
        });
    }

    private void onRowClick(int viewId, IConversationView item) {
        if (item == null || item.getConversation() == null) {
            SDKLog.e(TAG, "onRowClick itemView or conversation is null!");
            return;
        }
        if (viewId == R.id.ecg_fl_conversation_read) {
            item.markAsRead();
        } else if (viewId == R.id.ecg_fl_conversation_top) {
            item.setTop(!item.isTop(), TimeManager.getInstance().getCurrentTimeMS());
        } else if (viewId == R.id.ecg_fl_conversation_confirm_delete) {
            if (item.isDeleteEnable()) {
                item.delete();
            }
        } else {
            IConversation conversation = item.getConversation();
            ChatFragment fragment = ChatFragment.newInstance(conversation.getChannelId(), conversation.getChannelType());
            ChatFragmentManager.get().switchFragment(getFragmentManager(), this, fragment);
            return;
        }
        mAdapter.closeAll();
        onQueryData();
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onQueryData() {
        mDisposable.add(queryList().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<IConversationList>() {
                    @Override
                    public void accept(IConversationList list) {
                        mHelper.setConversationList(list, getType());
                        List<IConversationView> rows = mHelper.getConversions();
                        mAdapter.setNewData(rows);
                        mEmptyView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        SDKLog.e(TAG, "onQueryData", e);
                    }
                }));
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
