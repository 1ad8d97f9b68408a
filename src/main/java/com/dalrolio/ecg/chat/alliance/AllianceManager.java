/*
 * Keeps a process-wide cache of the player's alliance members, keyed by user id, plus four
 * separate member lists for other groups. The alliance map is filled in three ways: parsing an
 * alliance JSON string, whose tag data is patched from the previous map; whole lists from
 * setAllianceMembers, including the network requests; and single-user updates. The other lists are
 * replaced wholesale by their setters, which are fed by request methods that fetch on the io
 * scheduler and deliver on the main thread. The fields are volatile and often swapped to new
 * objects, so callers should read through the getters rather than keep references.
 */
package com.dalrolio.ecg.chat.alliance;

import android.text.TextUtils;

import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.chat.common.model.UserExtraInfo;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.alliance.api.AllianceApi;
import com.dalrolio.ecg.chat.alliance.api.impl.AllianceApiImpl;
import com.dalrolio.ecg.chat.alliance.model.AllianceInfo;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.image.AvatarHelper;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AllianceManager {
    private static final String TAG = "AllianceManager";

    /**
     * 联盟等级 allianceRank 的取值
     */
    public static final int R1 = 1;
    public static final int R2 = 2;
    public static final int R3 = 3;
    public static final int R4 = 4;
    public static final int R5 = 5;

    /**
     * Keyed by userId. updateAllianceInfo and an empty setAllianceMembers replace this map with a
     * new HashMap; other updates change the current map in place.
     */
    private volatile Map<String, UserInfo> mAllianceMemberMap = new ConcurrentHashMap<>();
    /**
     * These lists are exposed by reference: getters return the live list, and setters store the
     * caller's list itself.
     */
    private volatile List<UserInfo> mKVKMembers = new CopyOnWriteArrayList<>();
    private volatile List<UserInfo> mCorpsMembers = new CopyOnWriteArrayList<>();
    private volatile List<UserInfo> mTVTMembers = new CopyOnWriteArrayList<>();
    private volatile List<UserInfo> mPlunderLandMembers = new CopyOnWriteArrayList<>();

    private volatile String mAllianceId;
    private volatile String mAllianceShortName;

    /**
     * Created once in the private constructor and shared by all request methods.
     */
    private final AllianceApi mApi;

    /**
     * Holder idiom: the singleton is built on the first getInstance() call, and JVM class
     * initialization makes that creation happen once.
     */
    private static class Instance {
        public static final AllianceManager instance = new AllianceManager();
    }

    public static AllianceManager getInstance() {
        return Instance.instance;
    }

    private AllianceManager() {
        mApi = new AllianceApiImpl();
    }


    public void updateAllianceInfo(String allianceInfoStr) {
        try {
            // A null parse result skips the loop below; allianceInfo.getAllianceId() then throws,
            // the exception is caught, and no field changes.
            AllianceInfo allianceInfo = JSONHelper.fromJson(allianceInfoStr, AllianceInfo.class);
            // The new map is built apart from the cached one and swapped in at the end, so members
            // missing from this payload are dropped and readers never see a half-built map.
            Map<String, UserInfo> allianceMembers = new HashMap<>();
            if (allianceInfo != null && allianceInfo.getAllianceMembers() != null) {
                for (UserInfo userInfo : allianceInfo.getAllianceMembers()) {
                    if (userInfo != null) {

                        /**
                         * 用本地缓存中的数据补全缺失的 extra 及 AllianceTag。
                         */
                        if (mAllianceMemberMap.containsKey(userInfo.getUserId())) {
                            UserInfo cachedUserInfo = mAllianceMemberMap.get(userInfo.getUserId());
                            if (cachedUserInfo != null) {
                                // Example: the new entry has extra == null and the cached one has
                                // extra data, so both the extra object and its raw string are
                                // taken from the cache.
                                if (userInfo.getExtra() == null) {//当前服数据extra为空，则直接使用缓存UserInfo的数据。
                                    if (cachedUserInfo.getExtra() != null) {
                                        userInfo.setExtra(cachedUserInfo.getExtra());
                                        userInfo.setExtraStr(cachedUserInfo.getExtraStr());
                                    }
                                } else {//当前服数据不为空
                                    if (cachedUserInfo.getExtra() != null) {//缓存UserInfo数据不为空
                                        //当前服allianceTag为空，则直接使用缓存UserInfo的AllianceTag、allianceTagColor数据。
                                        if (TextUtils.isEmpty(userInfo.getExtra().getAllianceTag())) {


                                            userInfo.getExtra().setAllianceTag(cachedUserInfo.getExtra().getAllianceTag());
                                            userInfo.getExtra().setAllianceTagBgColor(cachedUserInfo.getExtra().getAllianceTagBgColor());
                                        }
                                    }
                                }

                            }
                        }

                        AvatarHelper.compatibleAvatarUrl(userInfo);
                        // If the payload holds the same userId twice, the later entry wins.
                        allianceMembers.put(userInfo.getUserId(), userInfo);
                    }
                }
            }

            // These three assignments happen one after another, not as one atomic step, so a
            // reader may briefly see the new id with the old members.
            mAllianceId =  allianceInfo.getAllianceId();
            mAllianceShortName =  allianceInfo.getAllianceShortName();
            mAllianceMemberMap = allianceMembers;

            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "allianceMembers.size: " + mAllianceMemberMap.size());
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "updateAllianceInfo err: ", e);
        }
    }

    public UserInfo getAllianceMember(String playerId) {
        // A null or empty id, or an empty cache, gives null without a lookup.
        if (TextUtils.isEmpty(playerId) || mAllianceMemberMap == null || mAllianceMemberMap.isEmpty())
            return null;
        if (mAllianceMemberMap.containsKey(playerId))
            return mAllianceMemberMap.get(playerId);
        return null;
    }


    /**
     * 返回当前联盟成员列表的副本
     *
     * @return
     */
    public List<UserInfo> getAllianceMembers() {
        // Returns a fresh list, so callers can change it freely; its order follows map iteration,
        // which a HashMap does not define.
        List<UserInfo> allianceMembers = new ArrayList<>();
        for (Map.Entry<String, UserInfo> entry : mAllianceMemberMap.entrySet()) {
            allianceMembers.add(entry.getValue());
        }
        return allianceMembers;
    }

    //kvk成员
    public List<UserInfo> getKVKMembers() {
        return mKVKMembers;
    }

    //联盟军团
    public List<UserInfo> getCorpsMembers() {
        return mCorpsMembers;
    }

    //tvt
    public List<UserInfo> getTVTMembers() {
        return mTVTMembers;
    }

    //plunderLand
    public List<UserInfo> getPlunderLandMembers() {
        return mPlunderLandMembers;
    }

    public AllianceApi getAllianceApi() {
        return mApi;
    }


    public void setAllianceMembers(List<UserInfo> userList) {
        SDKLog.d(TAG, "setAllianceMembers:" + (userList == null ? 0 : userList.size()) + "\n Stack:" + Thread.currentThread().getStackTrace().toString());
        // A null or empty list resets the cache to a new empty map.
        if (userList == null || userList.size() <= 0) {
            mAllianceMemberMap = new HashMap<>();
        } else {
            // For a non-empty list, the existing map object is cleared and refilled in place
            // rather than replaced.
            if (mAllianceMemberMap != null && mAllianceMemberMap.size() > 0) {
                mAllianceMemberMap.clear();
            }

            for (UserInfo userInfo : userList) {
                // The current user's entry is also written to UserManager, keeping its cached user
                // in step with the alliance data.
                if (UserManager.getInstance().isCurrentUser(userInfo.getUserId())) {
                    UserManager.getInstance().updateOrInsertUserInfo(userInfo);
                }
                mAllianceMemberMap.put(userInfo.getUserId(), userInfo);
            }
        }
    }

    public void updateAllianceMembers(UserInfo userInfo){
        // Here the current user is replaced through setCurrentUser, while setAllianceMembers uses
        // updateOrInsertUserInfo.
        if(UserManager.getInstance().isCurrentUser(userInfo.getUserId())) {
            UserManager.getInstance().setCurrentUser(userInfo);
        }
        // The UserManager tag-cache update runs only when this switch is on.
        if(SwitchManager.get().isFixCachedUserAllianceTagEnable()){
            UserManager.getInstance().updateCachedUserAllianceTag(userInfo);
        }
        // Inserts the user or replaces the entry with the same userId.
        mAllianceMemberMap.put(userInfo.getUserId(), userInfo);
    }

    //KVK
    public void setKVKMembers(List<UserInfo> members) {
        // Null or empty input stores a new empty list; otherwise the given list is kept by
        // reference, with no copy.
        if (members == null || members.size() <= 0) {
            mKVKMembers = new ArrayList<>();
        } else {
            mKVKMembers = members;
        }
    }

    //corps
    public void setCorpsMembers(List<UserInfo> members) {
        if (members == null || members.size() <= 0) {
            mCorpsMembers = new ArrayList<>();
        } else {
            mCorpsMembers = members;
        }
    }

    //TVT
    public void setTVTMembers(List<UserInfo> members) {
        if (members == null || members.size() <= 0) {
            mTVTMembers = new ArrayList<>();
        } else {
            mTVTMembers = members;
        }
    }

    //PlunderLand
    private void setPlunderLandMembers(List<UserInfo> members) {
        // Private; reached only through requestPlunderLandMembers.
        if (members == null || members.size() <= 0) {
            mPlunderLandMembers = new ArrayList<>();
        } else {
            mPlunderLandMembers = members;
        }
    }

    /**
     * 请求联盟成员
     * 内部也会自动调用 {@link #setAllianceMembers(List)}
     */
    public void requestAllianceMembers(final String allianceId, UserInfo userInfo) {
        // Fetches on the io scheduler and replaces the alliance map on the main thread through
        // setAllianceMembers.
        mApi.requestAllianceMembers(allianceId, userInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<UserInfo>>() {
                    @Override
                    public void accept(List<UserInfo> userInfos) throws Exception {
                        setAllianceMembers(userInfos);
                    }
                });
    }

    /**
     * Uses the generic requestMembers call, but the result replaces the alliance map, just as
     * requestAllianceMembers does.
     */
    public void requestClanMembers(final String clanId, int clanType) {
        mApi.requestMembers(clanId, clanType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<UserInfo>>() {
                    @Override
                    public void accept(List<UserInfo> userInfos) throws Exception {
                        setAllianceMembers(userInfos);
                    }
                });
    }

    //kvk
    public void requestKVKMembers(final String clanId, int clanType) {
        // This is the same API call as the clan request; only the list that receives the result
        // differs.
        mApi.requestMembers(clanId, clanType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<UserInfo>>() {
                    @Override
                    public void accept(List<UserInfo> userInfos) throws Exception {
                        setKVKMembers(userInfos);
                    }
                });
    }

    //corps
    public void requestCorpsMembers(final String clanId, int clanType) {
        mApi.requestMembers(clanId, clanType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<UserInfo>>() {
                    @Override
                    public void accept(List<UserInfo> userInfos) throws Exception {
                        setCorpsMembers(userInfos);
                    }
                });
    }

    //tvt
    public void requestTVTMembers(final String clanId, int clanType) {
        mApi.requestMembers(clanId, clanType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<UserInfo>>() {
                    @Override
                    public void accept(List<UserInfo> userInfos) throws Exception {
                        setTVTMembers(userInfos);
                    }
                });
    }

    //plunderland
    public void requestPlunderLandMembers(final String clanId, int clanType) {
        mApi.requestMembers(clanId, clanType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<UserInfo>>() {
                    @Override
                    public void accept(List<UserInfo> userInfos) throws Exception {
                        setPlunderLandMembers(userInfos);
                    }
                });
    }


    /**
     * 更新联盟简称
     *
     * @param uid
     * @param name
     * @param color
     */
    public void updateAllianceTag(String uid, String name, String color) {
        // Looks in the alliance map first and falls back to UserManager's current user only when
        // uid belongs to that user.
        UserInfo userInfo = getAllianceMember(uid);
        if (userInfo == null && UserManager.getInstance().isCurrentUser(uid)) {
            userInfo = UserManager.getInstance().getCurrentUser();
        }
        if (userInfo != null) {
            UserExtraInfo extra = userInfo.getExtra();
            if (extra == null) {
                extra = new UserExtraInfo();
                userInfo.setExtra(extra);
            }
            // name must be non-null because equals is called on it. If both tag and colour are
            // unchanged, for example "ABC"/null against stored "ABC"/null, the method returns
            // early and the UI refresh below is skipped too.
            if(name.equals(extra.getAllianceTag()) && TextUtils.equals(color, extra.getAllianceTagBgColor())){
                return;
            }
            extra.setAllianceTag(name);
            extra.setAllianceTagBgColor(color);
        }
        if (userInfo != null) {
            // This also adds the current user to the alliance map when they were found only
            // through the fallback above.
            updateAllianceMembers(userInfo);
        }
        // The refresh runs only when the switch is on and the main chat fragment exists, and it
        // runs even when no user was found.
        if(SwitchManager.get().isAllianceTagRealTimeRefreshEnable() &&
                ChatFragmentManager.get().getChatMainFragment()!=null){
            ChatFragmentManager.get().getChatMainFragment().refreshAllianceAfterChanged();
        }
    }


    public static class UserInfoComparator implements Comparator<UserInfo> {

        @Override
        public int compare(UserInfo o1, UserInfo o2) {
            Integer rank1 = o1.getAllianceRank();
            Integer rank2 = o2.getAllianceRank();
            // Arguments are compared in reverse, so the sort is by rank descending: rank 5 (R5)
            // comes before rank 1 (R1).
            return rank2.compareTo(rank1);
        }
    }
}
