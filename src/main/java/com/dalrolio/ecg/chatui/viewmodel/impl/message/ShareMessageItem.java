/*
 * Picks the receive or send share card view type from isReceive; everything else comes from
 * MessageItem.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.message;

import com.dalrolio.ecg.chat.core.model.IMessage;

/**
 * A card shared from the game.
 */
public class ShareMessageItem extends MessageItem {

    public ShareMessageItem(IMessage message) {
        super(message);
    }

    @Override
    public int getItemType() {
        return isReceive() ? SHARE_RECEIVE_TYPE : SHARE_SEND_TYPE;
    }
}
