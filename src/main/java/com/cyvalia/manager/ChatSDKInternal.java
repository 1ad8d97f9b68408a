/*
 * Forwards calls from the Unity game side to the chat SDK. Most entry points post their work to
 * the main looper, then pass it to a ChatSDKApi that init creates, and time each run for debug
 * logs. Queries, room calls and a few getters run at once on the caller's thread and return their
 * result directly. State shared between calls is the API instance, the game context, and the pair
 * of last-initialized user id and init flag, which is guarded by one lock. Posted calls that run
 * before init has created the API instance do nothing; the queries return null.
 */
package com.cyvalia.manager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.cyvalia.manager.api.ChatSDKApi;
import com.cyvalia.manager.api.impl.ChatSDKApiImpl;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.core.config.LocalConfig;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.unity.comm.UnityFunCall;
import com.dalrolio.chat.unity.comm.UnityManager;
import com.dalrolio.ecg.chat.core.ChannelManager;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.TimeManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.ChannelInfoWrapper;
import com.dalrolio.ecg.chat.core.model.extra.MessageInfoExtra;
import com.dalrolio.ecg.chat.core.model.extra.MessageShowType;
import com.dalrolio.ecg.chat.core.transport.ChatRoomManager;
import com.dalrolio.ecg.chat.game.model.GameContext;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.image.AvatarHelper;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 提供给Unity3D游戏侧调用的方法具体实现类
 */
class ChatSDKInternal {
    /**
     * Log tag passed to every SDKLog call in this class.
     */
    private static final String TAG = "ChatSDKInternal";

    /**
     * Null until the first posted init runs. A new ChatSDKApiImpl is assigned on every init run,
     * including the early-return path for an already-initialized user, and destroy does not clear
     * it. Every forwarding method checks it for null.
     */
    private ChatSDKApi mChatSDKApi;
    /**
     * Rebuilt on each init from the config string and the Unity callback. Its config decides
     * whether init may be skipped for a user who is already initialized.
     */
    private GameContext mGameContext;
    /**
     * Volatile because onApplicationPauseInternal reads it without taking mLock. Writes happen
     * only through setInitState, under the lock.
     */
    private volatile boolean mInit;
    /**
     * Guards mCurrentUserId and mInit as one pair, so hasInit and isOtherUser never see one field
     * updated without the other.
     */
    private final Object mLock = new Object();
    /**
     * Bound to the main looper, so posted work runs on the UI thread in the order it was posted,
     * whatever thread the game calls from.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * User whose init last completed. It is null after destroy, and a null or empty value makes
     * hasInit false.
     */
    private String mCurrentUserId;

    /**
     * May return null before the first posted init has run.
     */
    public ChatSDKApi getChatSDKApi(){
        return mChatSDKApi;
    }

    public GameContext getGameContext() {
        return mGameContext;
    }

    /**
     * Whatever is set here is replaced by the next init run.
     */
    public void setGameContext(GameContext gameContext) {
        this.mGameContext = gameContext;
    }

    /**
     * Returns before init has happened. Calls posted afterwards queue behind it on the main
     * thread, so they see the new API instance.
     */
    void initSDK(final Activity gameActivity, final String appId, final String platformToken, final UserInfo user, final String config, final UnityFunCall funCall, final int areaType) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // elapsedRealtime is monotonic, so the logged duration is unaffected by wall-clock
                // changes.
                long time = SystemClock.elapsedRealtime();
                initSDKInternal(gameActivity, appId, platformToken, user, config, funCall, areaType);
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "initSDK duration: " + (SystemClock.elapsedRealtime() - time));
                }
            }
        });
    }

    /**
     * Runs on the main thread. It may tear down a previous user, then initializes the common layer
     * and a fresh API instance. For an already-initialized user it stops there unless forceInit is
     * set; otherwise it fixes the avatar, initializes the API with the user and records the init
     * state.
     */
    private void initSDKInternal(final Activity gameActivity, final String appId, final String platformToken, final UserInfo user, final String config, final UnityFunCall funCall, final int areaType) {
        // Tears down the old session with kicked=false only when a different user had completed
        // init. When nothing was initialized, isOtherUser is false and nothing is torn down.
        if (isOtherUser(user.getUserId()) && mChatSDKApi != null) {
            mChatSDKApi.destroySDK(false);
        }

        // Runs on every init call, even when the early return below follows for the same user.
        ChatCommonManager.getInstance().init(gameActivity, appId, platformToken, user, areaType);
        // Clears the transport's another-login flag so the new session does not start in that
        // state.
        ChatCommonManager.getInstance().getTransport().setAnotherLogin(false);
        mChatSDKApi = new ChatSDKApiImpl();

        mGameContext = new GameContext(config, funCall);
        // Without forceInit, a user already marked initialized returns here. That skips the avatar
        // fix and the API initSDK call, and leaves the init state unchanged.
        if (!mGameContext.getConfig().isForceInit()) {
            if (hasInit(user.getUserId())) {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "Current user: " + user.getUserId() + " has init.");
                }
                return;
            }
        } else {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "Game user : " + user.getUserId() + " force init sdk.");
            }
        }

        // Adjusts the avatar URL on the user object before the API sees it; updateUserInternal
        // does the same.
        AvatarHelper.compatibleAvatarUrl(user);
        mChatSDKApi.initSDK(user);

        // Recorded only after initSDK returns, so hasInit reports true only once the API init has
        // finished.
        setInitState(user.getUserId(), true);
    }

    /**
     * Posted, so an update queued after initSDK reaches the new API instance.
     */
    void updateUser(final UserInfo user) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                long time = SystemClock.elapsedRealtime();
                updateUserInternal(user);
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "updateUser duration: " + (SystemClock.elapsedRealtime() - time));
                }
            }
        });
    }

    /**
     * The avatar URL is adjusted even when no API exists yet; the update itself is then dropped.
     */
    private void updateUserInternal(UserInfo user) {
        AvatarHelper.compatibleAvatarUrl(user);
        if (mChatSDKApi != null) {
            mChatSDKApi.updateUser(user);
        }
    }

    /**
     * 显示聊天主界面
     *
     * @param gameActivity  游戏Activity
     * @param channelType   展示聊天默认频道类型
     * @param channelId     展示聊天默认频道id
     * @param isFullScreen  是否是全屏
     * @param overlayAlpha: 透明度
     */
    void showChatActivity(final Activity gameActivity, final int channelType, final String channelId, final boolean isFullScreen, final float overlayAlpha) {
        // Set on the caller's thread before posting, so it records when the game asked to open
        // chat rather than when the view was added. The three-argument overload does not set it.
        TimeManager.eventNow = System.currentTimeMillis();
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                long time = SystemClock.elapsedRealtime();
                showChatActivityInternal(gameActivity, channelType, channelId, isFullScreen, overlayAlpha);
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "showChatActivity duration: " + (SystemClock.elapsedRealtime() - time));
                }
            }
        });
    }

    /**
     * 打开聊天界面
     * @param channelType 显示频道类型
     * @param channelId 显示channelId
     */
    void showChatActivity(final Activity gameActivity, final int channelType, final String channelId) {
        // Shorthand for full screen with overlay alpha 1; it leaves TimeManager.eventNow
        // untouched.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                long time = SystemClock.elapsedRealtime();
                showChatActivityInternal(gameActivity, channelType, channelId, true, 1);
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "showChatActivity duration: " + (SystemClock.elapsedRealtime() - time));
                }
            }
        });
    }

    /**
     * Adds the chat view only once init has created the API instance, then pushes the current
     * channel type list to Unity.
     */
    private void showChatActivityInternal(Activity gameActivity, int channelType, String channelId, boolean isFullScreen, float overlayAlpha) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "showChatActivity channelType: " + channelType + ", channelId: " + channelId + ", isFullScreen: " + isFullScreen);
        }
        if (mChatSDKApi != null) {
            ChatFragmentManager.addChatView(gameActivity, ChannelType.fromInt(channelType), channelId, isFullScreen, overlayAlpha);
            updateChannelTypeList();
        }
    }

    /**
     * Update the channel range of chat UI
     */
    void updateChannelTypeList() {
        // Battlefield and plunder types are added only when the current user and its extra are
        // present and the matching chat id is non-empty. The four base types are always appended
        // last. For example, if only the corps chat id is set, the list is BATTLEFIELD_CORPS,
        // COUNTRY, ALLIANCE, GROUP, SINGLE. This method is not posted and runs on whichever thread
        // calls it.
        List<Integer> types = new ArrayList<>();
        UserInfo user = UserManager.getInstance().getCurrentUser();
        if (user != null && user.getExtra() != null) {
            if (!TextUtils.isEmpty(user.getExtra().getSeasonChatId())) {
                types.add(ChannelType.BATTLEFIELD_KVK.value());
            }
            // Although the corps, TVT, camp and plunder ids come from UserManager, they are still
            // checked only inside the user-and-extra guard above.
            if (!TextUtils.isEmpty(UserManager.getInstance().getCorpsChatId())) {
                types.add(ChannelType.BATTLEFIELD_CORPS.value());
            }
            if (!TextUtils.isEmpty(UserManager.getInstance().getTvtChatId())) {
                types.add(ChannelType.BATTLEFIELD_TVT.value());
            }
            if (!TextUtils.isEmpty(UserManager.getInstance().getCampChatId())) {
                types.add(ChannelType.BATTLEFIELD_CAMP.value());
            }
            if (!TextUtils.isEmpty(UserManager.getInstance().getPlunderLandChatId())) {
                types.add(ChannelType.PLUNDER_LAND.value());
            }
        }
        types.add(ChannelType.COUNTRY.value());
        types.add(ChannelType.ALLIANCE.value());
        types.add(ChannelType.GROUP.value());
        types.add(ChannelType.SINGLE.value());
        if (SDKLog.isDebugLoggable()) {
            SDKLog.i("---updateChannelTypeList-----", types.toString());
        }
        // Sent as List.toString, which gives the bracketed form "[a, b, ...]" with ", " between
        // the int values.
        UnityManager.get().getAPI().updateChannelTypeList(types.toString());
    }

    /**
     * 发送聊天消息
     *
     * @param channelType 频道类型
     * @param channelId   频道Id
     * @param content     聊天文本消息
     * @param extra       扩展字段 具体根据功能需求自由定制
     */
    void sendMessage(final int channelType, final String channelId, final String content, final String extra) {
        // Simplest send overload: the content is sent with extra as a string and defaults for
        // everything else.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                long time = SystemClock.elapsedRealtime();
                sendMessageInternal(channelType, channelId, content, extra);
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "sendMessage duration: " + (SystemClock.elapsedRealtime() - time));
                }
            }
        });
    }

    private void sendMessageInternal(int channelType, String channelId, String content, String extra) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "sendMessage channelType: " + channelType + ", channelId: " + channelId + ", content: " + content + "，extra: " + extra);
        }
        if (mChatSDKApi != null) {
            // Fills in show type 1, game type 0 and null game extra for the defaults.
            mChatSDKApi.sendMessage(channelType, channelId, content, 1/*default*/, extra, 0/*default*/, null);
        }
    }

    /**
     * 发送聊天消息
     *
     * @param channelType 频道类型
     * @param channelId   频道Id
     * @param content     聊天消息类容
     * @param showType    显示类型
     * @param extra       发送消息额外字段信息
     * @param gameType    游戏类型
     * @param gameExtra   游戏类型模板数据
     */
    void sendMessage(final int channelType, final String channelId, final String content, final int showType, final String extra, final int gameType, final String gameExtra) {
        // Variant with string extra and string game data, which are passed through unparsed.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                long time = SystemClock.elapsedRealtime();
                sendMessageInternal(channelType, channelId, content, showType, extra, gameType, gameExtra);
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "sendMessage duration: " + (SystemClock.elapsedRealtime() - time));
                }
            }
        });
    }

    /**
     * 发送聊天消息
     *
     * @param channelType 频道类型
     * @param channelId   频道Id
     * @param content     聊天消息类内容
     * @param showType    显示类型
     * @param extra       发送消息额外字段信息
     * @param gameType    游戏类型
     * @param gameExtra   游戏类型模板数据
     */
    void sendMessage(final int channelType, final String channelId, final String content, final int showType, final MessageInfoExtra extra, final int gameType, final JSONObject gameExtra) {
        // Variant taking typed extra and game data objects instead of strings.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                long time = SystemClock.elapsedRealtime();
                sendMessageInternal(channelType, channelId, content, showType, extra, gameType, gameExtra);
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "sendMessage duration: " + (SystemClock.elapsedRealtime() - time));
                }
            }
        });
    }

    /**
     * Converts the int show type through MessageShowType.fromInt before forwarding.
     */
    private void sendMessageInternal(int channelType, String channelId, String content, int showType, String extra, int gameType, String gameExtra) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "sendMessage channelType: " + channelType + ", channelId: " + channelId + ", content: " + content + ", showType: " + showType
                    + ", extra: " + extra + ", gameType: " + gameType + ", gameExtra: " + gameExtra);
        }
        if (mChatSDKApi != null) {
            mChatSDKApi.sendMessage(channelType, channelId, content, MessageShowType.fromInt(showType), extra, gameType, gameExtra);
        }
    }

    /**
     * Same conversion as the string variant; only the extra and game-data types differ.
     */
    private void sendMessageInternal(int channelType, String channelId, String content, int showType, MessageInfoExtra extra, int gameType, JSONObject gameExtra) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "sendMessage channelType: " + channelType + ", channelId: " + channelId + ", content: " + content + ", showType: " + showType
                    + ", extra: " + extra + ", gameType: " + gameType + ", gameExtra: " + gameExtra);
        }
        if (mChatSDKApi != null) {
            mChatSDKApi.sendMessage(channelType, channelId, content, MessageShowType.fromInt(showType), extra, gameType, gameExtra);
        }
    }

    /**
     * 分享消息
     *
     * @param content      消息内容
     * @param showType     消息显示类型
     * @param extra        额外字段信息
     * @param gameType     游戏类型
     * @param gameExtra    游戏实体json数据
     */
    void shareMessage(final Activity gameActivity, final String content, final int showType, final String extra, final int gameType, final String gameExtra, final boolean isSupportMultiple, final boolean isBackGame) {
        // Posted like the sends. isSupportMultiple and isBackGame are forwarded unchanged.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                long time = SystemClock.elapsedRealtime();
                shareMessageInternal(gameActivity, content, showType, extra, gameType, gameExtra, isSupportMultiple,isBackGame);
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "shareMessage duration: " + (SystemClock.elapsedRealtime() - time));
                }
            }
        });
    }

    /**
     * Converts the show type and forwards everything, with the activity, to the API; it does
     * nothing before init.
     */
    private void shareMessageInternal(Activity gameActivity, String content, int showType, String extra, int gameType, String gameExtra, boolean isSupportMultiple, boolean isBackGame) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "shareMessageInternal content: " + content + ", showType: " + showType + ", extra: " + extra + ", gameType: " + gameType + ", gameExtra: " + gameExtra+",isSupportMultiple = "+isSupportMultiple+",isBackGame = "+isBackGame);
        }
        if (mChatSDKApi != null) {
            mChatSDKApi.shareMessage(gameActivity, content, MessageShowType.fromInt(showType), extra, gameType, gameExtra, isSupportMultiple,isBackGame);
        }
    }

    /**
     * 查询聊天记录
     *
     * @param channelType 频道类型
     * @param channelId   频道Id
     * @param time        查询时间
     * @param count       查询数量
     * @param reverse     是否反向
     * @return 返回json数据结构
     */
    synchronized String queryHistoryMessage(final int channelType, final String channelId, final long time, final int count, final boolean reverse) {
        // Synchronized on this instance, not on mLock, so concurrent queries run one at a time. It
        // runs on the caller's thread because the game needs the result. Each guard below returns
        // "[]"; null is returned only when no API instance exists.
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "queryHistoryMessage channelType: " + channelType + ", channelId: " + channelId
                    + ", time: " + time + "，count: " + count + ", reverse: " + reverse);
        }
        if (!ChannelManager.isInited()) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "queryHistoryMessage result null reason:ChannelManager not init finished,please try again latter! ");
            }
            return new JSONArray().toString();
        }
        // Gives up only when neither source knows a user, since the id lookup below can fall back
        // from one to the other.
        if (TextUtils.isEmpty(UserManager.getInstance().getCurrentUserId()) && ChatCommonManager.getInstance().getUser() == null) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "queryHistoryMessage result null reason:UserId not init finished,please try again latter! ");
            }
            return new JSONArray().toString();
        }
        if (ChatCommonManager.getInstance().getContext() == null) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "queryHistoryMessage result null reason:ChatCommonManager not init finished,please try again latter! ");
            }
            return new JSONArray().toString();
        }
        // Prefers the UserManager id and falls back to the common manager's user. The guard above
        // makes sure the fallback user is non-null when it is used.
        String userId = TextUtils.isEmpty(UserManager.getInstance().getCurrentUserId()) ? ChatCommonManager.getInstance().getUser().getUserId() : UserManager.getInstance().getCurrentUserId();
        Map<String, String> visibilityMap = new HashMap<>();
        // The stored visibility map is read only when the switch is on and the server config's
        // modifiable-visibility list is non-empty. Otherwise the map stays empty and no channel
        // counts as blocked.
        if (SwitchManager.get().isUserConfigChannelVisibilityEnable()
                && !ChatApiManager.getInstance().getConfigManager().getConfig().getUserModifyChannelVisibility().isEmpty()) {
            visibilityMap = LocalConfig.getChannelVisibilityConfig(ChatCommonManager.getInstance().getContext(), userId);
        }
        // Keys are channel types as decimal strings. For example, channelType 3 looks up "3", and
        // a value of "1" makes the query return "[]".
        if (!visibilityMap.isEmpty() && "1".equals(visibilityMap.get(String.valueOf(channelType)))) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "queryHistoryMessage result null reason:channelType " + channelType + " is blocked by User");
            }
            return new JSONArray().toString();
        }
        // Returns the API's JSON string as is; without an API the result is null rather than "[]".
        if (mChatSDKApi != null) {
            String temp = mChatSDKApi.queryHistoryMessage(channelType, channelId, time, count, reverse);
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "queryHistoryMessage json: " + temp);
            }
            return temp;
        }
        return null;
    }

    /**
     * 查询频道最新消息
     * @param channelType 频道类型
     * @param channelId    频道Id
     */
    String queryLastMessage(int channelType, String channelId) {
        // Synchronous like queryHistoryMessage, but without its readiness or visibility checks;
        // null before init.
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "queryLastMessage channelType: " + channelType + ", channelId" + channelId);
        }
        if (mChatSDKApi != null) {
            return mChatSDKApi.queryLastMessage(channelType, channelId);
        }
        return null;
    }

    /**
     * 查询最新消息列表
     * @param tabType 分组tab
     */
    String queryLastMessage(int tabType) {
        // Same as above, keyed by tab type instead of a channel.
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "queryLastMessage tabType: " + tabType);
        }
        if (mChatSDKApi != null) {
            return mChatSDKApi.queryLastMessage(tabType);
        }
        return null;
    }

    /**
     * Posted, so a pause or resume is applied in order after any pending init or destroy.
     */
    void onApplicationPause(final boolean pauseStatus) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                long time = SystemClock.elapsedRealtime();
                onApplicationPauseInternal(pauseStatus);
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "onApplicationPause duration: " + (SystemClock.elapsedRealtime() - time));
                }
            }
        });
    }

    /**
     * Does nothing unless init has completed. Exceptions are logged so a lifecycle event cannot
     * crash the main thread.
     */
    private void onApplicationPauseInternal(boolean pauseStatus) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "onApplicationPause pauseStatus: " + pauseStatus);
        }
        try {
            if (mInit) {
                ChatCommonManager.getInstance().onApplicationPause(pauseStatus);
                // The transport receives the inverse flag: true when resuming, false when pausing.
                ChatCommonManager.getInstance().getTransport().onApplicationStatus(!pauseStatus);
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "onApplicationPauseInternal err:", e);
        }
    }

    /**
     * 加入全局房间
     */
    void joinGlobalRoom() {
        // Runs on the caller's thread without an init check; room calls go straight to
        // ChatRoomManager.
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "joinGlobalRoom");
        }
        ChatRoomManager.joinGlobalRoom();
    }

    /**
     * 加入特殊房间
     * @param language 房间语言类型
     */
    void joinSpecialRoom(String language) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "joinSpecialRoom language: " + language);
        }
        // Forwards the language string unchanged.
        ChatRoomManager.joinSpecialRoom(language);
    }

    /**
     * 加入一个房间
     * @param channelId 频道id
     * @param channelType 频道类型
     */
    void joinRoom(String channelId, int channelType) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "joinRoom channelId: " + channelId + ", channelType: " + channelType);
        }
        // The int channel type is converted with ChannelType.fromInt before joining.
        ChatRoomManager.joinRoom(channelId, ChannelType.fromInt(channelType));
    }

    /**
     * 退出一个房间
     * @param channelId 频道id
     * @param channelType 频道类型
     */
    void quitRoom(String channelId, int channelType) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "quitRoom channelId: " + channelId + ", channelType: " + channelType);
        }
        // Converted the same way as joinRoom.
        ChatRoomManager.quitRoom(channelId, ChannelType.fromInt(channelType));
    }

    boolean isInChat(Activity gameActivity) {
        // Synchronous; returns false before init has created the API.
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "isInChat");
        }
        return mChatSDKApi != null ? mChatSDKApi.isInChat(gameActivity) : false;
    }

    /**
     * Posted; the alliance JSON string is forwarded unparsed.
     */
    void updateAllianceInfo(final String allianceInfo) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                long time = SystemClock.elapsedRealtime();
                updateAllianceInfoInternal(allianceInfo);
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "updateAllianceInfo duration: " + (SystemClock.elapsedRealtime() - time));
                }
            }
        });
    }

    private void updateAllianceInfoInternal(String allianceInfo) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "updateAllianceInfo");
        }
        if (mChatSDKApi != null) {
            mChatSDKApi.updateAllianceInfo(allianceInfo);
        }
    }

    /**
     * Posted; does nothing before init.
     */
    void reportAvatar(final String userId) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                long time = SystemClock.elapsedRealtime();
                reportAvatarInternal(userId);
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "reportAvatar duration: " + (SystemClock.elapsedRealtime() - time));
                }
            }
        });
    }

    private void reportAvatarInternal(String userId) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "reportAvatar userId: " + userId);
        }
        if (mChatSDKApi != null) {
            mChatSDKApi.reportAvatar(userId);
        }
    }

    long getUserBanEndTime() {
        // Read directly from UserManager on the caller's thread, with no init check.
        long ti = UserManager.getInstance().getBanToTime();
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "getUserBanEndTime : " + ti);
        }
        return ti;
    }

    /**
     * @param param {"s1": messageSeqNum (the message's sendLocalTime), "s2": channelType, "s3": channelId}
     */
    void cancelMessage(final String param) {
        // The param is parsed on the main thread, so malformed JSON is caught and logged there
        // instead of thrown to the caller.
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "cancelMessage param: " + param);
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject(param);
                    // A missing "s2" defaults to -1 before ChannelType.fromInt.
                    ChannelType type = ChannelType.fromInt(json.optInt("s2", -1));
                    // Special channels are looked up by type alone, and "s3" is ignored for them;
                    // other channels need the "s3" id as well.
                    ChannelInfoWrapper channel = ChannelManager.isSpecialChannel(type)
                            ? ChannelManager.getInstance().getSpecialChannelInfoWrapper(type)
                            : ChannelManager.getInstance().getChannelInfoWrapper(json.optString("s3"), type);
                    // Cancels only when init has run and the channel and its info exist; a missing
                    // "s1" gives sequence number 0.
                    if (mChatSDKApi != null && channel != null && channel.channelInfo != null) {
                        channel.cancelMessage(json.optLong("s1"));
                    }
                } catch (Exception e) {
                    SDKLog.e(TAG, "cancelMessage err:", e);
                }
            }
        });
    }

    /**
     * Delegates straight to the posted implementation.
     */
    void gotoSettingUI(Activity gameActivity) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "gotoSettingUI");
        }
        gotoSettingUIInternal(gameActivity);
    }

    /**
     * 进入设置界面
     */
    void gotoSettingUIInternal(final Activity activity) {
        // Opens the system app-details settings screen for this package. It is skipped when the
        // activity is null or finishing, and any exception from starting it is logged.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    long time = SystemClock.elapsedRealtime();
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }
                    String packageName = activity.getPackageName();
                    // Uri.fromParts with the "package" scheme gives "package:<name>", the form the
                    // app-details settings action expects.
                    Intent localIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
                            .setData(Uri.fromParts("package", packageName, null));
                    activity.startActivity(localIntent);
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "gotoSettingUIInternal duration: " + (SystemClock.elapsedRealtime() - time));
                    }
                } catch (Exception e) {
                    SDKLog.e(TAG, "gotoSettingUIInternal err: ", e);
                }
            }
        });
    }


    void destroySDK(final boolean kicked) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "destroySDK kicked:" + kicked);
        }
        destroySDKInterval(kicked);
    }

    /**
     * Clears the init state at once on the caller's thread. Any init check made after this call
     * sees "not initialized", even before the posted teardown runs. The teardown clears it again,
     * as an init posted before this call may have marked its user initialized in between.
     */
    void destroySDKInterval(final boolean kicked) {
        // Clears the init state on the caller's thread.
        setInitState(null, false);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                long time = SystemClock.elapsedRealtime();
                // Cleared again on the main thread, in case an init posted before destroy marked
                // its user initialized in the meantime.
                setInitState(null, false);
                // The API instance is kept after teardown, so later posted calls still reach it
                // until the next init replaces it.
                if (mChatSDKApi != null) {
                    mChatSDKApi.destroySDK(kicked);
                }
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "destroySDKInterval duration: " + (SystemClock.elapsedRealtime() - time));
                }
            }
        });
    }

    /**
     * True only when some user has completed init and the given id differs. For example, a stored
     * "A" against "B" or null gives true, and an empty state gives false. The nested hasInit takes
     * mLock again, which Java monitors allow.
     */
    private boolean isOtherUser(String userId) {
        synchronized (mLock) {
            return hasInit(mCurrentUserId) ? !mCurrentUserId.equals(userId) : false;
        }
    }

    /**
     * Requires a non-empty stored id equal to the given one and the init flag set; a null userId
     * never matches.
     */
    private boolean hasInit(String userId) {
        synchronized (mLock) {
            return !TextUtils.isEmpty(mCurrentUserId) && mCurrentUserId.equals(userId) && mInit;
        }
    }

    /**
     * Both fields change under the lock, so readers never see a user id paired with a stale flag.
     */
    private void setInitState(String userId, boolean init) {
        synchronized (mLock) {
            mCurrentUserId = userId;
            mInit = init;
        }
    }

    /**
     * Posted; the emoji state JSON is forwarded unparsed.
     */
    void notifyDynamicEmojiState(final String emojsStateJson) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                long time = SystemClock.elapsedRealtime();
                if (mChatSDKApi != null) {
                    mChatSDKApi.notifyDynamicEmojiState(emojsStateJson);
                }
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "notifyDynamicEmojiState duration: " + (SystemClock.elapsedRealtime() - time));
                }
            }
        });
    }

    /**
     * Posted; the push switch JSON is forwarded unparsed.
     */
    void updateUserSetPushSwitch(final String pushSwitchJson) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                long time = SystemClock.elapsedRealtime();
                if (mChatSDKApi != null) {
                    mChatSDKApi.updateUserSetPushSwitch(pushSwitchJson);
                }
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "updateUserSetPushSwitch duration: " + (SystemClock.elapsedRealtime() - time));
                }
            }
        });
    }

    /**
     * Posted; the channel string is forwarded unchanged.
     */
    void notifyApkChannel(final String channel) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                long time = SystemClock.elapsedRealtime();
                if (mChatSDKApi != null) {
                    mChatSDKApi.notifyApkChannel(channel);
                }
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "channel duration: " + (SystemClock.elapsedRealtime() - time));
                }
            }
        });
    }

    /**
     * 更新红包信息
     *
     * @param numJson 红包信息json字符串
     */
    void updateRedEnvelopeStatus(final String numJson) {
        // Posted; the JSON is forwarded before it is logged.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                long time = SystemClock.elapsedRealtime();
                if (mChatSDKApi != null) {
                    mChatSDKApi.updateRedEnvelopeStatus(numJson);
                }
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "updateRedEnvelopeStatus numJson:" + numJson);
                }
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "updateRedEnvelopeStatus duration: " + (SystemClock.elapsedRealtime() - time));
                }
            }
        });

    }

    void showChatChannelListForSelect() {
        // Posted; takes no arguments and does nothing before init.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                long time = SystemClock.elapsedRealtime();
                if (mChatSDKApi != null) {
                    mChatSDKApi.showChatChannelListForSelect();
                }
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "showChatChannelListForSelect duration: " + (SystemClock.elapsedRealtime() - time));
                }
            }
        });
    }

    /**
     * 跳转红包
     */
    void jumpRedEnvelope(final String numJson, final boolean isFullScreen, final float overlayAlpha) {
        // Posted; the display options are forwarded together with the JSON.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                long time = SystemClock.elapsedRealtime();
                if (mChatSDKApi != null) {
                    mChatSDKApi.jumpRedEnvelope(numJson, isFullScreen, overlayAlpha);
                }
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "jumpRedEnvelope numJson: " + numJson);
                }
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "jumpRedEnvelope duration: " + (SystemClock.elapsedRealtime() - time));
                }
            }
        });
    }

    /**
     * 设置聊天是否隐藏
     */
    void hideChat(final boolean isHidden) {
        // Posted, so a hide request is applied after any pending view operations.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                long time = SystemClock.elapsedRealtime();
                if (mChatSDKApi != null) {
                    mChatSDKApi.hideChat(isHidden);
                }
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "isHidden: " + isHidden);
                }
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "isHidden duration: " + (SystemClock.elapsedRealtime() - time));
                }
            }
        });
    }

    /**
     * 切换聊天顶部(默认位置，更多面板)红包显示
     */
    void switchRedPackagePosition(final boolean isInMorePanel) {
        // Posted; the flag chooses the top position or the more panel.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                long time = SystemClock.elapsedRealtime();
                if (mChatSDKApi != null) {
                    mChatSDKApi.switchRedPackagePosition(isInMorePanel);
                }
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "switchRedPackagePosition isInMorePanel: " + isInMorePanel);
                }
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "switchRedPackagePosition duration: " + (SystemClock.elapsedRealtime() - time));
                }
            }
        });
    }

    /**
     * 更新语音按钮状态
     */
    void updateVoiceBtnStatus(final boolean isVoiceUnlock) {
        // Posted; the unlock flag is forwarded to the API unchanged.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                long time = SystemClock.elapsedRealtime();
                if (mChatSDKApi != null) {
                    mChatSDKApi.updateVoiceBtnStatus(isVoiceUnlock);
                }
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "jumpRedEnvelope duration: " + (SystemClock.elapsedRealtime() - time));
                }
            }
        });
    }

    /**
     * 显示提示信息
     */
    void showToast(final String message) {
        // Posted, so the toast is shown on the main thread.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                long time = SystemClock.elapsedRealtime();
                if (mChatSDKApi != null) {
                    mChatSDKApi.showToast(message);
                }
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "showToast duration: " + (SystemClock.elapsedRealtime() - time));
                }
            }
        });
    }

    /**
     * game 调用插件方法
     */
    void gameCallChat(final String methodName, final String paramStr) {
        // Dispatched by method name through the GameMethodDispatcher singleton on the main thread.
        // Unlike most entry points here, it does not check for an API instance first.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                long time = SystemClock.elapsedRealtime();
                GameMethodDispatcher.getInstance().dispatchMethod(methodName, paramStr);
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "gameCallChat methodName: " + methodName + " duration: " + (SystemClock.elapsedRealtime() - time));
                }
            }
        });
    }
}
