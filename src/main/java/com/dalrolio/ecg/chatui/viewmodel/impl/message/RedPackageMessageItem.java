/*
 * Picks the receive or send red packet view type from isReceive; everything else comes from
 * MessageItem.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.message;

import com.dalrolio.ecg.chat.core.model.IMessage;

/**
 * A red packet.
 */
public class RedPackageMessageItem extends MessageItem {

    public RedPackageMessageItem(IMessage message) {
        super(message);
    }

    @Override
    public int getItemType() {
        return isReceive() ? RED_PACKAGE_RECEIVE_TYPE : RED_PACKAGE_SEND_TYPE;
    }
}
