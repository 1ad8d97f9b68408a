/*
 * Builds the string ids the chat layer uses for channels and rooms, and loads the starting state
 * of the current user's fixed channels. getChannelId works out the user's channel id for a type
 * from UserManager data or from the global and local ids stored here. getRoomId then prefixes that
 * id with the channel type. initChannelList runs the lookup for each fixed channel type and passes
 * each channel's last message on to the game layer.
 */
package com.dalrolio.ecg.chat.core.model.helper;

import android.text.TextUtils;

import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChannelManager;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.model.ChannelInfoWrapper;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;

import java.util.List;

public class ChannelHelper {
    private static final String TAG = "ChannelHelper";
    /**
     * Shared mutable ids that getChannelId returns for GLOBAL and LOCAL; they stay empty until the
     * setters below are called.
     */
    public static String sGlobalChannelId = "";
    public static String sLocalChannelId = "";

    public static String getMembersString(List<String> members) {
        final StringBuilder memberBuilder = new StringBuilder();

        if (members == null) {
            return memberBuilder.toString();
        }

        // Joins ids with "|", for example ["a","b","c"] gives "a|b|c"; a null list gives "".
        for (int i = 0; i < members.size(); i++) {
            try {
                String memberId = members.get(i);
                // The separator is added before every element but the first, so there is no
                // leading or trailing "|"; a null element is appended as "null".
                memberBuilder.append(i > 0 ? "|" : "").append(memberId);
            } catch (Exception e) {
                // A failing element is skipped and the loop goes on; the error is logged only when
                // debug logging is on.
                if(SDKLog.isDebugLoggable()) {
                    SDKLog.e(TAG, "getMembersString err:", e);
                }
            }
        }

        return memberBuilder.toString();
    }

    public static String getRoomId(int channelType, String channelId) {
        ChannelType channelTypeEnum = ChannelType.fromInt(channelType);
        // Delegates to the enum overload, so both overloads produce the same format.
        return getRoomId(channelTypeEnum, channelId);
    }

    public static String getRoomId(ChannelType channelType, String channelId) {
        StringBuilder roomId = new StringBuilder();

        if (channelType == null) {
            // A null type gives an empty room id instead of throwing.
            return roomId.toString();
        }

        switch (channelType) {
            case COUNTRY:
            case DRAGON_MATE_COUNTRY:
                // Type string, underscore, id: for example COUNTRY with id "5" gives the type's
                // string form followed by "_5".
                roomId.append(channelType).append("_").append(channelId);
                break;

            case ALLIANCE:
            case DRAGON_MATE_ALLIANCE:
                roomId.append(channelType).append("_").append(channelId);
                break;

            case SINGLE:
            case GROUP:
            case ALLIANCE_MANAGEMENT_GROUP:
                // Direct chats join the type and id with no underscore, so GROUP with id "42"
                // gives the type's string form immediately followed by "42".
                roomId.append(channelType).append(channelId);
                break;

            case GLOBAL:
                roomId.append(channelType).append("_").append(channelId);
                break;
            case LOCAL:
                roomId.append(channelType).append("_").append(channelId);
                break;
            case BATTLEFIELD_KVK:
            case BATTLEFIELD_CORPS:
            case BATTLEFIELD_TVT:
            case BATTLEFIELD_CAMP:
            case PLUNDER_LAND:
                roomId.append(channelType).append("_").append(channelId);
                break;
            default:
                // Types not listed give an empty room id.
                break;
        }
        return roomId.toString();
    }

    /**
     * 获取当前用户在该类型频道中的频道ID
     */
    public static String getChannelId(ChannelType channelType) {
        StringBuilder channelId = new StringBuilder();
        if (channelType == null) {
            return channelId.toString();
        }
        switch (channelType) {
            case COUNTRY:
            case DRAGON_MATE_COUNTRY:
                //单服国家频道,大区国家频道统一使用server id
                channelId.append(UserManager.getInstance().getCurrentUserServerId());
                break;

            case ALLIANCE:
            case DRAGON_MATE_ALLIANCE:
                //联盟频道使用server id+alliance id
                if (!TextUtils.isEmpty(UserManager.getInstance().getCurrentUserAllianceId())) {
                    // For example server 5 and alliance 77 give "5_77".
                    channelId.append(UserManager.getInstance().getCurrentUserServerId()).append(
                            "_").append(UserManager.getInstance().getCurrentUserAllianceId());
                }

                break;

            case GLOBAL:
                // Empty unless setGlobalChannelId was called first; LOCAL below depends on
                // setLocalChannelId in the same way.
                channelId.append(ChannelHelper.sGlobalChannelId);
                break;

            case LOCAL:
                channelId.append(ChannelHelper.sLocalChannelId);
                break;
            case BATTLEFIELD_KVK: //跨服战
                channelId.append(UserManager.getInstance().getKvkId());
                break;
            case BATTLEFIELD_CORPS: //军团战
                channelId.append(UserManager.getInstance().getCorpsChatId());
                break;
            case BATTLEFIELD_TVT: //圣所战
                channelId.append(UserManager.getInstance().getTvtChatId());
                break;
            case BATTLEFIELD_CAMP://阵营战
                channelId.append(UserManager.getInstance().getCampChatId());
                break;
            case PLUNDER_LAND://掠夺领地
                channelId.append(UserManager.getInstance().getPlunderLandChatId());
                break;
            default:
                // Types without a per-user id here, such as SINGLE and GROUP, yield an empty
                // string.
                break;
        }
        return channelId.toString();
    }

    public static void setLocalChannelId(String id) {
        sLocalChannelId = id;
    }

    /**
     * 设置global频道的channelId
     */
    public static void setGlobalChannelId(String id) {
        sGlobalChannelId = id;
    }

    public static void initChannelList() {
        // One try covers every call, so an exception stops the remaining types in this order and
        // is logged with its message.
        try {
            initChannel(ChannelType.COUNTRY);
            initChannel(ChannelType.ALLIANCE);
            initChannel(ChannelType.BATTLEFIELD_KVK);
            initChannel(ChannelType.BATTLEFIELD_CAMP);
            initChannel(ChannelType.BATTLEFIELD_TVT);
            initChannel(ChannelType.BATTLEFIELD_CORPS);
            initChannel(ChannelType.PLUNDER_LAND);
        } catch (Exception e) {
            SDKLog.e(TAG, "loadChannelLastMessageFromDb-e:" + e.getMessage());
        }
    }

    private static void initChannel(ChannelType type) {
        // Looks up the wrapper using the current user's channel id for this type, so an empty id
        // (such as no alliance) is passed through as is.
        ChannelInfoWrapper channelInfoWrapper = ChannelManager.getInstance().getChannelInfoWrapper(ChannelHelper.getChannelId(type), ChannelType.fromInt(type.value()));
        //把频道的最后一条消息通知给游戏
        if (channelInfoWrapper != null && channelInfoWrapper.channelInfo != null) {
            MessageInfo lastInfo = channelInfoWrapper.channelInfo.getLastMessage();
            // The game is notified only when the channel has a last message; a missing wrapper or
            // channelInfo skips the type silently.
            if (lastInfo != null) {
                ChatApiManager.getInstance().getGameManager().notifyGameLastMessage(channelInfoWrapper, lastInfo);
            }
            if (SDKLog.isDebugLoggable()) {
                // Logs how many messages the channel holds, only when debug logging is on.
                SDKLog.d(TAG, "initSDK " + type + " message size: " + channelInfoWrapper.channelInfo.getMessages().size());
            }
        }
    }
}
