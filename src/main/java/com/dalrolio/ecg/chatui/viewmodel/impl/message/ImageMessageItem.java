/*
 * Picks the receive or send image view type from isReceive; everything else comes from MessageItem
 * unchanged.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.message;

import com.dalrolio.ecg.chat.core.model.IMessage;

/**
 * An image message.
 */
public class ImageMessageItem extends MessageItem {

    public ImageMessageItem(IMessage message) {
        super(message);
    }

    @Override
    public int getItemType() {
        return isReceive() ? IMAGE_RECEIVE_TYPE : IMAGE_SEND_TYPE;
    }
}
