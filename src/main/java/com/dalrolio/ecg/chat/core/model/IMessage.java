/*
 * Declares what a chat message exposes to its readers: raw and display text, channel and
 * participants, media attachment data, send errors, mention kind, read, like and recall flags, and
 * edit, recall and forward permissions. The type parameter T is the type that getMessage returns
 * for the wrapped message object. Implementers must also meet the translation and quick-action
 * contracts this interface extends.
 */
package com.dalrolio.ecg.chat.core.model;

import android.text.Spannable;

import com.dalrolio.ecg.chat.core.model.extra.MessageInfoExtra;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.quickaction.IQuickActionOperation;
import com.dalrolio.ecg.chat.translate.ITranslate;
import com.dalrolio.ecg.chatui.view.MessageExtraSpan;

public interface IMessage<T> extends ITranslate, IQuickActionOperation{
    //最终显示的字符串，是否有@等操作
    public Spannable getMessageContent();

    String getLocalMessageUuid();

    String getMessageId();

    String getContent();

    String getChannelId();

    ChannelType getChannelType();

    IRecipient getRecipient();

    IConversation getReceiver();

    IFriend getSender();

    public T getMessage();

    int getDuration();

    public String getMd5();

    public String getLocalPath();

    public String getUrl();

    public int getErrorCode();

    public String getErrorDesc();

    public MentionType getMentionType();

    public enum MentionType{
        NONE(0),ALL(1),ME(2);
        /**
         * Numeric code for each constant. ALL and ME carry the same values as
         * MessageInfo.MENTION_ALL and MENTION_ME.
         */
        int value;
        MentionType(int val){
            this.value = val;
        }
        /**
         * Turns a stored mention code back into the enum by matching literal codes, not by reading
         * the value field. 1 gives ALL and 2 gives ME. Every other input, including 0, unknown or
         * negative codes, falls back to NONE, so bad data never throws here.
         */
        public static MentionType fromInt(int value){
            switch (value){
                case 1:
                    return ALL;
                case 2:
                    return ME;
                default:
                    return NONE;
            }
        }
    }

    public boolean isValid();

    public boolean isClick();

    public void maskAsClick();

    public boolean isReceive();

    public boolean isLike();

    public int getState();

    public long getTime();

    /**
     * 服务端时间
     */
    public long getServerTime();

    public Type getType();

    public void prepare();

    public Spannable getTranslateContent();

    public MessageExtraSpan getMessageExtraSpan();

    public boolean isOnlyEmojis();

    public boolean isEqualsMessage(IMessage message);

    public boolean isExpire();

    /**
     * Message kinds available to callers through getType.
     */
    public enum Type {
        TEXT,
        IMAGE,
        GIF,
        AUDIO,
        EMOJ,
        TIP,
        SYSTEM_TIP,
        RED_PACKAGE,
        MEMBER_ATTRIBUTE,
        DRAGON_MATE,
        DRAFT,
        SHARE,
        BUILDINGS_OCCUPY
    }

    boolean isEqualMessageContent(IMessage otherMessage);

    public MessageInfoExtra getAppExtra();

    public boolean isCanEdit();

    public boolean isRecall();

    public boolean isCanRecall();

    public boolean isCanForward();

    public boolean isAtFriendMessage();

    public boolean isSpecialMessage();
}
