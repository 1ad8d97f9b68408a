/*
 * Picks exactly one member from the ids given in the arguments and returns it through
 * OnSelectContactListener. onQueryData loads alliance members and recent friends together, filters
 * them to the given ids through FriendChoiceFragment.entries, and has FriendListViewHelper fill
 * the shared item list grouped into sections. The items record their check state in two maps, one
 * per section, and report taps through selectFriendView, which keeps mChosenList at no more than
 * one member. The confirm button reads the choice back from the maps, hands the id to the listener
 * and pops the page; with nothing chosen it does nothing.
 */
package com.dalrolio.ecg.chatui.fragment;

import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.model.IFriendList;
import com.dalrolio.ecg.chatui.adapter.NewFriendSectionAdapter;
import com.dalrolio.ecg.chatui.items.ChoiceFriendItem;
import com.dalrolio.ecg.chatui.language.LanguageKey;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.view.helper.FriendListViewHelper;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;
import com.lanvetor.chatui.sdk.R;

import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Picks one of the given members (the group's new owner): the members in the picker's sections
 * (recent contacts, alliance by rank) without "select all"; a tap chooses one and lets go of the
 * other; confirm hands the id to the listener and goes back.
 */
public class SingleChoiceFragment extends SubListFragment implements ChoiceFriendItem.SelectFriendViewCallBack {
    private static final String TAG = "SingleChoiceFragment";

    private OnSelectContactListener listener;
    /**
     * The ids the picker may offer; used both to filter the entries and passed on to the helper.
     */
    private ArrayList<String> mStableIds;
    /**
     * Defaults to TYPE_OP_MODIFY_FOUNDER when the arguments carry no operation type.
     */
    private int mOpType;
    private final FriendListViewHelper mHelper = new FriendListViewHelper();
    /**
     * Insertion-ordered, so the search in getChosenId walks members in the order the helper added
     * them.
     */
    private final Map<String, Boolean> mRecentChoiceMap = new LinkedHashMap<>();
    private final Map<String, Boolean> mClanChoiceMap = new LinkedHashMap<>();
    /**
     * Passed to the helper on every query so items rebuilt after a reload keep the current choice.
     */
    private final List<IFriendView> mChosenList = new ArrayList<>();
    /**
     * The same list object is given to the adapter's constructor and to updateDataSet, so it is
     * cleared and refilled in place.
     */
    private final List<AbstractFlexibleItem> mItems = new ArrayList<>();
    private NewFriendSectionAdapter mAdapter;

    public static SingleChoiceFragment newInstance(ArrayList<String> stableIds, int opType) {
        SingleChoiceFragment fragment = new SingleChoiceFragment();
        fragment.setArguments(FriendChoiceFragment.pickerArguments(stableIds, opType));
        return fragment;
    }

    public void setCallBackSelectContact(OnSelectContactListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onFragmentCreate(Bundle savedInstanceState) {
        // Reads the arguments only; the saved state is not consulted, unlike GroupMemberFragment.
        mStableIds = getArguments().getStringArrayList(FriendChoiceFragment.EXTRA_IDS);
        mOpType = getArguments().getInt(NewFriendChoiceFragment.EXTRA_OP_TYPE, NewFriendChoiceFragment.TYPE_OP_MODIFY_FOUNDER);
    }

    @Override
    protected void initView(View view) {
        RecyclerView recyclerView = initSubList(view, LanguageManager.getLangKey(LanguageKey.GROUP_CHANGE_GROUP_OWNER));
        recyclerView.setLayoutManager(new SmoothScrollLinearLayoutManager(getActivity()));
        // With no item animator, check boxes redraw without change animations.
        recyclerView.setItemAnimator(null);
        mAdapter = new NewFriendSectionAdapter(mItems, this);
        // Every section is open at start, and opening one leaves the others open.
        mAdapter.expandItemsAtStartUp().setAutoCollapseOnExpand(false);
        recyclerView.setAdapter(mAdapter);
        view.findViewById(R.id.ecg_chatui_friend_choice_confirm).setVisibility(View.VISIBLE);
        TextView confirm = view.findViewById(R.id.ecg_chatuichat_friend_choice_button);
        confirm.setText(LanguageManager.getLangKey(LanguageKey.KEY_OK));
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing chosen means the page stays open and the listener is not called.
                String chosen = getChosenId();
                if (chosen == null) {
                    return;
                }
                if (listener != null) {
                    listener.onSelectContact(chosen);
                }
                // The page pops even when no listener was set, so the choice is then dropped.
                getFragmentManager().popBackStack();
            }
        });
    }

    /** The one member whose check box is on (the items keep the choice in the two maps). */
    private String getChosenId() {
        // Recent contacts are searched before alliance members, so a member marked in both maps
        // comes from the recent map, and the first true entry wins.
        for (Map<String, Boolean> map : new Map[]{mRecentChoiceMap, mClanChoiceMap}) {
            for (Map.Entry<String, Boolean> entry : map.entrySet()) {
                if (Boolean.TRUE.equals(entry.getValue())) {
                    return entry.getKey();
                }
            }
        }
        return null;
    }

    @Override
    public void selectFriendView(List<IFriendView> views) {
        // a tap on the chosen member lets it go; a tap on another one takes its place
        boolean again = !views.isEmpty() && mChosenList.contains(views.get(0));
        mChosenList.clear();
        if (!again) {
            mChosenList.addAll(views);
        }
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onQueryData() {
        query(ChatApiManager.getInstance().getFriendManager().queryAllianceMembersAndRecentFriendList(), new Consumer<Pair<IFriendList, IFriendList>>() {
            @Override
            public void accept(Pair<IFriendList, IFriendList> result) {
                List<FriendListViewHelper.Entry> entries = FriendChoiceFragment.entries(mHelper, result, mStableIds, true);
                // Cleared first so a second query does not append to the items of the first.
                mItems.clear();
                // The choice maps and chosen list go in so rebuilt items show the current check
                // state; this page is the callback for taps.
                mHelper.subGroupFriendList(entries.size(), entries, mItems, TAG, 0, mRecentChoiceMap, mClanChoiceMap,
                        mOpType, mChosenList, mStableIds, SingleChoiceFragment.this);
                // Hands the refilled list to the adapter to redraw.
                mAdapter.updateDataSet(mItems);
            }
        });
    }
}
