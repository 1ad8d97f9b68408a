/*
 * Singleton transport observer for group frames. onReceiveServerData sorts each frame: a
 * push.group_v2.* frame with a data map is parsed into a GroupInfo and written into the group's
 * channel through updateGroupInfo, which saves it to the database and passes it to MessageWrapper.
 * Only then is every registered GroupListener told, by command. Any other frame whose result map
 * carries a non-empty errorMessage becomes an ErrorResponse for the create, invite or kick failure
 * callbacks.
 */
package com.dalrolio.ecg.chat.core.handler.impl;

import android.text.TextUtils;

import com.lanvetor.db.DBManager;
import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.ecg.chat.core.ChannelManager;
import com.dalrolio.ecg.chat.core.ChatCmdConst.GroupPushV2Cmd;
import com.dalrolio.ecg.chat.core.ChatCmdConst.GroupV2Cmd;
import com.dalrolio.ecg.chat.core.listener.GroupListener;
import com.dalrolio.ecg.chat.core.listener.MessageWrapper;
import com.dalrolio.ecg.chat.core.model.ChannelInfo;
import com.dalrolio.ecg.chat.core.model.ChannelInfoWrapper;
import com.dalrolio.ecg.chat.core.model.ErrorResponse;
import com.dalrolio.ecg.chat.core.model.GroupInfo;
import com.dalrolio.ecg.chat.core.transport.ChatTransportObserver;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The group frames of the chat gateway: each push.group_v2.* carries the group as it now is (a
 * GroupInfo, with "userIds", the members the action concerned, and "refuseUserIds"); it updates the
 * group's channel and tells the GroupListeners. A failed create, invite or kick reply reaches them
 * as its ErrorResponse.
 */
public class GroupPushHandler implements ChatTransportObserver {

    private static final GroupPushHandler sInstance = new GroupPushHandler();

    /**
     * Copy-on-write: iteration in onPush and onFail works on a snapshot, so a listener added
     * during delivery does not get the current frame.
     */
    private final List<GroupListener> mListeners = new CopyOnWriteArrayList<>();

    public static GroupPushHandler getInstance() {
        return sInstance;
    }

    public void addListener(GroupListener listener) {
        // A listener registered twice is still called only once per frame.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    /**
     * Writes the group into its channel (members, founder, name, managers, rules); a group the
     * current user is no longer in is marked deleted.
     */
    public static ChannelInfoWrapper updateGroupInfo(GroupInfo groupInfo) {
        // Only the alliance management group keeps its own type; every other channel type from the
        // push is looked up as GROUP.
        ChannelType type = ChannelType.fromInt(groupInfo.getChannelType());
        ChannelInfoWrapper wrapper = ChannelManager.getInstance().getChannelInfoWrapper(groupInfo.getChannelId(),
                ChannelType.ALLIANCE_MANAGEMENT_GROUP == type ? type : ChannelType.GROUP);
        ChannelInfo channelInfo = wrapper.channelInfo;
        List<String> members = new ArrayList<>();
        // Members arrive as a map keyed by user id: the keys become the member list and the values
        // are stored as users. With no map, the member list is set empty.
        if (groupInfo.getMembers() != null) {
            members.addAll(groupInfo.getMembers().keySet());
            UserManager.getInstance().insertUsers(new ArrayList<UserInfo>(groupInfo.getMembers().values()));
        }
        channelInfo.setMembers(members);
        channelInfo.setGroupOwner(groupInfo.getFounder());
        channelInfo.setCustomName(groupInfo.getName());
        channelInfo.setManagers(groupInfo.getManagers());
        channelInfo.setUsersCanSpeak(groupInfo.getSelectedUsersCanSendMessage());
        channelInfo.setRules(groupInfo.getRules());
        channelInfo.setPermissions(groupInfo.getPermissions());
        // Example: members [u1, u2] with current user u3 give isDeleted 1, so a kick or quit of
        // the current user marks the channel deleted rather than removing it; being added again
        // sets it back to 0.
        channelInfo.setIsDeleted(members.contains(UserManager.getInstance().getCurrentUserId()) ? 0 : 1);
        // Saved before MessageWrapper hears of it, and updateGroupInfo runs before the listeners
        // in onPush, so both see the channel already updated.
        DBManager.getInstance().updateChannel(channelInfo);
        MessageWrapper.getInstance().onReceive(channelInfo);
        return wrapper;
    }

    @Override
    public void onReceiveServerData(Map<String, Object> frame) {
        Object cmd = frame.get("cmd");
        // A frame without a string cmd is ignored, as is a non-push frame whose result has no
        // non-empty errorMessage; success replies do nothing here.
        if (!(cmd instanceof String)) {
            return;
        }
        if (((String) cmd).startsWith("push.group_v2.") && frame.get("data") instanceof Map) {
            onPush((String) cmd, (Map<String, Object>) frame.get("data"));
        } else if (frame.get("result") instanceof Map) {
            Map<String, Object> result = (Map<String, Object>) frame.get("result");
            if (result.get("errorMessage") instanceof String && !TextUtils.isEmpty((String) result.get("errorMessage"))) {
                onFail((String) cmd, JSONHelper.fromJsonRequireExpose(JSONHelper.toJson(result), ErrorResponse.class));
            }
        }
    }

    private void onPush(String cmd, Map<String, Object> data) {
        GroupInfo groupInfo = JSONHelper.fromJsonRequireExpose(JSONHelper.toJson(data), GroupInfo.class);
        // A frame that does not parse or lacks a channel id changes no channel and reaches no
        // listener.
        if (groupInfo == null || TextUtils.isEmpty(groupInfo.getChannelId())) {
            return;
        }
        // refuseUserIds is read from the raw data map and written onto the GroupInfo, while
        // userIds stays local and is used only for the kick callback.
        groupInfo.setRefuseUserIds(stringList(data.get("refuseUserIds")));
        List<String> userIds = stringList(data.get("userIds"));
        String channelId = groupInfo.getChannelId();
        ChannelInfoWrapper wrapper = updateGroupInfo(groupInfo);
        for (GroupListener listener : mListeners) {
            // Quit and disband both reach onGroupQuit; any other cmd under the push prefix still
            // updates the channel but calls no listener.
            switch (cmd) {
                case GroupPushV2Cmd.PUSH_GROUP_CREATE:
                    listener.onGroupCreate(channelId, wrapper.getChannelType(), groupInfo.getFounder(), groupInfo.getRefuseUserIds());
                    break;
                case GroupPushV2Cmd.PUSH_GROUP_INVITE:
                    listener.onGroupInvite(channelId, groupInfo.getFounder(), groupInfo.getRefuseUserIds());
                    break;
                case GroupPushV2Cmd.PUSH_GROUP_KICK:
                    // The kicked ids go as the list's toString, e.g. "[u1, u2]", or "[]" when
                    // userIds is absent.
                    listener.onGroupKick(channelId, userIds.toString());
                    break;
                case GroupPushV2Cmd.PUSH_GROUP_QUIT:
                case GroupPushV2Cmd.PUSH_GROUP_DISBAND:
                    listener.onGroupQuit(channelId);
                    break;
                case GroupPushV2Cmd.PUSH_GROUP_MODIFY_NAME:
                    listener.onGroupRename(channelId, groupInfo.getName());
                    break;
                case GroupPushV2Cmd.PUSH_GROUP_MODIFY_FOUNDER:
                    listener.modifyFounder(channelId, groupInfo.getFounder());
                    break;
                case GroupPushV2Cmd.PUSH_GROUP_ADD_MANAGER:
                    listener.onGroupManagersAdd(channelId);
                    break;
                case GroupPushV2Cmd.PUSH_GROUP_DEL_MANAGER:
                    listener.onGroupManagersDel(channelId);
                    break;
                case GroupPushV2Cmd.PUSH_GROUP_UPDATE_RULES:
                    listener.onGroupRulesUpdate(channelId);
                    break;
                case GroupPushV2Cmd.PUSH_GROUP_ADD_USERS_CAN_SPEAK:
                    listener.onGroupUsersCanSpeakAdd(channelId);
                    break;
                case GroupPushV2Cmd.PUSH_GROUP_DEL_USERS_CAN_SPEAK:
                    listener.onGroupUsersCanSpeakDel(channelId);
                    break;
                default:
                    break;
            }
        }
    }

    private void onFail(String cmd, ErrorResponse error) {
        for (GroupListener listener : mListeners) {
            // Only create, invite and kick failures are forwarded; an errorMessage on any other
            // cmd is dropped.
            if (GroupV2Cmd.GROUP_CREATE.equals(cmd)) {
                listener.onGroupCreateFail(error);
            } else if (GroupV2Cmd.GROUP_INVITE.equals(cmd)) {
                listener.onGroupInviteFail(error);
            } else if (GroupV2Cmd.GROUP_KICK.equals(cmd)) {
                listener.onGroupKickFail(error);
            }
        }
    }

    private static List<String> stringList(Object value) {
        // Re-serialises the value, which is already parsed, and reads it back as a list of
        // strings; null input or a null parse result yields a new empty list.
        List<String> list = value == null ? null : JSONHelper.<List<String>>fromJson(JSONHelper.toJson(value),
                new TypeToken<ArrayList<String>>() {
                }.getType());
        return list == null ? new ArrayList<String>() : list;
    }

    @Override
    public void onError(int code, String msg) {
    }

    @Override
    public boolean handle() {
        return false;
    }
}
