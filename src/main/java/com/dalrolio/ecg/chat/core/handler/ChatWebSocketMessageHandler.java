/*
 * Claims a gateway frame for the chat module when its cmd begins with one of the listed prefixes,
 * forwarding the frame's data map to ChatTransportManager and returning true. A null or unmatched
 * cmd returns false and the frame is left alone.
 */
package com.dalrolio.ecg.chat.core.handler;

import com.dalrolio.chat.common.core.transport.WebSocketMessageHandler;
import com.dalrolio.ecg.chat.core.ChatTransportManager;

import java.util.Map;

/**
 * The chat module's share of the gateway's frames (chat, group and user pushes, and the chat
 * requests' replies that their callers left to it): they go to ChatTransportManager's observers,
 * where the message dispatcher and the group handler take them.
 */
public class ChatWebSocketMessageHandler implements WebSocketMessageHandler {

    private static final String[] CHAT_CMD_PREFIXES = {"push.chat.", "push.group_v2.", "push.user.",
            "push.allianceMembersUpdate", "chat.", "group_v2.", "user."};

    @Override
    public boolean onMessage(String cmd, Map<String, Object> data) {
        if (cmd == null) {
            return false;
        }
        // Plain prefix test: "chat.send" matches "chat.", and "push.allianceMembersUpdate" has no
        // trailing dot, so any cmd starting with those letters matches.
        for (String prefix : CHAT_CMD_PREFIXES) {
            if (cmd.startsWith(prefix)) {
                ChatTransportManager.getInstance().onWebSocketReceiveMessage(data);
                return true;
            }
        }
        return false;
    }
}
