/*
 * Hosts the chat's text field, reports each text change to one listener and records @-mentions
 * inserted into it. The mention list only grows until clear. getAtList trims it against the
 * current text, so deleting a mention's text drops it from the result.
 */
package com.dalrolio.ecg.chatui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.dalrolio.ecg.chat.core.model.extra.MessageAtUserInfo;
import com.lanvetor.chatui.sdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat's input bar: the text field and the @-mentions put into it.
 */
public class InputView extends LinearLayout {

    public interface OnTextChangeListener {
        void onTextChange(CharSequence text);
    }

    /**
     * Public, so other code can reach the field directly rather than through getTextEditable.
     */
    public InputEditText mInputEditText;
    private OnTextChangeListener mOnTextChangeListener;
    /**
     * Grows with each inserted mention; entries are removed only by clear, duplicates included.
     */
    private final List<MessageAtUserInfo> mAtList = new ArrayList<>();

    public InputView(Context context) {
        this(context, null);
    }

    public InputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.ecg_chatui_input_view, this, true);
        mInputEditText = findViewById(R.id.ecg_chatui_input_edit);
        mInputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mOnTextChangeListener != null) {
                    // Called on every edit, including inserts made by addAtPersonInfo and the
                    // emptying done by clear.
                    mOnTextChangeListener.onTextChange(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void setOnTextChangeListener(OnTextChangeListener listener) {
        mOnTextChangeListener = listener;
    }

    public Editable getTextEditable() {
        return mInputEditText.getText();
    }

    /**
     * Puts "@name " at the cursor. Type 2 comes from the member chooser, where the "@" is already
     * typed before the cursor, so only the name is added.
     */
    public void addAtPersonInfo(MessageAtUserInfo info, int type) {
        if (info == null) {
            return;
        }
        // For user "Tom", type 1 inserts "@Tom " and type 2 inserts "Tom ".
        String text = (type == 2 ? "" : "@") + info.getUserName() + " ";
        // getSelectionEnd is -1 without a cursor; that case inserts at the start.
        int cursor = Math.max(mInputEditText.getSelectionEnd(), 0);
        getTextEditable().insert(cursor, text);
        // Adding the same person twice keeps two entries, and getAtList returns both while the
        // text still holds the mention.
        mAtList.add(info);
    }

    /** The mentions still present in the text. */
    public List<MessageAtUserInfo> getAtList() {
        List<MessageAtUserInfo> list = new ArrayList<>();
        String text = getTextEditable().toString();
        for (MessageAtUserInfo info : mAtList) {
            // A plain substring test: "@Tom" is also found inside "@Tommy", and an "@Tom" the user
            // typed by hand counts too.
            if (text.contains("@" + info.getUserName())) {
                list.add(info);
            }
        }
        return list;
    }

    public void clear() {
        // Text and mentions are cleared together so old mentions cannot survive into the next
        // message.
        getTextEditable().clear();
        mAtList.clear();
    }
}
