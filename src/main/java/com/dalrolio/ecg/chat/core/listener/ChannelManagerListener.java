package com.dalrolio.ecg.chat.core.listener;

/**
 * 接收 channel 的变化
 */

public interface ChannelManagerListener {

    /**
     * 会话列表刷新
     *
     */
    void onChannelListDidUpdate();

}
