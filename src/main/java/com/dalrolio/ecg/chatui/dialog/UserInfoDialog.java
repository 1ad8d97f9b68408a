/*
 * Presets Copy and Close labels on the common dialog, with setSingle choosing the two-button or
 * single-button type. setOnClickBottomListener sends both the two-button positive and the single
 * button to the caller's onPositiveClick, so copying works through one callback whichever type is
 * shown.
 */
package com.dalrolio.ecg.chatui.dialog;

import android.content.Context;

/**
 * The hidden debug dialog: a long message (app, device, user and SDK data) with copy / close
 * buttons, or one button when single.
 */
public class UserInfoDialog extends CommonDialog {

    public interface OnClickBottomListener {
        void onPositiveClick();

        void onNegtiveClick();
    }

    public UserInfoDialog(Context context) {
        super(context);
        // Labels are fixed English text, not language keys like the other dialogs.
        setPositive("Copy");
        setNegative("Close");
        setSinglePositive("Copy");
    }

    public UserInfoDialog setMessage(String message) {
        setDialogContent(message);
        return this;
    }

    public UserInfoDialog setSingle(boolean single) {
        setDialogType(single ? DIALOG_TYPE_SINGLE : DIALOG_TYPE_DEFAULT);
        return this;
    }

    public UserInfoDialog setOnClickBottomListener(final OnClickBottomListener listener) {
        setOnButtonClickListener(new OnButtonClickListener() {
            @Override
            public void onPositiveClick() {
                listener.onPositiveClick();
            }

            @Override
            public void onNegtiveClick() {
                listener.onNegtiveClick();
            }
        });
        // Registered next to the two-button listener so the callback works whichever type
        // setSingle picks, even when setSingle is called after this.
        setOnSingleButtonClickListener(new OnSingleButtonClickListener() {
            @Override
            public void onSinglePositiveClick() {
                listener.onPositiveClick();
            }
        });
        return this;
    }
}
