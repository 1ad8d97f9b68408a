/*
 * Callback contract for channel messages that arrive and sent messages that succeed.
 */
package com.dalrolio.ecg.chat.core.listener;

import com.dalrolio.ecg.chat.core.model.MessageInfo;

public interface ChannelListener {

    void receiveMessage(MessageInfo data);

    void sendMessageSuccess(MessageInfo data);

}
