/*
 * Callback for taps on a conversation row; each method gets the row's adapter position at tap
 * time.
 */
package com.dalrolio.ecg.chatui.items;

/**
 * Taps on a conversation row (by adapter position): its swipe menu's read, pin and delete
 * buttons, and the row itself (open the chat).
 */
public interface ConversationItemClickListener {
    void onReadClick(int position);

    void onTopClick(int position);

    void onConfirmDeleteClick(int position);

    void onChatClick(int position);
}
