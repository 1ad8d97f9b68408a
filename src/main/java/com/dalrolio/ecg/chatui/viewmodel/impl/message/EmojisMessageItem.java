/*
 * Picks the receive or send emoji view type from isReceive, leaving everything else, content
 * included, to MessageItem.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.message;

import com.dalrolio.ecg.chat.core.model.IMessage;

/**
 * A text message made only of emojis, drawn without a bubble.
 */
public class EmojisMessageItem extends MessageItem {

    public EmojisMessageItem(IMessage message) {
        super(message);
    }

    @Override
    public int getItemType() {
        return isReceive() ? EMOJIES_RECEIVE_TYPE : EMOJIES_SEND_TYPE;
    }
}
