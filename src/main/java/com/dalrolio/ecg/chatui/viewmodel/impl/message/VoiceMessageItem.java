/*
 * Picks the receive or send voice view type from isReceive, and replaces the displayed content
 * with a localized audio tip plus the clip length.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.message;

import android.text.Spannable;
import android.text.SpannableString;

import com.dalrolio.ecg.chat.core.model.IMessage;
import com.dalrolio.ecg.chatui.language.LanguageKey;
import com.dalrolio.ecg.chatui.language.LanguageManager;

/**
 * A voice message.
 */
public class VoiceMessageItem extends MessageItem {

    public VoiceMessageItem(IMessage message) {
        super(message);
    }

    @Override
    public int getItemType() {
        return isReceive() ? VOICE_RECEIVE_TYPE : VOICE_SEND_TYPE;
    }

    /** The voice tip and the length in seconds (the message's content is its url). */
    @Override
    public Spannable getMessageContent() {
        // A message without app extra shows 0. A 5-second clip reads as the TIP_AUDIO text, a
        // space, then 5".
        int length = message.getAppExtra() == null ? 0 : message.getAppExtra().getAudioLength();
        return new SpannableString(LanguageManager.getLangKey(LanguageKey.TIP_AUDIO) + " " + length + "\"");
    }
}
