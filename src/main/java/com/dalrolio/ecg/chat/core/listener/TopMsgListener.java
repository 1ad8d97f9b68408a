/*
 * Callback for pinned (top) messages, each delivered as a MessageInfo.
 */
package com.dalrolio.ecg.chat.core.listener;

import com.dalrolio.ecg.chat.core.model.MessageInfo;

public interface TopMsgListener {

    //置顶消息监听
    void receiveTopMessage(MessageInfo data);
}
