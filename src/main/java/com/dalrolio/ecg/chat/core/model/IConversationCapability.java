/*
 * Yes/no switches a conversation screen checks before it offers delete, emoji, horn, image or
 * voice input.
 */
package com.dalrolio.ecg.chat.core.model;

/**
 * What a conversation allows; CapabilityHelper answers these for each channel type.
 */
public interface IConversationCapability {
    boolean isDeleteEnable();

    boolean isEmojiEnable();

    boolean isHornEnable();

    boolean isSendImageEnable();

    boolean isVoiceEnable();
}
