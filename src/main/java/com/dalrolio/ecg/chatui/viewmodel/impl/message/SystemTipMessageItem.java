/*
 * Gives a system tip one view type, SYSTEM_TIP_TYPE, ignoring direction, since it is not drawn per
 * sender.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.message;

import com.dalrolio.ecg.chat.core.model.IMessage;

/**
 * A system tip line in the middle of the list.
 */
public class SystemTipMessageItem extends MessageItem {

    public SystemTipMessageItem(IMessage message) {
        super(message);
    }

    @Override
    public int getItemType() {
        return SYSTEM_TIP_TYPE;
    }
}
