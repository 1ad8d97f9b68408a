/*
 * Answers feature-switch questions for the chat SDK by looking up string keys in the switch map
 * supplied by ChatApiManager's config manager, and for a few features also the game's own config.
 * One shared instance, reached through get(), holds no state of its own, and most accessors pass
 * through isEnable. isEnable turns a missing map, an empty key, an absent key or any exception
 * into false. Accessors come in two shapes: those returning isEnable(key) stay off until the
 * server sends true, and those returning !isEnable(key) stay on until the server sends true for
 * their key. The red-packet and half-screen checks first require the game config to allow the
 * feature before they read the map.
 */
package com.dalrolio.ecg.chat.core.config;

import android.text.TextUtils;

import com.cyvalia.manager.ChatSDKManager;
import com.cyvalia.manager.GameMethodDispatcher;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.game.model.GameContext;

import java.util.Map;

/**
 * 开关管理，新增开关，直接添加方法isEnable方法就行了
 */
public class SwitchManager {

    /**
     * Log tag for the single error log written in isEnable when a lookup throws.
     */
    private static final String TAG = "SwitchManager";

    /**
     * Holder idiom: the JVM initializes this nested class, and so creates the instance, on the
     * first call to get(). Class initialization runs once under the JVM's own lock, so every
     * caller receives the same object without explicit synchronization.
     */
    private static class InstanceHolder {
        static SwitchManager ourInstance = new SwitchManager();
    }

    /**
     * Returns the shared instance. The class keeps no instance fields, so each answer comes from
     * the switch map or game context read at the moment of the call.
     */
    public static SwitchManager get() {
        return InstanceHolder.ourInstance;
    }

    /**
     * 读取服务端下发的开关值，未配置或读取出错时返回false
     */
    public boolean isEnable(String s) {
        // The whole lookup sits inside the try, so a failure anywhere in the getInstance,
        // getConfigManager or getSwitch chain ends in the log call and a false result instead of
        // reaching the caller.
        try {
            // The map is fetched again on every call, and nothing in this class caches either the
            // map or a computed answer.
            Map<String, Boolean> map = ChatApiManager.getInstance().getConfigManager().getSwitch();
            // TextUtils.isEmpty is true for both null and "", so a null or empty key answers false
            // just like a missing map, and no lookup is attempted.
            if (map == null || TextUtils.isEmpty(s)) {
                return false;
            }
            // containsKey separates a key the server never sent, which falls through to the final
            // false, from one it did send. For example, the map {"android_top_msg": true} gives
            // true for "android_top_msg" and false for any other key.
            if (map.containsKey(s)) {
                // If the key is present but mapped to null, booleanValue throws
                // NullPointerException, and the catch turns it into a logged false. A present key
                // therefore yields true only when its value is Boolean.TRUE.
                return map.get(s).booleanValue();
            }
        } catch (Exception e) {
            // Passing the exception keeps its stack trace in the log. Afterwards the method falls
            // through to the shared false below.
            SDKLog.e(TAG, "isEnable err:", e);
        }
        // Shared default: an absent key, or any caught exception, ends here with false. The
        // negated accessors turn this into true, so their features stay on when the map is
        // unavailable.
        return false;
    }


    public static final String ReceiveMessageEnable = "enable_recieve_message";

    public static final String SendMessageEnable = "enable_send_message";

    /**
     * 自动翻译
     */
    public static final String MessageAutoTranslateEnable = "message_auto_translate";
    /**
     * 自动翻译
     */
    public static final String MessageAutoTranslateSwitch = "message_auto_translate_switch";

    /**
     * 游戏消息字体颜色
     */
    public static final String EnableGameMessageTextColor = "enable_game_message_text_color";

    /**
     * Private, so code outside the class reaches this switch only through
     * isDotAppStatusAbnormalEnable.
     */
    private static final String DotAppStatusAbnormal = "dot_app_status_abnormal";

    public static final String ShowNewMessageOpt = "android_show_new_messsage_opt";

    public static final String isGetHeadBoxAndMessageBubbleDynamic = "headBox_and_messageBubble";

    public static final String isShowNewMessageSeparator = "isShowNewMessageSeparator";
    public static final String isShowNewMessageTip = "isShowNewMessageTip";
    public static final String isShowUnreadMessageTip = "isShowUnreadMessageTip";

    public static final String DebugOnlineData = "debug_online_data";

    public static final String DebugOnlineInfo = "debug_online_info";

    public static final String TrackOnlineUserAction = "track_online_user_action";

    /**
     * 是否禁用预设表情数据
     */
    public static final String AndroidSDKDisableEmojiV2 = "android_sdk_disable_emoji_v2";

    /**
     * 是否禁用最近使用表情数据
     */
    public static final String AndroidSDKDisableRecentEmoji = "android_sdk_disable_recent_emoji";

    /**
     * 是否禁用SDK联盟成员管理员数据请求
     */
    private static final String AndroidSDKDisableAllianceManagerGroup = "android_sdk_disable_alliance_manager_group";

    /**
     * 是否禁用SDK联盟成员职位数据
     */
    private static final String AndroidSDKDisableAllianceMembersUpdate = "android_sdk_disable_alliance_members_update";

    public static final String DESTROY_USER_DISABLE = "android_destroy_user_enable";

    /**
     * Direct lookup: it answers true only when the server map holds true for
     * dot_app_status_abnormal, and otherwise false.
     */
    public boolean isDotAppStatusAbnormalEnable() {
        return isEnable(DotAppStatusAbnormal);
    }

    /**
     * The new-message option stays off until the server sends true for
     * android_show_new_messsage_opt.
     */
    public boolean isShowNewMessageOptEnable() {
        return isEnable(ShowNewMessageOpt);
    }

    /**
     * 用户标签管理
     */
    public static final String CHAT_ALLIANCE_TAG_SWITCH = "alliance_member_tag";

    public static final String CHAT_ALLIANCE_TAG_OPT = "alliance_member_tag_opt";

    public static final String CHAT_KICK_RM_FROM_ADDRESS_LIST_SWITCH = "kick_rm_from_address_list";

    /**
     * The three channel keys declared here are private, and each is read by exactly one of
     * isUpdateChannelEnable, isChannelOneStoreEnable and isChannelVnEnable. All three of those
     * accessors negate the lookup.
     */
    private static final String IS_UPDATE_CHANNE = "is_update_channel";

    private static final String CHANNEL_ONE_STORE = "android_channel_one_store";

    private static final String ANDROID_CHANNEL_VN = "android_channel_vn";

    public static final String SUPPORT_SWITCH_CLIENT_ENABLE = "support_switch_client_enable";

    public static final String TRANSLATE_DOT_DISABLE = "android_translate_dot_enable";

    public static final String TRANSLATE_BY_SYSTEM_LANGUAGE_ENABLE = "android_translate_by_system_language_disable";

    public static final String HISTORY_DOT_DISABLE = "android_history_dot_enable";

    public static final String UPLOAD_IMG_DOT_DISABLE = "android_upload_img_dot_enable";

    public static final String LOAD_IMG_DOT_DISABLE = "android_load_img_dot_enable";

    public static final String USER_CONFIG_CHANNEL_VISIBILITY_ENABLE = "user_hide_setting_enable";

    public static final String DOT_DISABLE = "android_chat_dot_disable";

    /**
     * 融合埋点上报
     */
    public static final String BI_TRACK_SEND_MESSAGE = "bi_track_send_message";

    /**
     * Coloured game-message text is off by default and turns on only when the server sends true.
     */
    public boolean isGameMessageTextColorEnable() {
        return isEnable(EnableGameMessageTextColor);
    }

    public static final String NOTIFY_GAME_CHAT_UI_STATUS_DISABLE = "android_notify_game_chat_ui_status_disable_switch";

    /**
     * Both conditions must hold. First, isHalfScreenEnable must be true, which needs the game
     * config and its own server key. Second, the server must not send true for the notify-disable
     * key. Example: half screen allowed and the disable key absent gives true && !false = true,
     * while a true disable key gives false. When half screen is off, && short-circuits and the
     * disable key is never read.
     */
    public boolean isNotifyGameChatUIStatus() {
        return isHalfScreenEnable() && !isEnable(NOTIFY_GAME_CHAT_UI_STATUS_DISABLE);
    }

    /**
     * Reads bi_track_send_message. isBiEnable, whose name differs only in letter case, reads
     * android_bi_func_enable instead, so the two can give different answers.
     */
    public boolean isBIEnable() {
        return isEnable(BI_TRACK_SEND_MESSAGE);
    }

    /**
     * Inverted key: dots are reported unless the server sets android_chat_dot_disable to true. A
     * missing map or a lookup error therefore leaves dot reporting on.
     */
    public boolean isDotEnable() {
        return !isEnable(DOT_DISABLE);
    }

    /**
     * A true result means preset emoji data is disabled. With no server value the answer is false,
     * so preset emoji stay available by default.
     */
    public boolean isDisableEmoji() {
        return isEnable(AndroidSDKDisableEmojiV2);
    }

    /**
     * Same default as isDisableEmoji: recent-emoji data stays in use until the server sends true
     * for its disable key.
     */
    public boolean isDisableRecentEmoji() {
        return isEnable(AndroidSDKDisableRecentEmoji);
    }

    /**
     * Reads message_auto_translate. isAutoTranslateSwitch reads a separate key, so the server can
     * set the two flags independently.
     */
    public boolean isAutoTranslateEnable() {
        return isEnable(MessageAutoTranslateEnable);
    }

    public boolean isAutoTranslateSwitch() {
        return isEnable(MessageAutoTranslateSwitch);
    }

    public static final String ANDROID_USER_NAME_SHOW_DISABLE = "android_user_name_show_disable";

    public static final String VIEW_TREE_OBSERVER_OP = "view_tree_observer_op_disable_android";
    public static final String VIEW_TREE_OBSERVER_OP1 = "view_tree_observer_op_disable_android_1";

    public static final String KEYBOARD_HEIGHT_NEW_FIX_ENABLE = "android_keyboard_height_new_fix_disable";
    public static final String KEYBOARD_HEIGHT_NEW_FIX_ENABLE_1 = "android_keyboard_height_new_fix_disable_1";
    /**
     * Negated: this optimization is on by default, and the server turns it off by sending true for
     * view_tree_observer_op_disable_android.
     */
    public boolean isViewTreeObserverOp() {
        return !isEnable(VIEW_TREE_OBSERVER_OP);
    }

    /**
     * Uses its own _1 key, so this optimization and the one in isViewTreeObserverOp can be turned
     * off independently.
     */
    public boolean isViewTreeObserverOp1() {
        return !isEnable(VIEW_TREE_OBSERVER_OP1);
    }

    public static final String IS_CUSTOM_HEADPIC_DISABLE = "is_custom_headpic_disable";

    /**
     * Custom head pictures are allowed unless the server sends true for is_custom_headpic_disable.
     */
    public boolean isCustomHeadPic() {
        return !isEnable(IS_CUSTOM_HEADPIC_DISABLE);
    }

    public static final String SAVE_STATE_OP_DISABLE = "android_save_state_op_disable";

    /**
     * The save-state optimization runs unless the server sends true for
     * android_save_state_op_disable.
     */
    public boolean isSaveStateOp() {
        return !isEnable(SAVE_STATE_OP_DISABLE);
    }

    /**
     * Negated like its members-update sibling: the manager-group request runs unless the server
     * sends true for the private android_sdk_disable_alliance_manager_group key.
     */
    public boolean isSDKVersionAllianceManagerGroupEnable() {
        return !isEnable(AndroidSDKDisableAllianceManagerGroup);
    }

    /**
     * Negated, so alliance members updates default to on and are turned off when
     * "android_sdk_disable_alliance_members_update" is true.
     */
    public boolean isSDKVersionAllianceMembersUpdateEnable() {
        return !isEnable(AndroidSDKDisableAllianceMembersUpdate);
    }

    /**
     * 回复消息
     */
    private static final String REPLY_MESSAGE = "android_reply_message_3";
    public static final String FIX_INVALID_ID_DISABLE = "android_fix_invalid_id_disable";
    /**
     * Reads the private REPLY_MESSAGE key, so message reply stays off until the server sends true
     * for it. This switch is separate from isGameReplyMessageEnable.
     */
    public boolean isReplyMessageEnable() {
        return isEnable(REPLY_MESSAGE);
    }

    /**
     * The invalid-id fix is applied unless the server sends true for
     * android_fix_invalid_id_disable.
     */
    public boolean isFixInvalidIDEnable() {
        return !isEnable(FIX_INVALID_ID_DISABLE);
    }

    public static final String ANDROID_DATABASE_INIT_ERROR_FIX_DISABLE = "android_database_init_error_fix_disable";

    /**
     * Reads a flag from the game config returned by GameMethodDispatcher instead of the server
     * switch map, so server switches have no effect on this answer.
     */
    public boolean isInitDbOpEnable(){
        return GameMethodDispatcher.getInstance().getChatGameConfig().isAndroidInitDbOpEnable();
    }

    /**
     * The database-init error fix, a map-backed switch, is applied unless the server sends true
     * for android_database_init_error_fix_disable.
     */
    public boolean isDatabaseInitErrorBugFixEnable() {
        return !isEnable(ANDROID_DATABASE_INIT_ERROR_FIX_DISABLE);
    }

    /**
     * 融合埋点上报开关
     */
    public static final String ANDROID_BI_FUNC_ENABLE = "android_bi_func_enable";

    /**
     * Stays off until the server sends true for android_bi_func_enable. This is a different key
     * from the bi_track_send_message key that isBIEnable reads.
     */
    public boolean isBiEnable() {
        return isEnable(ANDROID_BI_FUNC_ENABLE);
    }

    /**
     * Android聊天转发功能
     */
    private static final String FORWARD_MESSAGE = "android_forward_message";
    /**
     * Android聊天选择功能
     */
    private static final String SELECT_MESSAGE = "android_select_message";


    /**
     * Negated: forwarding is available by default, and the server hides it by sending true for
     * android_forward_message. isSelectMessageEnable below follows the same pattern with its own
     * key.
     */
    public boolean isFordwardMessageEnable() {
        return !isEnable(FORWARD_MESSAGE);
    }

    public boolean isSelectMessageEnable() {
        return !isEnable(SELECT_MESSAGE);
    }

    /**
     * Android聊天展示时间功能
     */
    private static final String SHOW_MESSAGE_TIME = "android_show_message_time";

    /**
     * Message times are shown unless the server sends true for android_show_message_time.
     */
    public boolean isShowMessageTimeEnable() {
        return !isEnable(SHOW_MESSAGE_TIME);
    }

    /**
     * 滚动加载图片
     */
    private static final String SCROLL_LOAD_IMAGE = "android_scroll_load_img_disable";
    /**
     * Loading images while scrolling stays on unless the server sends true for
     * android_scroll_load_img_disable.
     */
    public boolean isScrollLoadImgEnable() {
        return !isEnable(SCROLL_LOAD_IMAGE);
    }

    private static final String HISTORY_MESSAGE_OP = "android_history_message_op_disable";
    /**
     * The history-message optimization is on by default, and the server sends true to turn it off.
     */
    public boolean isHistoryMessageOpEnable() {
        return !isEnable(HISTORY_MESSAGE_OP);
    }

    /**
     * This method shares its name with the String constant it reads. Java keeps fields and methods
     * in separate namespaces, so the argument here refers to the field holding
     * "headBox_and_messageBubble".
     */
    public boolean isGetHeadBoxAndMessageBubbleDynamic() {
        return isEnable(isGetHeadBoxAndMessageBubbleDynamic);
    }

    /**
     * 记录消息发送和接收之间的时间差
     */
    private static final String DURATION_BETWEEN_MSG_SEND_AND_RECEIVE = "log_time_between_send_and_receive";
    /**
     * Off by default: logging the send-to-receive time gap starts only when the server sends true.
     */
    public boolean isDurationBetweenMsgSendAndReceiveEnable() {
        return isEnable(DURATION_BETWEEN_MSG_SEND_AND_RECEIVE);
    }

    private static final String GIF_EMOJI_EPPRESSION = "android_gif_emoji_expression";
    /**
     * GIF emoji expressions stay off until the server sends true for android_gif_emoji_expression.
     */
    public boolean isGifEmojiExpressionEnable() {
        return isEnable(GIF_EMOJI_EPPRESSION);
    }

    private static final String UPDATE_MESSAGE_DISABLE = "android_update_message_op_disable";

    /**
     * The update-message optimization runs unless the server sends true for
     * android_update_message_op_disable.
     */
    public boolean isUpdateMessageOpEnable() {
        return !isEnable(UPDATE_MESSAGE_DISABLE);
    }

    /**
     * Android聊天Paid GIF
     */
    private static final String PAID_GIF = "android_paid_gif";

    /**
     * Negated: paid GIFs are on by default, and a server true for android_paid_gif turns them off.
     */
    public boolean isPaidGifEnable() {
        return !isEnable(PAID_GIF);
    }

    /**
     * 自动翻译功能埋点
     */
    public static final String AutoTranslateDotEnable = "track_auto_translate_switch";

    /**
     * Tracking of the auto-translate switch is off until the server sends true for
     * track_auto_translate_switch.
     */
    public boolean isAutoTranslateDotEnable() {
        return isEnable(AutoTranslateDotEnable);
    }

    private static final String GIF_EXPRESSION_DRAG_DISABLE = "android_gif_expression_drag_disable";

    /**
     * Dragging GIF expressions stays on unless the server sends true for its disable key.
     */
    public boolean isGifExpressionDragEnable() {
        return !isEnable(GIF_EXPRESSION_DRAG_DISABLE);
    }

    /**
     * 幸运大转盘
     */
    private static final String LUCKY_WHEEL_DISABLE = "android_lucky_wheel_disable";

    /**
     * The lucky wheel is on by default and is turned off by a server true for
     * android_lucky_wheel_disable.
     */
    public boolean isLuckyWheelEnable() {
        return !isEnable(LUCKY_WHEEL_DISABLE);
    }

    private static final String GAME_SHARE_CARD_DISABLE = "android_game_share_card_disable";

    /**
     * Game share cards are on unless the server sends true for android_game_share_card_disable.
     */
    public boolean isGameShareCardEnable() {
        return !isEnable(GAME_SHARE_CARD_DISABLE);
    }

    private static final String TWD_BATTLEFIELD_KVK = "twd_battlefield_kvk";
    /**
     * Each of the four battlefield checks is a direct lookup of its own key, so each stays off
     * until the server sends true for it. Only this key lacks the android_ prefix, so the server
     * entry named exactly twd_battlefield_kvk controls it.
     */
    public boolean isTwdBattlefieldKvkenable(){
        return isEnable(TWD_BATTLEFIELD_KVK);
    }

    private static final String TWD_BATTLEFIELD_CORPS = "android_twd_battlefield_corps";
    public boolean isTwdBattlefieldCorpsenable(){
        return isEnable(TWD_BATTLEFIELD_CORPS);
    }

    private static final String TWD_BATTLEFIELD_TVT = "android_twd_battlefield_tvt";
    public boolean isTwdBattlefieldTvtenable(){
        return isEnable(TWD_BATTLEFIELD_TVT);
    }

    private static final String TWD_BATTLEFIELD_CAMP = "android_twd_battlefield_camp";
    public boolean isTwdBattlefieldCampenable(){
        return isEnable(TWD_BATTLEFIELD_CAMP);
    }

    private static final String PLUNDER_LAND = "android_plunder_land";
    /**
     * Direct lookup: plunder land stays off until the server sends true for android_plunder_land.
     */
    public boolean isPlunderLandEnable() {
        return isEnable(PLUNDER_LAND);
    }

    /**
     * 游戏内消息回复功能
     */
    private static final String GAME_REPLY_MESSAGE = "game_reply_message";
    /**
     * In-game message reply reads game_reply_message, which is independent of the key used by
     * isReplyMessageEnable.
     */
    public boolean isGameReplyMessageEnable() {
        return isEnable(GAME_REPLY_MESSAGE);
    }

    private static final String MANUAL_OPEN_AUTO_TRANSLATE = "manual_open_auto_translate";
    /**
     * Manually opening auto-translate is off until the server sends true.
     */
    public boolean isManualOpenAutoTranslateEnable() {
        return isEnable(MANUAL_OPEN_AUTO_TRANSLATE);
    }

    /**
     * group_normal_people_add_member 普通玩家可以进行群组添加人操作
     */
    private static final String GROUP_NORMAL_PEOPLE_ADD_MEMBER = "group_normal_people_add_member";
    /**
     * Letting ordinary players add group members is off until the server sends true for
     * group_normal_people_add_member.
     */
    public boolean isGroupNormalPeopleAddMemberEnable(){
        return isEnable(GROUP_NORMAL_PEOPLE_ADD_MEMBER);
    }

    private static final String SUPPORT_TAP_IMAGE_LOADING_ANIMATION = "support_tap_image_loading_animation";
    /**
     * The tap image-loading animation stays off until the server sends true.
     */
    public boolean isSupportTapImageLoadingAnimationEnable() {
        return isEnable(SUPPORT_TAP_IMAGE_LOADING_ANIMATION);
    }


    private static final String SUPPORT_TAP_IS_RED_PACKAGE = "twd_red_envelope";
    /**
     * Red-packet support is gated twice: it needs a non-null game context with a non-null config
     * whose isRedPackageEnable is true, and then a server true for twd_red_envelope. Example:
     * config allows it and the key is absent gives false, and config allows it with the key true
     * gives true. A null context gives false without reading the map.
     */
    public boolean isRedPackageEnable(){
        GameContext gameContext = ChatSDKManager.getInstance().getGameContext();
        if (null != gameContext && null != gameContext.getConfig()) {
            if (gameContext.getConfig().isRedPackageEnable()) {
                return isEnable(SUPPORT_TAP_IS_RED_PACKAGE);
            }
        }
        return false;
    }


    private static final String SUPPORT_TAP_IS_SHOW_RED_PACKAGE_MARQUEEN = "android_is_show_redpackage_marqueen";
    /**
     * Uses the same game-config gate as isRedPackageEnable, but the server key is inverted: once
     * the game allows red packets, the marquee shows unless the server sends true for its key.
     * Example: config true and key missing gives !false = true, while config false gives false.
     * twd_red_envelope is not consulted, so this can be true while isRedPackageEnable is false.
     */
    public boolean isRedPackageMarqueesEnable(){
        GameContext gameContext = ChatSDKManager.getInstance().getGameContext();
        if (null != gameContext && null != gameContext.getConfig()) {
            if (gameContext.getConfig().isRedPackageEnable()) {
                return !isEnable(SUPPORT_TAP_IS_SHOW_RED_PACKAGE_MARQUEEN);
            }
        }
        return false;
    }

    private static final String SUPPORT_TAP_IS_SHOW_RED_PACKAGE_NUM = "android_is_show_redpackage_num";
    /**
     * Same shape as the marquee check: it needs the game config's red-packet flag, then answers
     * true unless the server sends true for android_is_show_redpackage_num.
     */
    public boolean isShowRedPackageEnable(){
        GameContext gameContext = ChatSDKManager.getInstance().getGameContext();
        if (null != gameContext && null != gameContext.getConfig()) {
            if (gameContext.getConfig().isRedPackageEnable()) {
                return !isEnable(SUPPORT_TAP_IS_SHOW_RED_PACKAGE_NUM);
            }
        }
        return false;
    }

    private static final String UPDATE_RED_PACKAGE_MESSAGE_DB = "android_update_red_package_message_db";
    /**
     * Unlike the three red-packet checks above, this one is not gated on the game config: the
     * message-DB update runs unless the server sends true.
     */
    public boolean isSupportTapUpdateRedPackageMessageDB(){
        return !isEnable(UPDATE_RED_PACKAGE_MESSAGE_DB);
    }

    private static final String SUPPORT_TAP_IS_SWITCH_RED_PACKAGE_POSITION = "switch_redPackage_position";
    public boolean isSwitchRedPackagePosition(){
        // Switching the red-packet position is off until the server sends true for
        // switch_redPackage_position. The game config is not consulted.
        return isEnable(SUPPORT_TAP_IS_SWITCH_RED_PACKAGE_POSITION);
    }



    public static final String ANDROID_IS_NEED_CLEAR_HISTORY = "android_is_need_clear_history_message";
    /**
     * Clearing history messages happens only when the server sends true for
     * android_is_need_clear_history_message.
     */
    public boolean isNeedClearHistory() {
        return isEnable(ANDROID_IS_NEED_CLEAR_HISTORY);
    }

    //@功能优化
    private static final String MENTION_FUNCTION_OPTIMIZE = "mention_function_optimize";
    /**
     * The mention optimization is off until the server sends true for mention_function_optimize.
     */
    public boolean isMentionFunctionOptimizeEnable(){
        return isEnable(MENTION_FUNCTION_OPTIMIZE);
    }

    private static final String UPDATE_USER_SET_PUSH = "is_update_user_set_push_switch";
    /**
     * Updating the user's push-switch setting is off by default and needs a server true.
     */
    public boolean isupdateUserSetPushSwitchEnable(){
        return isEnable(UPDATE_USER_SET_PUSH);
    }

    private static final String ANDROID_LANGUAGE_CACHE_CLEAR = "android_language_cache_clear";
    /**
     * Reads android_language_cache_clear directly, so this answers true only when the server sends
     * true for that key.
     */
    public boolean isLanguageCacheEnable(){
        return isEnable(ANDROID_LANGUAGE_CACHE_CLEAR);
    }

    /**
     * Negated: the VN channel answer is true until the server sends true for android_channel_vn.
     */
    public boolean isChannelVnEnable(){
        return !isEnable(ANDROID_CHANNEL_VN);
    }

    /**
     * Same negated shape for the private android_channel_one_store key.
     */
    public boolean isChannelOneStoreEnable(){
        return !isEnable(CHANNEL_ONE_STORE);
    }

    /**
     * Returns true unless the server sends true for is_update_channel.
     */
    public boolean isUpdateChannelEnable(){
        return !isEnable(IS_UPDATE_CHANNE);
    }

    public static final String FORWARD_MESSAGE_OP_ENABLE = "android_forward_message_op_enable";
    /**
     * A server true for android_forward_message_op_enable turns this optimization off, and it is
     * on when the key is absent. It is independent of isFordwardMessageEnable, which reads
     * android_forward_message.
     */
    public boolean isForwardMessageOpEnable(){
        return !isEnable(FORWARD_MESSAGE_OP_ENABLE);
    }

    /**
     * 半屏是否开启，需游戏配置和开关同时开启
     */
    public static final String HALF_SCREEN_OP_ENABLE = "android_half_screen_op_enable";
    /**
     * Both gates must pass, and a null context, a null config, a game that disallows half screen
     * or a missing key each gives false. Example: game allows half screen and the server sends
     * true gives true, while the game allowing it with no key gives false.
     * isNotifyGameChatUIStatus builds on this result.
     */
    public boolean isHalfScreenEnable(){
        GameContext gameContext = ChatSDKManager.getInstance().getGameContext();
        if (null != gameContext && null != gameContext.getConfig()) {
            if (gameContext.getConfig().isHalfScreenEnable()) {
                return isEnable(HALF_SCREEN_OP_ENABLE);
            }
        }
        return false;
    }
    /**
     * Returns exactly the result of isHalfScreenEnable, so both names go through the same gate.
     */
    public boolean isHalfScreenOpEnable(){
        return isHalfScreenEnable();
    }

    /**
     * 半屏修复开关
     */
    public static final String HALF_SCREEN_FIX_ENABLE = "android_half_screen_fix_enable";
    /**
     * Not gated on isHalfScreenEnable: the half-screen fix is on unless the server sends true for
     * android_half_screen_fix_enable.
     */
    public boolean isHalfScreenFixEnable(){
        return !isEnable(HALF_SCREEN_FIX_ENABLE);
    }

    private static final String VOICE_ENABLE_OPTIMIZE = "android_voice_enable_optimize";
    /**
     * The voice optimization is on unless the server sends true for android_voice_enable_optimize.
     */
    public boolean isVoiceOptimizeEnable(){
        return !isEnable(VOICE_ENABLE_OPTIMIZE);
    }

    public static final String SCREEN_UTIL_OPT_ENABLE = "android_screen_util_opt_enable";
    /**
     * The screen-utility optimization is on unless the server sends true for its key.
     */
    public boolean isScreenUtilOptEnable(){
        return !isEnable(SCREEN_UTIL_OPT_ENABLE);
    }

    public static final String IS_SHOWTYPE_DISABLE = "android_is_showType_disable";
    /**
     * Returns true unless the server sends true for android_is_showType_disable.
     */
    public boolean isShowTypeEnable() {
        return !isEnable(IS_SHOWTYPE_DISABLE);
    }

    public static final String FIX_MSG_POINT_DISABLE = "android_fix_msg_point_disable";
    /**
     * The message-point fix is applied unless the server sends true for
     * android_fix_msg_point_disable.
     */
    public boolean isMsgPointEnable() {
        return !isEnable(FIX_MSG_POINT_DISABLE);
    }

    public static final String IS_SWITCH_BY_HALF_SCREEN_DISABLE = "android_is_switch_by_half_screen_bugfix_disable";
    /**
     * Switching by half screen is on unless the server sends true for its bugfix-disable key. It
     * does not check isHalfScreenEnable.
     */
    public boolean isSwitchByHalfScreenEnable(){
        return !isEnable(IS_SWITCH_BY_HALF_SCREEN_DISABLE);
    }

    /**
     * 注销用户开关
     */
    public boolean isUserDestroyEnable(){
        // Direct lookup: destroying a user is offered only when the server sends true for
        // android_destroy_user_enable. Without the key, or on any lookup error, it returns false.
        return isEnable(DESTROY_USER_DISABLE);
    }

    public static final String MARK_READ_DISABLE = "android_mark_read_disable";
    public boolean isMarkReadEnable(){
        // Marking messages read stays on unless the server sends true for
        // android_mark_read_disable.
        return !isEnable(MARK_READ_DISABLE);
    }

    public static final String FIX_RED_PACKAGE_STUCK_DISABLE = "android_fix_red_package_stuck_disable";
    /**
     * The red-package stuck fix is on unless the server sends true for its disable key.
     */
    public boolean isFixRedPackageStuckEnable(){
        return !isEnable(FIX_RED_PACKAGE_STUCK_DISABLE);
    }

    public static final String IS_CLEAR_CHANNEL_INFO_MSG_LIST_CACHE_DISABLE = "android_is_clear_channel_info_msg_list_cache_disable2";
    /**
     * Reads the key ending in disable2, and only a true value under that exact name turns the
     * cache-clearing optimization off.
     */
    public boolean isClearChannelInfoMsgListCacheOptEnable(){
        return !isEnable(IS_CLEAR_CHANNEL_INFO_MSG_LIST_CACHE_DISABLE);
    }

    public static final String FIX_DB_ROOM_ID_BUG_OPT_DISABLE = "android_fix_db_room_id_bug_opt_disable";
    /**
     * The DB room-id fix is on unless the server sends true for
     * android_fix_db_room_id_bug_opt_disable.
     */
    public boolean isDbRoomIdBugOptEnable(){
        return !isEnable(FIX_DB_ROOM_ID_BUG_OPT_DISABLE);
    }

    public static final String ASYNC_DELETE_DISABLE = "android_async_delete_disable";
    /**
     * A true result means the server has not set android_async_delete_disable to true. The lookup
     * is negated, so the key being absent also gives true.
     */
    public boolean isAsyncDeleteChannelDisable(){
        return !isEnable(ASYNC_DELETE_DISABLE);
    }

    public static final String QUERY_BY_LAST_READ_TIME_DISABLE = "android_query_by_last_read_message_time_disable";
    /**
     * Returns true unless the server sends true for
     * android_query_by_last_read_message_time_disable. As in isAsyncDeleteChannelDisable, true
     * here means the key is absent or false.
     */
    public boolean isQueryByLastReadTimeDisable(){
        return !isEnable(QUERY_BY_LAST_READ_TIME_DISABLE);
    }


    public static final String MUTE_OPT_ENABLE = "android_is_mod_mute_enable";
    public boolean isMuteEnable(){
        // Direct lookup: muting stays off until the server sends true for
        // android_is_mod_mute_enable.
        return isEnable(MUTE_OPT_ENABLE);
    }

    public static final String CHAT_OPTIMIZATION_ENABLE = "android_is_chat_optimization_enable";
    public boolean isChatOptimizationEnable(){
        // Negated lookup: chat optimization is on by default, and a server true for
        // android_is_chat_optimization_enable turns it off.
        return !isEnable(CHAT_OPTIMIZATION_ENABLE);
    }

    public static final String USER_COUNT_OPT_ENABLE = "android_is_query_user_count_enable";
    public boolean isUserCountEnable(){
        // Querying the user count is off until the server sends true.
        return isEnable(USER_COUNT_OPT_ENABLE);
    }

    public static final String USER_DOT_DISABLE = "android_user_count_dot_enable";
    public boolean isUserDotEnable(){
        // Direct lookup of android_user_count_dot_enable: user-count dots are reported only on a
        // server true.
        return isEnable(USER_DOT_DISABLE);
    }

    public static final String TOP_MSG_ENABLE = "android_top_msg";
    public boolean isTopMsgEnable(){
        // Top messages stay off until the server sends true for android_top_msg.
        return isEnable(TOP_MSG_ENABLE);
    }

    public boolean isSupportSwitchClientEnable(){
        // Negated: client switching is supported unless the server sends true for
        // support_switch_client_enable.
        return !isEnable(SUPPORT_SWITCH_CLIENT_ENABLE);
    }

    public boolean isHistoryDotEnable(){
        // Direct lookup: history dots are reported only when the server sends true for
        // android_history_dot_enable.
        return isEnable(HISTORY_DOT_DISABLE);
    }

    public boolean isTranslateDotEnable(){
        // Translate dots are reported only when the server sends true for
        // android_translate_dot_enable.
        return isEnable(TRANSLATE_DOT_DISABLE);
    }

    public boolean isTranslateSystemLanguageEnable(){
        // Negated: translating by system language is on unless the server sends true for
        // android_translate_by_system_language_disable.
        return !isEnable(TRANSLATE_BY_SYSTEM_LANGUAGE_ENABLE);
    }

    public boolean isUploadImgDotEnable(){
        // Upload-image dots are reported only on a server true for android_upload_img_dot_enable.
        return isEnable(UPLOAD_IMG_DOT_DISABLE);
    }

    public boolean isLoadImgDotEnable(){
        // Load-image dots are reported only on a server true for android_load_img_dot_enable.
        return isEnable(LOAD_IMG_DOT_DISABLE);
    }

    public static final String AVATAR_FRAME_OPT_DISABLE = "android_is_avatar_frame_disable";
    public boolean isAvatarFrameEnable(){
        // Avatar frames show unless the server sends true for android_is_avatar_frame_disable.
        return !isEnable(AVATAR_FRAME_OPT_DISABLE);
    }

    public static final String LOADING_SLOWLY_BUG_FIX_DISABLE = "android_is_loading_slowly_bug_fix_disable";
    public boolean isLoadingSlowlyBugFixEnable(){
        // The loading-slowly fix is on unless the server sends true for its disable key.
        return !isEnable(LOADING_SLOWLY_BUG_FIX_DISABLE);
    }

    public static final String IS_AVATAR_GIF_FIX_ENABLE = "android_is_avatar_frame_gif_fix_enable";
    public boolean isAvatarGifFixEnable(){
        // Negated: the avatar GIF fix is on until the server sends true for
        // android_is_avatar_frame_gif_fix_enable. This is separate from isAvatarGifEnable, which
        // is off by default.
        return !isEnable(IS_AVATAR_GIF_FIX_ENABLE);
    }

    public static final String CHAT_OPEN_DURATION_OPT = "android_chat_open_duration_opt";
    public boolean isChatOpenDurationOptEnable(){
        // The chat-open duration optimization is on unless the server sends true for its key.
        return !isEnable(CHAT_OPEN_DURATION_OPT);
    }

    public static final String ANDROID_TVT_TAB_ICON_DISABLE = "android_tvt_tab_icon_disable";
    public boolean isTvtTabIconEnable() {
        // The TVT tab icon shows unless the server sends true for android_tvt_tab_icon_disable.
        return !isEnable(ANDROID_TVT_TAB_ICON_DISABLE);
    }

    public static final String CHAT_DEBUG_DB = "chat_debug_db_android";


    public static final String SEND_CHAT_MESSAGE_NEW_DISABLE = "android_send_chat_messageNew_enable";
    public boolean isSendChatMsgNewEnable(){
        // The new chat-message send path is used unless the server sends true for
        // android_send_chat_messageNew_enable.
        return !isEnable(SEND_CHAT_MESSAGE_NEW_DISABLE);
    }

    public static final String FIX_SOCKET_RECONNECT_LOAD_HISTORY_BUG_FIX = "android_fix_socket_reconnect_load_history_bug_fix_disable";
    public boolean isFixSocketReconnectLoadHistoryBugFixenable(){
        // The socket-reconnect history fix is on unless the server sends true for its disable key.
        return !isEnable(FIX_SOCKET_RECONNECT_LOAD_HISTORY_BUG_FIX);
    }

    public static final String ANDROID_QUERY_HISTORY_OPT_DISABLE = "android_query_history_opt_disable";

    public boolean isAndroidQueryHistoryOptEnable(){
        // The history-query optimization is on unless the server sends true.
        return !isEnable(ANDROID_QUERY_HISTORY_OPT_DISABLE);
    }

    public static final String ANDROID_AT_ALL_WITH_TOP_TIPS_FIX_DISABLE = "android_at_all_with_top_tips_fix_disable";

    public boolean isAtAllWithTopTipsBugFixEnable() {
        // The @all top-tips fix is on unless the server sends true for its disable key.
        return !isEnable(ANDROID_AT_ALL_WITH_TOP_TIPS_FIX_DISABLE);
    }
    public static final String ANDROID_CONTACTS_SPECIAL_CHANNEL_LIST_OPT_DISABLE = "contacts_special_channel_list_opt_disable";
    public boolean isContactsSpecialChannelOptOptEnable() {
        // The special-channel list optimization for contacts is on unless the server sends true.
        return !isEnable(ANDROID_CONTACTS_SPECIAL_CHANNEL_LIST_OPT_DISABLE);
    }

    public static final String ANDROID_SHARE_CALLBACK_WITH_CHANNEL_INFO_DISABLE = "share_callback_with_channel_info_disable";
    public boolean isShareCallBackWithChannelInfoEnable() {
        // Share callbacks carry channel info unless the server sends true for
        // share_callback_with_channel_info_disable.
        return !isEnable(ANDROID_SHARE_CALLBACK_WITH_CHANNEL_INFO_DISABLE);
    }

    public static final String ANDROID_UPDATE_USERINFO_OPT_DISABLE = "android_update_userinfo_opt_disable";
    public boolean isAndroidUpdateUserInfoOptEnable() {
        // The user-info update optimization is on unless the server sends true.
        return !isEnable(ANDROID_UPDATE_USERINFO_OPT_DISABLE);
    }

    public static final String ANDROID_BATCH_INSERT_DB_OPT_DISABLE = "android_batch_insert_db_opt_disable";

    public boolean isAndroidBatchInsertDbOptEnable(){
        // Batch DB inserts are on unless the server sends true for
        // android_batch_insert_db_opt_disable.
        return !isEnable(ANDROID_BATCH_INSERT_DB_OPT_DISABLE);
    }

    public static final String ANDROID_MEMORY_OPT_DISABLE = "android_memory_opt_disable";

    public boolean isAndroidMemoryOptEnable(){
        // The memory optimization is on unless the server sends true for its key.
        return !isEnable(ANDROID_MEMORY_OPT_DISABLE);
    }

    public static final String FIX_CACHED_USER_ALLIANCE_TAG = "android_fix_cached_user_alliance_tag_disable";

    public boolean isFixCachedUserAllianceTagEnable() {
        // The cached alliance-tag fix is on unless the server sends true for
        // android_fix_cached_user_alliance_tag_disable.
        return !isEnable(FIX_CACHED_USER_ALLIANCE_TAG);
    }


    public static final String IS_AVATAR_GIF_ENABLE = "android_is_avatar_frame_gif_enable";
    public boolean isAvatarGifEnable() {
        // Direct lookup: avatar-frame GIFs stay off until the server sends true.
        return isEnable(IS_AVATAR_GIF_ENABLE);
    }

    public static final String IS_CHENGWEI_GIF_ENABLE = "android_is_chengwei_gif_enable";
    public boolean isChengWeiGifEnable() {
        // Direct lookup: this GIF feature stays off until the server sends true for
        // android_is_chengwei_gif_enable.
        return isEnable(IS_CHENGWEI_GIF_ENABLE);
    }

    public static final String IS_CHENGWEI_GIF_FIX_ENABLE = "android_is_chengwei_gif_fix_enable";
    public boolean isChengWeiGifFixEnable() {
        // Negated, unlike isChengWeiGifEnable above: the fix is on by default while the GIF
        // feature itself is off, and the two read separate keys.
        return !isEnable(IS_CHENGWEI_GIF_FIX_ENABLE);
    }

    public static final String ANDROID_FIX_ANR_DISABLE = "android_fix_anr_disable";

    public boolean isFixAnrEnable() {
        // The ANR fix is on unless the server sends true for android_fix_anr_disable.
        return !isEnable(ANDROID_FIX_ANR_DISABLE);
    }

    public static final String ANDROID_FIX_SWITCH_COUNT_MIX_HISTORY_DISABLE = "android_fix_switch_count_mix_history_disable";
    public boolean isFixSwitchCountMixHistoryEnable() {
        // The switch-count history fix is on unless the server sends true for its key.
        return !isEnable(ANDROID_FIX_SWITCH_COUNT_MIX_HISTORY_DISABLE);
    }

    public static final String ANDROID_SUBSEQUENT_OPTIMIZE_DISABLE = "android_subsequent_optimize_disable";
    public boolean isSubsequentOptimizeEnable() {
        // Subsequent optimizations are on unless the server sends true.
        return !isEnable(ANDROID_SUBSEQUENT_OPTIMIZE_DISABLE);
   }


    public static final String ANDROID_CITY_LEVEL_ENABLE = "android_city_level_enable";
    public boolean isCityLevelEnable() {
        // City level stays off until the server sends true for android_city_level_enable.
        return isEnable(ANDROID_CITY_LEVEL_ENABLE);
   }

    private static final String ANDROID_BE_INVITED_ENABLE = "android_be_invited_enable";
    public boolean isBeInvitedEnable() {
        // Reads a private key, so the be-invited feature is reachable only through this accessor
        // and stays off until the server sends true.
        return isEnable(ANDROID_BE_INVITED_ENABLE);
    }

    public static final String ANDROID_OFFLINE_MESSAGE_ENABLE = "android_offline_message_enable";
    public boolean isOfflineKickMessageEnable() {
        // The offline-kick message stays off until the server sends true for
        // android_offline_message_enable.
        return isEnable(ANDROID_OFFLINE_MESSAGE_ENABLE);
    }

    public static final String ANDROID_CDN_RESOURCE_DISABLE = "android_cdn_resource_disable";
    public boolean isCdnResourceEnable() {
        // CDN resources are used unless the server sends true for android_cdn_resource_disable.
        return !isEnable(ANDROID_CDN_RESOURCE_DISABLE);
    }

    public static final String ANDROID_CAN_SEND_GIFT_DISABLE = "android_can_send_gift_disable";
    public boolean isCanSendGiftEnable() {
        // Sending gifts is allowed unless the server sends true for its disable key.
        return !isEnable(ANDROID_CAN_SEND_GIFT_DISABLE);
    }

    public static final String ANDROID_UNZIP_BUG_FIX_DISABLE = "android_unzip_bug_fix_disable";
    public boolean isUnzipBugFixEnable() {
        // The unzip fix is on unless the server sends true.
        return !isEnable(ANDROID_UNZIP_BUG_FIX_DISABLE);
    }

    public static final String ANDROID_ADMIN_MEMBER_LIST_FIX_DISABLE = "android_admin_member_list_fix_disable";
    public boolean isAdminMemberListFixEnable() {
        // The admin member-list fix is on unless the server sends true.
        return !isEnable(ANDROID_ADMIN_MEMBER_LIST_FIX_DISABLE);
    }


    public static final String ANDROID_LANGUAGE_CHANGE_FIX_DISABLE = "android_language_change_fix_disable";
    public boolean isLanguageChangeBugFixEnable() {
        // The language-change fix is on unless the server sends true for its disable key.
        return !isEnable(ANDROID_LANGUAGE_CHANGE_FIX_DISABLE);
    }

    public static final String ANDROID_CONVERSATION_NAME_BUG_FIX_DISABLE = "android_conversation_name_bug_fix_disable";
    public boolean isConversationNameBugFixEnable() {
        // The conversation-name fix is on unless the server sends true.
        return !isEnable(ANDROID_CONVERSATION_NAME_BUG_FIX_DISABLE);
    }

    public static final String ANDROID_STROKE_FIX_DISABLE = "android_stroke_fix_disable";
    public boolean isStrokeBugFixEnable() {
        // The stroke fix and the stroke optimization below read separate keys, and each is on
        // until the server sends true for its own key.
        return !isEnable(ANDROID_STROKE_FIX_DISABLE);
    }

    public static final String ANDROID_STROKE_OPT_DISABLE = "android_stroke_opt_disable";
    public boolean isAndroidStrokeOptEnable() {
        return !isEnable(ANDROID_STROKE_OPT_DISABLE);
    }


    public static final String ANDROID_CONVERSATION_INIT_ORDER_FIX_DISABLE = "android_conversation_init_order_fix_disable";
    public boolean isConversationInitOrderBugFixEnable() {
        // The conversation init-order fix is on unless the server sends true.
        return !isEnable(ANDROID_CONVERSATION_INIT_ORDER_FIX_DISABLE);
    }

    /**
     * 折叠屏适配
     */
    public static final String ANDROID_FOLD_PHONE_ADAPTATION_DISABLE = "android_fold_phone_adaptation_disable";
    /**
     * Negated: this returns true, meaning fold-phone adaptation is active, until the server sends
     * true for android_fold_phone_adaptation_disable.
     */
    public boolean isFoldPhoneAdaptationDisable() {
        return !isEnable(ANDROID_FOLD_PHONE_ADAPTATION_DISABLE);
    }

    /**
     * Reads ANDROID_USER_NAME_SHOW_DISABLE, declared earlier in the class, and returns true until
     * the server sends true for it.
     */
    public boolean isUserNameBugFixDisable() {
        return !isEnable(ANDROID_USER_NAME_SHOW_DISABLE);
    }


    public static final String ANDROID_IS_MUMU_SIMULATOR_CHAT_TAB_FIX = "android_is_mumu_simulator_chat_tab_fix";
    /**
     * Returns true unless the server sends true for android_is_mumu_simulator_chat_tab_fix.
     */
    public boolean isMuMuChatTabUiFixDisable() {
        return !isEnable(ANDROID_IS_MUMU_SIMULATOR_CHAT_TAB_FIX);
    }


    public static final String FIX_DELETE_OR_CANCEL_TOP_CHANNEL = "android_fix_delete_or_cancel_top_channel";
    /**
     * The delete-or-cancel-top-channel fix is on unless the server sends true.
     */
    public boolean isFixDeleteOrCancelTopChannelEnable(){
        return !isEnable(FIX_DELETE_OR_CANCEL_TOP_CHANNEL);
    }

    public static final String CHAT_OPEN_DURATION_EVENT_COLLECT = "android_chat_open_duration_event_collect";
    /**
     * Direct lookup: collecting chat-open duration events stays off until the server sends true.
     */
    public boolean isChatOpenDurationCollect() {
        return isEnable(CHAT_OPEN_DURATION_EVENT_COLLECT);
    }

    /**
     * Alliance member tags stay off until the server sends true for alliance_member_tag. The
     * separate alliance_member_tag_opt key is read by isOptChatAllianceTagWithMatrix.
     */
    public boolean isChatAllianceTagEnable() {
        return isEnable(CHAT_ALLIANCE_TAG_SWITCH);
    }

    /**
     * Negated: removal from the address list happens unless the server sends true for
     * kick_rm_from_address_list.
     */
    public boolean isRemoveFromAddressList() {
        return !isEnable(CHAT_KICK_RM_FROM_ADDRESS_LIST_SWITCH);
    }

    /**
     * Direct lookup of alliance_member_tag_opt, independent of the main alliance-tag switch.
     */
    public boolean isOptChatAllianceTagWithMatrix() {
        return isEnable(CHAT_ALLIANCE_TAG_OPT);
    }

    public static final String IS_TAB_MIXED_DISABLE = "android_fix_tab_mixed_disable";
    /**
     * The tab-mixed fix is on unless the server sends true.
     */
    public boolean isTabMixedEnable() {
        return !isEnable(IS_TAB_MIXED_DISABLE);
    }

    public static final String FIX_SYSTEM_USER_REQUEST = "fix_system_user_info_request";
    /**
     * The system-user request fix is on unless the server sends true for
     * fix_system_user_info_request.
     */
    public boolean isFixSystemUserRequestEnable() {
        return !isEnable(FIX_SYSTEM_USER_REQUEST);
    }

    public static final String ANDROID_CHANNEL_LIST_INIT_OPT_DISABLE = "android_channel_list_init_opt_disable";
    /**
     * The channel-list init optimization is on unless the server sends true.
     */
    public boolean isAndroidChannelListInitOptEnable() {
        return !isEnable(ANDROID_CHANNEL_LIST_INIT_OPT_DISABLE);
    }


    public static final String ANDROID_MODIFY_GROUP_FOUNDER_LIMIT_OPT_DISABLE = "android_modify_group_founder_limit_opt_disable";
    /**
     * The group-founder limit optimization is on unless the server sends true.
     */
    public boolean isAndroidModifyGroupFounderOptEnable() {
        return !isEnable(ANDROID_MODIFY_GROUP_FOUNDER_LIMIT_OPT_DISABLE);
    }

    /**
     * Direct lookup of user_hide_setting_enable: channel visibility settings stay off until the
     * server sends true.
     */
    public boolean isUserConfigChannelVisibilityEnable() {
        return isEnable(USER_CONFIG_CHANNEL_VISIBILITY_ENABLE);
    }

    public static final String ANDROID_USER_HIDE_SETTING_RECOVER = "android_user_hide_setting_recover";
    /**
     * Recovering the user hide setting stays off until the server sends true.
     */
    public boolean isAndroidUserHideSettingRecoverEnable() {
        return isEnable(ANDROID_USER_HIDE_SETTING_RECOVER);
    }

    public static final String IS_MODIFY_FOUNDER_ENABLE = "android_is_modity_founder_enable";
    /**
     * Direct lookup: modifying the founder stays off until the server sends true, while the fix
     * below is on by default.
     */
    public boolean isModifyFounderEnable() {
        return isEnable(IS_MODIFY_FOUNDER_ENABLE);
    }

    public static final String IS_MODIFY_FOUNDER_fix_ENABLE = "android_is_modity_founder_fix_enable";
    /**
     * Negated: the founder fix is on until the server sends true for
     * android_is_modity_founder_fix_enable.
     */
    public boolean isModifyFounderFixEnable() {
        return !isEnable(IS_MODIFY_FOUNDER_fix_ENABLE);
    }


    public static final String ANDROID_SEND_PIC_BEFORE_DIALOG_BUG_DISABLE = "android_send_pic_before_dialog_bug_disable";
    /**
     * The send-picture-before-dialog fix is on unless the server sends true.
     */
    public boolean isFixSendPicBeforeDialogBugEnable() {
        return !isEnable(ANDROID_SEND_PIC_BEFORE_DIALOG_BUG_DISABLE);
    }

    public static final String ANDROID_BLANK_CHARACTER_CAN_SEND_DISABLE = "android_blank_character_can_send_disable";
    /**
     * Sending blank characters is allowed unless the server sends true for its disable key.
     */
    public boolean isBlankCharacterCanSendEnable() {
        return !isEnable(ANDROID_BLANK_CHARACTER_CAN_SEND_DISABLE);
    }

    public static final String ANDROID_HEAD_BOX_USE_ORIGINAL_DISABLE = "android_head_box_use_original_img_disable";
    /**
     * Head boxes use the original image unless the server sends true.
     */
    public boolean isHeadBoxUseOriginalImageEnable(){
        return !isEnable(ANDROID_HEAD_BOX_USE_ORIGINAL_DISABLE);
    }


    public static final String ANDROID_GSON_ADAPTER_DISABLE = "android_gson_adapter_disable";
    /**
     * The Gson adapter is used unless the server sends true for android_gson_adapter_disable.
     */
    public boolean isGsonAdapterEnable(){
        return !isEnable(ANDROID_GSON_ADAPTER_DISABLE);
    }

    public static final String ANDROID_FIX_CANT_LOAD_HISTORY_BUG_DISABLE = "android_fix_cant_load_history_bug_disable";
    /**
     * The local-history load fix is on unless the server sends true.
     */
    public boolean isLoadLocalHistoryBugFixEnable(){
        return !isEnable(ANDROID_FIX_CANT_LOAD_HISTORY_BUG_DISABLE);
    }

    public static final String ANDROID_OPTIMIZE_PERMISSION_TIPS_DISABLE = "android_optimize_permission_tips_disable_2";
    /**
     * Reads the key ending in _2, and only a true value under that exact name turns the
     * permission-tips optimization off.
     */
    public boolean isOptimizePermissionTipsEnable(){
        return !isEnable(ANDROID_OPTIMIZE_PERMISSION_TIPS_DISABLE);
    }

    public static final String ANDROID_GROUPINFO_UE_DISABLE = "android_groupinfo_ue_disable";
    /**
     * The group-info UE optimization is on unless the server sends true.
     */
    public boolean isOptimizeGroupInfoUEEnable(){
        return !isEnable(ANDROID_GROUPINFO_UE_DISABLE);
    }

    public static final String ANDROID_GROUPINFO_ONE_ADD_PEOPLE_BUG_DISABLE = "android_groupinfo_one_add_people_bug_disable";
    /**
     * Returns true unless the server sends true for android_groupinfo_one_add_people_bug_disable.
     */
    public boolean isAddPeopleBugEnable(){
        return !isEnable(ANDROID_GROUPINFO_ONE_ADD_PEOPLE_BUG_DISABLE);
    }

    public static final String ANDROID_GROUP_INFO_PERMISSION_ENABLE = "android_group_info_permission_enable";
    /**
     * Direct lookup: the group-info permission check stays off until the server sends true.
     */
    public boolean isGroupInfoPermissionEnable(){
        return isEnable(ANDROID_GROUP_INFO_PERMISSION_ENABLE);
    }

    public static final String ANDROID_GROUP_KICK_MEMBER_OPTION_DISABLE = "android_group_kick_member_option_disable";
    /**
     * The kick-member option is shown unless the server sends true.
     */
    public boolean isGroupKickMemberOptionEnable(){
        return !isEnable(ANDROID_GROUP_KICK_MEMBER_OPTION_DISABLE);
    }

    public static final String ANDROID_GROUP_CREATE_ADD_DELETE_OPTION_DISABLE = "android_group_create_add_delete_option_disable";
    /**
     * The create, add and delete group options are shown unless the server sends true.
     */
    public boolean isGroupCreateAddDeleteOptionEnable(){
        return !isEnable(ANDROID_GROUP_CREATE_ADD_DELETE_OPTION_DISABLE);
    }

    public static final String ANDROID_MESSAGE_BUBBLE_REUSE_DISABLE = "android_message_content_bubble_reuse_disable";
    /**
     * The bubble-reuse fix is on unless the server sends true.
     */
    public boolean isMessageBubbleReuseFixEnable(){
        return !isEnable(ANDROID_MESSAGE_BUBBLE_REUSE_DISABLE);
    }

    public static final String ANDROID_MESSAGE_BUBBLE_GM_DYNAMIC_DISABLE = "android_message_bubble_gm_dynamic_disable";
    /**
     * True when either GM bubble source is on. Both helpers below are negated, so this is false
     * only when the server sends true for both the dynamic and the local disable keys. Example:
     * dynamic key true and local key absent gives false || true = true.
     */
    public boolean isMessageBubbleGMFlagEnable(){
        return isMessageBubbleGMDynamicEnable() || isMessageBubbleGMLocalEnable();
    }



    public static final String ANDROID_MESSAGE_BUBBLE_GM_LOCAL_DISABLE = "android_message_bubble_gm_local_disable";
    /**
     * Negated: the dynamic GM bubble is on until the server sends true for
     * android_message_bubble_gm_dynamic_disable.
     */
    public boolean isMessageBubbleGMDynamicEnable() {
        return !isEnable(ANDROID_MESSAGE_BUBBLE_GM_DYNAMIC_DISABLE);
    }

    /**
     * Negated: the local GM bubble is on until the server sends true for
     * android_message_bubble_gm_local_disable.
     */
    public boolean isMessageBubbleGMLocalEnable() {
        return !isEnable(ANDROID_MESSAGE_BUBBLE_GM_LOCAL_DISABLE);
    }


    public static final String ANDROID_DATABASE_OLD_CHAT_TABLE_BACKUP_DISABLE = "android_database_old_chat_table_backup_disable";
    /**
     * The old chat-table backup runs unless the server sends true.
     */
    public boolean isAndroidDatabaseOldChatTableBackupEnable(){
        return !isEnable(ANDROID_DATABASE_OLD_CHAT_TABLE_BACKUP_DISABLE);
    }

    public static final String ANDROID_CHAT_SKIP_INTERVAL_CONFIG_DISABLE = "android_chat_skip_interval_config_disable";
    /**
     * The skip-interval config fix is on unless the server sends true.
     */
    public boolean isChatSkipIntervalConfigFixEnable(){
        return !isEnable(ANDROID_CHAT_SKIP_INTERVAL_CONFIG_DISABLE);
    }


    public static final String ANDROID_INIT_DEBUG_PARSE_USER_CONFIG_DISABLE = "android_init_debug_parse_user_config_disable";
    /**
     * This switch and the optimization variant below read separate keys, and each is on until the
     * server sends true for its own key.
     */
    public boolean isAndroidInitDebugParseUserConfigEnable(){
        return !isEnable(ANDROID_INIT_DEBUG_PARSE_USER_CONFIG_DISABLE);
    }

    public static final String ANDROID_INIT_DEBUG_PARSE_USER_CONFIG_OPT_DISABLE = "android_init_debug_parse_user_config_opt_disable";
    public boolean isAndroidInitDebugParseUserConfigOptEnable(){
        return !isEnable(ANDROID_INIT_DEBUG_PARSE_USER_CONFIG_OPT_DISABLE);
    }


    public static final String ANDROID_FRAGMENT_ALREADY_ADDED_BUG_DISABLE = "android_fragment_already_added_bug_disable_1";
    /**
     * Reads the key ending in _1, and only a true value under that name turns the
     * fragment-already-added fix off.
     */
    public boolean isFragmentAlreadyAddedBugfixEnable(){
        return !isEnable(ANDROID_FRAGMENT_ALREADY_ADDED_BUG_DISABLE);
    }

    public static final String KEYBOARD_HEIGHT_FIX_ENABLE = "android_keyboard_height_fix_enable";
    /**
     * Direct lookup: this keyboard-height fix stays off until the server sends true. It is a
     * separate key from the one isKeyBoardHeightNewFixEnable reads.
     */
    public boolean isKeyBoardHeightFixEnable() {
        return isEnable(KEYBOARD_HEIGHT_FIX_ENABLE);
    }
    public static final String UI_FONT_SIZE_FIX_ENABLE = "android_ui_font_size_fix_enable";
    /**
     * The UI font-size fix stays off until the server sends true.
     */
    public boolean isUIFontFixEnable() {
        return isEnable(UI_FONT_SIZE_FIX_ENABLE);
    }

    /**
     * Reads KEYBOARD_HEIGHT_NEW_FIX_ENABLE_1, the "_disable_1" key, and returns true until the
     * server sends true for that exact name.
     */
    public boolean isKeyBoardHeightNewFixEnable() {
        return !isEnable(KEYBOARD_HEIGHT_NEW_FIX_ENABLE_1);
    }

    public static final String KEYBOARD_EMOJI_DELETE = "android_keyboard_emoji_delete_disable";
    /**
     * Deleting emoji from the keyboard stays on unless the server sends true.
     */
    public boolean isKeyboardEmojiDeleteEnable() {
        return !isEnable(KEYBOARD_EMOJI_DELETE);
    }


    public static final String IS_PLAYERS_LIMIT_DISABLE = "android_player_limit_disable";
    /**
     * The player limit applies unless the server sends true for android_player_limit_disable.
     */
    public boolean isPlayerLimitEnable() {
        return !isEnable(IS_PLAYERS_LIMIT_DISABLE);
    }


    public static final String IS_SHOW_CREATE_ENABLE = "android_is_show_create_enable";
    /**
     * The create entry shows only when the server sends true.
     */
    public boolean isShowCreateEnable(){
        return isEnable(IS_SHOW_CREATE_ENABLE);
    }


    public static final String MESSAGE_BUBBLE_OPT_DISTINGUISH = "bubble_icon_distinguish_left_and_right";
    /**
     * Distinguishing left and right bubble icons stays off until the server sends true.
     */
    public boolean isMessageBubbleOptEnable(){
        return isEnable(MESSAGE_BUBBLE_OPT_DISTINGUISH);
    }

    public static final String OPT_ACTIONBAR_DETAIL_WHEN_BAN = "android_opt_actionbar_detail_when_ban_disable";
    /**
     * The action-bar detail optimization for bans is on unless the server sends true.
     */
    public boolean isOptActionBarDetailEnable(){
        return !isEnable(OPT_ACTIONBAR_DETAIL_WHEN_BAN);
    }

    public static final String IS_QUERY_MEMBERLIST_ENABLE = "android_is_query_membersList_enable";

    public static final String IS_SEND_IMG_CONFIG_ENABLE = "android_is_send_img_config_enable";
    /**
     * The send-image config stays off until the server sends true.
     */
    public boolean isSendImgConfigEnable(){
        return isEnable(IS_SEND_IMG_CONFIG_ENABLE);
    }

    public static final String IS_HALF_UNREAD_CHAT_TIPS_ENABLE = "android_is_half_unread_chat_tips_enable";
    /**
     * Unread-chat tips in half screen stay off until the server sends true. isHalfScreenEnable is
     * not checked here.
     */
    public boolean isHalfUnreadChatTipsEnable(){
        return isEnable(IS_HALF_UNREAD_CHAT_TIPS_ENABLE);
    }

    public static final String IS_GROUPAS_SORT_ENABLE = "android_is_groups_sort_enable";
    /**
     * Sorting groups stays off until the server sends true for android_is_groups_sort_enable.
     */
    public boolean isGroupsSortEnable(){
        return isEnable(IS_GROUPAS_SORT_ENABLE);
    }

    public static final String IS_DOT_PROGRESSBAR_THREAD_BUG_ENABLE = "android_is_dot_progressbar_thread_bug_enable";
    /**
     * Direct lookup: returns true only on a server true for
     * android_is_dot_progressbar_thread_bug_enable.
     */
    public boolean isDotProgressBarThreadBugEnable(){
        return isEnable(IS_DOT_PROGRESSBAR_THREAD_BUG_ENABLE);
    }

    public static final String IS_CAN_GROUP_CHAT_ENABLE = "android_is_can_group_chat_enable";
    /**
     * The two group-chat checks read separate keys, and each stays off until the server sends true
     * for its own key.
     */
    public boolean isCanGroupChatEnable(){
        return isEnable(IS_CAN_GROUP_CHAT_ENABLE);
    }

    public static final String IS_CAN_GROUP_CHAT_NEW_ENABLE = "android_is_can_group_chat_new_enable";
    public boolean isCanGroupChatNewEnable(){
        return isEnable(IS_CAN_GROUP_CHAT_NEW_ENABLE);
    }

    public static final String IS_CHAT_TABLAYOUT_ENABLE = "android_is_tablayout_enable";
    /**
     * The chat tab layout stays off until the server sends true.
     */
    public boolean isChatTabLayoutEnable(){
        return isEnable(IS_CHAT_TABLAYOUT_ENABLE);
    }

    public static final String IS_QUERY_CORPS_MEMBERLIST_ENABLE = "android_is_query_corps_membersList_enable";
    /**
     * The member-list queries for corps, KVK, clan and TVT are separate direct lookups, so each
     * stays off until its own key is true.
     */
    public boolean isQueryCorpsMemberListEnable(){
        return isEnable(IS_QUERY_CORPS_MEMBERLIST_ENABLE);
    }

    public static final String IS_FIX_SHARE= "android_is_fix_share_disable";
    /**
     * The share fix is on unless the server sends true for android_is_fix_share_disable.
     */
    public boolean isFixShareEnable(){
        return !isEnable(IS_FIX_SHARE);
    }

    public static final String IS_QUERY_KVK_MEMBERLIST_ENABLE = "android_is_query_kvk_membersList_enable";
    public boolean isQueryKVKMemberListEnable(){
        return isEnable(IS_QUERY_KVK_MEMBERLIST_ENABLE);
    }

    public static final String GROUP_MEMBER_COUNT_LIMIT= "android_is_group_member_count_limit_disable";
    /**
     * The group member-count limit applies unless the server sends true.
     */
    public boolean isGroupMemberCountLimitEnable(){
        return !isEnable(GROUP_MEMBER_COUNT_LIMIT);
    }

    public static final String IS_SHOW_SHARE_NAME_OPT_DISABLE = "android_is_show_share_name_opt_disable";
    /**
     * The share-name optimization is on unless the server sends true.
     */
    public boolean isShowShareNameOptEnable(){
        return !isEnable(IS_SHOW_SHARE_NAME_OPT_DISABLE);
    }

    public static final String FIX_SEND_IMG_PREVIEW_CRASH= "fix_img_preview_crash";
    /**
     * The image-preview crash fix is on unless the server sends true for fix_img_preview_crash.
     */
    public boolean isFixImgPreviewCrashEnable(){
        return !isEnable(FIX_SEND_IMG_PREVIEW_CRASH);
    }

    public static final String BATTLE_COMMANDER_FUNCTION= "commander_name_change_color";
    /**
     * Direct lookup: commander name colouring stays off until the server sends true.
     */
    public boolean isBattleCommanderEnable(){
        return isEnable(BATTLE_COMMANDER_FUNCTION);
    }

    public static final String IS_QUERY_CLAN_MEMBERLIST_ENABLE = "android_is_query_clan_membersList_enable";
    public boolean isQueryClanMemberListEnable(){
        return isEnable(IS_QUERY_CLAN_MEMBERLIST_ENABLE);
    }

    public static final String IS_QUERY_TVT_MEMBERLIST_ENABLE = "android_is_query_tvt_membersList_enable";
    public boolean isQueryTVTMemberListEnable(){
        return isEnable(IS_QUERY_TVT_MEMBERLIST_ENABLE);
    }



    public static final String LOAD_HISTORY_MESSAGE_OPT_DISABLE = "android_is_load_history_message_opt_disable_v1";
    /**
     * Reads the key ending in _v1, and only a true value under that exact name turns the
     * history-load optimization off.
     */
    public boolean isLoadHistoryMsgOptEnable(){
        return !isEnable(LOAD_HISTORY_MESSAGE_OPT_DISABLE);
    }

    /**
     * Returns true unless the server sends true for the download-voice toast key. As with the
     * other negated accessors, true means the key is absent or false.
     */
    public static final String IS_SHOW_DOWNLOAD_VOICE_TOAST_DISABLE = "android_is_show_download_voice_toast_disable";
    public boolean isShowDownloadVoiceToastDisable(){
        return !isEnable(IS_SHOW_DOWNLOAD_VOICE_TOAST_DISABLE);
    }

    /**
     * Returns true unless the server sends true for android_is_show_toast_delay_disable.
     */
    public static final String IS_SHOW_TOAST_DELAY_DISABLE = "android_is_show_toast_delay_disable";
    public boolean isShowToastDelayDisable(){
        return !isEnable(IS_SHOW_TOAST_DELAY_DISABLE);
    }

    public static final String POLLINF_LOAD_HISTORY_MESSAGE_OPT_DISABLE = "android_is_polling_load_history_message_opt_enable";
    /**
     * Direct lookup of a key ending in _enable: polling history load stays off until the server
     * sends true.
     */
    public boolean isPollingLoadHistoryMsgOptEnable(){
        return isEnable(POLLINF_LOAD_HISTORY_MESSAGE_OPT_DISABLE);
    }

    /**
     * Returns true unless the server sends true for the websocket-tips key.
     */
    public static final String IS_SHOW_WEBSOCKET_TIPS_DISABLE = "android_is_show_websocket_tips_disable";
    public boolean isShowWebsocketTipsDisable(){
        return !isEnable(IS_SHOW_WEBSOCKET_TIPS_DISABLE);
    }

    /**
     * Returns true unless the server sends true for android_is_show_toast_disable.
     */
    public static final String IS_SHOW_TOAST_DISABLE = "android_is_show_toast_disable";
    public boolean isShowToastDisable(){
        return !isEnable(IS_SHOW_TOAST_DISABLE);
    }

    public static final String RECALL_MESSAGE_BUG_DISABLE = "android_is_recall_message_bug_disable";
    /**
     * Returns true unless the server sends true for android_is_recall_message_bug_disable.
     */
    public boolean isRecallMessageBugEnable() {
        return !isEnable(RECALL_MESSAGE_BUG_DISABLE);
    }

    public static final String ALLIANCE_TAG_REAL_TIME_REFRESH = "android_alliance_tag_real_time_refresh";
    /**
     * Real-time alliance-tag refresh stays off until the server sends true.
     */
    public boolean isAllianceTagRealTimeRefreshEnable() {
        return isEnable(ALLIANCE_TAG_REAL_TIME_REFRESH);
    }

    public static final String ANDROID_GROUP_OPTIMIZATION_ENABLE = "android_group_optimization_enable";
    /**
     * Group optimization, group renaming and the conversation-list UE each stay off until the
     * server sends true for their own key.
     */
    public boolean isGroupOptimizationEnable(){
        return isEnable(ANDROID_GROUP_OPTIMIZATION_ENABLE);
    }
    public static final String ANDROID_CHANGE_GROUP_NAME_ENABLE = "android_change_group_name_enable";
    public boolean isChangeGroupNameEnable(){
        return isEnable(ANDROID_CHANGE_GROUP_NAME_ENABLE);
    }
    public static final String ANDROID_UE_CONVERSATION_LIST_ENABLE = "android_ue_conversation_list_enable";
    public boolean isUeConversationListEnable(){
        return isEnable(ANDROID_UE_CONVERSATION_LIST_ENABLE);
    }

    /**
     * Returns true unless the server sends true for android_vertify_send_msg_disable.
     */
    public static final String ANDROID_VERTIFY_SEND_MSG_OP_DISABLE = "android_vertify_send_msg_disable";
    public boolean isVertifySendMsgOpDisable(){
        return !isEnable(ANDROID_VERTIFY_SEND_MSG_OP_DISABLE);
    }

    public static final String  ANDROID_GAME_CALL_CHAT_DISABLE = "android_game_call_chat_disable";
    /**
     * Game calls into chat are allowed unless the server sends true for
     * android_game_call_chat_disable.
     */
    public boolean isGameCallChatEnable(){
        return !isEnable(ANDROID_GAME_CALL_CHAT_DISABLE);
    }


    public static final String ADMIN_PERMISSION_BURYING_POINT_DISABLE = "android_admin_permission_burying_point_disable";
    /**
     * The admin-permission tracking point is on unless the server sends true for its disable key.
     */
    public boolean isAdminPermissionBuryingPointEnable(){
        return !isEnable(ADMIN_PERMISSION_BURYING_POINT_DISABLE);
    }

}
