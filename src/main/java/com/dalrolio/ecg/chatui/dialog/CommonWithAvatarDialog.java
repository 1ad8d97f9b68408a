/*
 * Adds a chosen friend's avatar and title above the text of the common confirm dialog;
 * refreshView, run when the base dialog refreshes its views, fills that block or hides it when no
 * friend is set. The setters override the parent's only to return this type, so a chain of calls
 * begun on this dialog can still reach setFriend.
 */
package com.dalrolio.ecg.chatui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dalrolio.ecg.chatui.viewmodel.IFriendView;
import com.dalrolio.ecg.chatui.widget.AvatarView;
import com.lanvetor.chatui.sdk.R;

/**
 * The confirm dialog with the chosen member's avatar and name above the text (owner transfer).
 */
public class CommonWithAvatarDialog extends CommonDialog {
    /**
     * Null until setFriend; read only in refreshView, so it must be set before the refresh that
     * should show it.
     */
    private IFriendView friend;

    public CommonWithAvatarDialog(Context context) {
        super(context);
    }

    @Override
    protected void refreshView() {
        super.refreshView();
        View container = findViewById(R.id.ecg_common_dialog_friend);
        // With no friend the whole block is GONE, so the dialog looks like a plain CommonDialog.
        container.setVisibility(friend == null ? View.GONE : View.VISIBLE);
        if (friend != null) {
            // The friend's view model draws into the view it is given; the cast needs that id to
            // be an AvatarView in the dialog layout.
            friend.setAvatar((AvatarView) findViewById(R.id.ecg_chatui_avater_container));
            ((TextView) findViewById(R.id.ecg_chatui_friends_item_title)).setText(friend.getTitle());
        }
    }

    public CommonWithAvatarDialog setFriend(IFriendView friend) {
        this.friend = friend;
        return this;
    }

    @Override
    public CommonWithAvatarDialog setDialogType(int dialogType) {
        super.setDialogType(dialogType);
        return this;
    }

    @Override
    public CommonWithAvatarDialog setDialogTitle(String dialogTitle) {
        super.setDialogTitle(dialogTitle);
        return this;
    }

    @Override
    public CommonWithAvatarDialog setDialogContent(CharSequence dialogContent) {
        super.setDialogContent(dialogContent);
        return this;
    }

    @Override
    public CommonWithAvatarDialog setPositive(String positive) {
        super.setPositive(positive);
        return this;
    }

    @Override
    public CommonWithAvatarDialog setNegative(String negative) {
        super.setNegative(negative);
        return this;
    }
}
