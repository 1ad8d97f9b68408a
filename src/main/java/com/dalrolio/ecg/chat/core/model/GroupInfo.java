/*
 * Holds a group's details: name, founder, members keyed by id, creation time, the channel it
 * belongs to, managers, the users picked to speak, rules and permissions. Every field but
 * refuseUserIds carries @Expose, so a Gson built to honor that annotation reads and writes them;
 * refuseUserIds is only set through setRefuseUserIds. The getters return the held collections
 * themselves, not copies.
 */
package com.dalrolio.ecg.chat.core.model;

import com.dalrolio.chat.common.model.UserInfo;
import com.google.gson.annotations.Expose;

import java.util.List;
import java.util.Map;

/**
 * 群组信息
 */
public class GroupInfo {
    @Expose
    private String name;
    @Expose
    private String founder;
    @Expose
    private Map<String, UserInfo> members;
    @Expose
    private long createTime;
    @Expose
    protected String channelId;
    /**
     * Stored as a plain int here rather than as a ChannelType.
     */
    @Expose
    protected int channelType;
    /**
     * 管理员
     */
    @Expose
    protected List<String> managers;

    /**
     * 选定的哪些人可以发言
     */
    @Expose
    protected List<String> selectedUsersCanSendMessage;

    /**
     * 群规则
     */
    @Expose
    protected RuleInfo rules;

    /**
     * 群权限
     */
    @Expose
    protected PermissionInfo permissions;

    /**
     * 屏蔽的人
     */
    protected List<String> refuseUserIds;

    public String getName() {
        return name;
    }

    public String getFounder() {
        return founder;
    }

    public Map<String, UserInfo> getMembers() {
        return members;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getChannelId() {
        return channelId;
    }

    public int getChannelType() {
        return channelType;
    }

    public List<String> getManagers() {
        return managers;
    }

    public RuleInfo getRules() {
        return rules;
    }

    public PermissionInfo getPermissions() {
        return permissions;
    }

    public List<String> getSelectedUsersCanSendMessage() {
        return selectedUsersCanSendMessage;
    }

    public List<String> getRefuseUserIds() { return refuseUserIds; }

    public void setRefuseUserIds(List<String> ids) {
        refuseUserIds = ids;
    }

    @Override
    public String toString() {
        // refuseUserIds is left out of this text.
        return "GroupInfo{" +
                "name='" + name + '\'' +
                ", founder='" + founder + '\'' +
                ", members=" + members +
                ", createTime=" + createTime +
                ", channelId='" + channelId + '\'' +
                ", channelType=" + channelType +
                ", managers=" + managers +
                ", selectedUsersCanSendMessage=" + selectedUsersCanSendMessage +
                ", rules=" + rules +
                ", permissions=" + permissions +
                '}';
    }
}
