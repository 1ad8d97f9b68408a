/*
 * Builds a check-box picker from two contact lists: alliance members and recent contacts. They are
 * merged by entries() into one list, deduplicated and sorted by rank, then grouped into sections
 * by FriendListViewHelper for a FriendSectionAdapter. mOpType, read from the arguments, decides
 * the title, who is listed, how the count and the cap are computed, and where confirm leads.
 * pickerArguments and entries are static package helpers that keep no instance state.
 */
package com.dalrolio.ecg.chatui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.model.IFriendList;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.adapter.FriendSectionAdapter;
import com.dalrolio.ecg.chatui.adapter.FriendSectionItem;
import com.dalrolio.ecg.chatui.language.LanguageKey;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.ecg.chatui.view.helper.FriendListViewHelper;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;
import com.dalrolio.ecg.chatui.viewmodel.impl.friend.BaseFriendItem;
import com.lanvetor.chatui.sdk.R;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The older member picker (NewFriendChoiceFragment replaces it when isGroupCreateAddDeleteOptionEnable
 * is on): contacts (alliance members by rank, recent contacts) with a check box each, up to the
 * group's maximum. The op types are NewFriendChoiceFragment's: 2 add members (the given members show
 * checked and stay so), 3 remove and 5 hand on (only the given members are listed), 4 a new group
 * (confirm goes on to NewGroupChatFragment). Otherwise the choice goes back to the listener.
 */
public class FriendChoiceFragment extends SubListFragment {
    private static final String TAG = "FriendChoiceFragment";
    /**
     * Bundle key for the given ids, written by pickerArguments and read in onFragmentCreate.
     */
    static final String EXTRA_IDS = "extra_ids";
    private static final String EXTRA_MULTIPLE = "extra_multiple";

    /**
     * May stay null. Confirm then just pops the back stack, except when a new group is being
     * created.
     */
    OnSelectContactListener listener;
    /**
     * The caller's ids: pre-checked members when adding members, or the only people listed when
     * removing or handing on. May be null.
     */
    ArrayList<String> mStableIds;
    int mOpType;
    /**
     * Reused for every load; entries() points it at each list in turn.
     */
    final FriendListViewHelper mHelper = new FriendListViewHelper();
    private FriendSectionAdapter mAdapter;
    private TextView mChoiceButton;

    public static FriendChoiceFragment newInstance(ArrayList<String> stableIds, int opType) {
        // Defaults to multiple choice.
        return newInstance(stableIds, opType, true);
    }

    public static FriendChoiceFragment newInstance(ArrayList<String> stableIds, int opType, boolean multipleChoice) {
        FriendChoiceFragment fragment = new FriendChoiceFragment();
        fragment.setArguments(pickerArguments(stableIds, opType));
        // Adds the multiple flag to the bundle that was just set by pickerArguments.
        fragment.getArguments().putBoolean(EXTRA_MULTIPLE, multipleChoice);
        return fragment;
    }

    static Bundle pickerArguments(ArrayList<String> stableIds, int opType) {
        Bundle args = new Bundle();
        args.putStringArrayList(EXTRA_IDS, stableIds);
        args.putInt(NewFriendChoiceFragment.EXTRA_OP_TYPE, opType);
        return args;
    }

    public void setCallBackSelectContact(OnSelectContactListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onFragmentCreate(Bundle savedInstanceState) {
        // Assumes the arguments set by newInstance are present. A missing op type becomes 0.
        mStableIds = getArguments().getStringArrayList(EXTRA_IDS);
        mOpType = getArguments().getInt(NewFriendChoiceFragment.EXTRA_OP_TYPE, 0);
    }

    @Override
    protected void initView(View view) {
        RecyclerView recyclerView = initSubList(view,
                LanguageManager.getLangKey(mOpType == 4 ? LanguageKey.KEY_CREATE_GROUP : LanguageKey.KEY_CHOICE_MEMBER));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Id-to-id map of the given members, handed to the adapter. Without it, the adapter has no
        // given ids to mark.
        Map<String, String> stableMap = new HashMap<>();
        if (mStableIds != null) {
            for (String id : mStableIds) {
                stableMap.put(id, id);
            }
        }
        // If the multiple flag is absent, multiple choice is assumed.
        mAdapter = new FriendSectionAdapter(stableMap, getArguments().getBoolean(EXTRA_MULTIPLE, true), mOpType, TAG);
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View v, int position) {
                FriendSectionItem item = mAdapter.getItem(position);
                // the maximum blocks new choices only; a chosen row can always be let go
                if (item != null && !mAdapter.isChoice(item.t) && getSelectSize() >= getMaxCount()) {
                    return;
                }
                // The flag marks that this pick fills the last slot. Example: when handing on (cap
                // 1) with nothing chosen, 0 < 1 allows the tap and 0 + 1 >= 1 sets the flag. A tap
                // on another unchosen row is then blocked by the check above.
                mAdapter.choiceItem(position, getSelectSize() + 1 >= getMaxCount());
                refreshButton();
            }
        });
        view.findViewById(R.id.ecg_chatui_friend_choice_confirm).setVisibility(View.VISIBLE);
        mChoiceButton = view.findViewById(R.id.ecg_chatuichat_friend_choice_button);
        mChoiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirm(mAdapter.getChoiceList());
            }
        });
        refreshButton();
    }

    private int getSelectSize() {
        // When adding members, the given members count toward the cap. Example: 3 given and 2
        // chosen gives 5 when adding, but 2 for any other op.
        return mAdapter.getChoiceList().size() + (mOpType == 2 && mStableIds != null ? mStableIds.size() : 0);
    }

    private int getMaxCount() {
        // Handing on allows exactly one person; every other op uses the configured maximum group
        // size.
        return mOpType == 5 ? 1 : ChatApiManager.getInstance().getConfigManager().getConfig().getGroupMaxMemberCount();
    }

    private void refreshButton() {
        int chosen = mAdapter.getChoiceList().size();
        // The label shows OK(count/max), and the button is enabled only for new choices. When
        // adding members, it stays disabled while only the given members are checked.
        mChoiceButton.setText(LanguageManager.getLangKey(LanguageKey.KEY_OK) + "(" + getSelectSize() + "/" + getMaxCount() + ")");
        mChoiceButton.setEnabled(chosen > 0);
        mChoiceButton.setBackgroundResource(chosen > 0 ? R.drawable.ecg_chatui_button_bg_green : R.drawable.ecg_chatui_button_bg_grey);
    }

    private void onConfirm(ArrayList<String> chosen) {
        // Also guards chosen.get(0) below.
        if (chosen.isEmpty()) {
            return;
        }
        // A new group moves forward to NewGroupChatFragment. The listener is not called and this
        // page is not popped.
        if (mOpType == 4) {
            NewGroupChatFragment fragment = NewGroupChatFragment.newInstance(chosen);
            ChatFragmentManager.get().switchFragment(getFragmentManager(), this, fragment);
            return;
        }
        if (listener != null) {
            // Handing on passes only the first chosen id.
            if (mOpType == 5) {
                listener.onSelectContact(chosen.get(0));
            } else {
                listener.onSelectContact("", chosen);
            }
        }
        // Pops even when there is no listener.
        getFragmentManager().popBackStack();
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onQueryData() {
        // Both lists arrive together as one pair, and the rows are rebuilt from scratch on each
        // result.
        query(ChatApiManager.getInstance().getFriendManager().queryAllianceMembersAndRecentFriendList(), new Consumer<Pair<IFriendList, IFriendList>>() {
            @Override
            public void accept(Pair<IFriendList, IFriendList> result) {
                ArrayList<FriendSectionItem> rows = new ArrayList<>();
                // Removing (3) and handing on (5) list only the given members.
                List<FriendListViewHelper.Entry> entries = entries(mHelper, result, mStableIds, mOpType == 3 || mOpType == 5);
                // The merged entries are grouped into section rows.
                mHelper.subGroupFriendList(entries.size(), entries, rows, TAG, 0);
                mAdapter.setNewData(rows);
                refreshButton();
            }
        });
    }

    /** Whom a picker lists (once each), sorted by rank; onlyGiven: just the given members. */
    static List<FriendListViewHelper.Entry> entries(FriendListViewHelper mHelper, Pair<IFriendList, IFriendList> result,
                                                    ArrayList<String> mStableIds, boolean onlyGiven) {
        List<FriendListViewHelper.Entry> entries = new ArrayList<>();
        Set<String> listed = new HashSet<>();
        // Alliance members come first. A person found in both lists therefore keeps the alliance
        // entry with its rank, while recent-only contacts get rank 0.
        IFriendList[] lists = {result.first, result.second};
        for (int i = 0; i < lists.length; i++) {
            if (lists[i] == null) {
                continue;
            }
            mHelper.setFriendList(lists[i]);
            for (IFriendView view : mHelper.getFriendList()) {
                // Rows that fail isValidUser get no id and are skipped.
                String id = mHelper.isValidUser(view) ? view.getFriend().getFriendId() : null;
                // && binds tighter than ||. With onlyGiven set and mStableIds null, nobody from
                // either list is added.
                if (id != null && !listed.contains(id) && (!onlyGiven || mStableIds != null && mStableIds.contains(id))) {
                    listed.add(id);
                    entries.add(i == 0 ? new FriendListViewHelper.Entry(view) : new FriendListViewHelper.Entry(view, 0));
                }
            }
        }
        // Given members missing from both lists are looked up with getFriend and added with rank
        // 0. Empty ids and the current user are skipped.
        if (onlyGiven && mStableIds != null) {
            for (String id : mStableIds) {
                if (!TextUtils.isEmpty(id) && !listed.contains(id) && !UserManager.getInstance().isCurrentUser(id)) {
                    listed.add(id);
                    entries.add(new FriendListViewHelper.Entry(BaseFriendItem.wrap(ChatApiManager.getInstance().getFriendManager().getFriend(id)), 0));
                }
            }
        }
        // Sorting happens after the merge, so both sources are ordered together by rank.
        FriendListViewHelper.sortFriendList(entries);
        return entries;
    }
}
