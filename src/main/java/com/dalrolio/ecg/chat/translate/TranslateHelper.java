/*
 * Holds two static helpers with no shared state: a comparison of language codes, and a loop that
 * starts translation of each eligible message in a list. The loop only subscribes to each
 * translate() and logs failures, without collecting any results.
 */
package com.dalrolio.ecg.chat.translate;

import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.model.channel.ChannelType;

import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.Locale;

/**
 * Language comparison and the auto translation of a channel's messages.
 */
public class TranslateHelper {

    private static final String TAG = "TranslateHelper";

    /**
     * Same language when the codes agree ignoring case and "_"/"-", or share the language part;
     * Chinese variants (zh-CN, zh-TW) differ.
     */
    public static boolean isSameLang(String lang1, String lang2) {
        if (lang1 == null || lang2 == null) {
            // Equal only when both are null.
            return lang1 == lang2;
        }
        // Normalizing first turns both "EN_us" and "en-US" into the same string, "en-us".
        String a = lang1.trim().toLowerCase(Locale.ROOT).replace('_', '-');
        String b = lang2.trim().toLowerCase(Locale.ROOT).replace('_', '-');
        if (a.equals(b)) {
            return true;
        }
        String language = a.split("-")[0];
        // "en-US" and "en-GB" share "en" and match. "zh-CN" and "zh-TW" share "zh" but are kept
        // apart, and plain "zh" matches neither of them.
        return language.equals(b.split("-")[0]) && !"zh".equals(language);
    }

    /**
     * Translates each of the messages that can be translated and is not yet.
     */
    public static void autoMultiTranslate(ChannelType channelType, String channelId, List messages) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "autoMultiTranslate " + channelType + ":" + channelId + " " + (messages == null ? 0 : messages.size()));
        }
        if (messages == null) {
            return;
        }
        for (Object message : messages) {
            // The list is raw, so entries that do not implement ITranslate are skipped.
            if (message instanceof ITranslate) {
                ITranslate translate = (ITranslate) message;
                if (translate.isTranslateEnable() && !translate.isTranslated()) {
                    // No scheduler is set here, so translate() runs on whatever thread its Single
                    // chooses, and nothing is kept to dispose the subscription.
                    translate.translate().subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean result) {
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable e) {
                            SDKLog.w(TAG, "translate failed: " + e);
                        }
                    });
                }
            }
        }
    }
}
