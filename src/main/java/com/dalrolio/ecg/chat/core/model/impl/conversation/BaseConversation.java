/*
 * Implements the conversation API over one ChannelInfoWrapper. Reads come from the wrapper's
 * cached ChannelInfo (messages, read time, draft, pin, no-disturb), and every setting change is
 * written back through DBManager. Text, emoji, horn, voice and picture sends all end in the
 * private send, which builds a message and passes it to the wrapper's sendMessage. Voice and
 * picture first upload the file on an io thread and send on the main thread. The factory wrap
 * picks BattleConversion for battle channels and Conversation otherwise, and most getters fall
 * back to null, empty or zero when there is no channel.
 */
package com.dalrolio.ecg.chat.core.model.impl.conversation;

import android.net.Uri;
import android.text.TextUtils;

import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.TimeManager;
import com.dalrolio.ecg.chat.core.helper.ConversationHelper;
import com.dalrolio.ecg.chat.core.helper.MessageInfoHelper;
import com.dalrolio.ecg.chat.core.model.ChannelInfo;
import com.dalrolio.ecg.chat.core.model.ChannelInfoWrapper;
import com.dalrolio.ecg.chat.core.model.IConversation;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.IInputContent;
import com.dalrolio.ecg.chat.core.model.IMessage;
import com.dalrolio.ecg.chat.core.model.IRecipient;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.RecallMessage;
import com.dalrolio.ecg.chat.core.model.extra.MessageInfoExtra;
import com.dalrolio.ecg.chat.core.model.extra.PhotoInfo;
import com.dalrolio.ecg.chat.core.model.helper.CapabilityHelper;
import com.dalrolio.ecg.chat.core.model.impl.BaseRecipient;
import com.dalrolio.ecg.chat.core.model.impl.friend.BaseFriend;
import com.dalrolio.ecg.chat.core.model.impl.group.Group;
import com.dalrolio.ecg.chat.core.model.impl.message.BaseMessage;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.emoji.model.Emoji;
import com.lanvetor.db.DBManager;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * A channel as a conversation: its messages, read state, draft, pin and the sending into it.
 */
public abstract class BaseConversation implements IConversation<ChannelInfoWrapper> {
    private static final String TAG = "BaseConversation";
    /**
     * Show type of a message sent through the horn (to the whole channel, highlighted).
     */
    private static final int SHOW_TYPE_HORN = 2;

    /**
     * May be null; info() and the send paths check it before use.
     */
    protected final ChannelInfoWrapper wrapper;
    /**
     * Fixed at construction; hasMoreData returns this snapshot, and it does not change when more
     * history loads.
     */
    private final boolean mHasMore;
    /**
     * Kept only in memory: saveDraft stores the draft text in the channel row but keeps this list
     * only in this object, so a newly wrapped conversation starts with an empty list.
     */
    private List<IInputContent> mDraftAtList = new ArrayList<>();

    protected BaseConversation(ChannelInfoWrapper wrapper, boolean hasMore) {
        this.wrapper = wrapper;
        this.mHasMore = hasMore;
    }

    public static IConversation wrap(ChannelInfoWrapper wrapper) {
        // hasMore is read from the channel once, at wrapping time; a null wrapper or channel gives
        // false.
        return wrap(wrapper, wrapper != null && wrapper.channelInfo != null && wrapper.channelInfo.hasMoreMessage());
    }

    public static IConversation wrap(ChannelInfoWrapper wrapper, boolean hasMore) {
        // Only battle channels get the battle subclass; a null wrapper still yields a plain
        // Conversation.
        if (wrapper != null && wrapper.channelInfo != null && ChannelType.BATTLE == wrapper.channelInfo.getChannelType()) {
            return new BattleConversion(wrapper, hasMore);
        }
        return new Conversation(wrapper, hasMore);
    }

    protected ChannelInfo info() {
        // The shared null guard: null when either the wrapper or its channel is missing.
        return wrapper == null ? null : wrapper.channelInfo;
    }

    @Override
    public IMessage getLastMessage() {
        return info() == null ? null : BaseMessage.wrap(info().getLastMessage());
    }

    @Override
    public ChannelType getChannelType() {
        return info() == null ? null : info().getChannelType();
    }

    @Override
    public String getChannelId() {
        return info() == null ? null : info().getChannelId();
    }

    @Override
    public ChannelInfoWrapper getChannelController() {
        return wrapper;
    }

    @Override
    public IRecipient getRecipient() {
        // A private channel's id is the other user's id, so the user is looked up by it; every
        // other type, including a null type, is shown as a group.
        if (ChannelType.SINGLE == getChannelType()) {
            return new BaseRecipient.SingleRecipient(BaseFriend.wrap(UserManager.getInstance().getUser(getChannelId()), true));
        }
        return new BaseRecipient.GroupRecipient(new Group(wrapper));
    }

    @Override
    public IMessage getEarliestAtMessage() {
        // Queried from the database on each call, not from the cache.
        return info() == null ? null : BaseMessage.wrap(DBManager.getInstance().getChatEarliestAtInfo(info()));
    }

    @Override
    public List<IMessage> getEarliestAtMessageList() {
        List<IMessage> list = new ArrayList<>();
        // Built fresh from the database on each call; a missing channel gives an empty list.
        if (info() != null) {
            for (MessageInfo message : DBManager.getInstance().getChatEarliestAtInfoList(info())) {
                list.add(BaseMessage.wrap(message));
            }
        }
        return list;
    }

    /**
     * The oldest message the user has not read.
     */
    @Override
    public IMessage getUnreadMessage() {
        if (info() != null) {
            // Walks the cache in list order and returns the first message newer than the last read
            // time that the user did not send. With read time 100 and cached server times 90, 120
            // and 130, it returns the 120 message unless the user sent it. Messages not yet loaded
            // are not seen.
            for (MessageInfo message : info().getMessageList()) {
                if (message.getServerTime() > info().getLastReadMessageTime() && !MessageInfoHelper.isSelfMessage(message)) {
                    return BaseMessage.wrap(message);
                }
            }
        }
        return null;
    }

    @Override
    public void saveDraft(String draft, List<IInputContent> atInputContentList) {
        if (info() != null) {
            // A null draft is stored as an empty string, which hasDraft then reads as no draft.
            info().setDraft(draft == null ? "" : draft);
            info().setDraftTime(TimeManager.getInstance().getCurrentTimeMS());
            // The list is kept by reference, not copied, so later changes the caller makes show
            // through getDraftAtList.
            mDraftAtList = atInputContentList == null ? new ArrayList<IInputContent>() : atInputContentList;
            DBManager.getInstance().updateChannel(info());
        }
    }

    @Override
    public String getDraft() {
        return info() == null ? "" : info().getDraft();
    }

    @Override
    public List<IInputContent> getDraftAtList() {
        return mDraftAtList;
    }

    @Override
    public boolean hasDraft() {
        return !TextUtils.isEmpty(getDraft());
    }

    @Override
    public boolean hasUnread() {
        return getUnreadCount() > 0;
    }

    @Override
    public boolean isNoDisturb() {
        return info() != null && info().isNoDisturb();
    }

    @Override
    public boolean isBlock() {
        // Only private channels can be blocked; the channel id is checked against the user's
        // shield list.
        return ChannelType.SINGLE == getChannelType() && UserManager.getInstance().getUserRelation().isShield(getChannelId());
    }

    /**
     * The cached messages the channel shows (by the config's show types), leaving out shielded
     * senders, oldest first.
     */
    @Override
    public List<IMessage> getMessages() {
        List<IMessage> list = new ArrayList<>();
        if (info() != null) {
            for (MessageInfo message : info().getMessageList()) {
                // Both filters apply to each message: the config decides by the channel type's
                // value and the message's game type, and messages from shielded senders are hidden
                // but stay in the cache. New IMessage wrappers are made on every call.
                if (ChatApiManager.getInstance().getConfigManager().getConfig()
                        .isMessageShowTypes(getChannelType().value(), message.getGameType())
                        && !UserManager.getInstance().getUserRelation().isShield(message.getSenderUserId())) {
                    list.add(BaseMessage.wrap(message));
                }
            }
        }
        return list;
    }

    /**
     * Who can be @-mentioned: the members of a group.
     */
    @Override
    public List<IFriend> getAtList() {
        // A new Group is built over this wrapper on every call.
        return new Group(wrapper).getMembers();
    }

    @Override
    public void setNoDisturb(boolean noDisturb, boolean needRevert) {
        if (info() != null) {
            // Stored as 1 or 0 and written to the local row only; nothing is sent to the server
            // from here.
            info().setNoDisturb(noDisturb ? 1 : 0);
            DBManager.getInstance().updateChannel(info());
        }
    }

    /**
     * The pin time is kept in seconds.
     */
    @Override
    public void setTop(boolean top, long topTime, boolean needRevert) {
        if (info() != null) {
            // Milliseconds are cut to whole seconds and narrowed to int; for example 12345678
            // becomes 12345, and unpinning stores 0.
            info().setTopTime(top ? (int) (topTime / 1000) : 0);
            DBManager.getInstance().updateChannel(info());
        }
    }

    @Override
    public long getTopTime() {
        // Seconds go back to milliseconds with a long multiply, so the product cannot overflow
        // int; 12345 becomes 12345000, so setTop's sub-second part is lost.
        return info() == null ? 0 : info().getTopTime() * 1000L;
    }

    @Override
    public boolean isTop() {
        // Any positive stored time counts as pinned; 0, or a missing channel, does not.
        return getTopTime() > 0;
    }

    @Override
    public int getUnreadCount() {
        // Read from the channel's stored count, not counted from the cache.
        return info() == null ? 0 : info().getUnreadMessageCount();
    }

    @Override
    public boolean hasUnreadAtMessage() {
        // True when the newest @-mention is later than the last read time; both times come from
        // the channel.
        return info() != null && info().getLastAtMessageTime() > info().getLastReadMessageTime();
    }

    @Override
    public boolean hasMoreData() {
        return mHasMore;
    }

    /**
     * Everything up to the newest message is read, here and on the server
     * (chat.sdkSetHasReadTimePoint).
     */
    @Override
    public boolean markAsRead() {
        ChannelInfo info = info();
        if (info == null || info.getLastMessage() == null) {
            // With no channel or no last message nothing changes locally or on the server.
            return false;
        }
        // Takes the later of the newest message's server time and its local send time, so a
        // message whose server time is still 0 is covered by its local time; for example, server 0
        // and local 5000 give 5000.
        long readTime = Math.max(info.getLastMessage().getServerTime(), info.getLastMessage().getSendLocalTime());
        // The local read time, unread count and row are updated before the server is told, so the
        // screen clears at once.
        info.setLastReadMessageTime(readTime);
        info.updateUnreadMessageCount(0);
        DBManager.getInstance().updateChannel(info);
        ChatApiManager.getInstance().getChannelOp().setHasReadTimePoint(info.getChannelId(), info.getChannelType(), readTime);
        return true;
    }

    /**
     * Uploaded first; the voice message (show type 4) carries the uploaded file's url, and its
     * length in seconds in the extra.
     */
    @Override
    public void sendVoice(final String filepath, final int length) {
        // The upload runs on the io scheduler and send runs on the main thread, so the wrapper's
        // sendMessage also runs there.
        Single.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return ChatApiManager.getInstance().getFileTransfer().uploadVoice(filepath);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String url) {
                // The extra is made by parsing a JSON string built with the length; for length 7
                // the text is {"audioLength":7}. The uploaded url becomes the message content.
                send(url, BaseMessage.SHOW_TYPE_AUDIO, JSONHelper.fromJson("{\"audioLength\":" + length + "}", MessageInfoExtra.class), null, null);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) {
                // A failed upload is only logged: no message is created or cached, so nothing
                // appears as failed in the chat.
                SDKLog.w(TAG, "sendVoice failed: " + e);
            }
        });
    }

    @Override
    public String getSendHint() {
        // No hint text here; subclasses may override it.
        return "";
    }

    /**
     * Uploaded first; the image message (show type 5) carries the uploaded photo.
     */
    @Override
    public void sendPicture(final Uri filepath, int orientation, int length) {
        Single.fromCallable(new Callable<PhotoInfo>() {
            @Override
            public PhotoInfo call() throws Exception {
                return ChatApiManager.getInstance().getFileTransfer().uploadPicture(filepath);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<PhotoInfo>() {
            @Override
            public void accept(PhotoInfo photo) {
                // The thumbnail URL is the content, and the whole PhotoInfo is written into the
                // extra under photoInfo, so the message carries the URL both as content and inside
                // the extra.
                send(photo.getPhotoThumbUrl(), 5, JSONHelper.fromJson("{\"photoInfo\":" + JSONHelper.toJson(photo) + "}",
                        MessageInfoExtra.class), null, null);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) {
                // As with voice, an upload failure is only logged and nothing is sent.
                SDKLog.w(TAG, "sendPicture failed: " + e);
            }
        });
    }

    @Override
    public void resendMessage(IMessage message) {
        // Only messages backed by a MessageInfo can be resent; the same object goes back through
        // sendMessage, which sets it to sending again and runs the full send path on it.
        if (wrapper != null && message != null && message.getMessage() instanceof MessageInfo) {
            wrapper.sendMessage((MessageInfo) message.getMessage());
        }
    }

    @Override
    public void sendMessage(String contentJson, List<IInputContent> atInputContentList) {
        // Plain text: show type 1, no extra and no reply.
        send(contentJson, 1, null, atInputContentList, null);
    }

    @Override
    public void sendMessage(String contentJson, MessageInfoExtra extra, ArrayList<String> atUserChannelIds, MessageInfo messageInfo) {
        // The id list becomes the at list, and messageInfo becomes the message this one replies
        // to.
        send(contentJson, 1, extra, atUserChannelIds, messageInfo);
    }

    @Override
    public void sendEmoji(Emoji emoji) {
        if (emoji != null) {
            // The emoji's code is sent as plain text content; a null emoji sends nothing.
            send(emoji.getCode(), 1, null, null, null);
        }
    }

    @Override
    public void sendHornMessage(String contentJson, List<IInputContent> atInputContentList, boolean isHorm) {
        // isHorm picks show type 2 (horn) or 1 (plain text).
        send(contentJson, isHorm ? SHOW_TYPE_HORN : 1, null, atInputContentList, null);
    }

    @Override
    public void sendHornMessage(String contentJson, boolean isHorm) {
        sendHornMessage(contentJson, null, isHorm);
    }

    /**
     * Asks the server to recall the message; it comes back marked recalled.
     */
    @Override
    public void recallMessage(RecallMessage recall) {
        if (recall != null && recall.getMessage() != null) {
            // Only the server UUID identifies the message; nothing in the cache changes here.
            ChatApiManager.getInstance().getChannelOp().recallMessage(recall.getMessage().getServerUUID(),
                    getChannelId(), getChannelType());
        }
    }

    @Override
    public boolean delete() {
        return ConversationHelper.deleteConversation(wrapper);
    }

    @Override
    public boolean isDeleteEnable() {
        return CapabilityHelper.isDeleteEnable(getChannelType());
    }

    @Override
    public boolean isEmojiEnable() {
        return CapabilityHelper.isEmojiEnable();
    }

    @Override
    public boolean isHornEnable() {
        return CapabilityHelper.isHornEnable(getChannelType());
    }

    @Override
    public boolean isSendImageEnable() {
        // Decided by the channel id, whereas delete and horn are decided by the channel type.
        return CapabilityHelper.isSendImageEnable(getChannelId());
    }

    @Override
    public boolean isVoiceEnable() {
        return CapabilityHelper.isVoiceEnable(String.valueOf(getChannelType()));
    }

    /**
     * Common end of every send: with no channel it returns without building anything; otherwise it
     * creates the message, attaches the at list and the reply, and passes it to the wrapper, which
     * caches, stores and sends it.
     */
    private void send(String content, int showType, MessageInfoExtra extra, List<?> atList, MessageInfo replyTo) {
        if (wrapper == null || wrapper.channelInfo == null) {
            return;
        }
        // As in ChannelInfoWrapper.sendGameMessage, only private channels name a receiver.
        String receiver = ChannelType.SINGLE == getChannelType() ? getChannelId() : "";
        // Game type 0 and no game extra, since these are ordinary chat sends.
        MessageInfo message = MessageInfoHelper.createGameMessage(getChannelId(), receiver, getChannelType(), content,
                showType, extra, 0, null);
        // List<?> because callers pass either IInputContent items or plain id strings; a null or
        // empty list leaves the at-uids unset.
        if (atList != null && !atList.isEmpty()) {
            // Serialised with only the @Expose fields.
            message.setAtUids(JSONHelper.toJsonRequireExpose(atList));
        }
        // Set even when null, so a plain send carries no reply.
        message.replyMessageInfo = replyTo;
        wrapper.sendMessage(message);
    }
}
