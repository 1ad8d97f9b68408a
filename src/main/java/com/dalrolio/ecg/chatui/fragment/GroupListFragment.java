/*
 * Loads the user's groups into a BaseQuickAdapter and routes taps according to fromPage. On the
 * normal page, a tap opens the chat or sends a red packet. In share and forward modes, a tap
 * either picks one group and confirms at once, or toggles it in mChosen, capped at maxSelectCount.
 * mChosen and isMultiple are shared by the tap handler, the adapter's convert (check boxes) and
 * the share-button label. Sending happens only from the ShareDialog's positive button, after which
 * the page closes or goes back according to fromPage.
 */
package com.dalrolio.ecg.chatui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyvalia.manager.ChatSDKManager;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.ChannelInfoWrapper;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.IGroup;
import com.dalrolio.ecg.chat.core.model.IGroupList;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chatui.dialog.ShareDialog;
import com.dalrolio.ecg.chatui.language.LanguageKey;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.ecg.chatui.ui.manager.ChatUIManager;
import com.dalrolio.ecg.chatui.view.MessageExtraSpan;
import com.dalrolio.ecg.chatui.view.helper.FriendListViewHelper;
import com.dalrolio.ecg.chatui.view.helper.FriendViewHelper;
import com.dalrolio.ecg.chatui.view.helper.GroupListViewHelper;
import com.dalrolio.ecg.chatui.view.helper.GroupViewHelper;
import com.dalrolio.ecg.chatui.widget.AvatarView;
import com.lanvetor.chatui.sdk.R;

import io.reactivex.functions.Consumer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The user's groups. From the contacts page (fromPage 0) a tap opens the group's chat, or, when a
 * red packet is being sent (showType 9), hands the group to the game. Opened for a game share (1)
 * or an app forward (2), the groups are share targets, as on FriendFragment: a tap sends to that
 * group after the confirm dialog; the share button switches to choosing several.
 */
public class GroupListFragment extends SubListFragment {
    private static final String TAG = "GroupListFragment";

    /**
     * Holds the most recently loaded group list.
     */
    private final GroupListViewHelper mHelper = new GroupListViewHelper();
    private final GroupViewHelper mGroupViewHelper = new GroupViewHelper();
    /**
     * The chosen groups, in tap order. Membership is tested with contains, so it relies on the
     * groups' equals.
     */
    private final ArrayList<IGroup> mChosen = new ArrayList<>();
    private BaseQuickAdapter<IGroup, BaseViewHolder> mAdapter;

    /**
     * All are read from the arguments, with missing ints as 0, except maxSelectCount, which comes
     * from the config in initView.
     */
    private int fromPage, showType, gameType, maxSelectCount;
    private String content, extra, gameExtra;
    /**
     * isMultiple starts false, so share mode begins in single choice.
     */
    private boolean isSupportMultiple, isBackGame, isMultiple;
    /**
     * Set only by the forward factory; otherwise null, and the single payload fields are sent
     * instead.
     */
    private List<MessageInfo> messageInfoList;

    public static GroupListFragment newInstance(int fromPage, List<MessageInfo> messageInfoList) {
        GroupListFragment fragment = new GroupListFragment();
        Bundle args = new Bundle();
        args.putInt(FriendFragment.FROM_PAGE, fromPage);
        // The list is cast to Serializable. The caller must pass a serializable list type such as
        // ArrayList, or a ClassCastException is thrown here.
        args.putSerializable(FriendFragment.SHARE_MESSAGE_LIST, (Serializable) messageInfoList);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The game or app share payload, sent as one message to each chosen group.
     */
    public static GroupListFragment newInstance(int fromPage, String content, int showType, String extra, int gameType,
                                                String gameExtra, boolean isSupportMultiple, boolean isBackGame) {
        GroupListFragment fragment = new GroupListFragment();
        Bundle args = new Bundle();
        args.putInt(FriendFragment.FROM_PAGE, fromPage);
        args.putString(FriendFragment.CONTENT, content);
        args.putInt(FriendFragment.SHOW_TYPE, showType);
        args.putString(FriendFragment.EXTRA, extra);
        args.putInt(FriendFragment.GAME_TYPE, gameType);
        args.putString(FriendFragment.GAME_EXTRA, gameExtra);
        args.putBoolean(FriendFragment.IS_SUPPORT_MULTIPLE, isSupportMultiple);
        args.putBoolean(FriendFragment.IS_BACK_GAME, isBackGame);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onFragmentCreate(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Missing keys read as 0, null or false. For example, the forward factory leaves showType
        // at 0 and content null.
        fromPage = args.getInt(FriendFragment.FROM_PAGE);
        content = args.getString(FriendFragment.CONTENT);
        showType = args.getInt(FriendFragment.SHOW_TYPE);
        extra = args.getString(FriendFragment.EXTRA);
        gameType = args.getInt(FriendFragment.GAME_TYPE);
        gameExtra = args.getString(FriendFragment.GAME_EXTRA);
        isSupportMultiple = args.getBoolean(FriendFragment.IS_SUPPORT_MULTIPLE);
        isBackGame = args.getBoolean(FriendFragment.IS_BACK_GAME);
        messageInfoList = (List<MessageInfo>) args.getSerializable(FriendFragment.SHARE_MESSAGE_LIST);
    }

    @Override
    protected void initView(View view) {
        // Read before the views so the tap handler has the cap from the start.
        maxSelectCount = ChatApiManager.getInstance().getConfigManager().getConfig().getMaxSelectChannelCount();
        RecyclerView recyclerView = initSubList(view, LanguageManager.getLangKey(LanguageKey.KEY_GROUP_CHAT));
        if (mActionbar != null) {
            // The share button is enabled only outside the normal page.
            mActionbar.setShareEnable(!FriendListViewHelper.isFromNormalPage(fromPage));
            updateShareButton();
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new BaseQuickAdapter<IGroup, BaseViewHolder>(R.layout.ecg_chatui_friend_item) {
            @Override
            protected void convert(BaseViewHolder helper, IGroup group) {
                helper.setText(R.id.ecg_chatui_friends_item_title, mGroupViewHelper.getTitle(group));
                ChatUIManager.get().getAvatar().setAvatar((AvatarView) helper.getView(R.id.ecg_chatui_avater_container), group);
                // Contact-only parts of the shared row layout are hidden. The check box shows only
                // in multiple mode, ticked when the group is in mChosen.
                helper.setGone(R.id.ecg_chatui_user_official_rank, false)
                        .setGone(R.id.ecg_chatui_user_job_title_container, false)
                        .setGone(R.id.ecg_chatui_user_modType, false)
                        .setGone(R.id.ecg_chatui_friends_item_button, false)
                        .setGone(R.id.ecg_chatui_friends_item_choice_container, isMultiple)
                        .setChecked(R.id.ecg_chatui_friends_item_choice, mChosen.contains(group));
            }
        };
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View v, int position) {
                onGroupClick(mAdapter.getItem(position));
            }
        });
    }

    private void onGroupClick(IGroup group) {
        if (group == null) {
            return;
        }
        ChannelType type = typeOf(group);
        if (FriendListViewHelper.isFromNormalPage(fromPage)) {
            // The red-packet path needs both the switch and showType 9. It passes the channel type
            // as text, the channel id, the member ids and the title.
            if (SwitchManager.get().isRedPackageEnable() && showType == 9) {
                List<String> members = new ArrayList<>();
                for (Object member : group.getMembers()) {
                    members.add(((IFriend) member).getFriendId());
                }
                FriendListViewHelper.jumpSendRedPackage(type.toString(), group.getChannelId(), members, mGroupViewHelper.getTitle(group).toString());
            } else {
                ChatFragment fragment = ChatFragment.newInstance(group.getChannelId(), type);
                ChatFragmentManager.get().switchFragment(getFragmentManager(), this, fragment);
            }
        } else if (isMultiple) {
            // Tapping a chosen group always unchooses it. Example: with a cap of 3 and 3 chosen, a
            // tap on a fourth group changes nothing.
            if (mChosen.contains(group)) {
                mChosen.remove(group);
            } else if (mChosen.size() < maxSelectCount) {
                mChosen.add(group);
            }
            // A full refresh redraws every check box.
            mAdapter.notifyDataSetChanged();
            updateShareButton();
        } else {
            // In single mode, the tapped group replaces any earlier pick and the dialog opens at
            // once.
            mChosen.clear();
            mChosen.add(group);
            showSendShareDialog();
        }
    }

    private static ChannelType typeOf(IGroup group) {
        // The type comes from the wrapped channel info when there is one; otherwise the group is
        // sent as GROUP.
        Object wrapper = group.getGroup();
        if (wrapper instanceof ChannelInfoWrapper && ((ChannelInfoWrapper) wrapper).channelInfo != null) {
            return ((ChannelInfoWrapper) wrapper).channelInfo.getChannelType();
        }
        return ChannelType.GROUP;
    }

    /** As on FriendFragment: "Multiple" switches to choosing several, "send(n)" sends, "single" switches back. */
    private void updateShareButton() {
        TextView shareBtn = mActionbar.getShareBtn();
        if (!isMultiple) {
            shareBtn.setText(LanguageManager.getLangKey("Multiple"));
        } else if (mChosen.isEmpty()) {
            shareBtn.setText(LanguageManager.getLangKey("single_choose"));
        } else {
            shareBtn.setText(LanguageManager.getLangKey("send") + "(" + mChosen.size() + ")");
        }
        // Hidden after the text is set when multiple choice is not supported.
        if (!isSupportMultiple) {
            shareBtn.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onShare() {
        // In multiple mode with picks, the button sends. Otherwise it toggles the mode and clears
        // picks. Example: pressed in single mode, it switches to multiple with the "single_choose"
        // label; pressed again with nothing chosen, it switches back.
        if (isMultiple && !mChosen.isEmpty()) {
            showSendShareDialog();
            return;
        }
        isMultiple = !isMultiple;
        mChosen.clear();
        mAdapter.notifyDataSetChanged();
        updateShareButton();
    }

    private void showSendShareDialog() {
        final ShareDialog dialog = new ShareDialog(getActivity());
        // A copy, so the dialog's list is not affected by later changes to mChosen.
        dialog.setChosenGroupList(new ArrayList<>(mChosen));
        // With the forward switch on, the preview is built from the payload or the message list.
        // Otherwise only the content text is shown, in mode 2 when showType is 3 and mode 1
        // otherwise.
        dialog.setDialogTitle(LanguageManager.getLangKey("send_to"))
                .setDialogContent(SwitchManager.get().isForwardMessageOpEnable()
                        ? FriendViewHelper.getShareOrForwardContent(content, showType, extra, gameType, gameExtra, messageInfoList)
                        : MessageExtraSpan.getContentByType(content, showType == 3 ? 2 : 1))
                .setPositive(LanguageManager.getLangKey("send"))
                .setNegative(LanguageManager.getLangKey(LanguageKey.KEY_CANCEL))
                .setDialogType(1)
                .setOnButtonClickListener(new ShareDialog.OnButtonClickListener() {
                    @Override
                    public void onPositiveClick() {
                        // The note is read before the dialog is dismissed.
                        String note = dialog.getInputEditText().getText().toString();
                        dialog.dismiss();
                        sendShareMessage(note);
                    }

                    @Override
                    public void onNegtiveClick() {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /** The payload (or each forwarded message), then the typed note, to every chosen group. */
    private void sendShareMessage(String note) {
        // Remembers the last group actually sent to, so its chat can be opened after a game share.
        IGroup last = null;
        for (IGroup group : mChosen) {
            int type = typeOf(group).value();
            String channelId = group.getChannelId();
            // Groups without a channel id are skipped and never become last.
            if (TextUtils.isEmpty(channelId)) {
                continue;
            }
            last = group;
            // Each forwarded message is sent with its own fields; otherwise the one payload is
            // sent.
            if (messageInfoList != null && !messageInfoList.isEmpty()) {
                for (MessageInfo info : messageInfoList) {
                    ChatSDKManager.sendMessage(type, channelId, info.getContent(), info.getShowType(), info.getAppExtra(), info.getGameType(), info.getGameExtra());
                }
            } else {
                ChatSDKManager.sendMessage(type, channelId, content, showType, extra, gameType, gameExtra);
            }
            // The typed note follows the payload in each group.
            FriendFragment.sendNote(type, channelId, note);
        }
        // A game share closes the chat and, unless it is returning to the game, reopens the chat
        // on the last group at scale 1.0f. An app forward only goes back one page.
        if (FriendListViewHelper.isFromGameShare(fromPage)) {
            onClose();
            if (!isBackGame && last != null) {
                ChatSDKManager.showChatActivity(ChatCommonManager.getInstance().getActivity(), typeOf(last).value(), last.getChannelId(), true, 1.0f);
            }
        } else if (FriendListViewHelper.isFromAppForward(fromPage)) {
            onBack();
        }
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onQueryData() {
        query(ChatApiManager.getInstance().getGroupManager().querySingleGroupList(), new Consumer<IGroupList>() {
            @Override
            public void accept(IGroupList list) {
                mHelper.setGroupList(list);
                // A null list is treated as empty. The adapter gets its own copy, and the empty
                // view shows when there are no groups.
                List<IGroup> groups = mHelper.getGroupList().getGroupList() == null ? new ArrayList<IGroup>() : mHelper.getGroupList().getGroupList();
                mAdapter.setNewData(new ArrayList<>(groups));
                mEmptyView.setVisibility(groups.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }
}
