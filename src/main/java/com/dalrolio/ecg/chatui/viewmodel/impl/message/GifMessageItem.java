/*
 * Picks the receive or send gif view type from isReceive; everything else comes from MessageItem.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.message;

import com.dalrolio.ecg.chat.core.model.IMessage;

/**
 * A gif emoji.
 */
public class GifMessageItem extends MessageItem {

    public GifMessageItem(IMessage message) {
        super(message);
    }

    @Override
    public int getItemType() {
        return isReceive() ? GIF_RECEIVE_TYPE : GIF_SEND_TYPE;
    }
}
