/*
 * Contract for player and friend data: friend, shield and alliance lists, per-event member lists,
 * single and batch lookups, shield and friend-request actions, and the current player's language
 * and lord level. Factory.create returns a new FriendApiImpl on each call, so shared state depends
 * on callers keeping one instance.
 */
package com.dalrolio.ecg.chat.core.api;

import android.util.Pair;

import com.dalrolio.ecg.chat.core.api.impl.FriendApiImpl;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.IFriendList;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chatui.language.Language;

import io.reactivex.subjects.Subject;

import java.util.List;

public interface FriendApi extends BaseApi {
    Subject getFriendSubject();

    int queryAllianceMembersCount();

    IFriendList queryAllianceMembers();

    Pair<IFriendList, IFriendList> queryAllianceMembersAndRecentFriendList();

    IFriendList queryFriendList();

    IFriendList queryAllFriendList();

    IFriendList queryNewFriendList();

    IFriendList queryShieldFriendList();

    IFriendList queryPlunderMembersList();

    IFriendList queryTVTMembersList();

    IFriendList queryCorpsMembersList();

    IFriendList queryKVKMembersList();

    /**
     * queryFriend is overloaded: one form takes only the uid, the other also a ChannelType.
     */
    IFriend queryFriend(String uid);

    List<IFriend> queryFriends(List<String> uidList);

    IFriend queryFriend(String uid, ChannelType type);

    boolean isCurrentFriend(String uid);

    void shieldFriend(String uid);

    void unShieldFriend(String uid);

    boolean isShieldFriend(String uid);

    void acceptFriend(String uid);

    void refuseFriend(String uid);

    IFriend getCurrentFriend();

    IFriend getFriend(String uid);

    Language getLanguage();

    int getLordLevel();

    class Factory {
        public static FriendApi create() {
            return new FriendApiImpl();
        }
    }
}
