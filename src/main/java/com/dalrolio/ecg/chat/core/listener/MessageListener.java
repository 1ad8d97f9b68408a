/*
 * Callback contract for channel updates and message deletions, which MessageWrapper relays to
 * every registered listener.
 */
package com.dalrolio.ecg.chat.core.listener;

import com.dalrolio.ecg.chat.core.model.ChannelInfo;
import com.dalrolio.ecg.chat.core.model.MessageInfo;

public interface MessageListener {

    void onReceive(ChannelInfo info);

    void onMessageDelete(MessageInfo messageInfo);

}
