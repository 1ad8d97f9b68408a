/*
 * Lists pending friend requests, one row each, using the friend section adapter without section
 * headers. onQueryData loads the new-friend list through SubListFragment.query and updateList
 * wraps each friend view in its own section item, swapping the data and toggling the empty tip.
 * initData listens to the friend manager's change stream and, on any event, only redraws the
 * existing rows so each button shows its current state. Title, query and view type come from
 * non-private hooks that a subclass in this package can override.
 */
package com.dalrolio.ecg.chatui.fragment;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.model.IFriendList;
import com.dalrolio.ecg.chatui.adapter.FriendSectionAdapter;
import com.dalrolio.ecg.chatui.adapter.FriendSectionItem;
import com.dalrolio.ecg.chatui.language.LanguageKey;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.view.helper.FriendListViewHelper;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * Friend requests: one row a request, whose button accepts it (or, once accepted, refuses it).
 * The rows are redrawn each time the friend manager reports a changed friend.
 */
public class NewFriendFragment extends SubListFragment {
    private static final String TAG = "NewFriendFragment";

    final FriendListViewHelper mHelper = new FriendListViewHelper();
    FriendSectionAdapter mAdapter;

    public static NewFriendFragment newInstance() {
        return new NewFriendFragment();
    }

    @Override
    protected void initView(View view) {
        RecyclerView recyclerView = initSubList(view, getTitle());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Starts with no data; rows arrive only through updateList.
        mAdapter = new FriendSectionAdapter(null, false, -1, TAG);
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void initData() {
        // accept / refuse / shield / unshield each report the friend's id here: the row's button
        // reads its new state when redrawn
        mDisposable.add(((Observable<Object>) ChatApiManager.getInstance().getFriendManager().getFriendSubject())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object id) {
                        // Redraws every row, not just the friend whose id arrived.
                        mAdapter.notifyDataSetChanged();
                    }
                }));
    }

    @Override
    protected void onQueryData() {
        query(queryList(), new Consumer<IFriendList>() {
            @Override
            public void accept(IFriendList list) {
                updateList(list);
            }
        });
    }

    CharSequence getTitle() {
        return LanguageManager.getLangKey(LanguageKey.KEY_NEW_FRIEND);
    }

    Single<IFriendList> queryList() {
        return ChatApiManager.getInstance().getFriendManager().querySingleNewFriendList();
    }

    IFriendView.Type getType() {
        return IFriendView.Type.NEW;
    }

    /**
     * The helper builds view models for the given type; each becomes one section item, so three
     * requests give three rows and an empty list shows the tip.
     */
    void updateList(IFriendList list) {
        mHelper.setFriendList(list, getType());
        List<FriendSectionItem> items = new ArrayList<>();
        for (IFriendView view : mHelper.getFriendList()) {
            items.add(new FriendSectionItem(view));
        }
        mAdapter.setNewData(items);
        mEmptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
