/*
 * Exposes only the name; BaseRecipient supplies it for users and for groups.
 */
package com.dalrolio.ecg.chat.core.model;

/**
 * Who a conversation is with (a friend, a group or a channel), by display name.
 */
public interface IRecipient {
    String getName();
}
