/*
 * Builds a room join or quit command, wraps it in a ChatCmd with a new request id and the synced
 * current time, and sends it as JSON over the shared transport. Every public method goes through
 * send, which passes no observer, so replies always fall through to the chat message handler.
 */
package com.dalrolio.ecg.chat.core.transport;

import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.core.model.ChatCmd;
import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.ecg.chat.core.TimeManager;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

/**
 * Joins and leaves chat rooms on the gateway: a room is a channel (type and id) whose messages
 * the gateway pushes to the user while joined.
 */
public class ChatRoomManager {

    private static final String CMD_ROOM_JOIN = "room.join";
    private static final String CMD_ROOM_QUIT = "room.quit";

    /**
     * The global room is addressed by its type alone, with an empty channel id.
     */
    public static void joinGlobalRoom() {
        send(CMD_ROOM_JOIN, "", ChannelType.GLOBAL);
    }

    /**
     * The local room of a language.
     */
    public static void joinSpecialRoom(String language) {
        send(CMD_ROOM_JOIN, language, ChannelType.LOCAL);
    }

    public static void joinRoom(String channelId, ChannelType channelType) {
        send(CMD_ROOM_JOIN, channelId, channelType);
    }

    public static void quitRoom(String channelId, ChannelType channelType) {
        send(CMD_ROOM_QUIT, channelId, channelType);
    }

    private static void send(String cmd, String channelId, ChannelType channelType) {
        Map<String, Object> params = new HashMap<>();
        // A null id becomes an empty id and a null type becomes DEFAULT's value, so the frame
        // always carries both keys.
        params.put("channelId", channelId == null ? "" : channelId);
        params.put("channelType", channelType == null ? ChannelType.DEFAULT.value() : channelType.value());
        String json = JSONHelper.toJsonRequireExpose(new ChatCmd<Object>(ChatCmd.generateRequestId(), cmd,
                TimeManager.getInstance().getCurrentTimeMS(), params), new TypeToken<ChatCmd<Object>>() {
        }.getType());
        // A wrapper around null answers handle() with false, which leaves the reply to the chat
        // message handler.
        ChatCommonManager.getInstance().getTransport().sendMessage(json, new ChatTransportObserverWrapper(null));
    }
}
