/*
 * Static helper that clamps stored status values; it cannot be instantiated.
 */
package com.dalrolio.ecg.chat.core.model.extra;

/**
 * Send status of a message: 0 none (received), 1 sending, 2 failed, 3 sent.
 */
public final class MessageStatus {
    private MessageStatus() {
    }

    /**
     * A stored value that is not one of the four is read as 0.
     */
    public static int fromInt(int status) {
        // For example 4 or -1 become 0, while 2 stays 2.
        return status >= 0 && status <= 3 ? status : 0;
    }
}
