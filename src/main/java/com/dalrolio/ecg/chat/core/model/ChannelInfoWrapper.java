/*
 * Holds one channel's ChannelInfo together with the listeners of the screen that shows it, and
 * drives sending into it. createChannel loads or inserts the channel's row and caches its newest
 * stored message. sendMessage caches and stores an outgoing message and hands it to
 * ChatTransportManager. The transport observer's callbacks all end in onSendResult, which stores
 * the final status and then tells the game, the listeners and MessageWrapper. The ChannelInfo is
 * shared state: it is changed here and written back through DBManager after each change.
 */
package com.dalrolio.ecg.chat.core.model;

import android.text.TextUtils;

import com.lanvetor.db.DBManager;
import com.lanvetor.db.ECKDBManager;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.unity.comm.UnityManager;
import com.dalrolio.ecg.chat.core.ChannelManager;
import com.dalrolio.ecg.chat.core.ChatCmdConst;
import com.dalrolio.ecg.chat.core.ChatTransportManager;
import com.dalrolio.ecg.chat.core.TimeManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.helper.MessageInfoHelper;
import com.dalrolio.ecg.chat.core.listener.ChannelListener;
import com.dalrolio.ecg.chat.core.listener.MessageWrapper;
import com.dalrolio.ecg.chat.core.model.extra.MessageInfoExtra;
import com.dalrolio.ecg.chat.core.transport.ChatTransportObserverImpl;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * A channel as the SDK works with it: its ChannelInfo (row and cached messages), the sending of
 * messages into it and the listeners of the screen that shows it.
 */
public class ChannelInfoWrapper {
    private static final String TAG = "ChannelInfoWrapper";

    /**
     * Public and mutable; every method here reads it at call time, so replacing it sends later
     * reads and sends to the new ChannelInfo.
     */
    public ChannelInfo channelInfo;

    /**
     * Copy-on-write, so the loops in onSendResult and notifyListenerReceiveMessage can run while a
     * listener adds or removes itself without a ConcurrentModificationException.
     */
    private final List<ChannelListener> mListeners = new CopyOnWriteArrayList<>();

    public ChannelInfoWrapper(ChannelInfo channelInfo) {
        this.channelInfo = channelInfo;
    }

    /**
     * The channel from its database row when there is one (else a new row), with its newest
     * message loaded.
     */
    public static ChannelInfoWrapper createChannel(String channelId, ChannelType channelType) {
        // With a null type no lookup is made, so a new row is always inserted.
        ChannelInfo info = channelType == null ? null : DBManager.getInstance().getChannel(channelId, channelType);
        if (info == null) {
            info = new ChannelInfo(channelId, channelType);
            DBManager.getInstance().insertChannel(info);
        }
        ChannelInfoWrapper wrapper = new ChannelInfoWrapper(info);
        // Loads at most one message stored before now, so a new wrapper starts with its newest
        // stored message cached, or none if there is none.
        wrapper.loadHistoryMessage(System.currentTimeMillis(), 1);
        return wrapper;
    }

    /**
     * Special channels are found by type alone, the others by id and type.
     */
    public static ChannelInfo getChannelInfo(int channelType, String channelId) {
        ChannelType type = ChannelType.fromInt(channelType);
        ChannelInfoWrapper wrapper = ChannelManager.isSpecialChannel(type)
                ? ChannelManager.getInstance().getSpecialChannelInfoWrapper(type)
                : ChannelManager.getInstance().getChannelInfoWrapper(channelId, type);
        // Null when the manager holds no wrapper for that type or id.
        return wrapper == null ? null : wrapper.channelInfo;
    }

    public String getChannelId() {
        return channelInfo.getChannelId();
    }

    public ChannelType getChannelType() {
        return channelInfo.getChannelType();
    }

    public void setTopTime(int topTime) {
        // The value is stored as given and the row is written at once.
        channelInfo.setTopTime(topTime);
        DBManager.getInstance().updateChannel(channelInfo);
    }

    /**
     * Adds to the cache the stored messages up to {@code time}, newest {@code count}, that it
     * lacks.
     */
    public void loadHistoryMessage(long time, int count) {
        // How the time bound and the count apply is up to the query; the containMessage check
        // stops a page loaded twice from duplicating cached messages.
        List<MessageInfo> list = ECKDBManager.getInstance().getMessageDB().queryMessageListByTime(channelInfo, time, count);
        // A null result adds nothing.
        if (list != null) {
            for (MessageInfo message : list) {
                if (!channelInfo.containMessage(message)) {
                    channelInfo.addMessage(message);
                }
            }
        }
    }

    public void sendGameMessage(String content, int showType, MessageInfoExtra extra, int gameType, JSONObject gameExtra) {
        // Only a private (SINGLE) channel names a receiver, which is its own channel id; every
        // other type sends an empty receiver.
        String receiver = ChannelType.SINGLE == getChannelType() ? getChannelId() : "";
        sendMessage(MessageInfoHelper.createGameMessage(getChannelId(), receiver, getChannelType(), content, showType,
                extra, gameType, gameExtra));
    }

    /**
     * Caches and stores the message as sending (1), then sends it; the reply marks it sent (3) or
     * failed (2). A private message goes as chat.user, the others as chat.send.
     */
    public void sendMessage(final MessageInfo message) {
        // A null message is dropped without any callback or listener call.
        if (message == null) {
            return;
        }
        // The order matters: the message is cached, stored and shown as sending before the network
        // call, so the screen shows it at once and a later result has a stored row to update.
        message.setStatus(1);
        channelInfo.addMessage(message);
        channelInfo.setLastMessageTime(message.getSendLocalTime());
        DBManager.getInstance().insertMessage(message, channelInfo);
        DBManager.getInstance().updateChannel(channelInfo);
        // Lets the conversation streams refresh, so the pending message appears before the server
        // answers.
        MessageWrapper.getInstance().onReceive(channelInfo);
        String cmd = ChannelType.SINGLE == getChannelType() ? ChatCmdConst.ChatCmd.CHAT_USER : ChatCmdConst.ChatCmd.CHAT_SEND;
        ChatTransportObserverImpl observer = new ChatTransportObserverImpl() {
            @Override
            public void onReceiveServerData(Map<String, Object> data) {
                // Whether the status becomes 3 is left to updateAfterSendSuccess; onSendResult
                // takes the success path only if it does.
                message.updateAfterSendSuccess(data);
                onSendResult(message);
            }

            @Override
            public void onError(int code, String msg) {
                // The base handling runs first, then the message turns failed and is stored
                // through the same path as a success.
                super.onError(code, msg);
                message.setStatus(2);
                onSendResult(message);
            }

            @Override
            public boolean handle() {
                return true;
            }
        };
        // The send time comes from TimeManager's clock at this moment, not from the message's own
        // local send time.
        long sendTime = TimeManager.getInstance().getCurrentTimeMS();
        // A config switch picks one of two transport paths; both get the same command, time,
        // message and observer.
        if (SwitchManager.get().isSendChatMsgNewEnable()) {
            ChatTransportManager.getInstance().sendChatMessageNew(cmd, sendTime, message, true, observer);
        } else {
            ChatTransportManager.getInstance().sendChatMessage(cmd, sendTime, message, observer);
        }
    }

    /**
     * Stops the sending of the message sent at that local time while it still waits to go out:
     * the transport drops its request and the message turns failed (2).
     */
    public void cancelMessage(long sendLocalTime) {
        // Scans the whole cache. cancel is only called once the time and sending-status checks
        // pass; if the transport refuses, the message is left as it is and its own reply decides
        // the outcome.
        for (MessageInfo message : channelInfo.getMessageList()) {
            if (message != null && message.getSendLocalTime() == sendLocalTime && message.getStatus() == 1
                    && ChatCommonManager.getInstance().getTransport().cancel(message.getLocalUUID())) {
                message.setStatus(2);
                onSendResult(message);
            }
        }
    }

    /**
     * A refused message may carry the end of the user's ban, which the game is told of; a red
     * envelope that went out is told by its id.
     */
    private void onSendResult(MessageInfo message) {
        // The final status is stored first, for both outcomes.
        DBManager.getInstance().updateMessage(message, channelInfo);
        // Checked on every result, not only on failures: any positive banned time updates both the
        // user's ban end and the game.
        if (message.getBannedTime() > 0) {
            UserManager.getInstance().setBanToTime(message.getBannedTime());
            UnityManager.get().getAPI().notifyBanEndTime(message.getBannedTime());
        }
        // Listeners hear only of success; a failure reaches the screen only through the
        // MessageWrapper refresh below.
        if (message.getStatus() == 3) {
            MessageInfoExtra extra = message.getAppExtra();
            if (extra != null && !TextUtils.isEmpty(extra.getRedEnvelopeId())) {
                UnityManager.get().getAPI().onChatSendRedEnvelope(extra.getRedEnvelopeId());
            }
            for (ChannelListener listener : mListeners) {
                listener.sendMessageSuccess(message);
            }
        }
        // Runs last, so the streams see the status already stored.
        MessageWrapper.getInstance().onReceive(channelInfo);
    }

    public void addListener(ChannelListener listener) {
        // Null and duplicate listeners are ignored, so each listener is called once per event.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(ChannelListener listener) {
        // Removing a listener that was never added does nothing.
        mListeners.remove(listener);
    }

    /**
     * Tells the screen of this channel about a message that arrived (or was recalled).
     */
    public void notifyListenerReceiveMessage(MessageInfo message) {
        // Only passes the message on; nothing here caches or stores it.
        for (ChannelListener listener : mListeners) {
            listener.receiveMessage(message);
        }
    }

    /**
     * A page of older messages was added to the cache; the conversation streams refresh the channel.
     */
    public void notifyListenerLoadHistoryMessageFinish(String channelId, ChannelType channelType, boolean hasMore) {
        // channelId, channelType and hasMore are used only in the log; the refresh always uses
        // this wrapper's own channel.
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "loadHistoryMessageFinish " + channelType + " " + channelId + " hasMore:" + hasMore);
        }
        MessageWrapper.getInstance().onReceive(channelInfo);
    }
}
