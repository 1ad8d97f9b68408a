package com.dalrolio.ecg.chat.core.listener;

import com.dalrolio.ecg.chat.core.model.ErrorResponse;
import com.dalrolio.ecg.chat.model.channel.ChannelType;

import java.util.List;

/**
 * 群组事件监听器
 */

public interface GroupListener {


    /**
     * 群主更换
     *
     * @param channelId
     * @param otherId
     */
    void modifyFounder(String channelId, String otherId);

    /**
     * 创建群组回调
     *
     * @param groupId
     * @param type
     * @param localUUid
     * @param joinedUserIds
     */
    void onGroupCreate(String groupId, ChannelType type, String localUUid, List<String> joinedUserIds);

    /**
     * 创建群组失败回调
     *
     * @param errorResponse
     */
    void onGroupCreateFail(ErrorResponse errorResponse);

    /**
     * 群成员邀请回调
     *
     * @param type
     * @param localUUid
     * @param inviteUserIds
     */
    void onGroupInvite(String type, String localUUid, List<String> inviteUserIds);

    /**
     * 群成员邀请失败回调
     *
     * @param errorResponse
     */
    void onGroupInviteFail(ErrorResponse errorResponse);

    /**
     * 群管理增加回调
     *
     * @param localUUid
     */
    void onGroupManagersAdd(String localUUid);

    /**
     * 群管理删除回调
     *
     * @param groupId
     */
    void onGroupManagersDel(String groupId);

    /**
     * 群规则设置回调
     *
     * @param channelId
     */
    void onGroupRulesUpdate(String channelId);

    /**
     * 群踢人回调
     *
     * @param localUUid
     * @param channelId
     */
    void onGroupKick(String localUUid, String channelId);

    /**
     * 群讲话权限删除回调
     *
     * @param localUUid
     */
    void onGroupUsersCanSpeakDel(String localUUid);

    /**
     * 群讲话权限设置
     *
     * @param localUUId
     */
    void onGroupUsersCanSpeakAdd(String localUUId);

    /**
     * 群重命名回调
     *
     * @param localUUId
     * @param remark
     */
    void onGroupRename(String localUUId, String remark);

    /**
     * 踢人失败回调
     *
     * @param errorResponse
     */
    void onGroupKickFail(ErrorResponse errorResponse);

    /**
     * 群聊天退出
     *
     * @param localUUid
     */
    void onGroupQuit(String localUUid);

}
