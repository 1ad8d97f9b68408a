/*
 * Picks the receive or send text view type from isReceive; everything else comes from MessageItem.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.message;

import com.dalrolio.ecg.chat.core.model.IMessage;

/**
 * A text message.
 */
public class TextMessageItem extends MessageItem {

    public TextMessageItem(IMessage message) {
        super(message);
    }

    @Override
    public int getItemType() {
        return isReceive() ? TEXT_RECEIVE_TYPE : TEXT_SEND_TYPE;
    }
}
