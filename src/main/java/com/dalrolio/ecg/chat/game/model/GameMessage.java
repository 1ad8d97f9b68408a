/*
 * Flattens a MessageInfo into a plain object for the JSON sent to the game. wrap copies the fields
 * one by one: it turns the channel type enum into its int value, takes the sender's name from the
 * sender info, and re-parses gameExtra so it serializes as nested JSON. wrapJSON serializes the
 * result.
 */
package com.dalrolio.ecg.chat.game.model;

import android.text.TextUtils;

import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.extra.MessageInfoExtra;
import com.google.gson.JsonElement;

/**
 * A message as the game receives it (queryLastMessage, queryHistoryMessage): channel, ids, sender,
 * content and types, times, send status, extra and the game's own gameExtra object.
 */
public class GameMessage {
    private int channelType;
    private String channelId;
    private String localUUID;
    private String serverUUID;
    private String senderUserId;
    private String senderName;
    private int senderServerId;
    private String receiverUserId;
    private String content;
    private int showType;
    private int gameType;
    private long serverTime;
    private long sendLocalTime;
    private int status;
    private int recalled;
    private MessageInfoExtra extra;
    private JsonElement gameExtra;

    public static GameMessage wrap(MessageInfo info) {
        GameMessage message = new GameMessage();
        message.channelType = info.getChannelType().value();
        message.channelId = info.getChannelId();
        message.localUUID = info.getLocalUUID();
        message.serverUUID = info.getServerUUID();
        message.senderUserId = info.getSenderUserId();
        UserInfo sender = info.getSenderInfo();
        // With no sender info, senderName stays null instead of failing.
        message.senderName = sender == null ? null : sender.getUserName();
        // a row read from the database holds no server id: the sender's info does
        message.senderServerId = info.getSenderServerId() == 0 && sender != null ? sender.getServerId() : info.getSenderServerId();
        message.receiverUserId = info.getReceiverUserId();
        message.content = info.getContent();
        message.showType = info.getShowType();
        message.gameType = info.getGameType();
        message.serverTime = info.getServerTime();
        message.sendLocalTime = info.getSendLocalTime();
        message.status = info.getStatus();
        message.recalled = info.getRecalled();
        message.extra = info.getAppExtra();
        String gameExtra = info.getGameExtra() == null ? null : info.getGameExtra().toString();
        // gameExtra is turned into text and parsed back into a JsonElement so Gson writes it as an
        // object rather than a quoted string; a null or empty value stays null.
        message.gameExtra = TextUtils.isEmpty(gameExtra) ? null : JSONHelper.fromJson(gameExtra, JsonElement.class);
        return message;
    }

    public static String wrapJSON(MessageInfo info) {
        return JSONHelper.toJson(wrap(info));
    }
}
