/*
 * Gives a tip line one view type, TIP_TYPE, regardless of whether it was sent or received.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.message;

import com.dalrolio.ecg.chat.core.model.IMessage;

/**
 * A tip line in the middle of the list (no sender row).
 */
public class TipMessageItem extends MessageItem {

    public TipMessageItem(IMessage message) {
        super(message);
    }

    @Override
    public int getItemType() {
        return TIP_TYPE;
    }
}
