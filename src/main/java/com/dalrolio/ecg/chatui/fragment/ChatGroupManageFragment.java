/*
 * Shows a group's owner the admin controls and the list of current admins, and turns a picker's
 * choice into a group-manager request. The inherited updateGroup hook sets which of the three rows
 * show and refills mAdapter with the managers. onClick stores mOpType before it opens a picker.
 * The picker's list callback then reads mOpType to choose between adding and deleting admins,
 * while a new founder comes through the single-id callback. Because of this, mOpType must always
 * be set before the picker is switched in.
 */
package com.dalrolio.ecg.chatui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.helper.GroupHelper;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.IGroup;
import com.dalrolio.ecg.chat.core.transport.ChatTransportObserverImpl;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.language.LanguageKey;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;
import com.dalrolio.ecg.chatui.viewmodel.impl.friend.BaseFriendItem;
import com.lanvetor.chatui.sdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Group management for its owner: add admins among the members, remove admins, hand the group on
 * to a member; below, the admins now. The pickers report back through OnSelectContactListener.
 */
public class ChatGroupManageFragment extends GroupMemberFragment implements OnSelectContactListener, View.OnClickListener {

    /** The picker now open: NewFriendChoiceFragment's TYPE_OP_ADD_ADMIN, _DELETE_ADMIN or _MODIFY_FOUNDER. */
    private int mOpType;
    /**
     * The three action rows. initView binds and labels them, and updateGroup shows or hides them
     * each time the group changes.
     */
    private TextView mAddAdmin, mRemoveAdmin, mTransfer;

    /**
     * The channel id and type are packed by the inherited withArguments helper. mChannelId, used
     * below, is declared in the base class.
     */
    public static ChatGroupManageFragment newInstance(String channelId, ChannelType channelType) {
        return withArguments(new ChatGroupManageFragment(), channelId, channelType);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ecg_chatui_fragment_group_manage, container, false);
    }

    @Override
    protected void initView(View view) {
        // super runs first so the base class's own view setup is finished before the manage rows
        // are bound.
        super.initView(view);
        setActionbar(LanguageManager.getLangKey("groupChat09"));
        mAddAdmin = view.findViewById(R.id.tv_manage_add_admin);
        mRemoveAdmin = view.findViewById(R.id.tv_manage_remove_admin);
        mTransfer = view.findViewById(R.id.tv_manage_transfer_owner);
        mAddAdmin.setText(LanguageManager.getLangKey(LanguageKey.KEY_ADD_MANAGERS));
        mRemoveAdmin.setText(LanguageManager.getLangKey(LanguageKey.KEY_REMOVE_MANAGERS));
        mTransfer.setText(LanguageManager.getLangKey(LanguageKey.GROUP_CHANGE_GROUP_OWNER));
        ((TextView) view.findViewById(R.id.tv_manage_admin_title)).setText(LanguageManager.getLangKey(LanguageKey.KEY_GROUP_ADMIN));
        // One listener serves all three rows, and onClick tells them apart by view id.
        mAddAdmin.setOnClickListener(this);
        mRemoveAdmin.setOnClickListener(this);
        mTransfer.setOnClickListener(this);
    }

    @Override
    void updateGroup(IGroup group) {
        // Ownership is checked by channel id through GroupHelper, not read from the group passed
        // in. Remove-admin needs an admin other than the current user: if the managers are only
        // [current user], ids() returns an empty list and the row is hidden. Transfer is gated by
        // the global switch and the group's own flag, not by the owner check.
        boolean owner = GroupHelper.isGroupOwner(mChannelId);
        mAddAdmin.setVisibility(owner ? View.VISIBLE : View.GONE);
        mRemoveAdmin.setVisibility(owner && !ids(group.getManagers()).isEmpty() ? View.VISIBLE : View.GONE);
        mTransfer.setVisibility(SwitchManager.get().isModifyFounderEnable() && group.modifyFounderEnable() ? View.VISIBLE : View.GONE);
        // Unlike ids(), this list keeps the current user and does no empty-id filtering. A null
        // managers list leaves the adapter empty.
        List<IFriendView> managers = new ArrayList<>();
        if (group.getManagers() != null) {
            for (Object manager : group.getManagers()) {
                managers.add(BaseFriendItem.wrap((IFriend) manager));
            }
        }
        mAdapter.setNewData(managers);
    }

    /** The ids of the friends, leaving out the current user. */
    private static ArrayList<String> ids(List<IFriend> friends) {
        ArrayList<String> ids = new ArrayList<>();
        if (friends != null) {
            for (Object friend : friends) {
                // Null entries and empty ids are skipped before the current-user check.
                String id = friend == null ? null : ((IFriend) friend).getFriendId();
                if (!TextUtils.isEmpty(id) && !UserManager.getInstance().isCurrentUser(id)) {
                    ids.add(id);
                }
            }
        }
        return ids;
    }

    @Override
    public void onClick(View v) {
        // Until the base class has loaded mGroup, taps on the rows do nothing.
        if (mGroup == null) {
            return;
        }
        // Both lists leave out the current user, so the owner can never pick themself.
        ArrayList<String> members = ids(mGroup.getMembers());
        ArrayList<String> managers = ids(mGroup.getManagers());
        BaseFragment picker;
        if (v.getId() == R.id.tv_manage_add_admin) {
            mOpType = NewFriendChoiceFragment.TYPE_OP_ADD_ADMIN;
            // Candidates are every member except the current user; the current admins are handed
            // along as the picker's second list.
            NewFriendChoiceFragment choice = NewFriendChoiceFragment.newInstance(members, managers, mOpType);
            choice.setCallBackSelectContact(this);
            picker = choice;
        } else if (v.getId() == R.id.tv_manage_remove_admin) {
            mOpType = NewFriendChoiceFragment.TYPE_OP_DELETE_ADMIN;
            // Only the existing admins (minus the current user) are offered for removal.
            NewFriendChoiceFragment choice = NewFriendChoiceFragment.newInstance(managers, null, mOpType);
            choice.setCallBackSelectContact(this);
            picker = choice;
        } else {
            mOpType = NewFriendChoiceFragment.TYPE_OP_MODIFY_FOUNDER;
            // With the optimisation switch on, a single-choice picker is used. Either picker
            // reports back to this fragment.
            if (SwitchManager.get().isGroupOptimizationEnable()) {
                SingleChoiceFragment choice = SingleChoiceFragment.newInstance(members, mOpType);
                choice.setCallBackSelectContact(this);
                picker = choice;
            } else {
                NewFriendChoiceFragment choice = NewFriendChoiceFragment.newInstance(members, null, mOpType);
                choice.setCallBackSelectContact(this);
                picker = choice;
            }
        }
        // The picker is switched in on top of this fragment, which stays as the listener until it
        // returns.
        ChatFragmentManager.get().switchFragment(getFragmentManager(), this, picker);
    }

    @Override
    public void onSelectContact(String title, ArrayList<String> members) {
        // An empty or null choice sends nothing.
        if (members == null || members.isEmpty()) {
            return;
        }
        // A list result while mOpType is TYPE_OP_MODIFY_FOUNDER sends nothing here; founder
        // changes arrive through onSelectContact(String). Each request gets a fresh
        // ChatTransportObserverImpl.
        if (mOpType == NewFriendChoiceFragment.TYPE_OP_ADD_ADMIN) {
            ChatApiManager.getInstance().getGroupManager().addManagers(mChannelId, members, new ChatTransportObserverImpl());
        } else if (mOpType == NewFriendChoiceFragment.TYPE_OP_DELETE_ADMIN) {
            ChatApiManager.getInstance().getGroupManager().deleteManagers(mChannelId, members, new ChatTransportObserverImpl());
        }
    }

    @Override
    public void onSelectContact(String userId) {
        // An empty id is ignored. This callback does not check mOpType.
        if (!TextUtils.isEmpty(userId)) {
            ChatApiManager.getInstance().getGroupManager().modifyFounder(mChannelId, userId, new ChatTransportObserverImpl());
        }
    }
}
