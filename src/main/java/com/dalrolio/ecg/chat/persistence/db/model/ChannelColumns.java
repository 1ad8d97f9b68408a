/*
 * Column names for the channel table, plus getColumns, which gathers them into one ordered
 * projection array.
 */
package com.dalrolio.ecg.chat.persistence.db.model;

/**
 * Holds only static constants and one static method; the inherited chat and version columns are
 * named through BaseChatColumns and BaseColumns in the array.
 */
public final class ChannelColumns extends BaseChatColumns {

    /**
     * 频道直接的groupOwn，备份
     */
    public static final String CHAT_ROOM_OWNER = "ChatRoomOwner";

    /**
     * 频道名字
     */
    public static final String CUSTOM_NAME = "CustomName";

    /**
     * 最新时间
     */
    public static final String LATEST_TIME = "LatestTime";
    /**
     * 前一次同步时期的当前最新消息的时间
     */
    public static final String PREVIOUS_SYN_MAX_CREATE_TIME = "previousSynMaxCreateTime";

    /**
     * 未读的消息
     */
    public static final String UNREAD_MESSAGE_COUNT = "unreadMessageCount";

    /**
     * 用户在房间最后阅读的消息时间
     */
    public static final String LAST_READ_MESSAGE_TIME = "lastReadMessageTime";

    /**
     * 用户该房间最后的@消息时间
     */
    public static final String LAST_AT_MESSAGE_TIME = "lastAtMessageTime";

    /**
     * 用户在房间写的草稿
     */
    public static final String DRAFT = "Draft";


    /**
     * 草稿时间
     */

    public static final String DRAFT_TIME = "DraftTime";

    /**
     * 是否被用户删除了
     */
    public static final String IS_DELETED = "isDeleted";

    /**
     * 房间置顶的时间
     */
    public static final String TOP_TIME = "TopTime";

    /**
     * 房间是否免打扰
     */
    public static final String NO_DISTURB = "NoDisturb";

    /**
     * 置顶房间的消息id
     */
    public static final String TOPMSG_ID_FIX = "topMsgIdFix";

    /**
     * 房间是否折叠
     */
    public static final String IS_COLLAPSE = "isCollapse";

    /**
     * 群规
     */
    public static final String RULES = "rules";

    /**
     * 权限信息
     */
    public static final String PERMISSIONS = "permissions";

    /**
     * 设置管理员
     */
    public static final String MANAGERS = "managers";

    /**
     * 团队成员列表
     */
    public static final String MEMBER_UIDS = "memberUids";

    /**
     * 被禁言的用户id
     */
    public static final String USERS_CAN_SPEAK = "usersCanSpeak";

    /**
     * Builds a new 23-entry array on every call, so a caller may change it without affecting other
     * callers. A constant added above is not included until it is also listed here.
     */
    public static  String[] getColumns() {
        // Order: version, channel type, channel id, room id, then MEMBER_UIDS, then the remaining
        // channel columns in declaration order. MEMBER_UIDS is the one field placed out of its
        // declared position.
        return  new String[]{
                BaseColumns.TABLE_VERSION, BaseChatColumns.CHANNEL_TYPE, BaseChatColumns.CHANNEL_ID, BaseChatColumns.ROOM_ID, MEMBER_UIDS,
                CHAT_ROOM_OWNER, CUSTOM_NAME, LATEST_TIME, PREVIOUS_SYN_MAX_CREATE_TIME, UNREAD_MESSAGE_COUNT, LAST_READ_MESSAGE_TIME,
                LAST_AT_MESSAGE_TIME, DRAFT,DRAFT_TIME, IS_DELETED, TOP_TIME, NO_DISTURB, TOPMSG_ID_FIX,
                IS_COLLAPSE, RULES, PERMISSIONS, MANAGERS, USERS_CAN_SPEAK
        };

    }
}
