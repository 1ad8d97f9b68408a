/*
 * Shows every member of one group in a four-column grid, titled with the member count, and tapping
 * a member calls that member's showPlayer. The channel id and type come from the arguments built
 * by withArguments, or from the saved state after recreation. initData subscribes to the group
 * manager's change stream and reruns onQueryData only when an event names this group. onQueryData
 * loads the group off the main thread, and updateGroup then swaps the whole member list and
 * retitles the bar.
 */
package com.dalrolio.ecg.chatui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.GroupManager;
import com.dalrolio.ecg.chat.core.model.IGroup;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chatui.adapter.GroupMemberAdapter;
import com.dalrolio.ecg.chatui.language.LanguageKey;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.view.helper.GroupViewHelper;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;
import com.lanvetor.chatui.sdk.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Map;

/**
 * Every member of a group (the group info page shows at most a dozen), four to a row; tapping a
 * member shows the player. The list follows the group's changes while the page is open.
 */
public class GroupMemberFragment extends BaseFragment {
    private static final String TAG = "GroupMemberFragment";

    String mChannelId;
    ChannelType mChannelType;
    /**
     * Set from the latest query result only; updateGroup works from its argument, not from this
     * field.
     */
    IGroup mGroup;
    final GroupViewHelper mGroupViewHelper = new GroupViewHelper();
    GroupMemberAdapter mAdapter;

    public static GroupMemberFragment newInstance(String channelId, ChannelType channelType) {
        return withArguments(new GroupMemberFragment(), channelId, channelType);
    }

    /**
     * Generic, so any BaseFragment can take the same two arguments; a null channel type is stored
     * as 0, which onFragmentCreate turns back through ChannelType.fromInt.
     */
    static <T extends BaseFragment> T withArguments(T fragment, String channelId, ChannelType channelType) {
        Bundle bundle = new Bundle();
        bundle.putString(ID, channelId);
        bundle.putInt(TYPE, channelType == null ? 0 : channelType.value());
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ecg_chatui_fragment_sub_list, container, false);
    }

    @Override
    protected void onFragmentCreate(Bundle savedInstanceState) {
        // After recreation the saved state wins over the arguments; onSaveInstanceState writes the
        // same two keys, so either bundle can be read the same way.
        Bundle args = savedInstanceState == null ? getArguments() : savedInstanceState;
        mChannelId = args.getString(ID);
        mChannelType = ChannelType.fromInt(args.getInt(TYPE, 0));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(ID, mChannelId);
        outState.putInt(TYPE, mChannelType.value());
    }

    @Override
    protected void initView(View view) {
        if (mActionbar != null) {
            mActionbar.setAddEnable(false);
            mActionbar.showUserConfigChannel(false);
        }
        RecyclerView recyclerView = view.findViewById(R.id.ecg_chatui_sub_page_list);
        // Four members a row, so a group of 10 takes three rows, the last holding two.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        mAdapter = new GroupMemberAdapter(mChannelType, mChannelId);
        // Names are shown under each avatar in this full list.
        mAdapter.setNameVisibility(true);
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View v, int position) {
                // BaseQuickAdapter.getItem answers null for a position outside the data, so a tap
                // racing a list swap does nothing.
                IFriendView member = mAdapter.getItem(position);
                if (member != null) {
                    member.showPlayer();
                }
            }
        });
    }

    @Override
    protected void initData() {
        // the group's own actions (members in or out, new name, managers) change what is shown
        mDisposable.add(ChatApiManager.getInstance().getGroupManager().getGroupSubject()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Map<String, String>>() {
                    @Override
                    public void accept(Map<String, String> map) {
                        // Events for other groups are ignored; equals is called on the field, so
                        // an event without an id is simply false.
                        if (mChannelId != null && mChannelId.equals(map.get(GroupManager.GROUP_ARG_ID))) {
                            // The whole group is queried again instead of patching the grid from
                            // the event.
                            onQueryData();
                        }
                    }
                }));
    }

    @Override
    protected void onQueryData() {
        // The query runs on the io scheduler and the result lands on the main thread before it
        // touches views.
        mDisposable.add(ChatApiManager.getInstance().getGroupManager().querySingleGroup(mChannelId, mChannelType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<IGroup>() {
                    @Override
                    public void accept(IGroup group) {
                        mGroup = group;
                        updateGroup(group);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        SDKLog.e(TAG, "onQueryData", e);
                    }
                }));
    }

    void updateGroup(IGroup group) {
        List<IFriendView> members = mGroupViewHelper.getMembers(group);
        // The title carries the count, for example seven members give the member title followed by
        // "(7)".
        setActionbar(LanguageManager.getLangKey(LanguageKey.KEY_CHECK_ALL_MEMBER) + "(" + members.size() + ")");
        // setNewData replaces the adapter's list wholesale, so removed members disappear too.
        mAdapter.setNewData(members);
    }
}
