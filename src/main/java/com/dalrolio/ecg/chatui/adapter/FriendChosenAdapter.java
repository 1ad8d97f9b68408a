/*
 * Shows each chosen member's avatar and reports a tap on it to OnFriendDeleteClickListener. The
 * adapter never removes the item itself, so the listener has to update the data.
 */
package com.dalrolio.ecg.chatui.adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;
import com.dalrolio.ecg.chatui.widget.AvatarView;
import com.lanvetor.chatui.sdk.R;

import java.util.List;

/**
 * The strip of chosen members (avatars) above the member picker; a tap on one takes it out.
 */
public class FriendChosenAdapter extends BaseQuickAdapter<IFriendView, BaseViewHolder> {

    public interface OnFriendDeleteClickListener {
        void onFriendDelete(IFriendView friendView);
    }

    /**
     * Null until set; taps are ignored while it is null.
     */
    private OnFriendDeleteClickListener listener;

    public FriendChosenAdapter(List<IFriendView> data) {
        super(R.layout.ecg_chatui_avatar_layout, data);
    }

    public void setOnFriendDeleteClickListener(OnFriendDeleteClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void convert(BaseViewHolder helper, final IFriendView item) {
        item.setAvatar((AvatarView) helper.getView(R.id.ecg_chatui_avater_container));
        // A new click listener on every bind captures this row's item, so a recycled view reports
        // the member it currently shows.
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFriendDelete(item);
                }
            }
        });
    }
}
