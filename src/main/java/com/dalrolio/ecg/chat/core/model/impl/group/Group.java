/*
 * Reads a channel's id, name, members and managers out of its ChannelInfoWrapper and turns lists
 * of member ids into friend rows. Each permission check joins two gates. CapabilityHelper decides
 * whether the channel type allows the action. The current user's standing decides whether this
 * user may take it: member, manager, or owner as reported by GroupHelper. A missing wrapper or
 * channel info gives empty strings, empty lists and a null type.
 */
package com.dalrolio.ecg.chat.core.model.impl.group;

import com.dalrolio.ecg.chat.core.helper.GroupHelper;
import com.dalrolio.ecg.chat.core.model.ChannelInfoWrapper;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.IGroup;
import com.dalrolio.ecg.chat.core.model.helper.CapabilityHelper;
import com.dalrolio.ecg.chat.core.model.impl.friend.BaseFriend;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A channel's members as the group screens show them. What a channel type allows is
 * CapabilityHelper's; in a group, members invite and quit, the founder and managers rename and
 * remove members, and the founder hands the group on.
 */
public class Group implements IGroup<ChannelInfoWrapper> {
    protected final ChannelInfoWrapper wrapper;

    public Group(ChannelInfoWrapper wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public String getChannelId() {
        return wrapper == null || wrapper.channelInfo == null ? "" : wrapper.channelInfo.getChannelId();
    }

    @Override
    public String getName() {
        return wrapper == null || wrapper.channelInfo == null ? "" : wrapper.channelInfo.getCustomName();
    }

    @Override
    public ChannelInfoWrapper getGroup() {
        return wrapper;
    }

    @Override
    public List<IFriend> getMembers() {
        // Member ids become friends one by one; ids that UserManager can't resolve still add a row
        // with no user, so the list is as long as the id list.
        return friends(wrapper == null || wrapper.channelInfo == null ? null : wrapper.channelInfo.getMembers());
    }

    @Override
    public List<IFriend> getManagers() {
        return friends(wrapper == null || wrapper.channelInfo == null ? null : wrapper.channelInfo.getManagers());
    }

    @Override
    public boolean addMemberEnable() {
        // Because of short-circuiting, isMember is evaluated only when the type check passes.
        return CapabilityHelper.addMemberEnable(type()) && isMember();
    }

    @Override
    public boolean deleteMemberEnable() {
        return CapabilityHelper.addMemberEnable(type()) && (GroupHelper.isGroupOwner(getChannelId()) || isManager());
    }

    @Override
    public boolean modifyFounderEnable() {
        return CapabilityHelper.modifyFounderEnable(type()) && GroupHelper.isGroupOwner(getChannelId());
    }

    @Override
    public boolean quitEnable() {
        return CapabilityHelper.quiteEnable(type()) && isMember();
    }

    @Override
    public boolean renameEnable() {
        return CapabilityHelper.renameEnable(type()) && (GroupHelper.isGroupOwner(getChannelId()) || isManager());
    }

    private ChannelType type() {
        return wrapper == null || wrapper.channelInfo == null ? null : wrapper.channelInfo.getChannelType();
    }

    private boolean isMember() {
        // A user is a member when the current user id appears in the channel's member id list.
        return wrapper.channelInfo.getMembers().contains(UserManager.getInstance().getCurrentUserId());
    }

    private boolean isManager() {
        return wrapper.channelInfo.getManagers().contains(UserManager.getInstance().getCurrentUserId());
    }

    /**
     * Always returns a new list, empty for null ids; for example, ids [a, b] with b unknown give
     * two rows, the second with no user.
     */
    private static List<IFriend> friends(List<String> ids) {
        List<IFriend> list = new ArrayList<>();
        if (ids != null) {
            for (String id : ids) {
                list.add(BaseFriend.wrap(UserManager.getInstance().getUser(id), true));
            }
        }
        return list;
    }
}
