/*
 * Validates messages and channel wrappers before they are used. On failure each check returns
 * false and, when the dot reporter from ChatApiManager is enabled, first reports the reason.
 * checkMessage applies stricter required fields to messages with status 3 and otherwise relaxes
 * the content rule when blank-character sending is switched on. A message that passes those field
 * checks must also have a channel type and a show type that the current ChatConfig allows.
 * checkChannel only checks that the wrapper, its ChannelInfo, channel id and channel type are
 * present.
 */
package com.dalrolio.ecg.chat.core.helper;

import android.text.TextUtils;

import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.config.model.ChatConfig;
import com.dalrolio.ecg.chat.core.model.ChannelInfoWrapper;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.model.channel.ChannelType;

public class CheckHelper {
    private static final String TAG = "CheckHelper";

    /**
     * The message itself must be non-null, because getStatus is called on it before any check.
     */
    public static boolean checkMessage(MessageInfo message) {
        // Status 3 also needs a server UUID, and here the content must be non-empty whatever the
        // blank-character switch says.
        if (message.getStatus() == 3) {
            if (TextUtils.isEmpty(message.getServerUUID())
                    || TextUtils.isEmpty(message.getChannelId())
                    || TextUtils.isEmpty(message.getContent())) {
                if (ChatApiManager.getInstance().getDot().isDotEnable()) {
                    ChatApiManager.getInstance().getDot().dotError(TAG, "Message or messageUuid or channelId or content is null! " + message.toString());
                }
                return false;
            }
        } else {
            // With this switch on, empty content is accepted and only channelId is required.
            if (SwitchManager.get().isBlankCharacterCanSendEnable()) {
                if (TextUtils.isEmpty(message.getChannelId())) {
                    if (ChatApiManager.getInstance().getDot().isDotEnable()) {
                        ChatApiManager.getInstance().getDot().dotError(TAG, "Message or channelId is null! " + message.toString());
                    }
                    return false;
                }
            } else {
                if (TextUtils.isEmpty(message.getChannelId())
                        || TextUtils.isEmpty(message.getContent())) {
                    if (ChatApiManager.getInstance().getDot().isDotEnable()) {
                        ChatApiManager.getInstance().getDot().dotError(TAG, "Message or channelId or content is null! " + message.toString());
                    }
                    return false;
                }
            }
        }

        ChatConfig config = ChatApiManager.getInstance().getConfigManager().getConfig();
        ChannelType channelType = message.getChannelType();
        // Fails without reporting anything: a null channel type, or a show type not listed in
        // config for that type's value, is simply rejected.
        if (channelType == null || !config.isMessageShowTypes(channelType.value(), message.getShowType())) {
            return false;
        }


        return true;
    }

    /**
     * Null-tolerant at every level; the log text prints "null" instead of dereferencing a missing
     * wrapper or ChannelInfo.
     */
    public static boolean checkChannel(ChannelInfoWrapper channelInfoWrapper) {
        if (channelInfoWrapper == null
                || channelInfoWrapper.channelInfo == null
                || TextUtils.isEmpty(channelInfoWrapper.channelInfo.getChannelId())
                || channelInfoWrapper.channelInfo.getChannelType() == null) {
            if (ChatApiManager.getInstance().getDot().isDotEnable()) {
                ChatApiManager.getInstance().getDot().dotError(TAG, "Channel or channelId or channelType or content is null! "
                        + (channelInfoWrapper == null || channelInfoWrapper.channelInfo == null ? "null" : channelInfoWrapper.channelInfo.toString()));
            }
            return false;
        }
        return true;
    }
}
