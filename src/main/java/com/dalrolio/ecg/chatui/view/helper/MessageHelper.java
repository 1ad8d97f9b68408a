/*
 * Builds preview texts from the chat core's models. getConversationContent puts the sender's name
 * before the last message outside one-to-one chats. It shows the localized recall notice in place
 * of a recalled message. getMessageContent renders a MessageInfo as plain text through
 * MessageExtraSpan; the recall edit link and the reply dialog use it too.
 */
package com.dalrolio.ecg.chatui.view.helper;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.dalrolio.ecg.chat.core.model.IConversation;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.IMessage;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chatui.language.LanguageKey;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.view.MessageExtraSpan;

/**
 * The texts that stand for a message outside its own row: the conversation list's preview and
 * the quote of a replied message.
 */
public class MessageHelper {

    /**
     * The last message of the conversation: the recall notice for a recalled one, else its
     * content, after the sender's name in every conversation but a private one.
     */
    public static Spannable getConversationContent(IConversation conversation) {
        IMessage message = conversation == null ? null : conversation.getLastMessage();
        if (message == null) {
            // No conversation or no last message gives an empty spannable, never null.
            return new SpannableString("");
        }
        CharSequence content = message.isRecall() ? LanguageManager.getLangKey(LanguageKey.MESSAGE_RECALL) : message.getMessageContent();
        SpannableStringBuilder builder = new SpannableStringBuilder();
        IFriend sender = message.getSender();
        // ChannelType.SINGLE gets no prefix, and neither does a sender without a name. For
        // example, a group message hi from sender A reads "A: hi".
        if (conversation.getChannelType() != ChannelType.SINGLE && sender != null && !TextUtils.isEmpty(sender.getName())) {
            builder.append(sender.getName()).append(": ");
        }
        // Null content becomes empty text, so only the name prefix is left.
        builder.append(content == null ? "" : content);
        return builder;
    }

    /** The readable text of the message (game cards resolved through their text keys). */
    public static String getMessageContent(MessageInfo messageInfo) {
        // Null gives an empty string; toString flattens the span's content, so its styling is
        // lost.
        return messageInfo == null ? "" : new MessageExtraSpan(messageInfo).getContent().toString();
    }
}
