/*
 * Adapts a UserInfo to the IFriend view that the contact and group lists use, with static wrap
 * factories that choose the plain, new-request or shielded kind. Every getter allows for a missing
 * user and falls back to an empty string, zero or null, so the channel placeholder rows built by
 * the subclasses can sit in the same lists. The nested NewFriend and ShieldFriend answer their
 * extra questions from UserManager's current relation data on every call, so their answers follow
 * later changes without wrapping the user again.
 */
package com.dalrolio.ecg.chat.core.model.impl.friend;

import android.text.TextUtils;

import com.dalrolio.chat.common.model.UserExtraInfo;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.INewFriend;
import com.dalrolio.ecg.chat.core.model.helper.ChannelHelper;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.core.model.IShieldFriend;
import com.dalrolio.ecg.chat.user.UserManager;

/**
 * A chat user (UserInfo) as the contact lists show it. A placeholder made with null stands for a
 * channel row (the subtypes) and has no user.
 */
public class BaseFriend implements IFriend<UserInfo> {
    protected final UserInfo user;
    /** The channel a channel row stands for (its id is the channel's id); null for a user. */
    protected ChannelType channel;

    public BaseFriend(UserInfo user) {
        this.user = user;
    }

    public static IFriend wrap(UserInfo user) {
        return user == null ? null : new BaseFriend(user);
    }

    /**
     * With {@code allowEmpty}, a missing user still gives a friend (with no user), so lists keep
     * their rows.
     */
    public static IFriend wrap(UserInfo user, boolean allowEmpty) {
        return user == null && !allowEmpty ? null : new BaseFriend(user);
    }

    public static IFriend wrapNew(UserInfo user) {
        return user == null ? null : new NewFriend(user);
    }

    public static IFriend wrapShield(UserInfo user) {
        return user == null ? null : new ShieldFriend(user);
    }

    @Override
    public String getFriendId() {
        // Order matters: a real user wins, then a channel row maps its ChannelType through
        // ChannelHelper, and a friend with neither gives an empty id.
        return user != null ? user.getUserId() : channel == null ? "" : ChannelHelper.getChannelId(channel);
    }

    @Override
    public String getName() {
        return user == null || user.getUserName() == null ? "" : user.getUserName();
    }

    @Override
    public UserInfo getFriend() {
        return user;
    }

    @Override
    public String getAllianceAndUserName() {
        // The alliance tag is added only when the user has an alliance with a non-empty name; for
        // example, alliance ABC and user Bob give [ABC]Bob.
        return user != null && user.hasAlliance() && !TextUtils.isEmpty(user.getAllianceName())
                ? "[" + user.getAllianceName() + "]" + getName() : getName();
    }

    @Override
    public String getServerIdAndUserName() {
        // For example, server 12 and name Bob give "#12 Bob".
        return user == null ? "" : "#" + user.getServerId() + " " + getName();
    }

    @Override
    public String getServerIdAllianceAndUserName() {
        return user == null ? "" : "#" + user.getServerId() + " " + getAllianceAndUserName();
    }

    @Override
    public String getVip() {
        return "";
    }

    @Override
    public boolean isSVip() {
        return false;
    }

    @Override
    public int getServerId() {
        return user == null ? 0 : user.getServerId();
    }

    @Override
    public String getKvkId() {
        return user == null ? "" : user.getKvkId();
    }

    @Override
    public int getAllianceRank() {
        return user == null ? 0 : user.getAllianceRank();
    }

    @Override
    public UserExtraInfo getExtraInfo() {
        return user == null ? null : user.getExtra();
    }

    public static class NewFriend extends BaseFriend implements INewFriend {
        NewFriend(UserInfo user) {
            super(user);
        }

        @Override
        public boolean isAccept() {
            // A request counts as accepted when the current user's friend list already contains
            // this UserInfo, checked against live relation data each time.
            return UserManager.getInstance().getUserRelation().getFriendList().contains(user);
        }
    }

    public static class ShieldFriend extends BaseFriend implements IShieldFriend {
        ShieldFriend(UserInfo user) {
            super(user);
        }

        @Override
        public boolean isShield() {
            // Shielding is looked up by friend id, which for a user is the user id.
            return UserManager.getInstance().getUserRelation().isShield(getFriendId());
        }
    }
}
