/*
 * Implements GameApi by turning chat events into calls on the game API held by UnityManager: tab
 * changes, player cards, alliance joins, chat tips and the last message. Every method needs
 * UnityManager.init to have run first, because the API is fetched at call time and is null before
 * then. Structured values go over as JSON text built by JSONHelper.
 */
package com.dalrolio.ecg.chat.core.api.impl;

import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.chat.unity.comm.UnityManager;
import com.dalrolio.ecg.chat.core.api.GameApi;
import com.dalrolio.ecg.chat.core.model.ChannelInfoWrapper;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.game.model.GameMessage;
import com.dalrolio.ecg.chat.model.channel.ChannelType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tells the game through its UnityFunCall (UnityManager's API).
 */
public class GameApiImpl implements GameApi {

    @Override
    public void setCurrentTabToGame(String id, ChannelType type) {
        // A null type is sent as DEFAULT's value.
        UnityManager.get().getAPI().notifyCurrentChatTab(0, id, type == null ? ChannelType.DEFAULT.value() : type.value());
    }

    @Override
    public void showPlayer(IFriend player) {
        if (player != null) {
            // Only the friend data inside the player goes out, as JSON. A null player sends
            // nothing.
            UnityManager.get().getAPI().showPlayer(JSONHelper.toJson(player.getFriend()));
        }
    }

    @Override
    public void joinAllianceClick() {
        UnityManager.get().getAPI().joinAlliance();
    }

    @Override
    public void notifyChatTip(boolean show) {
        // Sends the text "true" or "false".
        UnityManager.get().getAPI().notifyChatTip(String.valueOf(show));
    }

    @Override
    public void notifyChatTip(ChannelType type) {
        notifyChatTip(type, true);
    }

    @Override
    public void notifyChatTip(ChannelType type, boolean show) {
        // Sends {"channelType": n, "show": b} as JSON, through the same notifyChatTip call the
        // boolean form uses.
        Map<String, Object> tip = new HashMap<>();
        tip.put("channelType", type == null ? ChannelType.DEFAULT.value() : type.value());
        tip.put("show", show);
        UnityManager.get().getAPI().notifyChatTip(JSONHelper.toJson(tip));
    }

    @Override
    public void notifyLastMessage(String content) {
        UnityManager.get().getAPI().notifyLastMessage(content);
    }

    @Override
    public void notifyLastMessage(ChannelInfoWrapper channel, ArrayList<Map<String, Object>> messageList) {
        if (messageList != null && !messageList.isEmpty()) {
            // Takes the last element by position, not by time. A null or empty list sends nothing.
            notifyLastMessage(JSONHelper.toJson(messageList.get(messageList.size() - 1)));
        }
    }

    /**
     * The newest of the messages.
     */
    @Override
    public void notifyLastMessage(ChannelInfoWrapper channel, List<MessageInfo> messageList) {
        // Picks the greatest message under ASC_COMPARATOR and skips nulls. Because ties pass the
        // <= 0 test, the later of equal messages wins. For [a, b, c] with b ranked highest the
        // result is b; if a and c are equal and highest, it is c.
        MessageInfo last = null;
        if (messageList != null) {
            for (MessageInfo message : messageList) {
                if (message != null && (last == null || MessageInfo.ASC_COMPARATOR.compare(last, message) <= 0)) {
                    last = message;
                }
            }
        }
        if (last != null) {
            notifyGameLastMessage(channel, last);
        }
    }

    @Override
    public void notifyGameLastMessage(ChannelInfoWrapper channel, MessageInfo lastMessage) {
        if (lastMessage != null) {
            // GameMessage wraps the message as game JSON. The channel argument is not used here.
            notifyLastMessage(GameMessage.wrapJSON(lastMessage));
        }
    }
}
