/*
 * Binds each member's avatar and, when names are turned on, the title, in a cell forced to a
 * vertical layout. One nameVisibility flag applies to every cell, and changing it rebinds the
 * whole grid.
 */
package com.dalrolio.ecg.chatui.adapter;

import android.text.TextUtils;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;
import com.dalrolio.ecg.chatui.widget.AvatarView;
import com.lanvetor.chatui.sdk.R;

/**
 * The member grid of the group info screen: avatar and (when shown) name of each member, and the
 * add / remove cells. The same cells serve every group (type and id are the caller's).
 */
public class GroupMemberAdapter extends BaseQuickAdapter<IFriendView, BaseViewHolder> {
    /**
     * False by default, so names stay hidden until setNameVisibility(true).
     */
    private boolean nameVisibility;

    public GroupMemberAdapter(ChannelType channelType, String channelId) {
        super(R.layout.ecg_chatui_avatar_with_name_layout);
    }

    public void setNameVisibility(boolean nameVisibility) {
        this.nameVisibility = nameVisibility;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, IFriendView item) {
        ((LinearLayout) helper.itemView).setOrientation(LinearLayout.VERTICAL);
        item.setAvatar((AvatarView) helper.getView(R.id.ecg_chatui_avater_container));
        // The name shows only when names are on and the title is non-empty, so an empty title
        // leaves no gap.
        helper.setGone(R.id.ecg_chatui_friends_item_title, nameVisibility && !TextUtils.isEmpty(item.getTitle()));
        helper.setText(R.id.ecg_chatui_friends_item_title, item.getTitle());
    }
}
