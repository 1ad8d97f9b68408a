/*
 * Keeps the logged-in user and an in-memory map of other users, resolves a user id to a UserInfo,
 * and reads per-channel data stored in a user's extra channel list. getUser tries the current
 * user, then the alliance member cache, then the memory map, then the user DB, then starts a
 * background server request whose result insertUsers stores, handing back a placeholder meanwhile.
 * Server data enters through updateOrInsertUserInfo and updateOrInsert, which copy fields only
 * from newer records and persist them asynchronously. The special-channel lookups are gated per
 * channel type by SwitchManager flags, and destroy resets all held state.
 */
package com.dalrolio.ecg.chat.user;

import android.text.TextUtils;

import com.lanvetor.db.DBManager;
import com.lanvetor.db.ECKDBManager;
import com.lanvetor.util.ECKMapJsonUtil;
import com.dalrolio.chat.common.core.destroyeduserlist.DestroyedUserManager;
import com.dalrolio.chat.common.core.destroyeduserlist.listener.DestroyedUserListListener;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.alliance.AllianceManager;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.TimeManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.helper.GroupHelper;
import com.dalrolio.ecg.chat.core.model.ChannelInfo;
import com.dalrolio.ecg.chat.core.model.ChannelInfoWrapper;
import com.dalrolio.ecg.chat.helper.UserUtil;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.service.model.QueryUserInfoData;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single shared instance that also listens for destroyed-user lists so those users get marked in
 * cache and DB.
 */
public class UserManager implements DestroyedUserListListener {

    /**
     * Used both as the log tag and as the event name and parameter key when the user count is
     * reported.
     */
    private static final String USER_TAG = "getUserSize";

    public static UserManager getInstance() {
        return Instance.instance;
    }

    /**
     * Holder class: the JVM initialises it on first getInstance call, so the instance is created
     * lazily and exactly once without locking.
     */
    private static class Instance {
        public static final UserManager instance = new UserManager();
    }

    /**
     * Created with a back reference to this manager; init and destroy drive its setup and
     * clearing.
     */
    private final UserRelationManager mUserRelation;

    /**
     * Volatile so a user set on one thread is seen by readers on other threads, since lookups and
     * server callbacks run on io threads.
     */
    private volatile UserInfo mCurrentUser;

    /**
     * Ban end time as given to setBanToTime; destroy resets it to 0.
     */
    private long mBanToTime;

    private static final String TAG = "UserManager";

    /**
     * Memory cache keyed by user id. ConcurrentHashMap allows no null keys or values, so putting a
     * user whose id is null throws NullPointerException.
     */
    private final Map<String, UserInfo> mUserCache;

    private UserManager() {
        // Passing this lets the relation manager call back into the user lookups here.
        mUserRelation = new UserRelationManager(this);
        mUserCache = new ConcurrentHashMap<>();
    }

    public void init() {
        //初始化用户关系
        mUserRelation.initUserRelation();
    }

    /**
     * 当前登录用户的用户id.
     */
    public String getCurrentUserId() {
        // Null, not an empty string, when no user is logged in.
        UserInfo currentUser = getCurrentUser();
        return currentUser == null ? null : currentUser.getUserId();
    }

    /**
     * 当前登录用户的服务器id.
     */
    public int getCurrentUserServerId() {
        // Returns -1 as the sentinel when nobody is logged in.
        UserInfo currentUser = getCurrentUser();
        return currentUser == null ? -1 : currentUser.getServerId();
    }

    /**
     * Gives the season chat id only when the KVK battlefield switch is on and the current user's
     * extra data holds a non-empty id; every other case yields an empty string.
     */
    public String getKvkId() {
        UserInfo currentUser;
        if (SwitchManager.get().isTwdBattlefieldKvkenable()) {
            currentUser = getCurrentUser();

            if (currentUser != null && currentUser.getExtra() != null && !TextUtils.isEmpty(currentUser.getExtra().getSeasonChatId())) {
                return currentUser.getExtra().getSeasonChatId();
            }
        }

        return "";
    }

    /**
     * 判断是否支持置顶消息
     */
    public boolean isTopMsgEnable(String channelType, String channelId) {
        // Grants top-message rights if any one of four checks passes: owner of a group channel,
        // any single chat, the per-type flag in the user's extra data for other channel types, or
        // being listed as a manager when the group permission switch is on.
        boolean isGuildChannel = ChannelType.GROUP.toString().equals(channelType);
        boolean isGroupOwner = false;
        boolean isSingleChat = false;
        boolean isTopMsgEnable = false;
        boolean isOfficer = false;

        if (isGuildChannel) {
            // 群主
            isGroupOwner = GroupHelper.isGroupOwner(channelId);
        } else if (ChannelType.SINGLE.toString().equals(channelType)) {
            // 私聊
            isSingleChat = true;
        } else {
            // guild聊天，同盟聊天
            UserInfo currentUser = getCurrentUser();
            if (currentUser != null && currentUser.getExtra() != null) {
                isTopMsgEnable = currentUser.getExtra().isTopMsgEnable(channelType);
            }
        }

        if (SwitchManager.get().isGroupInfoPermissionEnable()) {
            // channelType is parsed as an integer here, so the manager check depends on the type
            // string being numeric.
            ChannelInfo channelInfo = ChannelInfoWrapper.getChannelInfo(Integer.valueOf(channelType), channelId);
            isOfficer = channelInfo != null && channelInfo.getManagers() != null && channelInfo.getManagers().size() > 0 && channelInfo.getManagers().contains(UserManager.getInstance().getCurrentUserId());
        }

        // Example: a guild channel where the user is not the owner but appears in getManagers()
        // with the permission switch on still returns true through isOfficer.
        return isGroupOwner || isSingleChat || isTopMsgEnable || isOfficer;
    }

    /**
     * 当前用户的corps id.
     */
    public String getCorpsChatId() {
        UserInfo currentUser = getCurrentUser();
        return getCorpsChatId(currentUser);
    }

    /**
     * 判断是否显示阵营聊天室
     */
    public boolean isShowCamp() {
        // The camp room shows only when a chat id exists and its end time has not passed; with the
        // camp switch off the id is empty, so it is hidden.
        boolean bool = !TextUtils.isEmpty(getInstance().getCampChatId()) && !getInstance().isCampEnd();
        return bool;
    }


    /**
     * 判断是否显示军团聊天室
     */
    public boolean isShowCorps() {
        // Same rule as camp: non-empty corps id and corps not yet ended.
        boolean bool = !TextUtils.isEmpty(getInstance().getCorpsChatId()) && !getInstance().isCorpsEnd();
        return bool;
    }


    /**
     * 判断是否显示TVT聊天室
     */
    public boolean isShowTvt() {
        // Same rule for TVT: non-empty id and not ended.
        boolean bool = !TextUtils.isEmpty(getInstance().getTvtChatId()) && !getInstance().isTvtEnd();
        return bool;
    }


    /**
     * 判断是否显示PlunderLand聊天室
     */
    public boolean isShowPlunder() {
        // Same rule for plunder land: non-empty id and not ended.
        boolean bool = !TextUtils.isEmpty(getInstance().getPlunderLandChatId()) && !getInstance().isPlunderEnd();
        return bool;
    }


    /**
     * 当前用户的tvt id.
     */
    public String getTvtChatId() {
        UserInfo currentUser = getCurrentUser();
        return getTvtChatId(currentUser);
    }

    /**
     * 用户在指定特殊频道的聊天室id.
     */
    public String getSpecialChatId(UserInfo user, ChannelType channelType) {
        // Each gated channel type returns an empty string when its SwitchManager flag is off,
        // before the user's data is read at all.
        if (channelType == ChannelType.BATTLEFIELD_CORPS && !SwitchManager.get().isTwdBattlefieldCorpsenable()) {
            return "";
        }
        if (channelType == ChannelType.BATTLEFIELD_TVT && !SwitchManager.get().isTwdBattlefieldTvtenable()) {
            return "";
        }
        if (channelType == ChannelType.BATTLEFIELD_CAMP && !SwitchManager.get().isTwdBattlefieldCampenable()) {
            return "";
        }
        if (channelType == ChannelType.PLUNDER_LAND && !SwitchManager.get().isPlunderLandEnable()) {
            return "";
        }
        // Without extra data or a channel list the result falls through to the empty string.
        if (user != null && user.getExtra() != null && user.getExtra().getChannelList() != null) {
            HashMap<String, Object> channelListLocal = user.getExtra().getChannelList();
            if (SDKLog.isDebugLoggable()) {
                SDKLog.e(TAG, "getCorpsChatId channelList = " + channelListLocal);
            }
            try {
                // The channel list is turned into a JSONObject and back into a map; the cast below
                // expects each channel's value to be a HashMap, and a ClassCastException is caught
                // so a differently shaped value yields an empty string.
                JSONObject jsonObject = new JSONObject(channelListLocal);
                Map<String, Object> mapValue = ECKMapJsonUtil.mapForJsonObject(jsonObject);
                if (mapValue != null) {
                    for (Map.Entry<String, Object> entry : mapValue.entrySet()) {
                        if (entry != null) {
                            String type = entry.getKey();
                            if (SDKLog.isDebugLoggable()) {
                                SDKLog.e(TAG, "key = " + entry.getKey() + ", value = " + entry.getValue());
                            }
                            // Channel entries are keyed by channelType.toString(); an entry for
                            // the type with no channelId key lets the loop go on to later entries.
                            if (channelType.toString().equals(type)) {
                                HashMap<String, Object> infoValueForMap = (HashMap<String, Object>) entry.getValue();
                                if (infoValueForMap.containsKey("channelId")) {
                                    // The first matching entry that has a channelId decides the
                                    // result.
                                    return (String) infoValueForMap.get("channelId");
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }
        // Empty string means no room for this channel type, which isShowCamp and its siblings read
        // as hidden.
        return "";
    }

    /**
     * 用户的corps id.
     */
    public String getCorpsChatId(UserInfo user) {
        return getSpecialChatId(user, ChannelType.BATTLEFIELD_CORPS);
    }

    /**
     * 用户的tvt id.
     */
    public String getTvtChatId(UserInfo user) {
        return getSpecialChatId(user, ChannelType.BATTLEFIELD_TVT);
    }

    public boolean isCorpsEnd() {
        return isSpecialChannelEnd(ChannelType.BATTLEFIELD_CORPS, getCurrentUser());
    }

    public boolean isCampEnd() {
        return isSpecialChannelEnd(ChannelType.BATTLEFIELD_CAMP, getCurrentUser());
    }

    public boolean isTvtEnd() {
        return isSpecialChannelEnd(ChannelType.BATTLEFIELD_TVT, getCurrentUser());
    }

    public boolean isPlunderEnd() {
        return isSpecialChannelEnd(ChannelType.PLUNDER_LAND, getCurrentUser());
    }


    /**
     * Returns false (not ended) when the channel's switch is off, when no matching entry exists,
     * or when parsing fails, so only a readable past end time counts as ended.
     */
    public boolean isSpecialChannelEnd(ChannelType channelType, UserInfo user) {
        if (channelType == ChannelType.BATTLEFIELD_CORPS && !SwitchManager.get().isTwdBattlefieldCorpsenable()) {
            return false;
        }
        if (channelType == ChannelType.BATTLEFIELD_TVT && !SwitchManager.get().isTwdBattlefieldTvtenable()) {
            return false;
        }
        if (channelType == ChannelType.BATTLEFIELD_CAMP && !SwitchManager.get().isTwdBattlefieldCampenable()) {
            return false;
        }
        if (channelType == ChannelType.PLUNDER_LAND && !SwitchManager.get().isPlunderLandEnable()) {
            return false;
        }
        if (user != null && user.getExtra() != null && user.getExtra().getChannelList() != null) {
            HashMap<String, Object> channelListLocal = user.getExtra().getChannelList();
            if (SDKLog.isDebugLoggable()) {
                SDKLog.e(TAG, "getTvtChatId channelList = " + channelListLocal);
            }
            try {
                JSONObject jsonObject = new JSONObject(channelListLocal);
                Map<String, Object> mapValue = ECKMapJsonUtil.mapForJsonObject(jsonObject);
                if (mapValue != null) {
                    for (Map.Entry<String, Object> entry : mapValue.entrySet()) {
                        if (entry != null) {
                            String type = entry.getKey();
                            if (SDKLog.isDebugLoggable()) {
                                SDKLog.e(TAG, "key = " + entry.getKey() + ", value = " + entry.getValue());
                            }
                            // The first entry for this type that has an endTime key decides; an
                            // entry without that key lets the loop continue.
                            if (channelType.toString().equals(type)) {
                                HashMap<String, Object> infoValueForMap = (HashMap<String, Object>) entry.getValue();
                                if (infoValueForMap.containsKey("endTime")) {
                                    // endTime is stored as a string of milliseconds and compared
                                    // against game server time, not device time.
                                    String endTime = (String) infoValueForMap.get("endTime");
                                    if (!TextUtils.isEmpty(endTime)) {
                                        long currentGameServerTimeMS = TimeManager.getInstance().getCurrentGameServerTimeMS();
                                        try {
                                            // Example: endTime "1000" with server time 2000 gives
                                            // 1000 < 2000, so true; an endTime of 3000 gives
                                            // false.
                                            return Long.valueOf(endTime) < currentGameServerTimeMS;
                                        } catch (Exception e) {
                                            // A value that is not a number counts as not ended
                                            // rather than failing.
                                            return false;
                                        }
                                    }
                                    // An endTime key with an empty value also counts as not ended.
                                    return false;
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 当前用户的camp id.
     */
    public String getCampChatId() {
        UserInfo currentUser = getCurrentUser();
        return getCampChatId(currentUser);
    }

    /**
     * 当前用户的plunder land id.
     */
    public String getPlunderLandChatId() {
        UserInfo currentUser = getCurrentUser();
        return getPlunderLandChatId(currentUser);
    }

    /**
     * plunder 区域id.
     */
    public String getPlunderLandChatId(UserInfo user) {
        return getSpecialChatId(user, ChannelType.PLUNDER_LAND);
    }

    /**
     * 用户的camp id.
     */
    public String getCampChatId(UserInfo user) {
        return getSpecialChatId(user, ChannelType.BATTLEFIELD_CAMP);
    }

    /**
     * 当前登录用户的同盟id.
     */
    public String getCurrentUserAllianceId() {
        UserInfo currentUser = getCurrentUser();
        // Empty string, not null, when no user is logged in, unlike getCurrentUserId.
        return currentUser == null ? "" : currentUser.getAllianceId();
    }

    public UserInfo getCurrentUser() {
        return mCurrentUser;
    }

    public void setCurrentUser(UserInfo user) {
        mCurrentUser = user;
    }

    public boolean isCurrentUser(String userId) {
        // Ids rejected by UserUtil.check are never treated as the current user.
        if (!UserUtil.check(userId)) {
            return false;
        }

        return userId.equals(getCurrentUserId());
    }

    /**
     * Answers from memory only: current user, alliance member cache, then the user map; the DB and
     * the server are not consulted, so a user known only to the DB returns false.
     */
    public boolean hasUser(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return false;
        }

        if (isCurrentUser(userId)) {
            return true;
        }

        UserInfo allianceMember = AllianceManager.getInstance().getAllianceMember(userId);
        if (allianceMember != null) {
            return true;
        }

        if (mUserCache.containsKey(userId)) {
            return true;
        }

        return false;
    }

    /**
     * Defaults to also searching the alliance member cache.
     */
    public UserInfo getUser(String userId) {
        return getUser(userId, true);
    }

    /**
     * 获取用户信息。
     * <p>
     * 先查同盟成员缓存,再查内存缓存,再查db,都没有时请求后台并返回临时对象。
     *
     * @param checkAlliance 是否查询同盟成员缓存
     */
    public UserInfo getUser(String userId, boolean checkAlliance) {
        // Null is returned only for ids that fail UserUtil.check; every later path returns a
        // non-null object.
        if (!UserUtil.check(userId)) {
            return null;
        }

        UserInfo user = null;
        // The current user object is returned as held, without the destroyed check applied to the
        // other sources.
        if (isCurrentUser(userId)) {
            user = getCurrentUser();
            return user;
        }

        UserInfo user_local = null;


        //先查同盟缓存
        UserInfo allianceMember = null;
        if (checkAlliance) {
            allianceMember = AllianceManager.getInstance().getAllianceMember(userId);
            // An alliance member counts only if it has a non-empty name; otherwise it is discarded
            // and the lookup goes on.
            if (allianceMember != null && !TextUtils.isEmpty(allianceMember.getUserName())) {
                // Passes the member, its id and the memory cache to FixUserInfoExtraInfoBugHelper
                // before the member is used.
                FixUserInfoExtraInfoBugHelper.fixUserExtraInfoBug(allianceMember, userId, mUserCache);
                user_local = allianceMember;
                // The destroyed flag is set on the cached alliance object itself, so the mark
                // persists for later readers.
                if (SwitchManager.get().isUserDestroyEnable()) {
                    if (DestroyedUserManager.getInstance().getAllDestroyedUserListCache().contains(userId)) {
                        user_local.setDestroyed(1);
                    }
                }
                // Unless isUserNameBugFixDisable() is true, the alliance member wins at once; when
                // it is true the lookup also reads the memory map and compares timestamps.
                if (!SwitchManager.get().isUserNameBugFixDisable()) {
                    return user_local;
                }
            } else {
                allianceMember = null;
            }
        }

        //查sdk内存缓存
        UserInfo userInfoCache = null;
        // The same early-return rule applies to the memory map entry.
        if (mUserCache.containsKey(userId)) {
            userInfoCache = mUserCache.get(userId);
            if (SwitchManager.get().isUserDestroyEnable()) {
                if (DestroyedUserManager.getInstance().getAllDestroyedUserListCache().contains(userId)) {
                    userInfoCache.setDestroyed(1);
                }
            }
            if (!SwitchManager.get().isUserNameBugFixDisable()) {
                return userInfoCache;
            }
        }

        //比较两个local的最后更新时间，返回两者中较新的对象
        if (SwitchManager.get().isUserNameBugFixDisable() && (allianceMember != null || userInfoCache != null)) {
            if (allianceMember != null && userInfoCache != null) {
                return allianceMember.getLastUpdateTime() <= userInfoCache.getLastUpdateTime() ? userInfoCache : allianceMember;
            } else {
                return allianceMember == null ? userInfoCache : allianceMember;
            }
        }
        //查询db
        UserInfo userInfoDB = ECKDBManager.getInstance().getUserDB().queryUser(userId);
        if (userInfoDB != null) {
            if (SwitchManager.get().isUserDestroyEnable()) {
                if (DestroyedUserManager.getInstance().getAllDestroyedUserListCache().contains(userId)) {
                    userInfoDB.setDestroyed(1);
                }
            }
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "getUser from db:" + mUserCache.size());
            }
            mUserCache.put(userId, userInfoDB);
            return userInfoDB;
        }

        //白名单启用时候，特殊id系统不发请求
        if (SwitchManager.get().isFixSystemUserRequestEnable() && isSystemUser(userId)) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "系统用户");
            }
            return new UserInfo(userId);
        }

        //请求后台
        ChatApiManager.getInstance().getChatOp().getUserInfo(userId).subscribeOn(Schedulers.io()).subscribe(new SingleObserver<List<QueryUserInfoData>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(List<QueryUserInfoData> datas) {
                if (datas != null && !datas.isEmpty()) {
                    // Only the first returned record is used.
                    UserInfo userInfo = datas.get(0).getUserInfo();
                    if (userInfo != null) {
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "updateUserName queryUserInfo: " + userInfo.toString());
                        }
                        // Stores the record in memory and writes it to the DB.
                        insertUsers(Arrays.asList(userInfo));
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.e(TAG, "getUserInfo result err: ", e);
                }
            }
        });

        //返回临时对象
        UserInfo temUser = createTemUser(userId);
        if (SwitchManager.get().isUserDestroyEnable()) {
            if (DestroyedUserManager.getInstance().getAllDestroyedUserListCache().contains(userId)) {
                temUser.setDestroyed(1);
            }
        }
        return temUser;
    }

    /**
     * 处理服务器返回的用户信息.
     */
    public void updateOrInsertUserInfo(UserInfo user) {
        // Records without a user id are dropped.
        if (user == null || TextUtils.isEmpty(user.getUserId())) {
            return;
        }

        String userId = user.getUserId();
        // The held current user is merged in place, so code holding that object sees the update.
        if (isCurrentUser(userId)) {
            //update current user
            if (mCurrentUser == null) {
                mCurrentUser = user;
            }
            updateOrInsert(mCurrentUser, user);
            return;
        }

        //update or insert other user
        UserInfo target = getUser(userId, false);
        if (target == null) {
            target = user;
        }
        updateOrInsert(target, user);
        // The target is cached even when updateOrInsert copied nothing, so a placeholder becomes
        // the cached entry.
        mUserCache.put(userId, target);
    }

    public void updateCachedUserAllianceTag(UserInfo userInfo) {
        // For a cached user only the alliance tag and its background colour change: both are
        // copied when the incoming tag is non-empty, otherwise both are cleared. An uncached user
        // is cached as the given object.
        if (mUserCache.containsKey(userInfo.getUserId())) {
            UserInfo userInfoCache = mUserCache.get(userInfo.getUserId());
            if (userInfo != null && userInfo.getExtra() != null && !TextUtils.isEmpty(userInfo.getExtra().getAllianceTag())) {
                userInfoCache.getExtra().setAllianceTag(userInfo.getExtra().getAllianceTag());
                userInfoCache.getExtra().setAllianceTagBgColor(userInfo.getExtra().getAllianceTagBgColor());
            } else {
                userInfoCache.getExtra().setAllianceTag("");
                userInfoCache.getExtra().setAllianceTagBgColor("");
            }
        } else {
            mUserCache.put(userInfo.getUserId(), userInfo);
        }
    }


    /**
     * 用服务器返回的较新用户信息更新本地用户信息并写入db.
     */
    public void updateOrInsert(UserInfo user, UserInfo user2) {
        // Merges user2 into user only when both share a non-empty id; user itself must be non-null
        // since its id is read.
        if (user2 == null || TextUtils.isEmpty(user2.getUserId()) || !user2.getUserId().equals(user.getUserId())) {
            return;
        }

        // && binds tighter than ||, so a copy happens when user2 is newer, or when the destroy
        // switch is on and user2 is destroyed. Example: stored time 100 and incoming 200 copies;
        // incoming 100 or 50 is ignored unless destroyed.
        if (user2.getLastUpdateTime() > user.getLastUpdateTime() || SwitchManager.get().isUserDestroyEnable() && user2.isDestrayed()) {
            // Nullable fields overwrite only when user2 has a value, while server id, levels and
            // alliance rank are always copied.
            if (user2.getUserName() != null) {
                user.setUserName(user2.getUserName());
            }

            if (user2.getPhotoUrl() != null) {
                user.setPhotoUrl(user2.getPhotoUrl());
            }

            user.setServerId(user2.getServerId());
            user.setCityLevel(user2.getCityLevel());
            user.setLordLevel(user2.getLordLevel());

            if (user2.getUserLanguage() != null) {
                user.setUserLanguage(user2.getUserLanguage());
            }

            if (user2.getAllianceId() != null) {
                user.setAllianceId(user2.getAllianceId());
            }

            if (user2.getAllianceName() != null) {
                user.setAllianceName(user2.getAllianceName());
            }

            user.setAllianceRank(user2.getAllianceRank());
            //扩展信息
            if (user2.getExtra() != null) {
                user.setExtra(user2.getExtra());
            }
            // Taking user2's timestamp makes later records with an equal or older time be ignored.
            user.setLastUpdateTime(user2.getLastUpdateTime());
            // Copies the destroyed state only under the same condition that can force the merge.
            if (SwitchManager.get().isUserDestroyEnable() && user2.isDestrayed()) {
                user.setDestroyed(user2.getDestroyed());
            }
            // The DB write runs asynchronously; its result is only logged.
            ECKDBManager.getInstance().getUserDB().asyncUpdateOrInsertUser(user).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) throws Exception {
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "asyncUpdateOrInsertUser result:" + aBoolean);
                    }
                }
            });
        }
    }

    public UserRelationManager getUserRelation() {
        return mUserRelation;
    }

    private UserInfo createTemUser(String userName) {
        return new UserInfo(userName);
    }

    /**
     * Package-visible list of cached users that pass UserUtil.check, capped at the configured
     * contact limit. ConcurrentHashMap iteration order is not defined, so which users fill the cap
     * is not fixed; a limit of 0 yields an empty list.
     */
    List<UserInfo> getUserList() {
        final int contactListLimitCount = ChatApiManager.getInstance().getConfigManager().getConfig().getContactListLimitCount();
        final List<UserInfo> userLst = new ArrayList<>(mUserCache.size());
        for (Map.Entry<String, UserInfo> entry : mUserCache.entrySet()) {
            final UserInfo user = entry.getValue();
            if (UserUtil.check(user)) {
                if (userLst.size() < contactListLimitCount) {
                    userLst.add(entry.getValue());
                }
            }
        }
        return userLst;
    }

    public void insertUsers(List<UserInfo> users) {
        insertUsers(users, false);
    }

    /**
     * All non-null users go into the memory map first; when cacheValue is true nothing is written
     * to the DB.
     */
    public void insertUsers(final List<UserInfo> users, boolean cacheValue) {
        if (users == null || users.isEmpty()) {
            return;
        }

        int size = users.size();
        for (int i = 0; i < size; i++) {
            UserInfo userInfo = users.get(i);
            if (userInfo != null) {
                // A later record with the same id replaces the earlier one in the map.
                mUserCache.put(userInfo.getUserId(), userInfo);
            }
        }

        if (cacheValue) {
            return;
        }

        // The DB insert runs on an io thread; after it finishes the user count is optionally
        // reported, whatever the insert result.
        Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "users.size: " + users.size());
                }
                boolean isSucc = DBManager.getInstance().insertUsers(users);
                emitter.onSuccess(isSucc);
            }
        }).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                if (SwitchManager.get().isUserCountEnable()) {
                    getUserCount();
                }

                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "insertUsers result: " + aBoolean);
                }
            }
        });
    }

    /**
     * Reads the user count from the channel DB and, when user dotting is enabled, reports it as an
     * error-type event under USER_TAG.
     */
    private void getUserCount() {
        ECKDBManager.getInstance().getChannelDB().asyncGetUserCount().subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                if (ChatApiManager.getInstance().getDot().isUserDotEnable()) {
                    //埋点用户数量
                    HashMap<String, Object> params = new HashMap<>();
                    params.put(USER_TAG, integer);
                    ChatApiManager.getInstance().getDot().dotError(USER_TAG, USER_TAG, null, params);
                }

                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(USER_TAG, "getUserCount:" + integer);
                }
            }
        });
    }

    public void setBanToTime(long banToTime) {
        mBanToTime = banToTime;
    }

    public long getBanToTime() {
        return mBanToTime;
    }

    /**
     * Drops the current user, ban time, memory cache and user relations; DB rows are left in
     * place.
     */
    public void destroy() {
        mCurrentUser = null;
        mBanToTime = 0;
        mUserCache.clear();
        mUserRelation.clearUserRelation();
    }

    /**
     * Each non-empty id is looked up, marked destroyed and merged. For an unknown id getUser
     * returns a placeholder and starts a server request; an id failing UserUtil.check gets a new
     * UserInfo instead.
     */
    @Override
    public void onDestroyedUserListReceived(List<String> users) {
        if (users != null && users.size() > 0) {
            for (String userId : users) {
                if (!TextUtils.isEmpty(userId)) {
                    UserInfo user_local = getUser(userId);
                    if (user_local == null) {
                        user_local = new UserInfo(userId);
                    }
                    user_local.setDestroyed(1);
                    // With the destroy switch on, the destroyed flag forces updateOrInsert to copy
                    // and persist even when timestamps are equal.
                    updateOrInsertUserInfo(user_local);
                }
            }
        }
    }


    /**
     * True only when the configured system id list is non-empty and contains the id.
     */
    public boolean isSystemUser(String userId) {
        List<String> systemUserIds = ChatApiManager.getInstance().getConfigManager().getConfig().getSystemUserIds();
        return systemUserIds != null && systemUserIds.size() > 0 && systemUserIds.contains(userId);
    }
}
