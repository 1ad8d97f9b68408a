/*
 * Static predicates that the chat UI can query to decide, per channel, whether an action is
 * offered. Some answers are fixed constants, some compare the ChannelType against a set of allowed
 * or excluded types, and the rest defer to the emoji manager or to the current ChatConfig held by
 * ChatApiManager's config manager. Config-backed checks read the config on every call, so a
 * changed config applies to the next check. isMute and isChannelSupportAtUserList fall back to
 * false when no config is loaded.
 */
package com.dalrolio.ecg.chat.core.model.helper;

import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.model.ChatConfig;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chatui.emoji.EmojiManager;

/**
 * 根据各个频道的权限来判断各个频道针对不同操作的开关，统一管理
 */
public class CapabilityHelper {
    /**
     * 发言
     */
    public static boolean isSendEnable() {
        // Constant true, so sending is offered in every channel with no per-channel check.
        return true;
    }

    public static boolean isDeleteEnable(ChannelType channelType) {
        // True only for single, group and alliance management group chats; a null type matches
        // none of these and yields false.
        return (ChannelType.SINGLE == channelType || ChannelType.GROUP == channelType)
                || channelType == ChannelType.ALLIANCE_MANAGEMENT_GROUP;
    }

    public static boolean isEmojiEnable() {
        return EmojiManager.getInstance().isEmojiEnable();
    }

    public static boolean isVoiceEnable(String channelId) {
        // Takes the flag for this channel id straight from the current config, and so do the image
        // and red envelope checks below.
        return ChatApiManager.getInstance().getConfigManager().getConfig().isSendAudioEnable(channelId);
    }

    public static boolean isSendImageEnable(String channelId) {
        return ChatApiManager.getInstance().getConfigManager().getConfig().isSendImageEnable(channelId);
    }

    public static boolean isSendRedEnvelope(String channelId) {
        return ChatApiManager.getInstance().getConfigManager().getConfig().isSendRedEnvelope(channelId);
    }

    /**
     * 是否禁言默认false
     */
    public static boolean isMute(String channelId) {
        ChatConfig config = ChatApiManager.getInstance().getConfigManager().getConfig();
        if (config != null) {
            // Without a loaded config the user is treated as not muted.
            return config.isMuteEnable(channelId);
        }
        return false;
    }

    public static boolean isChannelSupportAtUserList(int channelId) {
        ChatConfig config = ChatApiManager.getInstance().getConfigManager().getConfig();
        // Any null link in the config chain gives false instead of throwing; otherwise the int is
        // checked for membership in the channel types the config lists.
        return config != null && config.getChannelSupportAtUserList() != null && config.getChannelSupportAtUserList().getChannelType() != null && config.getChannelSupportAtUserList().getChannelType().contains(channelId);
    }

    public static boolean addMemberEnable(ChannelType channelType) {
        // Adding members, handing over founder and renaming (this and the next two methods) are
        // allowed for GROUP only.
        return channelType != null && ChannelType.GROUP == channelType;
    }

    public static boolean modifyFounderEnable(ChannelType channelType) {
        return channelType != null && ChannelType.GROUP == channelType;
    }

    public static boolean renameEnable(ChannelType channelType) {
        return channelType != null && ChannelType.GROUP == channelType;
    }

    public static boolean quiteEnable(ChannelType channelType) {
        // Allowed for any non-null type except the eight listed country, alliance and battlefield
        // style channels, so SINGLE, GROUP, GLOBAL and LOCAL return true.
        return channelType != null && (channelType != ChannelType.COUNTRY && channelType != ChannelType.ALLIANCE &&
                channelType != ChannelType.ALLIANCE_MANAGEMENT_GROUP && channelType != ChannelType.BATTLEFIELD_KVK &&
                channelType != ChannelType.BATTLEFIELD_CORPS && channelType != ChannelType.BATTLEFIELD_TVT
                && channelType != ChannelType.PLUNDER_LAND && channelType != ChannelType.BATTLEFIELD_CAMP);
    }

    /**
     * 是否允许发喇叭
     */
    public static boolean isHornEnable(ChannelType channelType) {
        // Constant false whatever channel type is passed.
        return false;
    }
}
