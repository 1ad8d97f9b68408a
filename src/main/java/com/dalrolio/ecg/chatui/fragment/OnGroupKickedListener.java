package com.dalrolio.ecg.chatui.fragment;

/**
 * Told by the group info page when the current user was removed from the group.
 */
public interface OnGroupKickedListener {
    void onGroupKicked();
}
