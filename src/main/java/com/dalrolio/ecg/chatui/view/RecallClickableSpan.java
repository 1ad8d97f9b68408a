/*
 * Finds the chat fragment that ChatFragmentManager holds as current and looks up its InputView. On
 * a tap it replaces the input's contents with the message's readable text, moves the cursor to the
 * end and gives the field focus.
 */
package com.dalrolio.ecg.chatui.view;

import android.app.Fragment;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.dalrolio.ecg.chat.core.model.IMessage;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.ecg.chatui.view.helper.MessageHelper;
import com.dalrolio.ecg.chatui.widget.InputView;
import com.lanvetor.chatui.sdk.R;

/**
 * The "edit" link in the notice of the user's own recalled message: puts the message's text back
 * into the input bar (id ecg_chatui_input_view) of the chat screen that is shown.
 */
public class RecallClickableSpan extends ClickableSpan {
    private final IMessage message;

    public RecallClickableSpan(IMessage message) {
        this.message = message;
    }

    @Override
    public void onClick(View widget) {
        Fragment fragment = ChatFragmentManager.get().getNowFragment();
        View root = fragment == null ? null : fragment.getView();
        InputView inputView = root == null ? null : (InputView) root.findViewById(R.id.ecg_chatui_input_view);
        // Any missing link (no current fragment, no view yet, no input view in it, or no message)
        // makes the tap do nothing.
        if (inputView == null || message == null) {
            return;
        }
        inputView.clear();
        // The cast needs the wrapped message to be a MessageInfo; clear() runs first, so the old
        // input is replaced, not appended to.
        inputView.getTextEditable().append(MessageHelper.getMessageContent((MessageInfo) message.getMessage()));
        inputView.mInputEditText.setSelection(inputView.getTextEditable().length());
        inputView.mInputEditText.requestFocus();
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // Keeps the link colour from the default draw state but removes the underline.
        ds.setUnderlineText(false);
    }
}
