/*
 * Adjusts the back key for the chat's text field while the keyboard is up: on release it clears
 * focus, then passes the key on unchanged.
 */
package com.dalrolio.ecg.chatui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The chat's text field. Back while the keyboard is up only closes the keyboard and clears the
 * focus, so the chat's own back handling is not triggered.
 */
public class InputEditText extends AppCompatEditText {

    public InputEditText(Context context) {
        super(context);
    }

    public InputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InputEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Acting only on ACTION_UP clears focus once per press, and only when this field holds
        // focus.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && hasFocus()) {
            clearFocus();
        }
        // The event still goes to the default handling, so the keyboard closes as usual.
        return super.onKeyPreIme(keyCode, event);
    }
}
