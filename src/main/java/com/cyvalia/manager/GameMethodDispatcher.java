/*
 * Routes string-named game calls to handlers. "UpdateChatGroupAllowStatus" sets whether group chat
 * is allowed on the current GameContext config. "setGameConfig" and "updateCityLevelLimitInfo"
 * parse JSON into a ChatGameConfig and a CityLevel held by this singleton. The getters substitute
 * empty default objects when nothing is stored. isReachCityLevel compares the stored levels only
 * when the city-level switch is on. A parse that throws is logged and leaves the previous value in
 * place.
 */
package com.cyvalia.manager;

import android.text.TextUtils;

import com.lanvetor.util.ECKMapJsonUtil;
import com.cyvalia.manager.model.ChatGameConfig;
import com.cyvalia.manager.model.CityLevel;
import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.game.model.GameContext;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dispatches method calls from the game to the chat SDK.
 */
public class GameMethodDispatcher {

    /**
     * setGameConfig sdk使用配置
     */
    private static final String SET_GAME_CONFIG = "setGameConfig";
    /**
     * Method names are matched exactly and case-sensitively; note that the group-status name
     * starts with an uppercase letter, unlike the other two.
     */
    private static final String UPDATE_CITY_LEVEL_LIMIT_INFO = "updateCityLevelLimitInfo";
    private static final String UPDATE_CHAT_GROUP_ALLOW_STATUS = "UpdateChatGroupAllowStatus";
    private static final String TAG = "GameMethodDispatcher";

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile GameMethodDispatcher dispatcher;
    /**
     * Null until a successful updateCityLevelLimitInfo or a getCityLevel call creates a default.
     */
    private CityLevel cityLevel;
    private ChatGameConfig chatGameConfig;

    private GameMethodDispatcher() {
    }

    /**
     * Double-checked locking: the unsynchronized first check keeps later calls lock-free, and the
     * second check stops two threads that both saw null from each creating an instance.
     */
    public static GameMethodDispatcher getInstance() {
        if (dispatcher == null) {
            synchronized (GameMethodDispatcher.class) {
                if (dispatcher == null) {
                    dispatcher = new GameMethodDispatcher();
                }
            }
        }
        return dispatcher;
    }

    public void dispatchMethod(String methodName, String paramStr) {
        // A null or empty name is logged and ignored, which also keeps the string switch from
        // throwing on null.
        if (TextUtils.isEmpty(methodName)) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "dispatchMethod methodName 为null");
            }
            return;
        }

        switch (methodName) {
            case UPDATE_CHAT_GROUP_ALLOW_STATUS:
                handleUpdateChatGroupAllowStatus(paramStr);
                break;
            case SET_GAME_CONFIG:
                handleSetGameConfig(paramStr);
                break;
            case UPDATE_CITY_LEVEL_LIMIT_INFO:
                handleUpdateCityLevelLimitInfo(paramStr);
                break;
            default:
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "不支持的方法：methodName = " + methodName + "，paramStr = " + paramStr);
                }
                break;
        }
    }

    /**
     * 处理城市等级限制功能
     *
     * @param paramStr
     */
    private void handleUpdateCityLevelLimitInfo(String paramStr) {
        // With the city-level switch off, updates are dropped entirely and cityLevel keeps its
        // previous value.
        if (!SwitchManager.get().isCityLevelEnable()) {
            return;
        }
        if (TextUtils.isEmpty(paramStr)) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "handleUpdateCityLevelLimitInfo paramStr 为null");
            }
            return;
        }
        try {
            // Replaces the whole CityLevel object; a parse that throws leaves the old one.
            cityLevel = JSONHelper.fromJson(paramStr, CityLevel.class);
        } catch (Exception e) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.e(TAG, e.getMessage());
            }
        }
    }


    /**
     * 设置游戏上下文是否能够群聊
     *
     * @param paramStr 含 allowcreate 字段的json
     */
    private static void handleUpdateChatGroupAllowStatus(String paramStr) {
        // Static because it touches no instance fields; it writes straight into the GameContext
        // config instead.
        if (TextUtils.isEmpty(paramStr)) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "handleUpdateChatGroupAllowStatus paramStr 为null");
            }
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(paramStr);
            final Map<String, Object> map = ECKMapJsonUtil.mapForJsonObject(jsonObject);
            if (map != null) {
                // The status is applied only when allowcreate holds a boolean; otherwise it is ignored.
                Object allowValue = map.get("allowcreate");
                // Example: {"allowcreate":true} enables group chat, while {"allowcreate":"true"}
                // or a missing key changes nothing because the value is not a Boolean.
                if (!(allowValue instanceof Boolean)) {
                    return;
                }
                boolean allowStatus = (Boolean) allowValue;
                // If no game context is set yet the status is dropped, not kept for later.
                GameContext gameContext = ChatSDKManager.getInstance().getGameContext();
                if (gameContext != null) {
                    gameContext.getConfig().setCanGroupChat(allowStatus);
                }
            }
        } catch (JSONException e) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * 处理游戏设计的sdk使用策略配置
     *
     * @param paramStr
     */
    private void handleSetGameConfig(String paramStr) {
        if (TextUtils.isEmpty(paramStr)) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "handleSetGameConfig paramStr 为null");
            }
            return;
        }
        try {
            // Replaces any earlier config, including a default created by getChatGameConfig, so
            // callers holding the old object keep the stale one.
            chatGameConfig = JSONHelper.fromJson(paramStr, ChatGameConfig.class);
        } catch (Exception e) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * 获取游戏设计的sdk使用策略配置
     *
     * @return
     */
    public ChatGameConfig getChatGameConfig() {
        // Lazily creates a default config, so callers never get null before setGameConfig arrives.
        if (chatGameConfig == null) {
            chatGameConfig = new ChatGameConfig();
        }
        return chatGameConfig;
    }

    /**
     * 判断用户是否达到了群聊最低等级限制
     *
     * @return 是否在聊天聊允许范围内
     */
    public boolean isReachCityLevel() {
        // The limit applies only when the switch is on and levels are known. Example: cityLevel 5
        // with minimum 10 returns false, and 10 with 10 returns true.
        if (!SwitchManager.get().isCityLevelEnable()) {
            return true;
        }
        if (cityLevel == null) {
            return true;
        }
        return cityLevel.getCityLevel() >= cityLevel.getMinCityLevel();
    }

    /**
     * Creates an empty CityLevel when none is stored, after which isReachCityLevel compares that
     * object's default values instead of taking the null branch.
     */
    public CityLevel getCityLevel() {
        if (cityLevel == null) {
            cityLevel = new CityLevel();
        }
        return cityLevel;
    }
}
