/*
 * One page of offline messages, plus the point to continue from, which the next
 * RequestUserOfflineMsgs takes as its lastTime.
 */
package com.dalrolio.ecg.chat.service.model;

import java.util.List;
import java.util.Map;

/**
 * A page of offline messages, each a whole push frame as the gateway sends it, and the time point
 * to ask from next.
 */
public class UserOfflineMsgResponse {

    /**
     * Untyped maps, so a caller reads each frame's keys itself.
     */
    private List<Map<String, Object>> messages;
    private long lastTimePoint;

    public List<Map<String, Object>> getMessages() {
        return messages;
    }

    public long getLastTimePoint() {
        return lastTimePoint;
    }
}
