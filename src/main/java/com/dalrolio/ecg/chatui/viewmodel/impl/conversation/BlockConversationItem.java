/*
 * Represents a list of conversations as a single entry in the conversation list. It has behaviour
 * in only three places: the unread count is summed across the list, the avatar is a fixed icon,
 * and the title comes from LanguageManager. Every other method returns null, false or nothing, so
 * the entry cannot send, hold drafts, be deleted, be pinned or be muted. getConversation,
 * getMessages, getTime and getAtList return null, so code that treats this entry like a normal
 * conversation must check for null.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.conversation;

import android.net.Uri;
import android.text.Spannable;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.model.IConversation;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.IInputContent;
import com.dalrolio.ecg.chat.core.model.IMessage;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.RecallMessage;
import com.dalrolio.ecg.chat.core.model.extra.MessageInfoExtra;
import com.dalrolio.ecg.chatui.emoji.model.Emoji;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.viewmodel.IConversationView;
import com.dalrolio.ecg.chatui.viewmodel.IMessageView;
import com.dalrolio.ecg.chatui.widget.AvatarView;

import java.util.ArrayList;
import java.util.List;

public class BlockConversationItem implements IConversationView {
    private final String TAG = "BlockConversationItem";
    /**
     * Held as given and read only by getUnreadCount.
     */
    private final List<IConversation> conversations;
    private boolean dividerEnable;

    public BlockConversationItem(List<IConversation> conversations) {
        this.conversations = conversations;
    }

    public BlockConversationItem(List<IConversation> conversations, boolean dividerEnable) {
        this.conversations = conversations;
        this.dividerEnable = dividerEnable;
    }

    @Override
    public List<IMessageView> getMessages() {
        // Returns null, not an empty list, so callers listing messages must check for it.
        return null;
    }

    @Override
    public CharSequence getTitle() {
        return LanguageManager.getLangKey("");
    }

    @Override
    public IConversation getConversation() {
        return null;
    }

    @Override
    public Spannable getContent() {
        return null;
    }

    @Override
    public boolean hasUnread() {
        // True as soon as any conversation in the list has an unread count above zero.
        return getUnreadCount() > 0;
    }

    @Override
    public int getUnreadCount() {
        // Adds up each conversation's unread count: counts of 2, 0 and 5 give 7. A null or empty
        // list gives 0 and skips the debug log.
        int count = 0;
        if (conversations != null && !conversations.isEmpty()) {
            for (IConversation conversation : conversations) {
                count += conversation.getUnreadCount();
            }
            if (SDKLog.isDebugLoggable())
                SDKLog.d(TAG, "unreadCount：" + count);
        }
        return count;
    }

    @Override
    public IMessage getUnreadMessage() {
        return null;
    }

    @Override
    public boolean hasMoreData() {
        return false;
    }

    @Override
    public boolean hasDraft() {
        return false;
    }

    @Override
    public String getDraft() {
        return null;
    }

    @Override
    public List<IInputContent> getDraftAtList() {
        return null;
    }

    @Override
    public void saveDraft(String text, List atList) {

    }

    @Override
    public List<IFriend> getAtList() {
        return null;
    }

    @Override
    public String getTime() {
        return null;
    }

    @Override
    public boolean dividerEnable() {
        return false;
    }

    @Override
    public void setAvatar(AvatarView avatarView) {
        // A null view is ignored; otherwise the view shows a fixed drawable instead of loading a
        // per-conversation avatar.
        if (avatarView != null)
            avatarView.setIconResource(R.drawable.ecgf_icon_block_message_box);
    }

    @Override
    public boolean isCountry() {
        return false;
    }

    @Override
    public boolean markAsRead() {
        return false;
    }

    @Override
    public boolean isDeleteEnable() {
        return false;
    }

    @Override
    public boolean delete() {
        return false;
    }

    @Override
    public boolean isSendEnable() {
        // Returns false, so the input area stays disabled for this entry, and the send methods
        // below do nothing.
        return false;
    }

    @Override
    public String getSendHint() {
        // Returns null rather than an empty string, which differs from BaseConversationItem's
        // fallback.
        return null;
    }

    @Override
    public boolean isHornEnable() {
        return false;
    }

    @Override
    public boolean isEmojiEnable() {
        return false;
    }

    @Override
    public boolean isVoiceEnable() {
        return false;
    }

    @Override
    public boolean isSendImageEnable() {
        return false;
    }

    @Override
    public boolean isTop() {
        return false;
    }

    @Override
    public void setTop(boolean isTop, long time) {

    }

    @Override
    public boolean isNoDisturb() {
        return false;
    }

    @Override
    public void setNoDisturb(boolean isNoDisturb) {

    }

    @Override
    public void recallMessage(RecallMessage message) {

    }

    @Override
    public void sendMessage(String content, List atContentList) {

    }

    @Override
    public void sendMessage(String content, MessageInfoExtra extra, ArrayList atList, MessageInfo referMessageInfo) {

    }

    @Override
    public void resendMessage(IMessage message) {

    }

    @Override
    public void sendHornMessage(String content, boolean isLuckyMoneyChecked) {

    }

    @Override
    public void sendHornMessage(String content, List atContentList, boolean isLuckyMoneyChecked) {

    }

    @Override
    public void sendEmoji(Emoji emoji) {

    }

    @Override
    public void sendVoice(String filePath, int time) {

    }

    @Override
    public void showPlayer() {
    }

    @Override
    public void sendPicture(Uri uri, int dimension, int rotate) {

    }
}
