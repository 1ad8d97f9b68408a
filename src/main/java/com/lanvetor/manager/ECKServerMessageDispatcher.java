/*
 * Receives decoded server frames as a transport observer and routes them by cmd: a sent message, a
 * deleted message, or a pin or unpin. Each route first finds the channel's ChannelInfoWrapper
 * through getWrapper, changes the cached ChannelInfo and writes DBManager. It then tells
 * MessageWrapper and, for sends and pins, the conversation manager's chat subject.
 * onHandlerHistoryMessage is the shared storing step: a pushed message reaches it as a one-item
 * list, and other callers can pass batches from one channel. Inside it, translations are merged
 * and messages cached before the batch insert, and the unread count is read after the insert.
 * Listeners hear of messages only after the channel row is saved.
 */
package com.lanvetor.manager;

import android.text.TextUtils;

import com.lanvetor.db.DBManager;
import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChannelManager;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.ChatCmdConst.ChatPushCmd;
import com.dalrolio.ecg.chat.core.RedPackageDispatcherManager;
import com.dalrolio.ecg.chat.core.helper.MessageInfoHelper;
import com.dalrolio.ecg.chat.core.listener.MessageWrapper;
import com.dalrolio.ecg.chat.core.model.ChannelInfo;
import com.dalrolio.ecg.chat.core.model.ChannelInfoWrapper;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.TopMsgInfo;
import com.dalrolio.ecg.chat.core.model.extra.MessageInfoExtra;
import com.dalrolio.ecg.chat.core.transport.ChatTransportObserver;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.service.typeadapter.JSONObjectTypeAdapter;
import com.dalrolio.ecg.chat.user.UserManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.bind.TypeAdapters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Where the chat messages from the server land, pushed (push.chat.*), offline or from history: the
 * channel's cache, the database, the channel's listeners, the conversation list and the game.
 */
public class ECKServerMessageDispatcher implements ChatTransportObserver {
    private static final String TAG = "ECKServerMessageDispatcher";

    private static final ECKServerMessageDispatcher sInstance = new ECKServerMessageDispatcher();
    /** Reads a pushed message as history reads it, its JSONObject fields (gameExtra) included. */
    private static final Gson MESSAGE_GSON = new GsonBuilder().registerTypeAdapterFactory(
            TypeAdapters.newFactory(JSONObject.class, new JSONObjectTypeAdapter(new Gson()))).create();

    public static ECKServerMessageDispatcher getInstance() {
        return sInstance;
    }

    @Override
    public void onReceiveServerData(Map<String, Object> frame) {
        Object cmd = frame.get("cmd");
        Object data = frame.get("data");
        // A frame whose data is not a map is ignored whatever its cmd.
        if (!(data instanceof Map)) {
            return;
        }
        if (ChatPushCmd.PUSH_CHAT_SEND.equals(cmd)) {
            // The data map is turned back into JSON text and read by this Gson. Deletes and pins
            // are read through JSONHelper's expose-only reading instead.
            onReceiveMessage(MESSAGE_GSON.fromJson(JSONHelper.toJson(data), MessageInfo.class));
        } else if (ChatPushCmd.PUSH_CHAT_DELETE.equals(cmd)) {
            onDeleteMessage(JSONHelper.fromJsonRequireExpose(JSONHelper.toJson(data), MessageInfo.class));
        } else if (ChatPushCmd.PUSH_CHAT_TOP_MSG.equals(cmd) || ChatPushCmd.PUSH_CHAT_CANNEL_TOP_MSG.equals(cmd)) {
            TopMsgInfo topMsgInfo = JSONHelper.fromJsonRequireExpose(JSONHelper.toJson(data), TopMsgInfo.class);
            if (topMsgInfo != null && topMsgInfo.getMsg() != null) {
                ChannelInfoWrapper wrapper = getWrapper(topMsgInfo.getMsg());
                // Pin and unpin both arrive with the message. The flag decides whether it is
                // stored (topMsg set, id taken from its server UUID) or cleared (null and an empty
                // id).
                boolean top = ChatPushCmd.PUSH_CHAT_TOP_MSG.equals(cmd);
                wrapper.channelInfo.setTopMsg(top ? topMsgInfo : null);
                wrapper.channelInfo.setTopMsgId(top ? topMsgInfo.getMsg().getServerUUID() : "");
                // The channel row is saved before listeners and the chat subject are told.
                DBManager.getInstance().updateChannel(wrapper.channelInfo);
                MessageWrapper.getInstance().onReceive(wrapper.channelInfo);
                ChatApiManager.getInstance().getConversationManager().getChatSubject().onNext(wrapper.getChannelId());
            }
        }
    }

    /**
     * A message pushed to the user: filed under its channel's id, stored like history, then the
     * game hears of it.
     */
    public void onReceiveMessage(MessageInfo message) {
        // A message with no type, or of DEFAULT type, has no channel and is dropped before
        // anything is cached.
        if (message == null || message.getChannelType() == null || ChannelType.DEFAULT == message.getChannelType()) {
            return;
        }
        MessageInfoHelper.initMessage(message);
        if (message.getSenderInfo() != null) {
            // The sender profile carried in the push is stored with the other users.
            UserManager.getInstance().insertUsers(Collections.singletonList(message.getSenderInfo()));
        }
        ChannelInfoWrapper wrapper = getWrapper(message);
        // The id is overwritten with the wrapper's id. For a private message this is the other
        // user's id, not what the server sent.
        message.setChannelId(wrapper.getChannelId());
        List<MessageInfo> messages = Collections.singletonList(message);
        onHandlerHistoryMessage(wrapper, messages);
        ChatApiManager.getInstance().getConversationManager().getChatSubject().onNext(wrapper.getChannelId());
        // Recalled messages and the user's own messages are still cached and stored, but they
        // raise no game notification and no chat tip.
        if (!message.isRecalled() && !MessageInfoHelper.isSelfMessage(message)) {
            ChatApiManager.getInstance().getGameManager().notifyLastMessage(wrapper, messages);
            ChatApiManager.getInstance().getGameManager().notifyChatTip(wrapper.getChannelType(), true);
        }
    }

    /**
     * Puts messages of one channel into its cache and the database; a recall marks the message it
     * recalls. The channel's listeners and the conversation list are told.
     */
    public void onHandlerHistoryMessage(ChannelInfoWrapper wrapper, List<MessageInfo> messages) {
        // A missing wrapper or channel ends the call before any listener hears of the messages.
        if (wrapper == null || wrapper.channelInfo == null) {
            return;
        }
        ChannelInfo channelInfo = wrapper.channelInfo;
        List<MessageInfo> added = new ArrayList<>();
        if (messages != null) {
            for (MessageInfo message : messages) {
                if (message == null) {
                    continue;
                }
                if (message.isRecalled()) {
                    // A recall carries the recalled message's server UUID. The cached copy is
                    // marked if there is one, otherwise the incoming message is, and either way
                    // the stored row is updated rather than a new row inserted.
                    MessageInfo recalled = channelInfo.getMessages().getMessageById(message.getServerUUID());
                    recalled = recalled != null ? recalled : message;
                    recalled.setRecalled(1);
                    DBManager.getInstance().updateMessage(recalled, channelInfo);
                } else {
                    // The database is searched only when the incoming message has no translation,
                    // so a message that already carries one keeps it.
                    MessageInfo stored = TextUtils.isEmpty(message.getTranslatedMessage()) ? DBManager.getInstance()
                            .getMessage(channelInfo, message.getServerUUID(), message.getLocalUUID(), 0) : null;
                    if (stored != null && !TextUtils.isEmpty(stored.getTranslatedMessage())) {
                        // read again (history has no translation): the stored one stays
                        message.setOriginalLanguage(stored.getOriginalLanguage());
                        message.setTranslatedLanguage(stored.getTranslatedLanguage());
                        message.setTranslatedMessage(stored.getTranslatedMessage());
                    }
                    channelInfo.addMessage(message);
                    added.add(message);
                    // lastMessageTime only moves forward. For example, a channel at 1000 that
                    // receives a history message with server time 900 stays at 1000.
                    channelInfo.setLastMessageTime(Math.max(channelInfo.getLastMessageTime(), message.getServerTime()));
                    MessageInfoExtra extra = message.getAppExtra();
                    // A red envelope message is stored in the red package table and passed to red
                    // package listeners right away, before the batch insert below.
                    if (extra != null && !TextUtils.isEmpty(extra.getRedEnvelopeId())) {
                        DBManager.getInstance().insertRedPackageMessage(message, channelInfo);
                        RedPackageDispatcherManager.getInstance().notifyListenerReceiveMessage(message);
                    }
                }
            }
        }
        if (!added.isEmpty()) {
            // One batch insert covers every non-recalled message of this call.
            DBManager.getInstance().insertMessages(added.toArray(new MessageInfo[0]), channelInfo);
        }
        // The unread count is queried after the insert, so it includes the messages just stored.
        channelInfo.updateUnreadMessageCount(DBManager.getInstance().queryUnreadMessageCount(channelInfo,
                UserManager.getInstance().getCurrentUserId()));
        DBManager.getInstance().updateChannel(channelInfo);
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "onHandlerHistoryMessage " + channelInfo + " added:" + added.size());
        }
        if (messages != null) {
            // Every non-null message is announced, recalls included, even though recalls never
            // joined added.
            for (MessageInfo message : messages) {
                if (message != null) {
                    wrapper.notifyListenerReceiveMessage(message);
                }
            }
        }
        // The conversation list is told once per call, after the per-message listeners.
        MessageWrapper.getInstance().onReceive(channelInfo);
    }

    private void onDeleteMessage(MessageInfo message) {
        if (message == null || message.getChannelType() == null) {
            return;
        }
        ChannelInfoWrapper wrapper = getWrapper(message);
        // Removes the single message from the channel's table, then tells MessageWrapper.
        DBManager.getInstance().deleteMessages(wrapper.channelInfo, new MessageInfo[]{message});
        MessageWrapper.getInstance().onMessageDelete(message);
    }

    /**
     * A private message belongs to the channel of the other user; special channels are the user's
     * own of their type.
     */
    private static ChannelInfoWrapper getWrapper(MessageInfo message) {
        ChannelType type = message.getChannelType();
        // Special channel types ignore the message's channel id entirely.
        if (ChannelManager.isSpecialChannel(type)) {
            return ChannelManager.getInstance().getSpecialChannelInfoWrapper(type);
        }
        String channelId = message.getChannelId();
        if (ChannelType.SINGLE == type) {
            // For example, a message from A to B is filed under B's channel on A's device and
            // under A's channel on B's device.
            channelId = MessageInfoHelper.isSelfMessage(message) ? message.getReceiverUserId() : message.getSenderUserId();
        }
        return ChannelManager.getInstance().getChannelInfoWrapper(channelId, type);
    }

    @Override
    public void onError(int code, String msg) {
    }

    @Override
    public boolean handle() {
        return false;
    }
}
