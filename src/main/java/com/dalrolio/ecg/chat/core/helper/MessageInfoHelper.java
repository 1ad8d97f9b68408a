/*
 * Static helpers around MessageInfo: initMessage fills in what a received message lacks,
 * createGameMessage builds an outgoing one for the current user, and isSelfMessage tells the two
 * apart by sender id. The room id in both paths comes from ChannelHelper.getRoomId on the channel
 * type and id.
 */
package com.dalrolio.ecg.chat.core.helper;

import android.text.TextUtils;

import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.ecg.chat.core.TimeManager;
import com.dalrolio.ecg.chat.core.model.BaseMessageInfo;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.extra.MessageInfoExtra;
import com.dalrolio.ecg.chat.core.model.extra.MessageShowType;
import com.dalrolio.ecg.chat.core.model.helper.ChannelHelper;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;

import java.util.UUID;

import org.json.JSONObject;

/**
 * Messages the SDK makes (sent by the current user) and those it receives.
 */
public class MessageInfoHelper {

    /**
     * Completes a message that came from the server: its room and its recall flag.
     */
    public static void initMessage(MessageInfo message) {
        if (message == null) {
            return;
        }
        message.setRoomId(ChannelHelper.getRoomId(message.getChannelType(), message.getChannelId()));
        MessageInfoExtra extra = message.getAppExtra();
        // Only sets the flag: a message whose extra no longer says recall keeps any earlier
        // recalled value.
        if (extra != null && extra.getRecall() == 1) {
            message.setRecalled(1);
        }
    }

    /**
     * A new message of the current user, not yet sent (status 1). Until the server's reply gives it
     * its time, it sorts at now (server clock when synced).
     */
    public static MessageInfo createGameMessage(String channelId, String receiverUserId, ChannelType channelType,
                                                String content, int showType, MessageInfoExtra extra, int gameType,
                                                JSONObject gameExtra) {
        UserInfo user = UserManager.getInstance().getCurrentUser();
        // Both clocks are read once. When the server clock is not positive, the device time is
        // used instead, e.g. serverNow 0 and now 1700 give 1700 for both times.
        long now = TimeManager.getInstance().getCurrentTimeMS();
        long serverNow = TimeManager.getInstance().getCurrentServerTimeMS();
        // A fresh random UUID is made on each call; a null channel type is stored as
        // ChannelType.DEFAULT's value.
        MessageInfo message = new MessageInfo(BaseMessageInfo.DATA_VERSION, UUID.randomUUID().toString(),
                channelType == null ? ChannelType.DEFAULT.value() : channelType.value(), channelId,
                UserManager.getInstance().getCurrentUserId(), receiverUserId, content, MessageShowType.fromInt(showType),
                serverNow > 0 ? serverNow : now, now, "", gameType,
                UserManager.getInstance().getCurrentUserServerId(), 1, 0, extra, gameExtra, user, null, null);
        message.setRoomId(ChannelHelper.getRoomId(channelType, channelId));
        return message;
    }

    public static boolean isSelfMessage(MessageInfo message) {
        // An empty sender never counts as self, even if the current user id is empty too.
        return message != null && !TextUtils.isEmpty(message.getSenderUserId())
                && message.getSenderUserId().equals(UserManager.getInstance().getCurrentUserId());
    }
}
