/*
 * Gives a game building occupation notice one view type, BUILDINGS_OCCUPY, whether it was sent or
 * received.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.message;

import com.dalrolio.ecg.chat.core.model.IMessage;

/**
 * A building occupation notice from the game.
 */
public class BuildingsOccupyMessageItem extends MessageItem {

    public BuildingsOccupyMessageItem(IMessage message) {
        super(message);
    }

    @Override
    public int getItemType() {
        return BUILDINGS_OCCUPY;
    }
}
