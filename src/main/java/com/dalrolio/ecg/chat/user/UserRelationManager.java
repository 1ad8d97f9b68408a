/*
 * Keeps the current user's relation lists as a map from relation id to a set of user ids, loaded
 * from the server and written back whole after each real change. isShield and the list getters
 * answer from memory only. Until initUserRelation has loaded, changes are applied locally and
 * queued in mPending, then replayed on the loaded lists so the server's entries are kept.
 * clearUserRelation resets all three pieces of state together.
 */
package com.dalrolio.ecg.chat.user;

import android.text.TextUtils;

import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.model.user.UserRelationInfo;
import com.dalrolio.ecg.chat.service.model.UserRelationParams;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The current user's relation lists (friends, shielded users), kept on the chat server
 * (user_relation_get / user_relation_set) by relation id, and held here for synchronous reads.
 */
public class UserRelationManager {

    private static final String TAG = "UserRelationManager";
    static final String RELATION_FRIEND = "friend";
    static final String RELATION_SHIELD = "shield";

    private final UserManager mUserManager;
    /**
     * Concurrent map and copy-on-write sets, because the server's answer is handled on an io
     * thread while callers read and change the lists from others.
     */
    private final Map<String, Set<String>> mRelations = new ConcurrentHashMap<>();
    /**
     * Volatile, so every thread sees the end of loading at once; while it is false, changes are
     * queued instead of saved.
     */
    private volatile boolean mLoaded;
    /**
     * Changes made before loading, each replayed once, in the order made, after the server's lists
     * replace the local ones.
     */
    private final List<Runnable> mPending = new CopyOnWriteArrayList<>();

    public UserRelationManager(UserManager userManager) {
        mUserManager = userManager;
    }

    /**
     * Loads the current user's lists from the server, replacing those held.
     */
    public void initUserRelation() {
        String userId = mUserManager.getCurrentUserId();
        // With no current user there is nothing to load, and mLoaded stays false.
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        ChatApiManager.getInstance().getChatOp()
                .queryUserRelationList(new UserRelationParams(ChatCommonManager.getInstance().getAppId(), userId))
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<List<UserRelationInfo>>() {
                    @Override
                    public void accept(List<UserRelationInfo> infos) {
                        // Clearing first drops lists the server does not return, along with any
                        // change made before loading; the pending runnables then put those changes
                        // back.
                        mRelations.clear();
                        for (UserRelationInfo info : infos) {
                            Set<String> ids = new CopyOnWriteArraySet<>();
                            if (info.getUserIds() != null) {
                                ids.addAll(info.getUserIds());
                            }
                            // If two infos carry the same relation id, the later one wins.
                            mRelations.put(info.getUserRelationId(), ids);
                        }
                        // Set before the replay, so each replayed change takes the loaded path and
                        // is saved to the server instead of being queued again.
                        mLoaded = true;
                        for (Runnable change : mPending) {
                            // Only the caller whose remove succeeds runs the entry, so a change
                            // runs once even if two loads finish together, and the copy-on-write
                            // list lets removal happen while iterating.
                            if (mPending.remove(change)) {
                                change.run();
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        // On failure mLoaded stays false, and pending changes wait for a later
                        // load.
                        SDKLog.w(TAG, "initUserRelation failed: " + e);
                    }
                });
    }

    /**
     * After this, the next change is queued and starts a fresh load.
     */
    public void clearUserRelation() {
        mLoaded = false;
        mPending.clear();
        mRelations.clear();
    }

    public boolean isShield(String userId) {
        Set<String> ids = mRelations.get(RELATION_SHIELD);
        // Before loading, this is true only for an id that a local change has added.
        return ids != null && ids.contains(userId);
    }

    /**
     * Returns true even when the id was already shielded; it is false only for an empty id.
     */
    public boolean shield(String userId) {
        return change(RELATION_SHIELD, userId, true);
    }

    public boolean unShield(String userId) {
        return change(RELATION_SHIELD, userId, false);
    }

    public List<UserInfo> getFriendList() {
        return users(RELATION_FRIEND);
    }

    public List<UserInfo> getShieldList() {
        return users(RELATION_SHIELD);
    }

    private Set<String> relation(String relationId) {
        Set<String> ids = mRelations.get(relationId);
        if (ids == null) {
            // putIfAbsent followed by get leaves every thread that creates the same list holding
            // the one shared set.
            mRelations.putIfAbsent(relationId, new CopyOnWriteArraySet<String>());
            ids = mRelations.get(relationId);
        }
        return ids;
    }

    /**
     * Adds or removes the user at once; when the list changed, the whole list goes to the server.
     */
    private boolean change(final String relationId, final String userId, final boolean add) {
        // An empty id changes nothing and reports false.
        if (TextUtils.isEmpty(userId)) {
            return false;
        }
        Set<String> ids = relation(relationId);
        if (!mLoaded) {
            // Until the lists are loaded, the change shows here and is made again on the loaded
            // lists, so the list sent keeps the entries that the server holds.
            if (add) {
                ids.add(userId);
            } else {
                ids.remove(userId);
            }
            mPending.add(new Runnable() {
                @Override
                public void run() {
                    change(relationId, userId, add);
                }
            });
            // Every change made before loading requests a load, so two quick changes start two
            // requests; the remove in the replay still keeps each queued change to a single run.
            initUserRelation();
            return true;
        }
        // The server is called only when the set really changed, so shielding an id already in the
        // set sends nothing.
        if (add ? ids.add(userId) : ids.remove(userId)) {
            UserRelationInfo info = new UserRelationInfo(ChatCommonManager.getInstance().getAppId(),
                    mUserManager.getCurrentUserId(), relationId, new ArrayList<>(ids));
            ChatApiManager.getInstance().getChatOp().updateUserRelationList(info)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean result) {
                            SDKLog.d(TAG, "relation " + relationId + " saved: " + result);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable e) {
                            // A failed save is only logged, and the local set keeps the change
                            // until the next initUserRelation replaces it with the server's list.
                            SDKLog.w(TAG, "relation " + relationId + " not saved: " + e);
                        }
                    });
        }
        return true;
    }

    private List<UserInfo> users(String relationId) {
        List<UserInfo> users = new ArrayList<>();
        // Goes through relation(), so asking for a list creates an empty set for that relation id
        // if there is none.
        for (String id : relation(relationId)) {
            // Ids without a known profile are left out, so the returned list can be shorter than
            // the set.
            UserInfo user = mUserManager.getUser(id);
            if (user != null) {
                users.add(user);
            }
        }
        return users;
    }
}
