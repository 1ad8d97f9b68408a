/*
 * Callback for red-packet distribution messages, each delivered as a MessageInfo.
 */
package com.dalrolio.ecg.chat.core.listener;

import com.dalrolio.ecg.chat.core.model.MessageInfo;

public interface ReceiveRedPackageListener {

    //红包发放监听
    void receiveRedPackageMessage(MessageInfo data);
}
