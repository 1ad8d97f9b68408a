/*
 * Static checks on group channels: whether a channel counts as a group, and whether a user owns
 * one, judged by the channel's cached owner from ChannelManager.
 */
package com.dalrolio.ecg.chat.core.helper;

import android.text.TextUtils;

import com.dalrolio.ecg.chat.core.ChannelManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.ChannelInfoWrapper;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;

/**
 * Group channels and their owners.
 */
public class GroupHelper {

    /**
     * A group, or an alliance management group while that kind is switched on.
     */
    public static boolean isGroup(ChannelInfoWrapper wrapper) {
        if (wrapper == null || wrapper.channelInfo == null) {
            return false;
        }
        ChannelType type = wrapper.channelInfo.getChannelType();
        // An alliance management group counts only while SwitchManager's flag is on; with it off,
        // isGroup returns false for it.
        return ChannelType.GROUP == type || (ChannelType.ALLIANCE_MANAGEMENT_GROUP == type
                && SwitchManager.get().isSDKVersionAllianceManagerGroupEnable());
    }

    public static boolean isGroupOwner(String channelId) {
        return isGroupOwnerNew(UserManager.getInstance().getCurrentUserId(), channelId);
    }

    public static boolean isGroupOwnerNew(String userId, String channelId) {
        // An empty id returns false before any lookup, which also keeps an empty id from matching
        // an unset owner, stored as the empty string.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(channelId)) {
            return false;
        }
        ChannelInfoWrapper wrapper = ChannelManager.getInstance().getChannelInfoWrapper(channelId, ChannelType.GROUP);
        return wrapper != null && wrapper.channelInfo != null && userId.equals(wrapper.channelInfo.getGroupOwner());
    }
}
