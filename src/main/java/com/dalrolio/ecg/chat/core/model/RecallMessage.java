/*
 * Immutable carrier handed to recallMessage; it keeps the message as given, which may be null.
 */
package com.dalrolio.ecg.chat.core.model;

/**
 * The message that a conversation recalls.
 */
public class RecallMessage {
    private final MessageInfo message;

    public RecallMessage(MessageInfo message) {
        this.message = message;
    }

    public MessageInfo getMessage() {
        return message;
    }
}
