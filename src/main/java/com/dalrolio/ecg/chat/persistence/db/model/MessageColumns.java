/*
 * Names the message-table columns and builds projection arrays from them. getColumns picks one of
 * two lists at call time from the reply-message switch, and getColumnsWithDbVersion picks one by a
 * database version number. All four lists share the same leading 35 entries in the same order, and
 * the longer lists only append columns after them. Each call returns a newly allocated array.
 */
package com.dalrolio.ecg.chat.persistence.db.model;

import com.dalrolio.ecg.chat.core.config.SwitchManager;

/**
 * Holds only static members; the channel, room and version columns come from BaseChatColumns and
 * BaseColumns.
 */
public final class MessageColumns extends BaseChatColumns{
    /**
     *
     * 创建时间
     */
    public static final String CREATE_TIME = "CreateTime";
    /**
     * 发送方UserId
     */
    public static final String SEND_USER_ID = "sendUserId";

    /**
     * 接收方UserId
     */
    public static final String RECEIVER_USER_ID = "recieverUserId";

    /**
     * 消息内容
     */
    public static final String CONTENT = "content";

    /**
     * 消息列
     */
    public static final String MSG = "msg";

    /**
     * 翻译内容
     */
    public static final String TRANSLATION = "Translation";

    /**
     * 原文语言
     */
    public static final String ORIGINAL_LANGUAGE = "OriginalLanguage";

    /**
     * 翻译语言
     */
    public static final String TRANSLATED_LANGUAGE = "TranslatedLanguage";

    /**
     * 状态
     */
    public static final String STATUS = "Status";

    /**
     * 本地生成的id
     */
    public static final String LOCAL_MESSAGE_UUID = "localMessageUuid";

    /**
     * 服务器生成的uuid
     */
    public static final String SERVER_UUID = "serverUUid";

    /**
     * 自定义消息类型
     */
    public static final String SHOW_TYPE = "showType";
    /**
     * atUids @的信息
     */
    public static final String AT_UIDS = "AtUids";

    /**
     * 游戏类型
     */
    public static final String GAME_TYPE = "gameType";

    /**
     * sdk端的信息
     */
    public static final String SDK_EXTRA = "sdkExtra";

    /**
     * 错误码
     */
    public static final String SEND_ERROR_CODE = "sendErrorCode";

    /**
     * 错误详情
     */
    public static final String ERROR_DESCRIPTION = "errorDescription";

    /**
     * 聊天框自定义类型
     */
    public static final String SPECIAL_SHOW_DETAIL = "specialShowDetail";

    /**
     * 开发上层需要使用的数据
     */
    public static final String APP_EXTRA = "appExtra";

    /**
     * 游戏端的数据信息
     */
    public static final String GAME_EXTRA = "gameExtra";

    /**
     * 禁言的持续时间
     */
    public static final String BANNED_TIME_STEMP = "bannedTimeStemp";

    /**
     * 错误信息的类型
     */
    public static final String ERROR_MESSAGE_TYPE = "errorMessageType";

    /**
     * 发送消息时间
     */
    public static final String SEND_LOCAL_TIME = "sendLocalTime";

    /**
     * MENTIONED, RECALLED and the constants below it through UPDATE_TIME appear in all four column
     * lists. Only the last three constants vary between the lists.
     */
    public static final String MENTIONED ="Mentioned";

    public static final String RECALLED ="Recalled";

    /**
     * LOCAL_FILE_PATH through UPDATE_TIME close the base 35-entry list, in the same order as they
     * are declared here.
     */
    public static final String LOCAL_FILE_PATH ="localFilePath";

    public static final String FILE_MD5 ="fileMd5";

    public static final String MEDIA_URL = "mediaUrl";

    /**
     * Stored under the plain column name "duration", without the MEDIA_ prefix that the constant
     * name carries.
     */
    public static final String MEDIA_DURATION = "duration";

    public static final String IS_CLICKED = "isClicked";

    /**
     * The column string is "updatedTime", which differs from the constant name. Referring to the
     * constant rather than a literal keeps queries in step.
     */
    public static final String UPDATE_TIME = "updatedTime";

    /**
     * Appears only in the reply-enabled getColumns list and in the version-40 list. Its column
     * string ends in 4 while the constant name does not.
     */
    public static final String THEME_LIST = "themeList4";

    /**
     * Like THEME_LIST, present only in the reply-enabled and version-40 lists, and its column
     * string carries the same trailing 4.
     */
    public static final String REPLY_MESSAGE_INFO = "replyMessageInfo4";

    /**
     * Listed only by getColumns with the reply switch on. getColumnsWithDbVersion never returns
     * it, even for version 40.
     */
    public static final String OLD_TABLE_NAME_MD5 = "oldTableNameMd5";

    /**
     * Reads SwitchManager.get().isReplyMessageEnable() on every call, so a change to that switch
     * changes the next array returned: 38 entries when on, 35 when off.
     */
    public static  String[] getColumns() {
        // When this is false the shorter list is returned, so a caller cannot rely on THEME_LIST,
        // REPLY_MESSAGE_INFO or OLD_TABLE_NAME_MD5 being projected.
        if (SwitchManager.get().isReplyMessageEnable()) {
            // The first 35 entries match the other branch exactly, and THEME_LIST,
            // REPLY_MESSAGE_INFO and OLD_TABLE_NAME_MD5 follow at positions 36 to 38. A column in
            // the shared part therefore has the same index whichever branch runs.
            return new String[]{
                    BaseColumns.TABLE_VERSION,
                    MessageColumns.LOCAL_MESSAGE_UUID,
                    MessageColumns.SEND_USER_ID,
                    MessageColumns.RECEIVER_USER_ID,
                    BaseChatColumns.CHANNEL_TYPE,
                    MessageColumns.CREATE_TIME,
                    MessageColumns.SEND_LOCAL_TIME,
                    BaseChatColumns.ROOM_ID,
                    MessageColumns.MSG,
                    MessageColumns.TRANSLATION,
                    MessageColumns.ORIGINAL_LANGUAGE,
                    MessageColumns.TRANSLATED_LANGUAGE,
                    MessageColumns.STATUS,
                    BaseChatColumns.CHANNEL_ID,
                    MessageColumns.SHOW_TYPE,
                    MessageColumns.AT_UIDS,
                    MessageColumns.GAME_TYPE,
                    MessageColumns.SDK_EXTRA,
                    MessageColumns.SEND_ERROR_CODE,
                    MessageColumns.ERROR_DESCRIPTION,
                    MessageColumns.SPECIAL_SHOW_DETAIL,
                    MessageColumns.APP_EXTRA,
                    MessageColumns.GAME_EXTRA,
                    MessageColumns.SERVER_UUID,
                    MessageColumns.BANNED_TIME_STEMP,
                    MessageColumns.ERROR_MESSAGE_TYPE,
                    MessageColumns.MENTIONED,
                    MessageColumns.RECALLED,
                    MessageColumns.MENTIONED,
                    MessageColumns.LOCAL_FILE_PATH,
                    MessageColumns.FILE_MD5,
                    MessageColumns.MEDIA_URL,
                    MessageColumns.MEDIA_DURATION,
                    MessageColumns.IS_CLICKED,
                    MessageColumns.UPDATE_TIME,
                    MessageColumns.THEME_LIST,
                    MessageColumns.REPLY_MESSAGE_INFO,
                    MessageColumns.OLD_TABLE_NAME_MD5
            };
        }else {
            // The base list has 35 entries. The comma after UPDATE_TIME is a legal trailing comma
            // in a Java array initializer and adds no element.
            return new String[]{
                    BaseColumns.TABLE_VERSION,
                    MessageColumns.LOCAL_MESSAGE_UUID,
                    MessageColumns.SEND_USER_ID,
                    MessageColumns.RECEIVER_USER_ID,
                    BaseChatColumns.CHANNEL_TYPE,
                    MessageColumns.CREATE_TIME,
                    MessageColumns.SEND_LOCAL_TIME,
                    BaseChatColumns.ROOM_ID,
                    MessageColumns.MSG,
                    MessageColumns.TRANSLATION,
                    MessageColumns.ORIGINAL_LANGUAGE,
                    MessageColumns.TRANSLATED_LANGUAGE,
                    MessageColumns.STATUS,
                    BaseChatColumns.CHANNEL_ID,
                    MessageColumns.SHOW_TYPE,
                    MessageColumns.AT_UIDS,
                    MessageColumns.GAME_TYPE,
                    MessageColumns.SDK_EXTRA,
                    MessageColumns.SEND_ERROR_CODE,
                    MessageColumns.ERROR_DESCRIPTION,
                    MessageColumns.SPECIAL_SHOW_DETAIL,
                    MessageColumns.APP_EXTRA,
                    MessageColumns.GAME_EXTRA,
                    MessageColumns.SERVER_UUID,
                    MessageColumns.BANNED_TIME_STEMP,
                    MessageColumns.ERROR_MESSAGE_TYPE,
                    MessageColumns.MENTIONED,
                    MessageColumns.RECALLED,
                    MessageColumns.MENTIONED,
                    MessageColumns.LOCAL_FILE_PATH,
                    MessageColumns.FILE_MD5,
                    MessageColumns.MEDIA_URL,
                    MessageColumns.MEDIA_DURATION,
                    MessageColumns.IS_CLICKED,
                    MessageColumns.UPDATE_TIME,
            };
        }
    }


    /**
     * Chooses the list by the version number passed in, without consulting the reply switch. Only
     * 40 has its own case; every other value, including zero or a negative number, goes to
     * default.
     */
    public static  String[] getColumnsWithDbVersion(int version) {
        switch (version) {
            // Version 40 gives 37 entries: the base 35 followed by THEME_LIST and
            // REPLY_MESSAGE_INFO, but not OLD_TABLE_NAME_MD5.
            case 40:
                return new String[]{
                        BaseColumns.TABLE_VERSION,
                        MessageColumns.LOCAL_MESSAGE_UUID,
                        MessageColumns.SEND_USER_ID,
                        MessageColumns.RECEIVER_USER_ID,
                        BaseChatColumns.CHANNEL_TYPE,
                        MessageColumns.CREATE_TIME,
                        MessageColumns.SEND_LOCAL_TIME,
                        BaseChatColumns.ROOM_ID,
                        MessageColumns.MSG,
                        MessageColumns.TRANSLATION,
                        MessageColumns.ORIGINAL_LANGUAGE,
                        MessageColumns.TRANSLATED_LANGUAGE,
                        MessageColumns.STATUS,
                        BaseChatColumns.CHANNEL_ID,
                        MessageColumns.SHOW_TYPE,
                        MessageColumns.AT_UIDS,
                        MessageColumns.GAME_TYPE,
                        MessageColumns.SDK_EXTRA,
                        MessageColumns.SEND_ERROR_CODE,
                        MessageColumns.ERROR_DESCRIPTION,
                        MessageColumns.SPECIAL_SHOW_DETAIL,
                        MessageColumns.APP_EXTRA,
                        MessageColumns.GAME_EXTRA,
                        MessageColumns.SERVER_UUID,
                        MessageColumns.BANNED_TIME_STEMP,
                        MessageColumns.ERROR_MESSAGE_TYPE,
                        MessageColumns.MENTIONED,
                        MessageColumns.RECALLED,
                        MessageColumns.MENTIONED,
                        MessageColumns.LOCAL_FILE_PATH,
                        MessageColumns.FILE_MD5,
                        MessageColumns.MEDIA_URL,
                        MessageColumns.MEDIA_DURATION,
                        MessageColumns.IS_CLICKED,
                        MessageColumns.UPDATE_TIME,
                        MessageColumns.THEME_LIST,
                        MessageColumns.REPLY_MESSAGE_INFO
                };
            // For example, 39 or 41 returns the same 35 entries as getColumns with the switch off.
            // Each case returns directly, so there is no fall-through between them.
            default:
                return new String[]{
                        BaseColumns.TABLE_VERSION,
                        MessageColumns.LOCAL_MESSAGE_UUID,
                        MessageColumns.SEND_USER_ID,
                        MessageColumns.RECEIVER_USER_ID,
                        BaseChatColumns.CHANNEL_TYPE,
                        MessageColumns.CREATE_TIME,
                        MessageColumns.SEND_LOCAL_TIME,
                        BaseChatColumns.ROOM_ID,
                        MessageColumns.MSG,
                        MessageColumns.TRANSLATION,
                        MessageColumns.ORIGINAL_LANGUAGE,
                        MessageColumns.TRANSLATED_LANGUAGE,
                        MessageColumns.STATUS,
                        BaseChatColumns.CHANNEL_ID,
                        MessageColumns.SHOW_TYPE,
                        MessageColumns.AT_UIDS,
                        MessageColumns.GAME_TYPE,
                        MessageColumns.SDK_EXTRA,
                        MessageColumns.SEND_ERROR_CODE,
                        MessageColumns.ERROR_DESCRIPTION,
                        MessageColumns.SPECIAL_SHOW_DETAIL,
                        MessageColumns.APP_EXTRA,
                        MessageColumns.GAME_EXTRA,
                        MessageColumns.SERVER_UUID,
                        MessageColumns.BANNED_TIME_STEMP,
                        MessageColumns.ERROR_MESSAGE_TYPE,
                        MessageColumns.MENTIONED,
                        MessageColumns.RECALLED,
                        MessageColumns.MENTIONED,
                        MessageColumns.LOCAL_FILE_PATH,
                        MessageColumns.FILE_MD5,
                        MessageColumns.MEDIA_URL,
                        MessageColumns.MEDIA_DURATION,
                        MessageColumns.IS_CLICKED,
                        MessageColumns.UPDATE_TIME
                };
        }
    }

}
