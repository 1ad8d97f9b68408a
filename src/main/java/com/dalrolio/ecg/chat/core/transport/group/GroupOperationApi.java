/*
 * Sends group management commands to the gateway. Each public method packs its arguments into a
 * map with params. send then wraps that map in a ChatCmd with a new request id and the synced
 * time, serializes it, and hands it to the transport. The caller's observer is wrapped, so a null
 * observer is allowed, and its handle() decides whether the chat message handler also sees the
 * reply. Calls return at once, and results arrive later on the transport's threads.
 */
package com.dalrolio.ecg.chat.core.transport.group;

import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.core.model.ChatCmd;
import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.ecg.chat.core.ChatCmdConst.GroupV2Cmd;
import com.dalrolio.ecg.chat.core.TimeManager;
import com.dalrolio.ecg.chat.core.model.RuleInfo;
import com.dalrolio.ecg.chat.core.transport.ChatTransportObserver;
import com.dalrolio.ecg.chat.core.transport.ChatTransportObserverWrapper;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Group requests to the chat gateway (group_v2.*); each reply goes to the observer given. The
 * params use GroupInfo's field names.
 */
public class GroupOperationApi {

    public void create(String name, List<String> members, ChatTransportObserver observer) {
        // No group exists yet, so channelId is null and left out of the params; the members list
        // goes in as given.
        send(GroupV2Cmd.GROUP_CREATE, params(null, "name", name, "members", members), observer);
    }

    public void changeName(String channelId, String name, ChatTransportObserver observer) {
        send(GroupV2Cmd.GROUP_MODIFY_NAME, params(channelId, "name", name), observer);
    }

    public void updateRules(String channelId, ChannelType type, RuleInfo rules, ChatTransportObserver observer) {
        // A null type puts the channelType key into the map with a null value rather than leaving
        // the key out.
        send(GroupV2Cmd.GROUP_UPDATE_RULES,
                params(channelId, "channelType", type == null ? null : type.value(), "rules", rules), observer);
    }

    public void invite(String name, String channelId, List<String> members, ChatTransportObserver observer) {
        send(GroupV2Cmd.GROUP_INVITE, params(channelId, "name", name, "members", members), observer);
    }

    public void kick(String channelId, List<String> members, ChatTransportObserver observer) {
        send(GroupV2Cmd.GROUP_KICK, params(channelId, "members", members), observer);
    }

    public void addManagers(String channelId, List<String> managers, ChatTransportObserver observer) {
        send(GroupV2Cmd.GROUP_ADD_MANAGER, params(channelId, "managers", managers), observer);
    }

    public void deleteManagers(String channelId, List<String> managers, ChatTransportObserver observer) {
        send(GroupV2Cmd.GROUP_DEL_MANAGER, params(channelId, "managers", managers), observer);
    }

    public void addUsersCanSpeak(String channelId, List<String> userIds, ChatTransportObserver observer) {
        // Adding and removing speakers use the same key, selectedUsersCanSendMessage; only the
        // command tells the two apart.
        send(GroupV2Cmd.GROUP_ADD_USERS_CAN_SPEAK, params(channelId, "selectedUsersCanSendMessage", userIds), observer);
    }

    public void deleteUsersCanSpeak(String channelId, List<String> userIds, ChatTransportObserver observer) {
        send(GroupV2Cmd.GROUP_DEL_USERS_CAN_SPEAK, params(channelId, "selectedUsersCanSendMessage", userIds), observer);
    }

    public void modifyFounder(String channelId, String founder, ChatTransportObserver observer) {
        send(GroupV2Cmd.GROUP_MODIFY_FOUNDER, params(channelId, "founder", founder), observer);
    }

    public void disband(String channelId, ChatTransportObserver observer) {
        send(GroupV2Cmd.GROUP_DISBAND, params(channelId), observer);
    }

    public void quit(String channelId, ChatTransportObserver observer) {
        send(GroupV2Cmd.GROUP_QUIT, params(channelId), observer);
    }

    /**
     * Builds the map from alternating key and value arguments. For example, params("g1", "name",
     * "n") gives {channelId=g1, name=n}. Keys must be Strings and the arguments must come in twos,
     * because an odd count reads past the end of the array and throws. A later duplicate key
     * overwrites an earlier one, and a null channelId leaves that key out.
     */
    private static Map<String, Object> params(String channelId, Object... pairs) {
        Map<String, Object> params = new HashMap<>();
        if (channelId != null) {
            params.put("channelId", channelId);
        }
        for (int i = 0; i < pairs.length; i += 2) {
            params.put((String) pairs[i], pairs[i + 1]);
        }
        return params;
    }

    private static void send(String cmd, Map<String, Object> params, ChatTransportObserver observer) {
        String json = JSONHelper.toJsonRequireExpose(new ChatCmd<Object>(ChatCmd.generateRequestId(), cmd,
                TimeManager.getInstance().getCurrentTimeMS(), params), new TypeToken<ChatCmd<Object>>() {
        }.getType());
        // The call returns without waiting; the wrapper is what later carries the reply or error
        // to the observer.
        ChatCommonManager.getInstance().getTransport().sendMessage(json, new ChatTransportObserverWrapper(observer));
    }
}
