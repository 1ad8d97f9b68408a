/*
 * Holds the string command names used in the chat protocol, grouped by area into nested classes
 * that carry only static String constants. Request names use dotted forms such as "chat.send" or
 * "group_v2.kick". Push names mostly repeat a request name with a leading "push.", so the two
 * groups can be read side by side when matching a request to its notification. The values are
 * exact, case-sensitive strings, so changing one changes what goes on the wire.
 */
package com.dalrolio.ecg.chat.core;

/**
 * Has no members of its own; callers reach each value through the nested class, as in
 * ChatCmdConst.ChatCmd.CHAT_SEND.
 */
public final class ChatCmdConst {

    public static final class LoginCmd {
        public static final String CMD_LOGIN = "cmd.login";
    }

    public static final class UserCmd {
        /**
         * Carries the "push." prefix even though it sits in UserCmd and not in a push group.
         */
        public static final String PUSH_USER_STATUS = "push.user.status";

        /**
         * 服务器socket用户相关
         */
        public static final String SET_USER_INFO = "user.sdkSetUserInfo";
    }

    /**
     * chat相关
     */
    public static final class ChatCmd {
        public static final String CHAT_USER = "chat.user";
        /**
         * Pairs with ChatPushCmd.PUSH_CHAT_SEND, which is this value with "push." in front.
         */
        public static final String CHAT_SEND = "chat.send";
        /**
         *  置顶消息
         */
        public static final String TOP_MSG = "chat.topMsg";
        /**
         *  取消置顶消息
         */
        public static final String CANNEL_TOP_MSG = "chat.cancelTopMsg";
        /**
         * 设置排序时间点
         */
        public static final String CHAT_SDK_SET_LAST_TIME_POINT = "chat.sdkSetLastTimePoint";

        /**
         * 设置聊天消息未读已读标识
         */
        public static final String CHAT_SDK_SET_HAS_READ_TIME_POINT = "chat.sdkSetHasReadTimePoint";

        /**
         * 客户端日志接口
         */
        public static final String CHAT_SDK_SEND_RECEIVE_MSG_DURATION_POINT = "chat.ClientLog";

        /**
         * 撤回消息接口
         */
        public static final String CHAT_SDK_RECALL_MESSAGE = "chat.sdkRecallMessage";
    }

    /**
     * socket消息相关
     */
    public static final class ChatPushCmd {

        /**
         * 置顶
         */
        public final static String PUSH_CHAT_TOP_MSG = "push.chat.topMsg";

        /**
         * 取消置顶消息
         */
        public final static String PUSH_CHAT_CANNEL_TOP_MSG = "push.chat.cancelTopMsg";

        /**
         * Unlike the two top-message pushes above, this value has no "chat." partner in ChatCmd.
         */
        public final static String PUSH_CHAT_DELETE = "push.chat.delete";

        /**
         * 服务器socket聊天相关
         */
        public final static String PUSH_CHAT_SEND = "push.chat.send";
    }

    /**
     * 群组相关
     */
    public static final class GroupV2Cmd {
        /**
         * 创建群组
         */
        public static final String GROUP_CREATE = "group_v2.create";
        /**
         * Deprecated, and the only GroupV2Cmd value with no counterpart in GroupPushV2Cmd.
         */
        @Deprecated
        public static final String GROUP_ALL = "group_v2.all";
        public static final String GROUP_INVITE = "group_v2.invite";
        public static final String GROUP_KICK = "group_v2.kick";
        public static final String GROUP_QUIT = "group_v2.quit";
        public static final String GROUP_DISBAND = "group_v2.disband";
        /**
         * The value is all lowercase "modifyname", while the next one is camel case
         * "modifyFounder"; keep each exactly as written.
         */
        public static final String GROUP_MODIFY_NAME = "group_v2.modifyname";
        public static final String GROUP_MODIFY_FOUNDER = "group_v2.modifyFounder";

        /**
         * add or del 指定用户可以发言
         */
        public static final String GROUP_ADD_USERS_CAN_SPEAK = "group_v2.selectedUsersCanSendMessageAdd";
        /**
         * The Add and Del values differ only in their last three letters, so swapping the two
         * reverses the operation.
         */
        public static final String GROUP_DEL_USERS_CAN_SPEAK = "group_v2.selectedUsersCanSendMessageDel";
        /**
         * add or del 多个管理员
         */
        public static final String GROUP_ADD_MANAGER = "group_v2.managersAdd";
        public static final String GROUP_DEL_MANAGER = "group_v2.managersDel";
        /**
         * 群组规则编辑
         */
        public static final String GROUP_UPDATE_RULES = "group_v2.updateRules";
    }

    /**
     * 群组相关
     */
    public static class GroupPushV2Cmd {
        /**
         * Each value here is the matching GroupV2Cmd value with "push." prefixed; for example,
         * "group_v2.kick" becomes "push.group_v2.kick" in PUSH_GROUP_KICK.
         */
        public static final String PUSH_GROUP_CREATE = "push.group_v2.create";
        public static final String PUSH_GROUP_INVITE = "push.group_v2.invite";
        public static final String PUSH_GROUP_KICK = "push.group_v2.kick";
        public static final String PUSH_GROUP_QUIT = "push.group_v2.quit";
        public static final String PUSH_GROUP_DISBAND = "push.group_v2.disband";
        public static final String PUSH_GROUP_MODIFY_NAME = "push.group_v2.modifyname";
        public static final String PUSH_GROUP_MODIFY_FOUNDER = "push.group_v2.modifyFounder";

        /**
         * add or del 指定用户可以发言
         */
        public static final String PUSH_GROUP_ADD_USERS_CAN_SPEAK = "push.group_v2.selectedUsersCanSendMessageAdd";
        public static final String PUSH_GROUP_DEL_USERS_CAN_SPEAK = "push.group_v2.selectedUsersCanSendMessageDel";
        /**
         * add or del 多个管理员
         */
        public static final String PUSH_GROUP_ADD_MANAGER = "push.group_v2.managersAdd";
        /**
         * Mirrors GROUP_DEL_MANAGER in the same way that PUSH_GROUP_ADD_MANAGER mirrors
         * GROUP_ADD_MANAGER.
         */
        public static final String PUSH_GROUP_DEL_MANAGER = "push.group_v2.managersDel";
        /**
         * 群组规则编辑
         */
        public static final String PUSH_GROUP_UPDATE_RULES = "push.group_v2.updateRules";
    }

    /**
     * 联盟相关
     */
    public static class AllianceManagerCmd {
        /**
         * 成员刷新
         */
        public static final String PUSH_ALLIANCE_MEMBERS_UPDATE = "push.allianceMembersUpdate";

        /**
         * 标记刷新
         */
        public static final String PUSH_ALLIANCE_TAGS_UPDATE = "push.user.allianceTagUpdated";

    }

}
