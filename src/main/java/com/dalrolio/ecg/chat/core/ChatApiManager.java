/*
 * Central singleton through which the chat SDK reaches its services. Config, dots, persistence,
 * the gateway operation helpers, file transfer, login handling and the server time listener exist
 * from class load. The REST APIs, the friend, group and conversation managers and the game API are
 * created on their first get, under the instance lock, and reused. Creating the instance registers
 * the server message dispatcher and the group push handler with the transport, once for the
 * process. UserOpApi and ChannelOpApi send a command, the current time and a payload through
 * ChatTransportManager.
 */
package com.dalrolio.ecg.chat.core;

import com.lanvetor.manager.ECKServerMessageDispatcher;
import com.lanvetor.util.SyncServerTimeWebSocketListener;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.ecg.chat.core.api.GameApi;
import com.dalrolio.ecg.chat.core.config.ConfigManager;
import com.dalrolio.ecg.chat.core.handler.ChatLoginHandler;
import com.dalrolio.ecg.chat.core.handler.impl.GroupPushHandler;
import com.dalrolio.ecg.chat.core.transport.group.GroupOperationApi;
import com.dalrolio.ecg.chat.dot.ChatDotManager;
import com.dalrolio.ecg.chat.filetransfer.FileTransferManager;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.persistence.Persistence;
import com.dalrolio.ecg.chat.persistence.PersistenceManager;
import com.dalrolio.ecg.chat.service.api.ChatHistoryApi;
import com.dalrolio.ecg.chat.service.api.ChatOperationApi;
import com.dalrolio.ecg.chat.service.api.impl.ChatHistoryApiImpl;
import com.dalrolio.ecg.chat.service.api.impl.ChatOperationApiImpl;
import com.dalrolio.ecg.chat.user.UserManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The chat SDK's hub: chat config, dots, the REST services, the gateway operations on users and
 * channels, the friend, group and conversation managers, the game callbacks, the login handler and
 * the current user's persistence. Parts that read the config are made on first use.
 */
public class ChatApiManager {

    /**
     * Made eagerly when the class loads, so the constructor's observer registration runs exactly
     * once.
     */
    private static final ChatApiManager sInstance = new ChatApiManager();

    private final ConfigManager mConfigManager = new ConfigManager();
    private final ChatDotManager mDot = new ChatDotManager();
    private final PersistenceManager mPersistenceManager = new PersistenceManager();
    private final UserOpApi mUserOpApi = new UserOpApi();
    private final ChannelOpApi mChannelOpApi = new ChannelOpApi();
    private final FileTransferManager mFileTransfer = new FileTransferManager();
    private final ChatLoginHandler mLoginHandler = new ChatLoginHandler();
    private final SyncServerTimeWebSocketListener mSyncServerTimeListener = new SyncServerTimeWebSocketListener();
    /**
     * These fields are written only by their synchronized getters and never reset, so each is
     * built at most once.
     */
    private ChatOperationApi mChatOp;
    private ChatHistoryApi mChatHistoryApi;
    private FriendManager mFriendManager;
    private GroupManager mGroupManager;
    private ConversationManager mConversationManager;
    private GameApi mGameApi;

    private ChatApiManager() {
        // Both observers are added during class initialisation, before any caller can reach the
        // manager.
        ChatTransportManager.getInstance().addObserver(ECKServerMessageDispatcher.getInstance());
        ChatTransportManager.getInstance().addObserver(GroupPushHandler.getInstance());
    }

    public static ChatApiManager getInstance() {
        return sInstance;
    }

    public ConfigManager getConfigManager() {
        return mConfigManager;
    }

    public ChatDotManager getDot() {
        return mDot;
    }

    /**
     * Synchronized on this manager, like the other lazy getters, so concurrent first calls build a
     * single instance.
     */
    public synchronized ChatOperationApi getChatOp() {
        if (mChatOp == null) {
            mChatOp = new ChatOperationApiImpl();
        }
        return mChatOp;
    }

    public synchronized ChatHistoryApi getChatHistoryApi() {
        if (mChatHistoryApi == null) {
            mChatHistoryApi = new ChatHistoryApiImpl();
        }
        return mChatHistoryApi;
    }

    public UserOpApi getUserOpApi() {
        return mUserOpApi;
    }

    public ChannelOpApi getChannelOp() {
        return mChannelOpApi;
    }

    public FileTransferManager getFileTransfer() {
        return mFileTransfer;
    }

    public synchronized FriendManager getFriendManager() {
        if (mFriendManager == null) {
            mFriendManager = new FriendManager();
        }
        return mFriendManager;
    }

    public synchronized GroupManager getGroupManager() {
        if (mGroupManager == null) {
            // The group manager receives its own GroupOperationApi when it is created.
            mGroupManager = new GroupManager(new GroupOperationApi());
        }
        return mGroupManager;
    }

    public synchronized ConversationManager getConversationManager() {
        if (mConversationManager == null) {
            mConversationManager = new ConversationManager();
        }
        return mConversationManager;
    }

    public synchronized GameApi getGameManager() {
        if (mGameApi == null) {
            // GameApi.Factory chooses the implementation. The result is cached for all later
            // calls.
            mGameApi = GameApi.Factory.create();
        }
        return mGameApi;
    }

    public ChatLoginHandler getLoginHandler() {
        return mLoginHandler;
    }

    public Persistence getPersistence() {
        // Nothing is cached here: the PersistenceManager is asked with the current user id on
        // every call, so the lookup follows user switches.
        return mPersistenceManager.getPersistence(UserManager.getInstance().getCurrentUserId());
    }

    public SyncServerTimeWebSocketListener getSyncServerTimeWebSocketListener() {
        return mSyncServerTimeListener;
    }

    /**
     * The current user's profile on the chat gateway (user.sdkSetUserInfo), which it puts on the
     * messages it pushes.
     */
    public static class UserOpApi {
        public void updateUser(UserInfo user) {
            // A null user is dropped and nothing is sent.
            if (user != null) {
                // The second argument is the current time from TimeManager, read at send time.
                ChatTransportManager.getInstance().sendChatMessage(ChatCmdConst.UserCmd.SET_USER_INFO,
                        TimeManager.getInstance().getCurrentTimeMS(), user);
            }
        }
    }

    /**
     * Channel requests to the chat gateway.
     */
    public static class ChannelOpApi {
        /**
         * A deleted conversation starts again after now: the server keeps no older history of it for
         * the user.
         */
        public void delete(String channelId, ChannelType channelType) {
            Map<String, Object> params = channelParams(channelId, channelType);
            // The time point and the message time are two separate reads of TimeManager and can
            // differ slightly.
            params.put("lastTimePoint", TimeManager.getInstance().getCurrentTimeMS());
            ChatTransportManager.getInstance().sendChatMessage(ChatCmdConst.ChatCmd.CHAT_SDK_SET_LAST_TIME_POINT,
                    TimeManager.getInstance().getCurrentTimeMS(), params);
        }

        public void cannelTopMsg(String serverUUid, String channelId, ChannelType channelType) {
            Map<String, Object> params = channelParams(channelId, channelType);
            // The message is identified by its server UUID within the channel given by id and
            // type.
            params.put("serverUUid", serverUUid);
            ChatTransportManager.getInstance().sendChatMessage(ChatCmdConst.ChatCmd.CANNEL_TOP_MSG,
                    TimeManager.getInstance().getCurrentTimeMS(), params);
        }

        /**
         * The server sends the message again, marked recalled, to every member.
         */
        public void recallMessage(String serverUUid, String channelId, ChannelType channelType) {
            Map<String, Object> params = channelParams(channelId, channelType);
            params.put("serverUUid", serverUUid);
            ChatTransportManager.getInstance().sendChatMessage(ChatCmdConst.ChatCmd.CHAT_SDK_RECALL_MESSAGE,
                    TimeManager.getInstance().getCurrentTimeMS(), params);
        }

        public void setHasReadTimePoint(String channelId, ChannelType channelType, long readTimePoint) {
            Map<String, Object> params = channelParams(channelId, channelType);
            // readTimePoint is sent as the caller gives it. Only the message time is read from
            // TimeManager.
            params.put("readTimePoint", readTimePoint);
            ChatTransportManager.getInstance().sendChatMessage(ChatCmdConst.ChatCmd.CHAT_SDK_SET_HAS_READ_TIME_POINT,
                    TimeManager.getInstance().getCurrentTimeMS(), params);
        }

        private static Map<String, Object> channelParams(String channelId, ChannelType channelType) {
            Map<String, Object> params = new HashMap<>();
            params.put("channelId", channelId);
            // A null type falls back to DEFAULT's value, so every request carries a channel type.
            // channelId is put as given, even when null.
            params.put("channelType", channelType == null ? ChannelType.DEFAULT.value() : channelType.value());
            return params;
        }
    }
}
