/*
 * Holds the group list shown to the user and tells whether any group has unread messages.
 */
package com.dalrolio.ecg.chat.core.model.impl.group;

import com.dalrolio.ecg.chat.core.model.ChannelInfoWrapper;
import com.dalrolio.ecg.chat.core.model.IGroup;
import com.dalrolio.ecg.chat.core.model.IGroupList;

import java.util.ArrayList;
import java.util.List;

public class GroupList implements IGroupList {
    private final List<IGroup> mGroups;

    public GroupList(List<IGroup> groups) {
        // A null list becomes an empty one; a given list is kept by reference.
        mGroups = groups == null ? new ArrayList<IGroup>() : groups;
    }

    @Override
    public List<IGroup> getGroupList() {
        return mGroups;
    }

    /**
     * A group whose channel has messages not read yet.
     */
    @Override
    public boolean hasNewGroup() {
        for (IGroup group : mGroups) {
            Object wrapper = group.getGroup();
            // Groups whose payload isn't a ChannelInfoWrapper, or whose channel info is null, are
            // skipped; the first group with a positive unread count ends the scan.
            if (wrapper instanceof ChannelInfoWrapper && ((ChannelInfoWrapper) wrapper).channelInfo != null
                    && ((ChannelInfoWrapper) wrapper).channelInfo.getUnreadMessageCount() > 0) {
                return true;
            }
        }
        return false;
    }
}
