/*
 * A static facade through which the game calls the chat SDK. Nearly every static method logs its
 * arguments when debug logging is on, then forwards to the one ChatSDKInternal held by the lazily
 * created singleton. initSDK must run first. It stores the area type in the static mAreaType,
 * which initSDK, updateUser and isMainlandChina all read. initSDK and updateUser each build a
 * UserInfo, forcing simplified Chinese for mainland China and writing the cross-server id into
 * both the extra object and the extra JSON string, then reset TimeManager's game-server base time
 * from updateTime.
 */
package com.cyvalia.manager;

import android.app.Activity;
import android.text.TextUtils;

import com.bean.AreaType;
import com.cyvalia.manager.api.ChatSDKApi;
import com.dalrolio.chat.common.model.UserExtraInfo;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.unity.comm.UnityFunCall;
import com.dalrolio.ecg.chat.core.RxManager;
import com.dalrolio.ecg.chat.core.TimeManager;
import com.dalrolio.ecg.chat.core.model.extra.MessageInfoExtra;
import com.dalrolio.ecg.chat.core.model.extra.MessageShowType;
import com.dalrolio.ecg.chat.game.model.GameContext;
import com.dalrolio.ecg.chatui.language.Language;

import org.json.JSONObject;

/**
 * 聊天SDK 管理类
 *
 */
public class ChatSDKManager {

    /**
     * Tag passed to every SDKLog call in this class.
     */
    private static final String TAG = "ChatSDKManager";
    /**
     * Written only by initSDK and read by isMainlandChina and updateUser; until initSDK runs it
     * holds the int default 0.
     */
    public static int mAreaType;

    public static final int RETRY_COUNT = 3;

    /**
     * The single internal implementation that every forwarding method below calls; it is final and
     * created once in the private constructor.
     */
    private final ChatSDKInternal mInternal;

    public ChatSDKApi getChatSDKApi(){
        return mInternal.getChatSDKApi();
    }

    /**
     * Reflects the area type from the most recent initSDK call, because it reads the static field
     * rather than any per-user state.
     */
    public boolean isMainlandChina(){
        return mAreaType == AreaType.MainlandChina.value();
    }

    public GameContext getGameContext() {
        return mInternal.getGameContext();
    }

    public void setGameContext(GameContext gameContext) {
        mInternal.setGameContext(gameContext);
    }

    /**
     * Initialization-on-demand holder: the instance is built the first time getInstance touches
     * this class, and JVM class initialization makes that happen exactly once even across threads.
     */
    private static class InstanceHolder {
        private static final ChatSDKManager instance = new ChatSDKManager();
    }

    public static ChatSDKManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Runs once per process through the holder, so RxManager.initRxTask is also started only once,
     * right after the internal object exists.
     */
    private ChatSDKManager() {
        mInternal = new ChatSDKInternal();
        RxManager.initRxTask();
    }

    /**
     * 获取内部类，该类都是内部实现逻辑，废弃这里面的所有方法。 只做暴露统一接口
     *
     * @return
     */
    public ChatSDKInternal getInternal() {
        // Always returns the same object, so state set through it persists across initSDK and
        // destroySDK calls.
        return mInternal;
    }

    /**
     * sdk 初始化  必须先执行
     *
     * @param activity
     * @param appId
     * @param deviceId
     * @param userId
     * @param userName
     * @param headPicUrl
     * @param updateTime
     * @param serverId
     * @param cityLevel
     * @param language
     * @param lordLevel
     * @param allianceId
     * @param allianceShortName
     * @param allianceRank
     * @param extraUserInfo
     */
    public static void initSDK(Activity activity, String appId, String deviceId, String userId, String userName,
                               String headPicUrl, long updateTime, int serverId, int cityLevel, String language,
                               int lordLevel, String allianceId, String allianceShortName, int allianceRank, String extraUserInfo, UnityFunCall call, int cross_server_id,int areaType) {
        // Delegates to the full overload with gameConfig set to null; everything else is passed
        // through unchanged.
        initSDK(activity, appId, deviceId, userId, userName, headPicUrl, updateTime, serverId, cityLevel,
                language, lordLevel, allianceId, allianceShortName, allianceRank, extraUserInfo, null, call, cross_server_id, areaType);

    }

    /**
     * sdk 初始化  必须先执行
     *
     * @param activity
     * @param appId
     * @param deviceId
     * @param userId
     * @param userName
     * @param headPicUrl
     * @param updateTime
     * @param serverId
     * @param cityLevel
     * @param language
     * @param lordLevel
     * @param allianceId
     * @param allianceShortName
     * @param allianceRank
     * @param extraUserInfo
     * @param gameConfig 游戏配置参数
     */
    public static void initSDK(Activity activity, String appId, String deviceId, String userId, String userName,
                               String headPicUrl, long updateTime, int serverId, int cityLevel, String language,
                               int lordLevel, String allianceId, String allianceShortName, int allianceRank, String extraUserInfo, String gameConfig, UnityFunCall call, int cross_server_id,int areaType) {
        // The string concatenation is inside the isDebugLoggable check, so release builds skip
        // building the log text.
        if (SDKLog.isDebugLoggable())
            SDKLog.d(TAG, "initSDK" + "userId='" + userId + '\'' +
                    ", userName='" + userName + '\'' +
                    ", headPicUrl='" + headPicUrl + '\'' +
                    ", lastUpdateTime=" + updateTime +
                    ", originalServerId=" + serverId +
                    ", allianceId='" + allianceId + '\'' +
                    ", allianceShortName='" + allianceShortName + '\'' +
                    ", allianceRank=" + allianceRank +
                    ", cityLevel=" + cityLevel +
                    ", userLanguage='" + language + '\'' +
                    ", lordLevel=" + lordLevel +
                    ", extraUserInfo='" + extraUserInfo + '\'' +
                    ", crossServerId='" + cross_server_id + '\'' +
                    ", areaType='" + areaType + '\'' +
                    '}');
        // Stored before the user is built, because the language choice just below and later
        // updateUser calls depend on it.
        mAreaType = areaType;
        String user_language = language;
        // Example: with areaType equal to AreaType.MainlandChina.value() and language "en",
        // user_language becomes Language.ZH_CN.value(); for any other area the caller's language
        // is kept.
        if (mAreaType == AreaType.MainlandChina.value()) {
            user_language = Language.ZH_CN.value();
        }
        UserInfo userInfo = new UserInfo(userId, userName, headPicUrl,
                updateTime, serverId, cityLevel, user_language, lordLevel, allianceId, allianceShortName,
                allianceRank, extraUserInfo);

        // Reuses an extra object if the new UserInfo already has one, so its other fields are
        // kept; otherwise it creates a fresh one. Either way the cross-server id is set on it.
        UserExtraInfo userExtraInfo = userInfo.getExtra() == null ? new UserExtraInfo() : userInfo.getExtra();
        userExtraInfo.setCrossServerId(cross_server_id);
        userInfo.setExtra(userExtraInfo);

        // The cross-server id is also merged into the raw JSON string, e.g. extraUserInfo {"a":1}
        // with cross_server_id 5 yields {"a":1,"crossServerId":5}. If the string is not valid JSON
        // the exception is swallowed and setExtraStr is not called.
        if (!TextUtils.isEmpty(extraUserInfo)) {
            try {
                JSONObject extraObject = new JSONObject(extraUserInfo);
                extraObject.put("crossServerId", cross_server_id);
                userInfo.setExtraStr(extraObject.toString());
            } catch (Exception e) {

            }
        }
        if (SDKLog.isDebugLoggable())
            SDKLog.d(TAG, "initSDK appId: " + appId + ", deviceId: " + deviceId + ", " +
                    "\nuser: " + userInfo.toString() + ", \ngameConfig: " + gameConfig);
        // Passes the stored mAreaType, which equals the areaType argument at this point.
        getInstance().getInternal().initSDK(activity, appId, deviceId, userInfo, gameConfig, call,mAreaType);
        // Resets TimeManager's game-server base time from the updateTime the game supplied, so
        // every init rebases game time.
        TimeManager.getInstance().setGameServerBaseTime(updateTime, 0);

    }

    /**
     * 用户信息更新
     *
     * @param userId
     * @param userName
     * @param headPicUrl
     * @param updateTime
     * @param serverId
     * @param cityLevel
     * @param language
     * @param lordLevel
     * @param allianceId
     * @param allianceShortName
     * @param allianceRank
     * @param extraUserInfo
     */
    public static void updateUser(String userId, String userName, String headPicUrl,
                                  long updateTime, int serverId, int cityLevel,
                                  String language, int lordLevel, String allianceId,
                                  String allianceShortName, int allianceRank,
                                  String extraUserInfo, int cross_server_id) {

        // Same user build as initSDK, including the area override, so mainland China keeps the
        // forced simplified-Chinese language.
        if (SDKLog.isDebugLoggable())
            SDKLog.d(TAG, "updateUser" + "userId='" + userId + '\'' +
                    ", userName='" + userName + '\'' +
                    ", headPicUrl='" + headPicUrl + '\'' +
                    ", lastUpdateTime=" + updateTime +
                    ", serverId=" + serverId +
                    ", allianceId='" + allianceId + '\'' +
                    ", allianceShortName='" + allianceShortName + '\'' +
                    ", allianceRank=" + allianceRank +
                    ", cityLevel=" + cityLevel +
                    ", userLanguage='" + language + '\'' +
                    ", lordLevel=" + lordLevel +
                    ", extraUserInfo='" + extraUserInfo + '\'' +
                    ", crossServerId='" + cross_server_id + '\'' +
                    '}');
        // Same language override as initSDK, inlined: mainland China gets Language.ZH_CN.value()
        // whatever language the caller passes.
        UserInfo userInfo = new UserInfo(userId, userName, headPicUrl,
                updateTime, serverId, cityLevel, mAreaType == AreaType.MainlandChina.value() ? Language.ZH_CN.value() : language, lordLevel, allianceId, allianceShortName,
                allianceRank, extraUserInfo);

        // Same extra handling as initSDK: reuse or create the extra object and stamp the
        // cross-server id on it.
        UserExtraInfo userExtraInfo = userInfo.getExtra() == null ? new UserExtraInfo() : userInfo.getExtra();
        userExtraInfo.setCrossServerId(cross_server_id);
        userInfo.setExtra(userExtraInfo);

        // As in initSDK, invalid JSON leaves the extra string untouched because the exception is
        // swallowed.
        if (!TextUtils.isEmpty(extraUserInfo)) {
            try {
                JSONObject extraObject = new JSONObject(extraUserInfo);
                extraObject.put("crossServerId", cross_server_id);
                userInfo.setExtraStr(extraObject.toString());
            } catch (Exception e) {

            }
        }
        if (SDKLog.isDebugLoggable())
            SDKLog.d(TAG, "updateUser user: " + userInfo.toString());
        // Unlike initSDK, no activity, config or area type is passed; the area type set at init
        // still governs the language above.
        getInstance().getInternal().updateUser(userInfo);
        // Each user update also moves the game-server base time to the given updateTime.
        TimeManager.getInstance().setGameServerBaseTime(updateTime, 0);
    }


    /**
     * 跳转到聊天界面，全屏显示
     *
     * @param activity
     * @param channelType
     * @param channelId
     */
    public static void showChatActivity(Activity activity, int channelType, String channelId, boolean isBackGame, float mIsFullRadio) {
        if (SDKLog.isDebugLoggable())
            SDKLog.d(TAG, "showChatActivity channelType: " + channelType + ", channelId: " +
                    channelId + ",radio: " + mIsFullRadio);
        // Both the back-to-game flag and the screen ratio come from the caller here.
        getInstance().getInternal().showChatActivity(activity, channelType, channelId, isBackGame, mIsFullRadio);
    }


    /**
     * 跳转到聊天界面，全屏显示
     *
     * @param activity
     * @param channelType
     * @param channelId
     */
    public static void showChatActivity(Activity activity, int channelType, String channelId) {
        if (SDKLog.isDebugLoggable())
            SDKLog.d(TAG, "showChatActivity channelType: " + channelType + ", channelId: " +
                    channelId);
        // Defaults to returning to the game (true) and a full ratio of 1.0F.
        getInstance().getInternal().showChatActivity(activity, channelType, channelId, true, 1.0F);
    }


    /**
     * 发送简单文本消息
     *
     * @param channelType
     * @param channelId
     * @param content
     * @param showType
     */
    public static void sendMessage(int channelType, String channelId, String content, String showType) {
        if (SDKLog.isDebugLoggable())
            SDKLog.d(TAG, "sendMessage channelType: " + channelType + ", channelId: " +
                    channelId + ", \ncontent: " + content + ", extra: " + showType);
        // The showType string is passed as-is, without the MessageShowType conversion the int
        // overloads use.
        getInstance().getInternal().sendMessage(channelType, channelId, content, showType);
    }

    /**
     * 发送简单文本消息
     *
     * @param channelType
     * @param channelId
     * @param content
     * @param showType    显示类型{@link com.dalrolio.ecg.chat.core.model.extra.MessageShowType}
     */
    public static void sendMessage(int channelType, String channelId, String content, int showType,
                                   String title, int gameType, String gameExtra) {
        if (SDKLog.isDebugLoggable())
            SDKLog.d(TAG, "sendMessage channelType: " + channelType + ", channelId: " + channelId +
                    ", \ncontent: " + content + ", extra: " + title + ", \ngameType: " + gameType +
                    ", gameExtra: " + gameExtra);
        // The int showType is converted with MessageShowType.fromInt before forwarding; title and
        // gameExtra stay strings.
        getInstance().getInternal().sendMessage(channelType, channelId, content,
                MessageShowType.fromInt(showType), title, gameType, gameExtra);
    }

    /**
     * 发送自定义显示类型样式
     *
     * @param channelType
     * @param channelId
     * @param content
     * @param customType  显示类型{@link com.dalrolio.ecg.chat.core.model.extra.MessageShowType}
     * @param title
     * @param showType    游戏类型
     * @param gameExtra
     */
    public static void sendMessage(int channelType, String channelId, String content, int customType, MessageInfoExtra title, int showType, JSONObject gameExtra) {
        if (SDKLog.isDebugLoggable())
            SDKLog.d(TAG, "sendMessage channelType: " + channelType + ", channelId: " + channelId +
                    ", \ncontent: " + content + ", extra: " + title + ", \ngameType: " + showType +
                    ", gameExtra: " + gameExtra);
        // Here the argument named showType fills the position the previous overload uses for
        // gameType, title is a MessageInfoExtra, and gameExtra is a JSONObject rather than a
        // String.
        getInstance().getInternal().sendMessage(channelType, channelId, content,
                MessageShowType.fromInt(customType), title, showType, gameExtra);
    }


    /**
     * 分享信息
     *
     * @param content
     * @param customType
     * @param title
     */
    public static void shareMessage(Activity activity, String content, int customType, String title, int shareType, String emailContent, boolean isSupportMultiple, boolean isBackGame) {
        if (SDKLog.isDebugLoggable())
            SDKLog.d(TAG, "shareMessage content: " + content + ", extra: " + title +
                    ", \ngameType: " + shareType + ", gameExtra: " + emailContent + ",isSupportMultiple = " +
                    isSupportMultiple + ",isBackGame = " + isBackGame);
        // customType is converted with MessageShowType.fromInt; the share type, email text and
        // flags are forwarded as given.
        getInstance().getInternal().shareMessage(activity, content, MessageShowType.fromInt(customType),
                title, shareType, emailContent, isSupportMultiple, isBackGame);
    }

    /**
     * 查询消息
     *
     * @param channelType
     * @param channelId
     * @param messageSeqNum 上次获取到的消息序列号
     * @param size          需要获取的消息条数
     * @param isReverse     是否是向上查询
     */
    public static String queryHistoryMessage(int channelType, String channelId, long messageSeqNum, int size, boolean isReverse) {
        if (SDKLog.isDebugLoggable())
            SDKLog.d(TAG, "queryHistoryMessage channelType: " + channelType + ", channelId: " +
                    channelId + ", time: " + messageSeqNum + ", count: " + size + ", reverse: " + isReverse);
        // Returns the internal's string result directly; messageSeqNum is the paging cursor and
        // isReverse picks the direction.
        return getInstance().getInternal().queryHistoryMessage(channelType, channelId, messageSeqNum, size, isReverse);
    }

    /**
     * 查看最后一条消息
     *
     * @param channelType
     * @param channelId
     */
    public static String queryLastMessage(int channelType, String channelId) {
        if (SDKLog.isDebugLoggable())
            SDKLog.d(TAG, "queryLastMessage channelType: " + channelType + ", channelId: " + channelId);
        // Looks up by channel type and id; the overload below looks up by tab type instead.
        return getInstance().getInternal().queryLastMessage(channelType, channelId);

    }

    public static String queryLastMessage(int tabType) {
        if (SDKLog.isDebugLoggable())
            SDKLog.d(TAG, "queryLastMessage tabType: " + tabType);
        // Tab-based lookup; the result string is returned unchanged.
        return getInstance().getInternal().queryLastMessage(tabType);

    }


    /**
     * 应用进入后台或前台 需要调用的方法
     *
     * @param pauseStatus
     */
    public static void onApplicationPause(boolean pauseStatus) {
        if (SDKLog.isDebugLoggable())
            SDKLog.d(TAG, "onApplicationPause pauseStatus: " + pauseStatus);
        // The game must report both transitions, passing true on pause and false on resume.
        getInstance().getInternal().onApplicationPause(pauseStatus);
    }


    /**
     * This and the three room methods below are marked deprecated and only log and forward.
     */
    @Deprecated
    public static void joinGlobalRoom() {
        if (SDKLog.isDebugLoggable())
            SDKLog.d(TAG, "joinGlobalRoom");
        getInstance().getInternal().joinGlobalRoom();
    }


    @Deprecated
    public static void joinSpecialRoom(String listLang) {
        if (SDKLog.isDebugLoggable())
            SDKLog.d(TAG, "joinSpecialRoom language: " + listLang);
        getInstance().getInternal().joinSpecialRoom(listLang);
    }

    @Deprecated
    public static void joinRoom(String roomId, int type) {
        if (SDKLog.isDebugLoggable())
            SDKLog.d(TAG, "joinRoom channelId: " + roomId + ", channelType: " + type);
        getInstance().getInternal().joinRoom(roomId, type);
    }

    @Deprecated
    public static void quitRoom(String roomId, int type) {
        if (SDKLog.isDebugLoggable())
            SDKLog.d(TAG, "quitRoom channelId: " + roomId + ", channelType: " + type);
        getInstance().getInternal().quitRoom(roomId, type);
    }

    /**
     * 判断所在Activity是否处于聊天中
     */
    public static boolean isInChat(Activity activity) {
        if (SDKLog.isDebugLoggable())
            SDKLog.d(TAG, "isInChat");
        // Checks against the given Activity, so the answer depends on which Activity the caller
        // passes.
        return getInstance().getInternal().isInChat(activity);
    }

    /**
     * 有联盟信息变动时调用，联盟简称变化也需要接入该接口
     *
     * @param allianceInfo
     */
    public static void updateAllianceInfo(String allianceInfo) {
        if (SDKLog.isDebugLoggable())
            SDKLog.d(TAG, "updateAllianceInfo allianceInfo: " + allianceInfo);
        getInstance().getInternal().updateAllianceInfo(allianceInfo);
    }

    /**
     * 用户举报
     *
     * @param userId
     */
    public static void reportAvatar(String userId) {
        if (SDKLog.isDebugLoggable())
            SDKLog.d(TAG, "reportAvatar userId: " + userId);
        getInstance().getInternal().reportAvatar(userId);
    }

    /**
     * 用户是否被封停
     *
     * @return disableEnd
     */
    public static long getUserBanEndTime() {
        if (SDKLog.isDebugLoggable())
            SDKLog.d(TAG, "getUserBanEndTime ");
        // Returns the ban end time from the internal as a long; the doc names it disableEnd.
        return getInstance().getInternal().getUserBanEndTime();
    }

    /**
     * 取消消息发送
     *
     * @param constat s1: messageSeqNum, s2: channelType, s3: channelId
     */
    public static void cancelMessage(String constat) {
        if (SDKLog.isDebugLoggable())
            SDKLog.d(TAG, "cancelMessage param: " + constat);
        getInstance().getInternal().cancelMessage(constat);
    }

    /**
     * 进入聊天设置界面
     *
     * @param activity
     */
    @Deprecated
    public static void gotoSettingUI(Activity activity) {
        if (SDKLog.isDebugLoggable())
            SDKLog.d(TAG, "gotoSettingUI");
        getInstance().getInternal().gotoSettingUI(activity);
    }

    /**
     * SDK回收接口，请在loginOut时调用
     */
    public static void destroySDK(boolean isKickedOut) {
        if (SDKLog.isDebugLoggable())
            SDKLog.d(TAG, "destroySDK kicked: " + isKickedOut);
        // Only the internal state is torn down; the singleton and the static mAreaType survive, so
        // a later initSDK reuses the same internal object.
        getInstance().getInternal().destroySDK(isKickedOut);
    }

    /**
     * 同步动态表情状态
     */
    public static void notifyDynamicEmojiState(String emojsStateJson) {
        if (SDKLog.isDebugLoggable())
            SDKLog.d(TAG, "emojsStateJson: " + emojsStateJson);
        getInstance().getInternal().notifyDynamicEmojiState(emojsStateJson);
    }

    /**
     * 同步玩家设置Push的开关
     */
    public static void updateUserSetPushSwitch(String pushSwitchJson) {
        if (SDKLog.isDebugLoggable())
            SDKLog.d(TAG, "pushSwitchJson: " + pushSwitchJson);
        getInstance().getInternal().updateUserSetPushSwitch(pushSwitchJson);
    }

    /**
     * 通知 sdk apk channel 信息
     */
    public static void notifyApkChannel(String channel) {
        if (SDKLog.isDebugLoggable())
            SDKLog.d(TAG, "channel: " + channel);
        getInstance().getInternal().notifyApkChannel(channel);
    }

    /**
     * 更新红包抢夺状态
     *
     * @param redEnvelopeJson
     */
    public static void updateRedEnvelopeStatus(String redEnvelopeJson) {
        if (SDKLog.isDebugLoggable())
            SDKLog.d(TAG, "updateRedEnvelopeStatus: " + redEnvelopeJson);
        getInstance().getInternal().updateRedEnvelopeStatus(redEnvelopeJson);
    }


    public static void showChatChannelListForSelect() {
        if (SDKLog.isDebugLoggable())
            SDKLog.d(TAG, "showChatChannelListForSelect:");
        getInstance().getInternal().showChatChannelListForSelect();
    }

    /**
     * 跳转红包详情
     */
    public static void jumpRedEnvelope(String redEnvelopeId, boolean isFullScreen, float mIsFullRadio) {
        if (SDKLog.isDebugLoggable())
            SDKLog.d(TAG, "redEnvelopeId: " + redEnvelopeId + "isFullScreen: " + isFullScreen + ",radio:" + mIsFullRadio);
        // The redEnvelopeId, full-screen flag and ratio are forwarded unchanged.
        getInstance().getInternal().jumpRedEnvelope(redEnvelopeId, isFullScreen, mIsFullRadio);
    }

    /**
     * chat是否隐藏
     *
     * @param isHidden
     */
    public static void hideChat(boolean isHidden) {
        if (SDKLog.isDebugLoggable())
            SDKLog.d(TAG, "isHidden: " + isHidden);
        getInstance().getInternal().hideChat(isHidden);
    }

    /**
     * 设置红包在更多界面中的位置
     *
     * @param isInMorePanel
     */
    public static void switchRedPackagePosition(boolean isInMorePanel) {
        if (SDKLog.isDebugLoggable())
            SDKLog.d(TAG, "isInMorePanel: " + isInMorePanel);
        getInstance().getInternal().switchRedPackagePosition(isInMorePanel);
    }

    /**
     * 更新语音录制状态
     *
     * @param isVoiceUnlock
     */
    public static void updateVoiceBtnStatus(boolean isVoiceUnlock) {
        if (SDKLog.isDebugLoggable())
            SDKLog.d(TAG, "isVoiceUnlock: " + isVoiceUnlock);
        getInstance().getInternal().updateVoiceBtnStatus(isVoiceUnlock);
    }

    public static void showToast(String message) {
        if (SDKLog.isDebugLoggable())
            SDKLog.d(TAG, "message: " + message);
        getInstance().getInternal().showToast(message);
    }

    /**
     * 游戏调SDK库
     *
     * @param methodName 游戏调用的方法名
     * @param paramStr   对应方法所需要的参数（json字符串）
     */
    public static void gameCallChat(String methodName, String paramStr) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "methodName: " + methodName + ", paramStr = " + paramStr);
        }
        // Generic string-named entry point: methodName and its JSON parameters are forwarded
        // without validation.
        getInstance().getInternal().gameCallChat(methodName, paramStr);
    }

}
