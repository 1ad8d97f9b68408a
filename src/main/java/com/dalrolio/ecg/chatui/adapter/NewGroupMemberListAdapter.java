/*
 * Shows one row per member with avatar and title and no click handling of its own.
 */
package com.dalrolio.ecg.chatui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;
import com.dalrolio.ecg.chatui.widget.AvatarView;
import com.lanvetor.chatui.sdk.R;

/**
 * The members of the group being created: avatar and name a row.
 */
public class NewGroupMemberListAdapter extends BaseQuickAdapter<IFriendView, BaseViewHolder> {

    public NewGroupMemberListAdapter(ChannelType channelType) {
        // Uses the same avatar-with-name layout as the @-member list.
        super(R.layout.ecg_chatui_avatar_with_name_layout);
    }

    @Override
    protected void convert(BaseViewHolder helper, IFriendView item) {
        item.setAvatar((AvatarView) helper.getView(R.id.ecg_chatui_avater_container));
        helper.setText(R.id.ecg_chatui_friends_item_title, item.getTitle());
    }
}
