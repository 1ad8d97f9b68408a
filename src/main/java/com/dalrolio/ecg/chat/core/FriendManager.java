/*
 * Gives UI code one entry point to FriendApi, which is created once in the package-private
 * constructor and stored in mApi. Simple lookups, the count and the accept, refuse and shield
 * actions call the API directly on the caller's thread. Each list or friend query is wrapped in a
 * lazy Single.create, so the API runs only on subscription and on the subscribing thread.
 * Exceptions and null results reach the subscriber as onError. querySingleFriendSync is static and
 * does not use mApi: it builds a friend from UserManager data.
 */
package com.dalrolio.ecg.chat.core;

import android.text.TextUtils;
import android.util.Pair;

import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.api.FriendApi;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.IFriendList;
import com.dalrolio.ecg.chat.core.model.impl.friend.BaseFriend;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.language.Language;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.subjects.Subject;

import java.util.List;

public class FriendManager {
    /**
     * Set once in the constructor; every instance method on this class goes through it.
     */
    private final FriendApi mApi;

    /*package*/ FriendManager() {
        mApi = FriendApi.Factory.create();
    }

    /**
     * 调用前必须先初始化SDK
     */
    public Subject getFriendSubject() {
        return mApi.getFriendSubject();
    }

    /**
     * 调用前必须先初始化SDK
     */
    public Language getLanguage() {
        return mApi.getLanguage();
    }

    /**
     * 调用前必须先初始化SDK
     */
    public int getLordLevel() {
        return mApi.getLordLevel();
    }

    /**
     * 调用前必须先初始化SDK
     */
    public boolean isCurrentFriend(IFriend iFriend) {
        // TextUtils.isEmpty is true for both null and "", so a missing friend or an empty id
        // returns false without calling the API.
        if (iFriend != null && !TextUtils.isEmpty(iFriend.getFriendId())) {
            return isCurrentFriend(iFriend.getFriendId());
        }
        return false;
    }

    public boolean isCurrentFriend(String friendId) {
        // Unlike the IFriend overload, this one passes the id, null included, straight to the API
        // without a check.
        return mApi.isCurrentFriend(friendId);
    }

    /**
     * 调用前必须先初始化SDK
     */
    public String getCurrentFriendId() {
        // Returns null when the API reports no current friend; otherwise it returns that friend's
        // id.
        IFriend iFriend = getCurrentFriend();
        if (iFriend != null) {
            return iFriend.getFriendId();
        }
        return null;
    }

    /**
     * 调用前必须先初始化SDK
     */
    public IFriend getCurrentFriend() {
        return mApi.getCurrentFriend();
    }

    /**
     * 调用前必须先初始化SDK
     */
    public IFriend getFriend(String friendId) {
        return mApi.getFriend(friendId);
    }

    /**
     * 调用前必须先初始化SDK
     */
    public Single<IFriendList> querySingleFriendList() {
        return Single.create(new SingleOnSubscribe<IFriendList>() {
            @Override
            public void subscribe(SingleEmitter<IFriendList> emitter) throws Exception {
                // Every Single in this class follows the same pattern: the API is called at
                // subscription time, and onSuccess(null) in RxJava 2 turns a null result into a
                // NullPointerException error.
                emitter.onSuccess(mApi.queryFriendList());
            }
        });
    }

    /**
     * 调用前必须先初始化SDK
     */
    public Single<IFriendList> querySingleNewFriendList() {
        return Single.create(new SingleOnSubscribe<IFriendList>() {
            @Override
            public void subscribe(SingleEmitter<IFriendList> emitter) throws Exception {
                emitter.onSuccess(mApi.queryNewFriendList());
            }
        });
    }

    /**
     * 调用前必须先初始化SDK
     */
    public Single<IFriendList> querySingleShieldFriendList() {
        return Single.create(new SingleOnSubscribe<IFriendList>() {
            @Override
            public void subscribe(SingleEmitter<IFriendList> emitter) throws Exception {
                emitter.onSuccess(mApi.queryShieldFriendList());
            }
        });
    }

    /**
     * 调用前必须先初始化SDK
     */
    public Single<IFriendList> queryAllFriendList() {
        return Single.create(new SingleOnSubscribe<IFriendList>() {
            @Override
            public void subscribe(SingleEmitter<IFriendList> emitter) throws Exception {
                emitter.onSuccess(mApi.queryAllFriendList());
            }
        });
    }

    public Single<Pair<IFriendList, IFriendList>> queryAllianceMembersAndRecentFriendList() {
        return Single.create(new SingleOnSubscribe<Pair<IFriendList, IFriendList>>() {
            @Override
            public void subscribe(SingleEmitter<Pair<IFriendList, IFriendList>> emitter) throws Exception {
                // Both lists come from one API call and are emitted together as a single Pair.
                emitter.onSuccess(mApi.queryAllianceMembersAndRecentFriendList());
            }
        });
    }

    /**
     * 调用前必须先初始化SDK
     */
    public Single<IFriendList> queryAllianceMembersList() {
        return Single.create(new SingleOnSubscribe<IFriendList>() {
            @Override
            public void subscribe(SingleEmitter<IFriendList> emitter) throws Exception {
                emitter.onSuccess(mApi.queryAllianceMembers());
            }
        });
    }

    public Single<IFriendList> queryKVKMembersList() {
        return Single.create(new SingleOnSubscribe<IFriendList>() {
            @Override
            public void subscribe(SingleEmitter<IFriendList> emitter) throws Exception {
                emitter.onSuccess(mApi.queryKVKMembersList());
            }
        });
    }

    public Single<IFriendList> queryCorpsMembersList() {
        return Single.create(new SingleOnSubscribe<IFriendList>() {
            @Override
            public void subscribe(SingleEmitter<IFriendList> emitter) throws Exception {
                emitter.onSuccess(mApi.queryCorpsMembersList());
            }
        });
    }

    public Single<IFriendList> queryTVTMembersList() {
        return Single.create(new SingleOnSubscribe<IFriendList>() {
            @Override
            public void subscribe(SingleEmitter<IFriendList> emitter) throws Exception {
                emitter.onSuccess(mApi.queryTVTMembersList());
            }
        });
    }

    public Single<IFriendList> queryPlunderMembersList() {
        return Single.create(new SingleOnSubscribe<IFriendList>() {
            @Override
            public void subscribe(SingleEmitter<IFriendList> emitter) throws Exception {
                emitter.onSuccess(mApi.queryPlunderMembersList());
            }
        });
    }

    public int queryAllianceMembersCount() {
        // Runs synchronously and returns the API value directly, unlike the list queries around
        // it.
        return mApi.queryAllianceMembersCount();
    }

    public Single<IFriendList> queryCacheFriendList() {
        return Single.create(new SingleOnSubscribe<IFriendList>() {
            @Override
            public void subscribe(SingleEmitter<IFriendList> emitter) throws Exception {
                // Emits the result of the same mApi.queryFriendList() call that
                // querySingleFriendList uses.
                emitter.onSuccess(mApi.queryFriendList());
            }
        });
    }

    /**
     * The list reference is captured, not copied here, and is read only when the Single is
     * subscribed, so changes made to it before subscription are seen.
     */
    public Single<List<IFriend>> queryFriends(List<String> friendIds) {
        return Single.create(new SingleOnSubscribe<List<IFriend>>() {
            @Override
            public void subscribe(SingleEmitter<List<IFriend>> emitter) throws Exception {
                emitter.onSuccess(mApi.queryFriends(friendIds));
            }
        });
    }

    public Single<IFriend> querySingleFriend(final String friendId) {
        return Single.create(new SingleOnSubscribe<IFriend>() {
            @Override
            public void subscribe(SingleEmitter<IFriend> emitter) throws Exception {
                // Looks up a friend by friend id; the overload below resolves a friend from a
                // conversation id and channel type.
                emitter.onSuccess(mApi.queryFriend(friendId));
            }
        });
    }

    /**
     * 同步方法
     */
    public static IFriend querySingleFriendSync(String userId){
        // Runs at once on the caller's thread and needs no FriendManager instance, since it reads
        // UserManager directly.
        UserInfo info = UserManager.getInstance().getUser(userId);
        if(SDKLog.isDebugLoggable()){
            // Logged under the tag "getUser" and only when debug logging is on.
            SDKLog.d("getUser","getUser()-queryFriend-uid:" + userId );
        }
        return BaseFriend.wrap(info,true);
    }

    public Single<IFriend> querySingleFriend(final String conversationId, final ChannelType channelType) {
        return Single.create(new SingleOnSubscribe<IFriend>() {
            @Override
            public void subscribe(SingleEmitter<IFriend> emitter) throws Exception {
                // The ChannelType argument is what distinguishes this overload from
                // querySingleFriend(String).
                emitter.onSuccess(mApi.queryFriend(conversationId, channelType));
            }
        });
    }

    public void acceptFriend(String friendId) {
        // The accept, refuse, shield and unshield calls from here down all forward the id
        // unchanged and run synchronously on the caller's thread.
        mApi.acceptFriend(friendId);
    }

    public void refuseFriend(String friendId) {
        mApi.refuseFriend(friendId);
    }

    public void unShieldFriend(String friendId) {
        mApi.unShieldFriend(friendId);
    }

    public void shieldFriend(String friendId) {
        mApi.shieldFriend(friendId);
    }

    public boolean isShieldFriend(String friendId) {
        // Returns the API's answer directly, with no empty-id check like the one in
        // isCurrentFriend(IFriend).
        return mApi.isShieldFriend(friendId);
    }
}
