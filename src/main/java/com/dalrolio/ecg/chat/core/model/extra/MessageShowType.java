/*
 * Static helpers only; the private constructor keeps the class from being instantiated.
 */
package com.dalrolio.ecg.chat.core.model.extra;

/**
 * Show types of a message. 1 is plain text (what a send without a type uses); 1000 and above are
 * system tips, which the unread counts leave out.
 */
public final class MessageShowType {
    private MessageShowType() {
    }

    /**
     * A type that is not set (0 or negative) is plain text.
     */
    public static int fromInt(int showType) {
        // For example 0 and -3 both become 1, while 5 stays 5.
        return showType <= 0 ? 1 : showType;
    }

    public static boolean isSystemMessage(int showType) {
        return showType >= 1000;
    }
}
