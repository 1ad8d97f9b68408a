/*
 * Adapts one IConversation to the IConversationView used by the chat screens, and factory methods
 * choose the concrete item for each channel type. Most methods pass the call to the wrapped
 * conversation and return an empty string, false, zero, null or nothing when the conversation is
 * null. getMessages wraps each message with MessageItem.wrap and decides, per message, whether to
 * show a time tip, an avatar, a name and a negative top offset. It compares each message with its
 * neighbours through isShowAvatar, isShowName and isShowTimeTip, and it sometimes reaches back to
 * adjust the view it added just before.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.conversation;

import android.net.Uri;
import android.text.Spannable;
import android.text.TextUtils;

import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.model.IConversation;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.IInputContent;
import com.dalrolio.ecg.chat.core.model.IMessage;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.RecallMessage;
import com.dalrolio.ecg.chat.core.model.extra.MessageInfoExtra;
import com.dalrolio.ecg.chatui.emoji.model.Emoji;
import com.dalrolio.ecg.chatui.ui.manager.ChatUIManager;
import com.dalrolio.ecg.chatui.view.helper.MessageHelper;
import com.dalrolio.ecg.chatui.viewmodel.IConversationView;
import com.dalrolio.ecg.chatui.viewmodel.IMessageView;
import com.dalrolio.ecg.chatui.viewmodel.impl.message.MessageItem;
import com.dalrolio.ecg.chatui.widget.AvatarView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public abstract class BaseConversationItem implements IConversationView {
    private static final String TAG = "BaseConversationItem";
    private final IConversation conversation;
    private final boolean dividerEnable;

    /**
     * The one-argument form turns the divider off, which is what wrap(conversation) relies on.
     */
    public BaseConversationItem(IConversation conversation) {
        this(conversation, false);
    }

    public BaseConversationItem(IConversation conversation, boolean dividerEnable) {
        this.conversation = conversation;
        this.dividerEnable = dividerEnable;
    }

    @Override
    public IConversation getConversation() {
        return conversation;
    }

    @Override
    public CharSequence getTitle() {
        // Returns the recipient's name, or an empty string when the conversation or recipient is
        // null or the name is empty. Any exception thrown while reading them is logged at error
        // level and also yields an empty string.
        try {
            if (conversation == null || conversation.getRecipient() == null) {
                if (SDKLog.isDebugLoggable())
                    SDKLog.d(TAG, "Conversation or Recipient is null!");
                return "";
            }
            String name = conversation.getRecipient().getName();
            if (TextUtils.isEmpty(name)) {
                if (SDKLog.isDebugLoggable())
                    SDKLog.d(TAG, "Recipient name is null!");
                return "";
            }

            return name;
        } catch (Exception e) {
            SDKLog.e(TAG, "getConversationTitle", e);
            return "";
        }
    }

    @Override
    public Spannable getContent() {
        // The summary comes from MessageHelper only when a last message exists; otherwise this
        // returns null rather than an empty Spannable.
        if (conversation != null && conversation.getLastMessage() != null)
            return MessageHelper.getConversationContent(conversation);
        return null;
    }

    @Override
    public boolean hasUnread() {
        return getUnreadCount() > 0;
    }

    @Override
    public int getUnreadCount() {
        return conversation == null ? 0 : conversation.getUnreadCount();
    }

    @Override
    public IMessage getUnreadMessage() {
        return conversation != null ? conversation.getUnreadMessage() : null;
    }

    @Override
    public boolean hasMoreData() {
        return conversation == null ? false : conversation.hasMoreData();
    }

    @Override
    public boolean hasDraft() {
        return conversation == null ? false : conversation.hasDraft();
    }

    @Override
    public String getDraft() {
        return conversation == null ? null : conversation.getDraft();
    }

    @Override
    public List<IInputContent> getDraftAtList() {
        return conversation == null ? null : conversation.getDraftAtList();
    }

    @Override
    public void saveDraft(String text, List atList) {
        if (conversation == null)
            return;
        conversation.saveDraft(text, atList);
    }

    @Override
    public List<IFriend> getAtList() {
        // Gives a new empty list when there is no conversation, unlike getDraft and
        // getDraftAtList, which return null in that case.
        return conversation == null ? new ArrayList<>() : conversation.getAtList();
    }

    @Override
    public String getTime() {
        // time stays 0 when there is no last message, so the else branch formats the epoch date.
        long time = 0;
        String result = "";
        if (conversation != null && conversation.getLastMessage() != null)
            time = conversation.getLastMessage().getTime();
        long currentTimeMillis = System.currentTimeMillis();
        // Uses a 24-hour window of 86,400,000 ms: a message sent 2 hours ago shows as clock time
        // such as "14:05", while one 2 days old shows as "yyyy/MM/dd". A timestamp in the future
        // fails the first test and also gets the date form.
        if (currentTimeMillis > time && currentTimeMillis - time < 24 * 60 * 60 * 1000) {
            Date date = new Date(time);
            SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
            result = format.format(date);
        } else {
            Date date = new Date(time);
            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
            result = format.format(date);
        }
        return result;
    }

    @Override
    public List<IMessageView> getMessages() {
        List<IMessageView> result = new ArrayList<>();
        if (conversation == null)
            return result;
        List<IMessage> messages = conversation.getMessages();
        if (SDKLog.isDebugLoggable())
            SDKLog.d(TAG, "getMessages-messages.size：" + messages.size());
        int len = messages.size();
        // Holds the most recent message that got a time tip from isShowTimeTip; each new message's
        // gap is measured against it, not against its direct predecessor.
        IMessage lastMessage = null;
        boolean showAvatar;
        IMessage tempMessage;
        for (int i = 0; i < len; i++) {
            IMessage message = messages.get(i);
            tempMessage = message;
            IMessageView messageView = MessageItem.wrap(message);
            // For the first message lastMessage is null, so isShowTimeTip returns true and the
            // first message always starts with a time tip. Later overrides that clear or force the
            // tip do not move lastMessage.
            boolean showTimeTip = isShowTimeTip(message, lastMessage);
            messageView.setShowTimeTip(showTimeTip);
            if (showTimeTip)
                lastMessage = message;
            // A lone message always shows avatar and name and gets no negative top offset.
            if (messages.size() == 1) {
                messageView.setShowAvatar(true);
                messageView.setShowName(true);
                messageView.setItemNegativeTop(false);
            } else {
                // The last message always shows its avatar. Any other message shows it when
                // isShowAvatar finds a break between it and the next message, so the avatar marks
                // the end of a run.
                if (i == messages.size() - 1) {
                    showAvatar = true;
                } else {
                    showAvatar = isShowAvatar(tempMessage, messages.get(i + 1));
                }
                messageView.setShowAvatar(showAvatar);

                final boolean isShowName;
                // The first message always shows its name; later ones show it when isShowName
                // finds a break from the previous message, so the name marks the start of a run.
                if (i == 0) {
                    isShowName = true;
                } else {
                    isShowName = isShowName(tempMessage, messages.get(i - 1));
                }
                messageView.setShowName(isShowName);

                // A negative top offset applies only to a message that ends a run without starting
                // one, pulling it up against the message above.
                messageView.setItemNegativeTop(showAvatar && !isShowName );

                // A message inside a run loses its time tip. When a new run starts after index 0,
                // the view added just before gets its avatar forced on and its offset recomputed,
                // because it now ends the previous run.
                if (!isShowName) {
                    messageView.setShowTimeTip(false);
                } else if (i > 0){
                    final IMessageView preMessageView = result.get(result.size() - 1);
                    preMessageView.setShowAvatar(true);
                    preMessageView.setItemNegativeTop(preMessageView.isShowAvatar() && !preMessageView.isShowName());
                }


                // With more than 20 messages, index 19 is forced to show its avatar and index 20
                // is forced to show name and time tip, so a break always falls between those two
                // positions.
                if (len > 20) {
                    if (i == 19) {
                        messageView.setShowAvatar(true);
                        messageView.setItemNegativeTop(!isShowName);
                    }
                    if (i == 20) {
                        messageView.setShowName(true);
                        messageView.setShowTimeTip(true);
                    }
                }
                // A recalled previous message or a recalled current message cancels the negative
                // offset, so the item keeps its normal spacing.
                if (i > 0) {
                    IMessage preMessage = messages.get(i - 1);
                    if (preMessage != null && preMessage.isRecall()) {
                        messageView.setItemNegativeTop(false);
                    }
                }

                if (tempMessage.isRecall()) {
                    messageView.setItemNegativeTop(false);
                }
            }
            result.add(messageView);
        }
        return result;
    }

    /**
     * Returns true when any break exists between a message and the one after it: a different
     * sender id, a non-text message, a change of type, a gap larger than the configured interval,
     * exactly one of the two being emoji-only, or either one liked or recalled. A null argument
     * yields false.
     */
    public boolean isShowAvatar(IMessage message, IMessage nextMessage) {
        if (message == null || nextMessage == null)
            return false;

        boolean isNotText = message.getType() != IMessage.Type.TEXT;
        boolean isTypeDiff = message.getType() != nextMessage.getType();    // 下一条和上一条类型不一样
        // The configured interval is in seconds and is scaled to milliseconds: with an interval of
        // 300, a gap of 300,001 ms or more counts as far away.
        boolean isTimeFarAway = nextMessage.getTime() - message.getTime() > ChatApiManager.getInstance().getConfigManager().getConfig().getMessageTimeShowInterval() * 1000;
        boolean isOnlyEmoji = message.isOnlyEmojis();
        boolean isNextOnlyEmoji = nextMessage.isOnlyEmojis();
        boolean isLike = message.isLike();
        boolean isNextLike = nextMessage.isLike();
        boolean isRecall = message.isRecall();
        boolean isNextRecall = nextMessage.isRecall();
        boolean isDiffSender = !TextUtils.equals(message.getSender().getFriendId(), nextMessage.getSender().getFriendId());

        // 是否是表情(上一条或下一条都是表情不显示头像昵称)
        // 点赞
        return isDiffSender || isNotText || isTypeDiff || isTimeFarAway || isOnlyEmoji && !isNextOnlyEmoji || !isOnlyEmoji && isNextOnlyEmoji || isLike || isNextLike || isRecall || isNextRecall;
    }

    /**
     * Uses the same tests as isShowAvatar, but against the previous message and without the recall
     * checks. A null argument yields false.
     */
    public boolean isShowName(IMessage message, IMessage preMessage) {
        if (message == null || preMessage == null)
            return false;

        boolean isNotText = message.getType() != IMessage.Type.TEXT;
        boolean isTypeDiff = message.getType() != preMessage.getType();     // 上一条和当前消息类型不一样
        boolean isTimeFarAway = message.getTime() - preMessage.getTime() > ChatApiManager.getInstance().getConfigManager().getConfig().getMessageTimeShowInterval() * 1000;
        boolean isCurrentOnlyEmoji = message.isOnlyEmojis();
        boolean isPreOnlyEmoji = preMessage.isOnlyEmojis();
        boolean isCurrentLike = message.isLike();
        boolean isPreLike = preMessage.isLike();
        boolean isDiffSender = !TextUtils.equals(message.getSender().getFriendId(), preMessage.getSender().getFriendId());
        // 是否是表情(当前和之前都是表情不显示头像昵称)
        // 点赞
        return isDiffSender || isNotText || isTypeDiff || isTimeFarAway || isCurrentOnlyEmoji && !isPreOnlyEmoji || !isCurrentOnlyEmoji && isPreOnlyEmoji || isCurrentLike || isPreLike;
    }

    /**
     * A null message, or no earlier tipped message, gives true. Otherwise a tip is shown only when
     * the gap exceeds the configured interval and the message is recalled.
     */
    private boolean isShowTimeTip(IMessage message, IMessage lastTimeTipMessage) {
        if (message==null||lastTimeTipMessage==null)
            return true;
        boolean recall = message.isRecall();
        boolean isFarAway = message.getTime() - lastTimeTipMessage.getTime() > ChatApiManager.getInstance().getConfigManager().getConfig().getMessageTimeShowInterval() * 1000;
        return isFarAway && recall;
    }

    @Override
    public boolean dividerEnable() {
        return dividerEnable;
    }

    @Override
    public void setAvatar(AvatarView avatarView) {
        // Avatar loading goes to the avatar handler from ChatUIManager, and the conversation is
        // passed even when it is null.
        ChatUIManager.get().getAvatar().setAvatar(avatarView, conversation);
    }

    @Override
    public boolean isCountry() {
        return false;
    }

    @Override
    public boolean markAsRead() {
        if (conversation != null) {
            return conversation.markAsRead();
        }
        return false;
    }

    @Override
    public boolean isDeleteEnable() {
        return conversation != null && conversation.isDeleteEnable();
    }

    @Override
    public boolean delete() {
        return conversation != null && conversation.delete();
    }


    @Override
    public boolean isSendEnable() {
        return true;
    }

    @Override
    public String getSendHint() {
        return conversation != null ? conversation.getSendHint() : "";
    }

    @Override
    public boolean isHornEnable() {
        return conversation != null && conversation.isHornEnable();
    }

    @Override
    public boolean isEmojiEnable() {
        return conversation != null && conversation.isEmojiEnable();
    }

    @Override
    public boolean isVoiceEnable() {
        return conversation != null && conversation.isVoiceEnable();
    }

    @Override
    public boolean isSendImageEnable() {
        return conversation != null && conversation.isSendImageEnable();
    }

    @Override
    public boolean isTop() {
        return conversation != null && conversation.isTop();
    }

    @Override
    public void setTop(boolean isTop, long topTime) {
        // The third argument is always true here, and the same holds for setNoDisturb below.
        if (conversation != null)
            conversation.setTop(isTop, topTime, true);
    }

    @Override
    public boolean isNoDisturb() {
        return conversation != null && conversation.isNoDisturb();
    }

    @Override
    public void setNoDisturb(boolean noDisturb) {
        if (conversation != null)
            conversation.setNoDisturb(noDisturb, true);
    }

    @Override
    public void sendMessage(String content, MessageInfoExtra extra, ArrayList atList, MessageInfo referMessageInfo) {
        if (conversation != null)
            conversation.sendMessage(content, extra, atList, referMessageInfo);
    }

    @Override
    public void recallMessage(RecallMessage message) {
        if (conversation != null)
            conversation.recallMessage(message);
    }

    @Override
    public void sendMessage(String content, List atContentList) {
        if (conversation != null)
            conversation.sendMessage(content, atContentList);
    }

    @Override
    public void resendMessage(IMessage message) {
        if (conversation != null)
            conversation.resendMessage(message);
    }

    @Override
    public void sendHornMessage(String content, boolean isLuckyMoneyChecked) {
        if (conversation != null)
            conversation.sendHornMessage(content, isLuckyMoneyChecked);
    }

    @Override
    public void sendHornMessage(String content, List atContentList, boolean isLuckyMoneyChecked) {
        if (conversation != null)
            conversation.sendHornMessage(content, atContentList, isLuckyMoneyChecked);
    }

    @Override
    public void sendEmoji(Emoji emoji) {
        if (conversation != null)
            conversation.sendEmoji(emoji);
    }

    @Override
    public void sendVoice(String filePath, int second) {
        if (conversation != null) {
            conversation.sendVoice(filePath, second);
        }
    }

    @Override
    public void showPlayer() {
        // Nothing
    }

    @Override
    public void sendPicture(Uri uri, int width, int height) {
        if (conversation != null) {
            conversation.sendPicture(uri, width, height);
        }
    }

    public static IConversationView wrap(IConversation conversation) {
        return wrap(conversation, false);
    }

    public static IConversationView wrap(IConversation conversation, boolean dividerEnable) {
        // A null conversation or channel type yields null, so callers must check the result.
        if (conversation == null || conversation.getChannelType() == null)
            return null;
        // Several group-like channels share GroupConversationItem, the battlefield and plunder
        // channels share BattlefieldItem, and any channel not listed falls back to
        // ConversationItem, the same item as SINGLE.
        switch (conversation.getChannelType()) {
            case COUNTRY:
                return new CountryItem(conversation, dividerEnable);
            case LOCAL:
            case GROUP:
            case GLOBAL:
            case ALLIANCE_MANAGEMENT_GROUP:
                return new GroupConversationItem(conversation, dividerEnable);
            case SINGLE:
                return new ConversationItem(conversation, dividerEnable);
            case ALLIANCE:
                return new AllianceItem(conversation,dividerEnable);
            case BATTLEFIELD_KVK:
            case BATTLEFIELD_CORPS:
            case BATTLEFIELD_TVT:
            case BATTLEFIELD_CAMP:
            case PLUNDER_LAND:
                return new BattlefieldItem(conversation,dividerEnable);
            case BATTLE:
                return new BattleItem(conversation,dividerEnable);
            default:
                return new ConversationItem(conversation, dividerEnable);
        }
    }
    /**
     * The combined item is built without a divider flag.
     */
    public static IConversationView wrapBlock(List<IConversation> conversations){
        return new BlockConversationItem(conversations);
    }
}
