package com.dalrolio.ecg.chatui.viewmodel.impl.message;

import com.dalrolio.ecg.chat.core.model.IMessage;

/**
 * A voice message.
 */
public class VoiceMessageItem extends MessageItem {

    public VoiceMessageItem(IMessage message) {
        super(message);
    }

    @Override
    public int getItemType() {
        return isReceive() ? VOICE_RECEIVE_TYPE : VOICE_SEND_TYPE;
    }
}
