/*
 * Configures the common dialog as a bottom sheet for leaving a group or confirming a dissolve. The
 * constructor sets a quit label; setIsGroupOwner or setConfirmContent then set the title, the
 * button labels and whether the positive button is hidden, which refreshView applies. The click
 * listener is wrapped so every press closes the sheet before the caller hears of it.
 */
package com.dalrolio.ecg.chatui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.dalrolio.ecg.chatui.language.LanguageKey;
import com.dalrolio.ecg.chatui.language.LanguageManager;

/**
 * The group's leave sheet at the bottom: the owner may transfer the group (positive) or dissolve
 * it (negative), a member may only quit (negative). Also the sheet that confirms a dissolve.
 * A button press closes the sheet, then reports.
 */
public class GroupBottomDialog extends CommonDialog {
    /**
     * False by default, so the positive button shows unless setIsGroupOwner marks a member.
     */
    private boolean hidePositive;

    public GroupBottomDialog(Context context) {
        super(context);
        setNegative(LanguageManager.getLangKey(LanguageKey.KEY_QUIT_GROUP));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pins the dialog window to the bottom edge of the screen.
        getWindow().setGravity(Gravity.BOTTOM);
    }

    @Override
    protected void refreshView() {
        super.refreshView();
        if (hidePositive) {
            btnPositive.setVisibility(View.GONE);
        }
    }

    public GroupBottomDialog setIsGroupOwner(boolean isGroupOwner, String groupName) {
        setDialogTitle(groupName);
        // A member keeps the constructor's quit label as the only button; an owner gets both
        // labels replaced.
        hidePositive = !isGroupOwner;
        if (isGroupOwner) {
            setPositive(LanguageManager.getLangKey(LanguageKey.GROUP_CHANGE_GROUP_OWNER));
            setNegative(LanguageManager.getLangKey("groupChat29"));
        }
        return this;
    }

    public GroupBottomDialog setConfirmContent(String title, String ok, String cancel) {
        setDialogTitle(title);
        setPositive(ok);
        setNegative(cancel);
        // Undoes a hide left by an earlier setIsGroupOwner(false, ..) on the same dialog object.
        hidePositive = false;
        return this;
    }

    @Override
    public GroupBottomDialog setOnButtonClickListener(final OnButtonClickListener listener) {
        super.setOnButtonClickListener(new OnButtonClickListener() {
            @Override
            public void onPositiveClick() {
                // Closing first means a listener that opens another dialog finds this one already
                // gone.
                dismiss();
                listener.onPositiveClick();
            }

            @Override
            public void onNegtiveClick() {
                dismiss();
                listener.onNegtiveClick();
            }
        });
        return this;
    }
}
