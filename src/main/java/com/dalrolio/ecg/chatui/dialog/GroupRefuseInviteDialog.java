/*
 * Builds a one-button dialog whose body lists refusing users; the constructor fixes the single
 * type, the confirm label and a listener that only closes, and setRefuseUserIds fills the text
 * from the user cache.
 */
package com.dalrolio.ecg.chatui.dialog;

import android.app.Activity;
import android.text.TextUtils;

import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.language.LanguageManager;

import java.util.List;

/**
 * Lists the users who refused the group invitation, one a line, with one button that closes.
 */
public class GroupRefuseInviteDialog extends CommonDialog {

    public GroupRefuseInviteDialog(Activity activity) {
        super(activity);
        setDialogType(DIALOG_TYPE_SINGLE);
        setSinglePositive(LanguageManager.getLangKey("confirm"));
        setOnSingleButtonClickListener(new OnSingleButtonClickListener() {
            @Override
            public void onSinglePositiveClick() {
                dismiss();
            }
        });
    }

    @Override
    public GroupRefuseInviteDialog setDialogTitle(String dialogTitle) {
        super.setDialogTitle(dialogTitle);
        return this;
    }

    /** Shows each user by name (the id when the user is unknown). */
    public GroupRefuseInviteDialog setRefuseUserIds(List<String> userIds) {
        StringBuilder names = new StringBuilder();
        // A null list leaves an empty body rather than failing.
        if (userIds != null) {
            for (String userId : userIds) {
                UserInfo user = UserManager.getInstance().getUser(userId);
                // Falls back to the id when the user is not cached or has an empty name.
                String name = user == null || TextUtils.isEmpty(user.getUserName()) ? userId : user.getUserName();
                // The separator goes before every name but the first, e.g. names A and B give
                // "A\nB" with no trailing newline.
                names.append(names.length() > 0 ? "\n" : "").append(name);
            }
        }
        setDialogContent(names);
        return this;
    }
}
