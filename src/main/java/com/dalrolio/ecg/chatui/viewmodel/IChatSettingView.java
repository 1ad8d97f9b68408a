package com.dalrolio.ecg.chatui.viewmodel;

/**
 * One entry of a friend's chat settings list (FriendViewHelper.getSettings).
 */
public interface IChatSettingView {
}
