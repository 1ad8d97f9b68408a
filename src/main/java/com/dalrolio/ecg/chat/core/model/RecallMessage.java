package com.dalrolio.ecg.chat.core.model;

/**
 * The message that a conversation recalls.
 */
public class RecallMessage {
}
