/*
 * Turns an IGroup into what the group screens show. Group operations go to ChatApiManager's group
 * manager by channel id, and the caller's observer gets the result. When the group has no name,
 * its title is a comma-separated list of its members' names. getMembers wraps each member as a
 * friend row.
 */
package com.dalrolio.ecg.chatui.view.helper;

import android.text.TextUtils;

import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.IGroup;
import com.dalrolio.ecg.chat.core.transport.ChatTransportObserverImpl;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;
import com.dalrolio.ecg.chatui.viewmodel.impl.friend.BaseFriendItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A group as the group screens show it (title, member rows) and the group operations they start.
 */
public class GroupViewHelper {

    /** The group's name, or its members' names joined when it has none. */
    public CharSequence getTitle(IGroup group) {
        // A null group gives an empty title.
        if (group == null) {
            return "";
        }
        if (!TextUtils.isEmpty(group.getName())) {
            return group.getName();
        }
        StringBuilder builder = new StringBuilder();
        // The list is raw, so each member must be an IFriend for the cast below.
        List members = group.getMembers();
        if (members != null) {
            for (Object member : members) {
                String name = member == null ? null : ((IFriend) member).getName();
                if (!TextUtils.isEmpty(name)) {
                    // Null members and empty names are skipped, and commas go only between names.
                    // For example, members A, null, "" and B give "A, B".
                    builder.append(builder.length() > 0 ? ", " : "").append(name);
                }
            }
        }
        return builder.toString();
    }

    public List<IFriendView> getMembers(IGroup group) {
        List<IFriendView> list = new ArrayList<>();
        // A null group or member list gives an empty list; null members go to BaseFriendItem.wrap
        // as they are.
        if (group != null && group.getMembers() != null) {
            for (Object member : group.getMembers()) {
                list.add(BaseFriendItem.wrap((IFriend) member));
            }
        }
        return list;
    }

    public void renameGroup(IGroup group, String name, ChatTransportObserverImpl observer) {
        // The group is read without a null check here and in the calls below, so it must be
        // non-null.
        ChatApiManager.getInstance().getGroupManager().renameGroup(group.getChannelId(), name, observer);
    }

    public void quitGroup(IGroup group, ChatTransportObserverImpl observer) {
        ChatApiManager.getInstance().getGroupManager().quitGroup(group.getChannelId(), observer);
    }

    public void addMembers(IGroup group, String name, List<String> members, ChatTransportObserverImpl observer) {
        ChatApiManager.getInstance().getGroupManager().addMembers(group.getChannelId(), name, members, observer);
    }

    public void deleteMembers(IGroup group, String name, List<String> members, ChatTransportObserverImpl observer) {
        ChatApiManager.getInstance().getGroupManager().deleteMembers(group.getChannelId(), name, members, observer);
    }

    public void modifyFounder(IGroup group, String channelId, String userId, ChatTransportObserverImpl observer) {
        ChatApiManager.getInstance().getGroupManager().modifyFounder(channelId, userId, observer);
    }
}
