/*
 * Derives the chat HTTP service URLs from ConstUrl's default URL for ChatSDKManager.mAreaType.
 * Every getter asks ConstUrl again for the current area, so a later change of area shows up in
 * later calls.
 */
package com.dalrolio.ecg.chat.common;

import com.cyvalia.manager.ChatSDKManager;
import com.dalrolio.chat.http.ConstUrl;

/**
 * Base URLs of the chat's HTTP services, on the messaging host of the SDK's area (ConstUrl, whose
 * base the chat.http.url setting gives). Retrofit bases end with "/"; the icon URLs are templates
 * whose placeholder the UI fills.
 */
public class ChatConstUrl {

    private static String base() {
        return ConstUrl.getDefaultUrl(ChatSDKManager.mAreaType);
    }

    /** History: "get" and "v1/get". */
    public static String getHistoryUrl() {
        return base() + "/history/";
    }

    /** Users, relations, reports, bans, settings and offline messages. */
    public static String getChatCommonUrl() {
        return base() + "/chat_v2/";
    }

    /** The translation service; the chat.translate.url setting points it elsewhere. */
    public static String getTranslateUrl() {
        // A set chat.translate.url system property is returned unchanged. It must carry its own
        // trailing "/" to work as a Retrofit base.
        return System.getProperty("chat.translate.url", base() + "/translate/");
    }

    public static String getMessageBubbleIconUrl() {
        // For a base B the result is B + "/assets/bubble/{iconImageName}.png". The braces stay
        // literal until the UI replaces them.
        return base() + "/assets/bubble/{iconImageName}.png";
    }

    public static String getChengWeiIconUrl() {
        return base() + "/assets/chengwei/{chengweiname}.png";
    }
}
