/*
 * Chats opened from lists. newInstance stores both id and type; initView sets up the bar and
 * registers with EventBus, and onDestroyView unregisters, so event delivery lasts as long as the
 * view. The title starts as the cached user name for SINGLE. It is replaced by the recipient's
 * name as conversation updates arrive, and for groups by UpdateGroupNameEvent. showFriendView
 * hands control back to ChatMainFragment through ChatFragmentManager.
 */
package com.dalrolio.ecg.chatui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.ecg.chat.core.event.UpdateGroupNameEvent;
import com.dalrolio.ecg.chat.core.model.IConversation;
import com.dalrolio.ecg.chat.helper.SPUtil;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A private chat (SINGLE: the channel id is the other user's id) or a group chat (GROUP,
 * ALLIANCE_MANAGEMENT_GROUP), on the container's back stack with its own bar; "detail" opens the
 * group's info.
 */
public class ChatFragment extends BaseChatFragment {

    public static ChatFragment newInstance(String channelId, ChannelType type) {
        ChatFragment fragment = new ChatFragment();
        Bundle args = new Bundle();
        args.putString(ID, channelId);
        args.putInt(TYPE, type.value());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ecg_chatui_fragment_chat, container, false);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        if (mActionbar != null) {
            mActionbar.hideRightMenu();
            // Detail opens group info, so it is offered for every type except SINGLE.
            mActionbar.setDetailEnable(mChannelType != ChannelType.SINGLE);
            mActionbar.setCloseEnable(true);
            // The toggle reflects the stored "auto_translate" preference as it is when the view is
            // built.
            mActionbar.setAutoTranslateEnable(SPUtil.getBoolean("auto_translate"));
            // Only SINGLE chats look up a user by channel id; for groups, or an unknown or
            // nameless user, the title starts empty until onConversationUpdate fills it.
            UserInfo user = mChannelType == ChannelType.SINGLE ? UserManager.getInstance().getUser(mChannelId) : null;
            setActionbar(user != null && !TextUtils.isEmpty(user.getUserName()) ? user.getUserName() : "");
        }
        // Paired with unregister in onDestroyView, so no events reach this page once its view is
        // gone.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * The bar's title is the other user's or the group's name once the conversation is known.
     */
    @Override
    protected void onConversationUpdate(IConversation conversation) {
        // A missing recipient or empty name leaves the current title as it is.
        if (conversation.getRecipient() != null && !TextUtils.isEmpty(conversation.getRecipient().getName())) {
            setActionbar(conversation.getRecipient().getName());
        }
    }

    @Override
    protected void onDetail() {
        // Pushes the group info page for this channel over the chat.
        ChatFragmentManager.get().switchFragment(getFragmentManager(), this,
                ChatGroupInfoFragment2.newInstance(mChannelId, mChannelType));
    }

    /**
     * Delivered on the main thread because it changes the bar; blank names are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateGroupNameEvent event) {
        if (event != null && !TextUtils.isEmpty(event.getName())) {
            setActionbar(event.getName());
        }
    }

    public void showFriendView() {
        showFriendView(true);
    }

    /**
     * Half screen: back from a chat returns to the main screen with its friend view open (true);
     * false only closes that view where it is open.
     */
    public void showFriendView(boolean show) {
        ChatMainFragment main = ChatFragmentManager.get().getChatMainFragment();
        if (main == null) {
            return;
        }
        if (show) {
            // Pops everything above ChatMainFragment and marks it current before the friend view
            // opens, so the main screen is the one shown.
            ChatFragmentManager.get().clearTop(ChatMainFragment.class);
            ChatFragmentManager.get().setNowFragment(main);
        }
        main.showFriendView(show);
    }
}
