/*
 * Adapts a stored MessageInfo to the IMessage view that the chat screens render. It works out the
 * display type, the rules for recall, edit, forward and translate, and a clickable span for
 * messages the game made. The sender and the receiving conversation are looked up through
 * UserManager and ConversationHelper on every call rather than cached. Marking a message clicked
 * and translating it both change the wrapped MessageInfo first and then write it back through
 * DBManager, which happens only when the channel info can be found. Translation runs as a deferred
 * RxJava Single that makes a blocking HTTP call when subscribed.
 */
package com.dalrolio.ecg.chat.core.model.impl.message;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import com.dalrolio.chat.common.model.ECKClickExtraInfo;
import com.dalrolio.chat.common.model.Result;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.http.HttpManager;
import com.dalrolio.chat.unity.comm.UnityManager;
import com.dalrolio.ecg.chat.common.ChatConstUrl;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.helper.CheckHelper;
import com.dalrolio.ecg.chat.core.helper.ConversationHelper;
import com.dalrolio.ecg.chat.core.helper.MessageInfoHelper;
import com.dalrolio.ecg.chat.core.model.ChannelInfo;
import com.dalrolio.ecg.chat.core.model.ChannelInfoWrapper;
import com.dalrolio.ecg.chat.core.model.IConversation;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.IMessage;
import com.dalrolio.ecg.chat.core.model.IRecipient;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.extra.MessageInfoExtra;
import com.dalrolio.ecg.chat.core.model.extra.MessageShowType;
import com.dalrolio.ecg.chat.core.model.impl.friend.BaseFriend;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.view.MessageExtraSpan;
import com.lanvetor.db.DBManager;

import java.io.IOException;
import java.util.concurrent.Callable;

import io.reactivex.Single;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * A message (MessageInfo) as the chat screens show it.
 */
public class BaseMessage implements IMessage<MessageInfo> {
    /**
     * Show types: 3 a shared card, 4 a voice message, 5 a picture; 1000 and above system tips.
     */
    private static final int SHOW_TYPE_SHARE = 3;
    public static final int SHOW_TYPE_AUDIO = 4;
    private static final int SHOW_TYPE_IMAGE = 5;

    protected final MessageInfo message;

    public BaseMessage(MessageInfo message) {
        this.message = message;
    }

    public static IMessage wrap(MessageInfo message) {
        if (message == null) {
            return null;
        }
        // Only show type 5 gets the ImageMessage subclass; every other type, audio and share
        // included, uses this class.
        return message.getShowType() == SHOW_TYPE_IMAGE ? new ImageMessage(message) : new BaseMessage(message);
    }

    /**
     * A special message (one the game made) is a link: a tap hands the game its extra (or its
     * content) with the sender's server and the channel.
     */
    @Override
    public Spannable getMessageContent() {
        SpannableString content = new SpannableString(getContent());
        // The span runs from 0 to the text's length, so a tap anywhere on the text counts.
        if (isSpecialMessage()) {
            content.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // The game extra is used as the key when present; otherwise the visible text
                    // is sent.
                    String keyId = message.getGameExtra() != null ? message.getGameExtra().toString() : getContent();
                    UnityManager.get().getAPI().specialMessageClick(keyId,
                            new ECKClickExtraInfo(message.getSenderServerId(), getChannelType().value(), getChannelId()));
                }
            }, 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return content;
    }

    @Override
    public String getLocalMessageUuid() {
        return message.getLocalUUID();
    }

    @Override
    public String getMessageId() {
        return message.getServerUUID();
    }

    @Override
    public String getContent() {
        // Null content reads as empty, so getMessageContent and isOnlyEmojis never see null.
        return message.getContent() == null ? "" : message.getContent();
    }

    @Override
    public String getChannelId() {
        return message.getChannelId();
    }

    @Override
    public ChannelType getChannelType() {
        return message.getChannelType();
    }

    @Override
    public IRecipient getRecipient() {
        IConversation receiver = getReceiver();
        // Null when ConversationHelper finds no conversation for this channel id and type.
        return receiver == null ? null : receiver.getRecipient();
    }

    @Override
    public IConversation getReceiver() {
        return ConversationHelper.queryConversation(getChannelId(), getChannelType());
    }

    @Override
    public IFriend getSender() {
        UserInfo user = UserManager.getInstance().getUser(message.getSenderUserId());
        // The user held by UserManager is preferred over the sender info stored in the message;
        // allowEmpty keeps a row even when both are null.
        return BaseFriend.wrap(user != null ? user : message.getSenderInfo(), true);
    }

    @Override
    public MessageInfo getMessage() {
        return message;
    }

    @Override
    public int getDuration() {
        return message.getDuration();
    }

    @Override
    public String getMd5() {
        return message.getFileMd5();
    }

    @Override
    public String getLocalPath() {
        return message.getLocalFilePath();
    }

    @Override
    public String getUrl() {
        return message.getMediaUrl();
    }

    @Override
    public int getErrorCode() {
        return message.sendErrorCode;
    }

    @Override
    public String getErrorDesc() {
        return message.errorDescription;
    }

    @Override
    public MentionType getMentionType() {
        return MentionType.fromInt(message.mentioned);
    }

    @Override
    public boolean isValid() {
        return CheckHelper.checkMessage(message);
    }

    @Override
    public boolean isClick() {
        return message.isClicked();
    }

    @Override
    public void maskAsClick() {
        // The flag is set in memory before the write, so it holds even when no channel info is
        // found and nothing is stored.
        message.setClicked(true);
        updateInDB();
    }

    private void updateInDB() {
        // The stored message is updated only when ChannelInfoWrapper finds channel info for this
        // type and id; otherwise the change stays in memory.
        ChannelInfo channelInfo = ChannelInfoWrapper.getChannelInfo(getChannelType().value(), getChannelId());
        if (channelInfo != null) {
            DBManager.getInstance().updateMessage(message, channelInfo);
        }
    }

    @Override
    public boolean isReceive() {
        // Receive is the opposite of MessageInfoHelper's self-message check, and it drives the
        // recall, edit and translate rules below.
        return !MessageInfoHelper.isSelfMessage(message);
    }

    /**
     * Messages carry no likes.
     */
    @Override
    public boolean isLike() {
        return false;
    }

    @Override
    public int getState() {
        return message.getStatus();
    }

    @Override
    public long getTime() {
        // Falls back to the local send time until the server stamps the message; for example,
        // server time 0 and local time 500 give 500.
        return message.getServerTime() > 0 ? message.getServerTime() : message.getSendLocalTime();
    }

    @Override
    public long getServerTime() {
        return message.getServerTime();
    }

    @Override
    public Type getType() {
        MessageInfoExtra extra = message.getAppExtra();
        // The order of the checks sets priority: a red envelope id beats any show type, then
        // system show types, then the switch.
        if (extra != null && !TextUtils.isEmpty(extra.getRedEnvelopeId())) {
            return Type.RED_PACKAGE;
        }
        if (MessageShowType.isSystemMessage(message.getShowType())) {
            return Type.SYSTEM_TIP;
        }
        switch (message.getShowType()) {
            case SHOW_TYPE_IMAGE:
                return Type.IMAGE;
            case SHOW_TYPE_SHARE:
                return Type.SHARE;
            case SHOW_TYPE_AUDIO:
                return Type.AUDIO;
            // Unknown show types render as text.
            default:
                return Type.TEXT;
        }
    }

    @Override
    public void prepare() {
    }

    @Override
    public Spannable getTranslateContent() {
        // A missing translation gives an empty span instead of null.
        return new SpannableString(getTranslateMessage() == null ? "" : getTranslateMessage());
    }

    @Override
    public MessageExtraSpan getMessageExtraSpan() {
        return new MessageExtraSpan(message);
    }

    /**
     * Text made of emoji (pictographs) only.
     */
    @Override
    public boolean isOnlyEmojis() {
        // Trimming first makes text of only whitespace count as empty, which returns false.
        String content = getContent().trim();
        if (content.isEmpty()) {
            return false;
        }
        for (int i = 0; i < content.length(); ) {
            // Walks by code point so a surrogate pair is checked as one character; each code point
            // must be at least U+2600 or one of the two listed exceptions, so "a" (U+0061) fails
            // at once.
            int codePoint = content.codePointAt(i);
            if (codePoint < 0x2600 && codePoint != 0x200D && codePoint != 0xFE0F) {
                return false;
            }
            i += Character.charCount(codePoint);
        }
        return true;
    }

    @Override
    public boolean isEqualsMessage(IMessage other) {
        // Only MessageInfo payloads can match, and MessageInfo.isSameMessage decides whether two
        // messages are the same.
        return other != null && other.getMessage() instanceof MessageInfo && message.isSameMessage((MessageInfo) other.getMessage());
    }

    /**
     * A red packet the server reports as taken or ended (extra status set).
     */
    @Override
    public boolean isExpire() {
        // getType returns RED_PACKAGE only when the extra is non-null, so reading the status here
        // never meets a null extra.
        return getType() == Type.RED_PACKAGE && message.getAppExtra().getStatus() != 0;
    }

    @Override
    public boolean isEqualMessageContent(IMessage otherMessage) {
        // TextUtils.equals compares the two texts; this side is never null because getContent
        // returns empty for null.
        return otherMessage != null && TextUtils.equals(getContent(), otherMessage.getContent());
    }

    @Override
    public MessageInfoExtra getAppExtra() {
        return message.getAppExtra();
    }

    /**
     * The sender may take a recalled text back into the input box.
     */
    @Override
    public boolean isCanEdit() {
        return isRecall() && !isReceive();
    }

    @Override
    public boolean isRecall() {
        return message.isRecalled();
    }

    @Override
    public boolean isCanRecall() {
        // Only the sender's own messages that are in state 3 and not yet recalled may be recalled.
        return !isReceive() && getState() == 3 && !isRecall();
    }

    @Override
    public boolean isCanForward() {
        // Only text and image messages that aren't recalled can be forwarded.
        return !isRecall() && (getType() == Type.TEXT || getType() == Type.IMAGE);
    }

    @Override
    public boolean isAtFriendMessage() {
        // Any non-zero mention value counts, whichever MentionType it maps to.
        return message.mentioned != 0;
    }

    @Override
    public boolean isSpecialMessage() {
        // A non-zero game type marks a message the game made, which getMessageContent turns into a
        // link.
        return message.getGameType() != 0;
    }

    @Override
    public String getOriginMessage() {
        return message.getOriginalMessage();
    }

    @Override
    public String getTranslateMessage() {
        return message.getTranslatedMessage();
    }

    @Override
    public String getTranslateTip() {
        return message.getOriginalLanguage();
    }

    @Override
    public boolean isAutoTranslateEnable() {
        return SwitchManager.get().isAutoTranslateEnable();
    }

    @Override
    public boolean isTranslateEnable() {
        // Only received text messages that aren't recalled can be translated, so the user's own
        // messages and media never offer it.
        return isReceive() && getType() == Type.TEXT && !isRecall();
    }

    @Override
    public boolean isTranslated() {
        // A message counts as translated once a non-empty translated text is stored.
        return !TextUtils.isEmpty(message.getTranslatedMessage());
    }

    /**
     * Asks the translation service for the text in the user's language ({"text","to"}), which
     * answers {"code":1,"data":{originalLanguage, translatedLanguage, translatedMessage}}; the
     * answer is kept on the message and stored. True when it changed the message.
     */
    @Override
    public Single<Boolean> translate() {
        // fromCallable defers the work: nothing is sent until subscription, and the blocking call
        // runs on whatever scheduler the subscriber picks.
        return Single.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                JSONObject body = new JSONObject();
                body.put("text", getOriginMessage());
                // The target language is the user's language setting from the friend manager.
                body.put("to", ChatApiManager.getInstance().getFriendManager().getLanguage().value());
                Request request = new Request.Builder().url(ChatConstUrl.getTranslateUrl())
                        .post(RequestBody.create(HttpManager.JSON, body.toString())).build();
                // execute blocks and throws an IOException on network failure, which the Single
                // passes on as an error.
                Response response = HttpManager.getInstance().getTranslateClient().newCall(request).execute();
                try {
                    JSONObject answer = new JSONObject(response.body().string());
                    // A code other than success becomes an IOException carrying the server's
                    // message, so the subscriber gets an error instead of false.
                    if (answer.optInt("code") != Result.CODE_SUCCESS) {
                        throw new IOException("translate: " + answer.optString("message"));
                    }
                    JSONObject data = answer.getJSONObject("data");
                    boolean changed = message.setTranslate(data.optString("originalLanguage"),
                            data.optString("translatedLanguage"), data.optString("translatedMessage"));
                    // The message is written back to the database only when setTranslate reports a
                    // change.
                    if (changed) {
                        updateInDB();
                    }
                    return changed;
                } finally {
                    // Closing in finally releases the response even when parsing or the code check
                    // throws.
                    response.close();
                }
            }
        });
    }
}
