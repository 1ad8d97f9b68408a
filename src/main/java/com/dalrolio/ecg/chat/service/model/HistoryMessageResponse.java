/*
 * Answer of a history request: one HistoryChannel per channel, plus profiles keyed by user id, so
 * a message's sender is looked up by its id.
 */
package com.dalrolio.ecg.chat.service.model;

import com.dalrolio.chat.common.model.UserInfo;

import java.util.List;
import java.util.Map;

/**
 * Answer of "v1/get": the channels with their history, and the senders' profiles by user id.
 */
public class HistoryMessageResponse {

    private List<HistoryChannel> channelMessageList;
    private Map<String, UserInfo> userInfoList;

    public List<HistoryChannel> getChannelMessageList() {
        return channelMessageList;
    }

    public Map<String, UserInfo> getUserInfoList() {
        return userInfoList;
    }
}
