/*
 * Turns user, relation, alliance and channel data held by singleton managers into IFriend and
 * IFriendList views for the chat UI. Most list queries read a UserInfo list, drop entries that
 * fail UserUtil.check or belong to the current user, wrap each with BaseFriend and hand back a
 * FriendList. The contact query also walks ChannelManager's channels, newest message first, to
 * build a recent-contacts list capped by a configured count. Relation calls (accept, refuse,
 * shield, unshield) apply the change and then push the affected id through one shared
 * PublishSubject so subscribers can refresh.
 */
package com.dalrolio.ecg.chat.core.api.impl;

import android.text.TextUtils;
import android.util.Pair;

import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.alliance.AllianceManager;
import com.dalrolio.ecg.chat.core.ChannelManager;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.api.FriendApi;
import com.dalrolio.ecg.chat.core.model.ChannelInfoWrapper;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.IFriendList;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.impl.friend.BaseFriend;
import com.dalrolio.ecg.chat.core.model.impl.friend.FriendList;
import com.dalrolio.ecg.chat.helper.UserUtil;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.language.Language;
import com.dalrolio.ecg.chatui.language.LanguageManager;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

public class FriendApiImpl implements FriendApi {

    private final String TAG = FriendApiImpl.class.getSimpleName();

    /**
     * Shared by getFriendSubject and the four relation calls; a PublishSubject does not replay, so
     * a subscriber only sees ids emitted after it subscribes.
     */
    private final Subject<String> mSubject = PublishSubject.create();

    public FriendApiImpl() {

    }

    @Override
    public Subject getFriendSubject() {
        return mSubject;
    }

    /**
     * Null or empty ids return false before any comparison; otherwise it is a plain string
     * equality with the current user's id.
     */
    @Override
    public boolean isCurrentFriend(String friendId) {
        if (TextUtils.isEmpty(friendId)) {
            return false;
        }
        return friendId.equals(UserManager.getInstance().getCurrentUserId());
    }

    /**
     * Uses the single-argument BaseFriend.wrap, whereas the list queries below pass a second
     * argument of true.
     */
    @Override
    public IFriend getCurrentFriend() {
        return BaseFriend.wrap(UserManager.getInstance().getCurrentUser());
    }

    @Override
    public IFriend getFriend(String id) {
        return BaseFriend.wrap(UserManager.getInstance().getUser(id));
    }

    @Override
    public IFriendList queryNewFriendList() {
        List<IFriend> list = queryNewFriendImpl();
        return new FriendList(list);
    }

    @Override
    public IFriendList queryShieldFriendList() {
        List<IFriend> list = queryShieldFriendImpl();
        return new FriendList(list);
    }

    /**
     * A null relation list yields an empty FriendList; surviving entries keep the source order.
     */
    @Override
    public IFriendList queryFriendList() {
        List<IFriend> list;
        List<UserInfo> friendList = UserManager.getInstance().getUserRelation().getFriendList();
        int size = friendList == null ? 0 : friendList.size();
        list = new ArrayList<>(size);
        if (null != friendList && !friendList.isEmpty()) {
            for (UserInfo info : friendList) {
                if (UserUtil.check(info) && !UserManager.getInstance().isCurrentUser(info.getUserId())) {
                    list.add(BaseFriend.wrap(info));
                }
            }
        }

        return new FriendList(list);
    }

    /**
     * Relies on getAllianceMembers returning a non-null list, since size() is called on it
     * directly in the log and the loop guard.
     */
    @Override
    public IFriendList queryAllFriendList() {
        List<UserInfo> allianceMembers = AllianceManager.getInstance().getAllianceMembers();
        List<UserInfo> friendList = UserManager.getInstance().getUserRelation().getFriendList();
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "queryAllFriendList-allianceMembers.size: " + allianceMembers.size());
        }
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "queryAllFriendList-currentThread: " + Thread.currentThread().getName());
        }
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "queryAllFriendList-friendList.size: " + (friendList == null ? 0 : friendList.size()));
        }
        List<IFriend> list;
        int alnSize = friendList == null ? 0 : allianceMembers.size();
        int size = friendList == null ? 0 : friendList.size();
        list = new ArrayList<>(alnSize + size);
        // Only alliance ids are recorded, so the friend loop skips users already added as alliance
        // members but does not drop repeats within the friend list itself; members [A, B] and
        // friends [B, C] give [A, B, C].
        HashSet<String> userIds = new HashSet<>();
        if (!allianceMembers.isEmpty()) {
            for (UserInfo info : allianceMembers) {
                if (UserUtil.check(info) && !UserManager.getInstance().isCurrentUser(info.getUserId())) {
                    // Alliance members are added first, so a user in both sources sits at the
                    // alliance position.
                    list.add(BaseFriend.wrap(info, true));
                    userIds.add(info.getUserId());
                }
            }
        }
        if (null != friendList && !friendList.isEmpty()) {
            for (UserInfo info : friendList) {
                if (UserUtil.check(info) && !UserManager.getInstance().isCurrentUser(info.getUserId()) && !userIds.contains(info.getUserId())) {
                    list.add(BaseFriend.wrap(info, true));
                }
            }
        }


        return new FriendList(list);
    }

    @Override
    public Pair<IFriendList, IFriendList> queryAllianceMembersAndRecentFriendList() {
        List<UserInfo> allianceMembers = AllianceManager.getInstance().getAllianceMembers();
        int memberSize = allianceMembers == null ? 0 : allianceMembers.size();
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "queryAllianceMembersAndRecentFriendList memberSize:" + memberSize);
        }
        List<IFriend> memberList = new ArrayList<>(memberSize);
        HashSet<String> userIds = new HashSet<>();
        if (allianceMembers != null && !allianceMembers.isEmpty()) {
            for (UserInfo info : allianceMembers) {
                if (UserUtil.check(info) && !UserManager.getInstance().isCurrentUser(info.getUserId())) {
                    memberList.add(BaseFriend.wrap(info, true));
                    userIds.add(info.getUserId());
                }
            }
        }

        List<IFriend> friendList = new ArrayList<>();
        // The recent-contacts list dedupes with its own set, separate from userIds, so one user
        // can appear in both halves of the pair.
        HashSet<String> friendUserIds = new HashSet<>();
        //according to channels
        List<ChannelInfoWrapper> channelInfoWrappers = ChannelManager.getInstance().getChannelInfoWrappers();
        // The copy is what gets sorted, so the manager's own list keeps its order.
        List<ChannelInfoWrapper> tempChannelInfoWrappers = channelInfoWrappers == null
                ? new ArrayList<ChannelInfoWrapper>() : new ArrayList<>(channelInfoWrappers);
        if (channelInfoWrappers != null && channelInfoWrappers.size() > 0) {
            sortChannelInfoWrapper(tempChannelInfoWrappers);
            for (ChannelInfoWrapper wrapper : tempChannelInfoWrappers) {
                if (wrapper.channelInfo == null || wrapper.channelInfo.getChannelType() != ChannelType.SINGLE)
                    continue;
                // For a SINGLE channel the channel id is looked up as the peer's user id.
                UserInfo temp = UserManager.getInstance().getUser(wrapper.channelInfo.getChannelId());
                if (UserUtil.check(temp) && !UserManager.getInstance().isCurrentUser(temp.getUserId()) && !friendUserIds.contains(temp.getUserId())) {
                    friendUserIds.add(temp.getUserId());
                    friendList.add(BaseFriend.wrap(temp, true));
                }
            }
            // Single-chat peers are never trimmed, so this list can already exceed the limit; with
            // a limit of 20, 25 single peers give 25 entries and no group members, while 12 single
            // peers let group members fill up to 20.
            int singleChannelSize = friendList.size();

            int limitCount = ChatApiManager.getInstance().getConfigManager().getConfig().getContactListLimitCount();
            if (singleChannelSize < limitCount) {
                loop:for (ChannelInfoWrapper wrapper : tempChannelInfoWrappers) {
                    if (wrapper.channelInfo == null || wrapper.channelInfo.getChannelType() != ChannelType.GROUP)
                        continue;
                    List<String> users = wrapper.channelInfo.getMembers();
                    if (users != null && users.size() > 0) {
                        for (String uid : users) {
                            UserInfo temp = UserManager.getInstance().getUser(uid);
                            if (UserUtil.check(temp) && !UserManager.getInstance().isCurrentUser(temp.getUserId()) && !friendUserIds.contains(temp.getUserId())) {
                                friendUserIds.add(temp.getUserId());
                                friendList.add(BaseFriend.wrap(temp, true));
                                // Since this point is only reached while the list started below
                                // the limit and grows by one per add, equality is enough, and the
                                // labeled break leaves both the member and channel loops at
                                // exactly limitCount.
                                if (friendList.size() == limitCount) {
                                    break loop;
                                }
                            }
                        }
                    }
                }
            }
        }
        IFriendList memberIFriendList = new FriendList(memberList);
        IFriendList friendIFriendList = new FriendList(friendList);
        return new Pair<IFriendList, IFriendList>(memberIFriendList, friendIFriendList);
    }

    /**
     * Sorts in place, newest last message first; null wrappers sink to the end and compare equal
     * to each other.
     */
    private void sortChannelInfoWrapper(List<ChannelInfoWrapper> channelInfoWrappers) {
        if (channelInfoWrappers != null && channelInfoWrappers.size() > 0) {
            Collections.sort(channelInfoWrappers, new Comparator<ChannelInfoWrapper>() {
                @Override
                public int compare(ChannelInfoWrapper f1, ChannelInfoWrapper f2) {
                    if (f1 == null) {
                        return f2 == null ? 0 : 1;
                    } else if (f2 == null) {
                        return -1;
                    } else {
                        return compareLastMessage(f1, f2);
                    }
                }
            });
        }
    }

    /**
     * A wrapper with no channel info, an empty message list or a null last message sorts after one
     * that has a message, and two such wrappers compare equal; getMessages() is expected to be
     * non-null whenever channelInfo is present.
     */
    private int compareLastMessage(ChannelInfoWrapper f1, ChannelInfoWrapper f2) {
        MessageInfo t1;
        MessageInfo t2;
        if (f1.channelInfo == null || f1.channelInfo.getMessages().size() == 0 || f1.channelInfo.getLastMessage() == null) {
            return f2.channelInfo == null || f2.channelInfo.getMessages().size() == 0 || f2.channelInfo.getLastMessage() == null ? 0 : 1;
        } else if (f2.channelInfo == null || f2.channelInfo.getMessages().size() == 0 || f2.channelInfo.getLastMessage() == null) {
            return -1;
        } else {
            t1 = f1.channelInfo.getLastMessage();
            t2 = f2.channelInfo.getLastMessage();
        }
        return compareMessageTime(t1, t2);
    }

    /**
     * The larger time returns -1, which puts newer messages first; equal times return 0 so the
     * stable sort keeps their previous relative order.
     */
    private int compareMessageTime(MessageInfo f1, MessageInfo f2) {
        if (f1 == null) {
            return f2 == null ? 0 : 1;
        } else if (f2 == null) {
            return -1;
        } else {
            return getMessageTime(f1) > getMessageTime(f2) ? -1 : (getMessageTime(f1) == getMessageTime(f2)) ? 0 : 1;
        }
    }

    /**
     * Prefers the server time when it is positive and falls back to the local send time; a message
     * with server time 0 and local time 1500 sorts as 1500, and a null message as 0.
     */
    private long getMessageTime(MessageInfo messageInfo) {
        if (messageInfo == null) {
            return 0;
        }
        return (messageInfo.getServerTime() > 0) ? messageInfo.getServerTime() : messageInfo.getSendLocalTime();
    }

    /**
     * Same filter and wrapping as the other member queries below; each calls size() on the
     * manager's list directly, so that list must be non-null.
     */
    @Override
    public IFriendList queryAllianceMembers() {
        List<UserInfo> allianceMembers = AllianceManager.getInstance().getAllianceMembers();
        List<IFriend> list = new ArrayList<>(allianceMembers.size());
        for (UserInfo info :
                allianceMembers) {
            if (UserUtil.check(info) && !UserManager.getInstance().isCurrentUser(info.getUserId())) {
                list.add(BaseFriend.wrap(info, true));
            }
        }
        return new FriendList(list);
    }


    @Override
    public IFriendList queryKVKMembersList() {
        // The four queries below differ only in which AllianceManager list they read.
        List<UserInfo> members = AllianceManager.getInstance().getKVKMembers();
        List<IFriend> list = new ArrayList<>(members.size());
        for (UserInfo info :
                members) {
            if (UserUtil.check(info) && !UserManager.getInstance().isCurrentUser(info.getUserId())) {
                list.add(BaseFriend.wrap(info, true));
            }
        }
        return new FriendList(list);
    }

    @Override
    public IFriendList queryCorpsMembersList() {
        List<UserInfo> members = AllianceManager.getInstance().getCorpsMembers();
        List<IFriend> list = new ArrayList<>(members.size());
        for (UserInfo info :
                members) {
            if (UserUtil.check(info) && !UserManager.getInstance().isCurrentUser(info.getUserId())) {
                list.add(BaseFriend.wrap(info, true));
            }
        }
        return new FriendList(list);
    }

    @Override
    public IFriendList queryTVTMembersList() {
        List<UserInfo> members = AllianceManager.getInstance().getTVTMembers();
        List<IFriend> list = new ArrayList<>(members.size());
        for (UserInfo info :
                members) {
            if (UserUtil.check(info) && !UserManager.getInstance().isCurrentUser(info.getUserId())) {
                list.add(BaseFriend.wrap(info, true));
            }
        }
        return new FriendList(list);
    }

    @Override
    public IFriendList queryPlunderMembersList() {
        List<UserInfo> members = AllianceManager.getInstance().getPlunderLandMembers();
        List<IFriend> list = new ArrayList<>(members.size());
        for (UserInfo info :
                members) {
            if (UserUtil.check(info) && !UserManager.getInstance().isCurrentUser(info.getUserId())) {
                list.add(BaseFriend.wrap(info, true));
            }
        }
        return new FriendList(list);
    }

    /**
     * Returns the raw list size without filtering, so it can be larger than
     * queryAllianceMembers().size(), which leaves out the current user and entries failing
     * UserUtil.check.
     */
    @Override
    public int queryAllianceMembersCount() {
        List<UserInfo> allianceMembers = AllianceManager.getInstance().getAllianceMembers();
        return allianceMembers.size();
    }

    /**
     * Wraps whatever getUser returns without UserUtil.check or a current-user filter; the debug
     * line uses the tag "getUser" rather than TAG.
     */
    @Override
    public IFriend queryFriend(String id) {
        UserInfo user = UserManager.getInstance().getUser(id);
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d("getUser", "getUser()-queryFriend-uid:" + id);
        }
        return BaseFriend.wrap(user, true);
    }

    @Override
    public List<IFriend> queryFriends(List<String> ids) {
        List<IFriend> list = new ArrayList<>();
        for (int i = 0, size = ids.size(); i < size; i++) {
            UserInfo user = UserManager.getInstance().getUser(ids.get(i));
            list.add(BaseFriend.wrap(user, true));
        }
        return list;
    }

    @Override
    public IFriend queryFriend(String id, ChannelType channelType) {
        if (ChannelType.SINGLE != channelType) {
            return null;
        }
        UserInfo user = UserManager.getInstance().getUser(id);
        return BaseFriend.wrap(user, true);
    }

    @Override
    public void acceptFriend(String id) {
        acceptFriendImpl(id);
        mSubject.onNext(id);
    }

    @Override
    public void refuseFriend(String id) {
        // Emits the id the same way as acceptFriend once the implementation call returns.
        refuseFriendImpl(id);
        mSubject.onNext(id);
    }

    @Override
    public void unShieldFriend(String id) {
        unShieldFriendImpl(id);
        mSubject.onNext(id);
    }

    @Override
    public void shieldFriend(String id) {
        // The relation change happens before the emission, so subscribers that re-query see the
        // updated shield list.
        shieldFriendImpl(id);
        mSubject.onNext(id);
    }

    @Override
    public boolean isShieldFriend(String id) {
        return isShieldFriendImpl(id);
    }

    @Override
    public Language getLanguage() {
        Language language = LanguageManager.getInstance().getmLanguage();
        return language == null ? Language.EN : language;
    }

    @Override
    public int getLordLevel() {
        return UserManager.getInstance().getCurrentUser().getLordLevel();
    }


    private List<IFriend> queryNewFriendImpl() {
        // no source of new friend requests yet, so this is always empty
        List<UserInfo> newFriends = new ArrayList<>();
        if (newFriends.isEmpty()) {
            return new ArrayList<>();
        }
        List<IFriend> list = new ArrayList<>(newFriends.size());
        for (UserInfo info : newFriends) {
            if (UserUtil.check(info)) {
                list.add(BaseFriend.wrapNew(info));
            }

        }
        return list;
    }

    /**
     * Shielded users are wrapped with wrapShield and, unlike the friend queries, the current user
     * is not filtered out; a null shield list gives an empty result.
     */
    private List<IFriend> queryShieldFriendImpl() {
        List<UserInfo> shieldList = UserManager.getInstance().getUserRelation().getShieldList();
        int size = shieldList == null ? 0 : shieldList.size();
        List<IFriend> list = new ArrayList<>(size);
        if (shieldList != null) {
            for (UserInfo info : shieldList) {
                if (UserUtil.check(info)) {
                    list.add(BaseFriend.wrapShield(info));
                }
            }
        }
        return list;

    }

    private void acceptFriendImpl(String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        // not implemented
    }

    private void refuseFriendImpl(String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        // not implemented
    }

    /**
     * Empty ids stop here so UserRelation never receives them.
     */
    private void unShieldFriendImpl(String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        UserManager.getInstance().getUserRelation().unShield(id);
    }

    private void shieldFriendImpl(String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        UserManager.getInstance().getUserRelation().shield(id);
    }

    /**
     * An empty id is reported as not shielded without consulting UserRelation.
     */
    private boolean isShieldFriendImpl(String id) {
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        return UserManager.getInstance().getUserRelation().isShield(id);
    }

    /**
     * Nothing is held beyond the subject, so the lifecycle hooks do no work and the subject is
     * left open.
     */
    @Override
    public void destroy() {

    }

    @Override
    public void init() {

    }
}
