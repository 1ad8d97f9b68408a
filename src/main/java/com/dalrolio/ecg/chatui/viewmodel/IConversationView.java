/*
 * Declares what a conversation list row and the chat screen ask of one conversation. It covers
 * display data (title, preview, time, unread count, avatar), drafts and mentions, and switches
 * that enable parts of the input bar. It also covers pinning and do-not-disturb, and sending text,
 * horn, emoji, voice and picture messages.
 */
package com.dalrolio.ecg.chatui.viewmodel;

import android.net.Uri;
import android.text.Spannable;

import com.dalrolio.ecg.chat.core.model.IConversation;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.IInputContent;
import com.dalrolio.ecg.chat.core.model.IMessage;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.RecallMessage;
import com.dalrolio.ecg.chat.core.model.extra.MessageInfoExtra;
import com.dalrolio.ecg.chatui.emoji.model.Emoji;
import com.dalrolio.ecg.chatui.widget.AvatarView;

import java.util.ArrayList;
import java.util.List;

/**
 * View model of one conversation: its list row and the chat screen's actions on it.
 */
public interface IConversationView {
    IConversation getConversation();

    CharSequence getTitle();

    Spannable getContent();

    boolean hasUnread();

    int getUnreadCount();

    IMessage getUnreadMessage();

    boolean hasMoreData();

    boolean hasDraft();

    String getDraft();

    List<IInputContent> getDraftAtList();

    /**
     * The draft's mention list is raw here, while getDraftAtList returns IInputContent items.
     */
    void saveDraft(String text, List atList);

    List<IFriend> getAtList();

    String getTime();

    List<IMessageView> getMessages();

    boolean dividerEnable();

    void setAvatar(AvatarView avatarView);

    boolean isCountry();

    boolean markAsRead();

    boolean isDeleteEnable();

    boolean delete();

    boolean isSendEnable();

    String getSendHint();

    boolean isHornEnable();

    boolean isEmojiEnable();

    boolean isVoiceEnable();

    boolean isSendImageEnable();

    boolean isTop();

    /**
     * The pin time comes along with the flag.
     */
    void setTop(boolean isTop, long topTime);

    boolean isNoDisturb();

    void setNoDisturb(boolean noDisturb);

    /**
     * The full text send: extra data, mention list and a replied-to message; the overload below
     * takes mention content only.
     */
    void sendMessage(String content, MessageInfoExtra extra, ArrayList atList, MessageInfo referMessageInfo);

    void recallMessage(RecallMessage message);

    void sendMessage(String content, List atContentList);

    void resendMessage(IMessage message);

    void sendHornMessage(String content, boolean isLuckyMoneyChecked);

    void sendHornMessage(String content, List atContentList, boolean isLuckyMoneyChecked);

    void sendEmoji(Emoji emoji);

    void sendVoice(String filePath, int second);

    void showPlayer();

    /**
     * The picture's width and height go along with its uri.
     */
    void sendPicture(Uri uri, int width, int height);
}
