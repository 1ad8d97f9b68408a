/*
 * Gson-mapped single value; endTime reads 0 when the key is absent.
 */
package com.dalrolio.ecg.chat.core.model.extra;

import com.google.gson.annotations.Expose;

/**
 * When a building occupation shared in chat ends (game server time).
 */
public class EndTimeInfo {
    @Expose
    private long endTime;

    public long getEndTime() {
        return endTime;
    }
}
