/*
 * Holds one channel of a history answer and offers getters only; nothing in the class sets its
 * fields. channelType is the raw number, which ChannelType.fromInt turns into a kind, with DEFAULT
 * for an unknown number.
 */
package com.dalrolio.ecg.chat.service.model;

import com.dalrolio.ecg.chat.core.model.GroupInfo;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.TopMsgInfo;

import java.util.List;

/**
 * One channel of a history answer: its messages since the asked time, the user's read point, the
 * time of its last message, and for groups the group, for pinned channels the top message.
 */
public class HistoryChannel {

    private String channelId;
    private int channelType;
    private GroupInfo groupInfo;
    /**
     * Can be null; toString counts a null list as 0 messages.
     */
    private List<MessageInfo> messages;
    private long readTimePoint;
    private TopMsgInfo topMessage;
    private long lastMsgTime;

    public String getChannelId() {
        return channelId;
    }

    public int getChannelType() {
        return channelType;
    }

    public GroupInfo getGroupInfo() {
        return groupInfo;
    }

    public List<MessageInfo> getMessages() {
        return messages;
    }

    public long getReadTimePoint() {
        return readTimePoint;
    }

    public TopMsgInfo getTopMessage() {
        return topMessage;
    }

    public long getLastMsgTime() {
        return lastMsgTime;
    }

    @Override
    public String toString() {
        // Logs the message count rather than the messages, and leaves out groupInfo and
        // topMessage, so the text stays short.
        return "HistoryChannel{channelId='" + channelId + "', channelType=" + channelType + ", messages="
                + (messages == null ? 0 : messages.size()) + ", readTimePoint=" + readTimePoint + ", lastMsgTime=" + lastMsgTime + '}';
    }
}
