/*
 * Keeps the in-memory set of chat channels for the current user, keyed by channel id plus type,
 * and builds it at startup from the channel rows stored in the database. initChannel reads those
 * rows and keeps the ones that belong to the user's current server or alliance, or to a type whose
 * switch is on. It batch-deletes the rest from the database, then makes sure each fixed channel
 * has a wrapper even without a stored row. getChannel creates wrappers on demand under a lock, so
 * the startup load and other callers share one map with one wrapper per key. removeChannel drops a
 * wrapper and deletes its row asynchronously.
 */
package com.dalrolio.ecg.chat.core.model;

import android.os.SystemClock;
import android.text.TextUtils;

import com.lanvetor.db.DBManager;
import com.lanvetor.db.ECKDBManager;
import com.lanvetor.db.api.DBQuery;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.helper.ChannelHelper;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public class ChannelList {
    private static final String TAG = "ChannelList";
    /**
     * One wrapper per (channel id, type) pair. The map is concurrent because the startup load may
     * run on its own thread while other threads read and add channels.
     */
    private final Map<ChannelKey, ChannelInfoWrapper> channelMap = new ConcurrentHashMap<>();
    /**
     * Guards only the check-then-create step in getChannel; plain reads and both addChannel
     * methods go through the concurrent map without it.
     */
    private Object getChannelLock = new Object();
    public static final int PAGE_COUNT = 20;
    /**
     * Defined as PAGE_COUNT, so changing the page size changes this minimum too.
     */
    public static final int MIN_COUNT = PAGE_COUNT;
    /**
     * Holds the type value of every valid row seen by the latest init, including rows that were
     * then deleted as belonging to another server or alliance or to an unsupported type. It is
     * replaced with a new list at each init.
     */
    private List<Integer> channelListTypes;


    /**
     * Map key made of channel id and type: the same id under two types, such as "123" as COUNTRY
     * and "123" as ALLIANCE, gives two distinct keys and so two wrappers. A null id is allowed and
     * equals another null id of the same type.
     */
    static class ChannelKey {
        private final String channelId;
        private final ChannelType channelType;

        public ChannelKey(ChannelInfoWrapper channelInfoWrapper) {
            this(channelInfoWrapper.channelInfo);
        }

        public ChannelKey(ChannelInfo channelInfo) {
            this(channelInfo.getChannelId(), channelInfo.getChannelType());
        }

        public ChannelKey(String channelId, ChannelType channelType) {
            this.channelId = channelId;
            this.channelType = channelType;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            ChannelKey that = (ChannelKey) o;
            // The type is compared with ==, so two keys match only when they hold the same
            // ChannelType instance. equals and hashCode use the same two fields, so equal keys
            // always hash alike.
            return Objects.equals(channelId, that.channelId) && channelType == that.channelType;
        }

        @Override
        public int hashCode() {
            return Objects.hash(channelId, channelType);
        }
    }

    /**
     * A channel loaded from the database. A wrapper already held for it is kept, with the messages
     * sent into it: the load runs on its own thread while callers may already use the channel.
     */
    public void addChannel(ChannelInfo channelInfo) {
        if (channelInfo != null) {
            channelMap.putIfAbsent(new ChannelKey(channelInfo), new ChannelInfoWrapper(channelInfo));
        }
    }

    /**
     * Unlike the ChannelInfo overload, this one replaces any wrapper already held under the same
     * key. A wrapper with no channelInfo is ignored because no key can be built from it.
     */
    public void addChannel(ChannelInfoWrapper channelInfoWrapper) {
        if (channelInfoWrapper != null && channelInfoWrapper.channelInfo != null) {
            channelMap.put(new ChannelKey(channelInfoWrapper), channelInfoWrapper);
        }
    }

    /**
     * 如果不存在，则创建一个事例
     *
     * @param channelId
     * @return
     */
    public ChannelInfoWrapper getChannel(String channelId, ChannelType channelType) {
        // A TVT channel with a null or empty id gets no wrapper, and the caller gets null. Every
        // other type, even with an empty id, falls through and gets a wrapper created.
        if (ChannelType.BATTLEFIELD_TVT == channelType && TextUtils.isEmpty(channelId)) {
            return null;
        }
        ChannelKey key = new ChannelKey(channelId, channelType);
        // The first lookup runs without the lock, so the usual hit costs no synchronization; only
        // a miss takes getChannelLock.
        ChannelInfoWrapper channel = channelMap.get(key);
        if (channel == null) {
            synchronized (getChannelLock) {
                // Looked up again under the lock because another thread may have created the
                // wrapper after the first lookup. Without this second check, two callers could
                // each create and put a wrapper, and the first one handed out would be replaced in
                // the map.
                channel = channelMap.get(key);
                if (channel == null) {
                    channel = ChannelInfoWrapper.createChannel(channelId, channelType);
                    channelMap.put(key, channel);
                }
            }
        }
        return channel;
    }

    public ChannelInfoWrapper removeChannel(String channelId, ChannelType channelType) {
        // Removed from memory right away. The database delete below runs only when a wrapper was
        // actually held, so removing an unknown key leaves the database untouched and returns
        // null.
        ChannelInfoWrapper channel = channelMap.remove(new ChannelKey(channelId, channelType));

        if (null != channel) {
            // The delete is asynchronous: this method returns the removed wrapper before the row
            // is gone. The debug log runs on the io scheduler once the delete reports back.
            ECKDBManager.getInstance().getChannelDB().asyncDeleteChannel(channel.channelInfo).observeOn(Schedulers.io()).
                    subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) throws Exception {
                            if (SDKLog.isDebugLoggable()) {
                                SDKLog.d(TAG, "remove Channel channelId: " + channelId + ", channelType: " + channelType);
                            }
                        }
                    });
        }
        return channel;
    }

    public List<ChannelInfoWrapper> getList() {
        // Returns a copy of the values at this moment, so callers can iterate or sort it while
        // other threads add or remove channels; later changes to the map do not show in it.
        return new ArrayList<>(channelMap.values());
    }

    public int size() {
        return channelMap.size();
    }

    public void destroy() {
        // Clears only the in-memory map. Stored channel rows stay in the database and are read
        // again by the next initChannel.
        channelMap.clear();
    }

    public void initChannel() {
        // The switch picks the path. initChannelNew runs the query on the caller's thread but
        // classifies rows on a new thread, returning before the map is filled; initChannelOld does
        // all of it before returning.
        if (SwitchManager.get().isAndroidChannelListInitOptEnable()) {
            initChannelNew();
        } else {
            initChannelOld();
        }
    }

    private void initChannelOld() {
        long start = SystemClock.elapsedRealtime();
        // Concatenated to a string because COUNTRY rows are matched by comparing their channel id
        // as text with the current server id.
        String serverId = "" + UserManager.getInstance().getCurrentUserServerId();
        String allianceId = UserManager.getInstance().getCurrentUserAllianceId();
        String allianceChannelId = ChannelHelper.getChannelId(ChannelType.ALLIANCE);
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "queryChannelList" + " serverId: " + serverId + ", \n allianceId:" + allianceId + ", allianceChannelId: " + allianceChannelId);
        }
        final List<ChannelInfo> channelList = DBQuery.queryAllChannels(UserManager.getInstance().getCurrentUserId(), UserManager.getInstance().getCurrentUserServerId(), UserManager.getInstance().getCurrentUserAllianceId());
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "queryChannelList size: " + channelList.size() + ", \n channelList:" + Arrays.asList(channelList).toString());
        }

        List<ChannelInfo> clearList = new ArrayList<>();
        channelListTypes = new ArrayList<>();
        for (ChannelInfo channel : channelList) {
            // Rows with a null or empty id or no type are skipped entirely: they are neither kept
            // nor deleted and add nothing to channelListTypes.
            if (channel != null && !TextUtils.isEmpty(channel.getChannelId()) && channel.getChannelType() != null) {
                if (SwitchManager.get().isFixDeleteOrCancelTopChannelEnable()) {
                    // With this switch on, pinned times read from the database are reset to 0
                    // before the channel is kept.
                    channel.setTopTime(0);
                }
                channelListTypes.add(channel.getChannelType().value());
                // COUNTRY and ALLIANCE rows are kept only for the user's current server and
                // alliance; rows for any other go to clearList and are deleted from the database.
                // For example, with serverId "12", a COUNTRY row with id "12" is kept and one with
                // id "7" is deleted.
                if (ChannelType.COUNTRY == channel.getChannelType()) {
                    if (channel.getChannelId().equals(serverId)) {
                        addChannel(channel);
                    } else {
                        //其他国家的数据不处理
                        clearList.add(channel);
                    }
                } else if (ChannelType.ALLIANCE == channel.getChannelType()) {
                    if (channel.getChannelId().equals(allianceChannelId)) {
                        addChannel(channel);
                    } else {
                        //其他联盟的数据不处理，如果是联盟解散或者退出，没有清空联盟的会话，则清空
                        clearList.add(channel);
                    }
                } else if (SwitchManager.get().isTwdBattlefieldKvkenable()
                        && ChannelType.BATTLEFIELD_KVK == channel.getChannelType()) {
                    // Battlefield and plunder-land rows are kept whatever their id, but only while
                    // the matching switch is on. With the switch off, the row falls through to the
                    // last branch and is deleted.
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "channel.getChannelId() = " + channel.getChannelId() + ",UserManager.getInstance().getKvkId() = " + UserManager.getInstance().getKvkId());
                    }
                    addChannel(channel);
                } else if (SwitchManager.get().isTwdBattlefieldCorpsenable()
                        && ChannelType.BATTLEFIELD_CORPS == channel.getChannelType()) {
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "channel.getChannelId() = " + channel.getChannelId() + ",UserManager.getInstance().getCorpsChatId() = " + UserManager.getInstance().getCorpsChatId());
                    }
                    addChannel(channel);
                } else if (SwitchManager.get().isTwdBattlefieldTvtenable()
                        && ChannelType.BATTLEFIELD_TVT == channel.getChannelType()) {
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "channel.getChannelId() = " + channel.getChannelId() + "BATTLEFIELD_TVT,UserManager.getInstance().getCorpsChatId() = " + UserManager.getInstance().getCorpsChatId());
                    }
                    addChannel(channel);
                } else if (SwitchManager.get().isPlunderLandEnable()
                        && ChannelType.PLUNDER_LAND == channel.getChannelType()) {
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "channel.getChannelId() = " + channel.getChannelId() + "PLUNDER_LAND,UserManager.getInstance().getCorpsChatId() = " + UserManager.getInstance().getPlunderLandChatId());
                    }
                    addChannel(channel);
                } else if (SwitchManager.get().isTwdBattlefieldCampenable()
                        && ChannelType.BATTLEFIELD_CAMP == channel.getChannelType()) {
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "channel.getChannelId() = " + channel.getChannelId() + "BATTLEFIELD_CAMP,UserManager.getInstance().getCorpsChatId() = " + UserManager.getInstance().getCorpsChatId());
                    }
                    addChannel(channel);
                } else if (ChannelType.SINGLE == channel.getChannelType() || ChannelType.GROUP == channel.getChannelType()) {
                    // SINGLE and GROUP rows are always kept; ALLIANCE_MANAGEMENT_GROUP rows only
                    // while their switch is on.
                    addChannel(channel);
                } else if (ChannelType.ALLIANCE_MANAGEMENT_GROUP == channel.getChannelType()
                        && SwitchManager.get().isSDKVersionAllianceManagerGroupEnable()) {
                    addChannel(channel);
                } else {
                    // Any other type is reported through dotError when enabled and then deleted
                    // from the database.
                    if (ChatApiManager.getInstance().getDot().isDotEnable()) {
                        ChatApiManager.getInstance().getDot().dotError(TAG, "not support ChannelType:" + channel.getChannelType());
                    }
                    clearList.add(channel);
                }
            }
        }

        // 主动获取固定频道
        getChannel(serverId, ChannelType.COUNTRY);
        // These calls run after the loop so that a stored row for these keys is already in the map
        // and is kept; getChannel then only creates wrappers for fixed channels that had no row. A
        // TVT channel with an empty id gets none. The return values are not needed, since the
        // calls are made to fill the map.
        getChannel(allianceChannelId, ChannelType.ALLIANCE);
        getChannel(UserManager.getInstance().getKvkId(), ChannelType.BATTLEFIELD_KVK);
        getChannel(UserManager.getInstance().getCorpsChatId(), ChannelType.BATTLEFIELD_CORPS);
        getChannel(UserManager.getInstance().getTvtChatId(), ChannelType.BATTLEFIELD_TVT);
        getChannel(UserManager.getInstance().getPlunderLandChatId(), ChannelType.PLUNDER_LAND);
        getChannel(UserManager.getInstance().getCampChatId(), ChannelType.BATTLEFIELD_CAMP);

        // Deleted in one batch after the loop. The cleared rows were never put in the map, so only
        // the database changes.
        clearChannel(clearList);

        long duration = SystemClock.elapsedRealtime() - start;
        // A run longer than 3000 ms is reported through dotError when enabled; every other case,
        // including slow runs with dot disabled, goes to the debug log.
        if (ChatApiManager.getInstance().getDot().isDotEnable() && duration > 3000) {
            ChatApiManager.getInstance().getDot().dotError(TAG, "initChannel duration: " + duration + ", channel size: " + channelMap.size());
        } else {
            SDKLog.d(TAG, "initChannel duration: " + duration + ", channel size: " + channelMap.size());
        }
    }

    private void initChannelNew() {
        // The start time is taken before the query, so the reported duration covers the query, the
        // start of the new thread and the classification.
        long start = SystemClock.elapsedRealtime();
        String serverId = "" + UserManager.getInstance().getCurrentUserServerId();
        String allianceId = UserManager.getInstance().getCurrentUserAllianceId();
        String allianceChannelId = ChannelHelper.getChannelId(ChannelType.ALLIANCE);
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "queryChannelList" + " serverId: " + serverId + ", \n allianceId:" + allianceId + ", allianceChannelId: " + allianceChannelId);
        }
        // Only this query runs on the caller's thread; everything after it runs on the thread
        // started below.
        final List<ChannelInfo> channelList = DBQuery.queryAllChannelsNew(UserManager.getInstance().getCurrentUserId(),
                UserManager.getInstance().getCurrentUserServerId(),
                UserManager.getInstance().getCurrentUserAllianceId());
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "queryChannelList size: " + channelList.size() + ", \n channelList:" + Arrays.asList(channelList).toString());
        }

        // Classification and the fixed-channel step run on a new thread, so initChannel returns
        // while the map and channelListTypes are still being filled. The rules applied to each row
        // are the same as in initChannelOld.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<ChannelInfo> clearList = new ArrayList<>();
                // Replaced at the start of the thread, so getChannelListTypes returns this new
                // list as it fills.
                channelListTypes = new ArrayList<>();
                for (ChannelInfo channel : channelList) {
                    if (channel != null && !TextUtils.isEmpty(channel.getChannelId()) && channel.getChannelType() != null) {
                        if (SwitchManager.get().isFixDeleteOrCancelTopChannelEnable()) {
                            channel.setTopTime(0);
                        }
                        channelListTypes.add(channel.getChannelType().value());
                        if (ChannelType.COUNTRY == channel.getChannelType()) {
                            if (channel.getChannelId().equals(serverId)) {
                                addChannel(channel);
                            } else {
                                //其他国家的数据不处理
                                clearList.add(channel);
                            }
                        } else if (ChannelType.ALLIANCE == channel.getChannelType()) {
                            if (channel.getChannelId().equals(allianceChannelId)) {
                                addChannel(channel);
                            } else {
                                //其他联盟的数据不处理，如果是联盟解散或者退出，没有清空联盟的会话，则清空
                                clearList.add(channel);
                            }
                        } else if (SwitchManager.get().isTwdBattlefieldKvkenable()
                                && ChannelType.BATTLEFIELD_KVK == channel.getChannelType()) {
                            if (SDKLog.isDebugLoggable()) {
                                SDKLog.d(TAG, "channel.getChannelId() = " + channel.getChannelId() + ",UserManager.getInstance().getKvkId() = " + UserManager.getInstance().getKvkId());
                            }
                            addChannel(channel);
                        } else if (SwitchManager.get().isTwdBattlefieldCorpsenable()
                                && ChannelType.BATTLEFIELD_CORPS == channel.getChannelType()) {
                            if (SDKLog.isDebugLoggable()) {
                                SDKLog.d(TAG, "channel.getChannelId() = " + channel.getChannelId() + ",UserManager.getInstance().getCorpsChatId() = " + UserManager.getInstance().getCorpsChatId());
                            }
                            addChannel(channel);
                        } else if (SwitchManager.get().isTwdBattlefieldTvtenable()
                                && ChannelType.BATTLEFIELD_TVT == channel.getChannelType()) {
                            if (SDKLog.isDebugLoggable()) {
                                SDKLog.d(TAG, "channel.getChannelId() = " + channel.getChannelId() + "BATTLEFIELD_TVT,UserManager.getInstance().getCorpsChatId() = " + UserManager.getInstance().getCorpsChatId());
                            }
                            addChannel(channel);
                        } else if (SwitchManager.get().isPlunderLandEnable()
                                && ChannelType.PLUNDER_LAND == channel.getChannelType()) {
                            if (SDKLog.isDebugLoggable()) {
                                SDKLog.d(TAG, "channel.getChannelId() = " + channel.getChannelId() + "PLUNDER_LAND,UserManager.getInstance().getCorpsChatId() = " + UserManager.getInstance().getPlunderLandChatId());
                            }
                            addChannel(channel);
                        } else if (SwitchManager.get().isTwdBattlefieldCampenable()
                                && ChannelType.BATTLEFIELD_CAMP == channel.getChannelType()) {
                            if (SDKLog.isDebugLoggable()) {
                                SDKLog.d(TAG, "channel.getChannelId() = " + channel.getChannelId() + "BATTLEFIELD_CAMP,UserManager.getInstance().getCorpsChatId() = " + UserManager.getInstance().getCorpsChatId());
                            }
                            addChannel(channel);
                        } else if (ChannelType.SINGLE == channel.getChannelType() || ChannelType.GROUP == channel.getChannelType()) {
                            addChannel(channel);
                        } else if (ChannelType.ALLIANCE_MANAGEMENT_GROUP == channel.getChannelType()
                                && SwitchManager.get().isSDKVersionAllianceManagerGroupEnable()) {
                            addChannel(channel);
                        } else {
                            if (ChatApiManager.getInstance().getDot().isDotEnable()) {
                                ChatApiManager.getInstance().getDot().dotError(TAG, "not support ChannelType:" + channel.getChannelType());
                            }
                            clearList.add(channel);
                        }
                    }
                }

                // 主动获取固定频道
                getChannel(serverId, ChannelType.COUNTRY);
                // As in initChannelOld, fixed channels are ensured after stored rows are added, so
                // an existing row or an already-created wrapper is kept.
                getChannel(allianceChannelId, ChannelType.ALLIANCE);
                getChannel(UserManager.getInstance().getKvkId(), ChannelType.BATTLEFIELD_KVK);
                getChannel(UserManager.getInstance().getCorpsChatId(), ChannelType.BATTLEFIELD_CORPS);
                getChannel(UserManager.getInstance().getTvtChatId(), ChannelType.BATTLEFIELD_TVT);
                getChannel(UserManager.getInstance().getPlunderLandChatId(), ChannelType.PLUNDER_LAND);
                getChannel(UserManager.getInstance().getCampChatId(), ChannelType.BATTLEFIELD_CAMP);

                clearChannel(clearList);

                long duration = SystemClock.elapsedRealtime() - start;
                // Same 3000 ms threshold as initChannelOld, measured here from before the query to
                // the end of the thread's work.
                if (ChatApiManager.getInstance().getDot().isDotEnable() && duration > 3000) {
                    ChatApiManager.getInstance().getDot().dotError(TAG, "initChannel duration: " + duration + ", channel size: " + channelMap.size());
                } else {
                    SDKLog.d(TAG, "initChannel duration: " + duration + ", channel size: " + channelMap.size());
                }
            }
        }).start();
    }

    public List<Integer> getChannelListTypes() {
        // Returns the list itself, not a copy. It is null until initChannel has run and is
        // replaced by each later init.
        return channelListTypes;
    }

    /**
     * 更新所有频道的未读数
     */
    public void updateAllChannelUnreadCount() {
        // Nothing to update when no channel is held. The list is copied again for the loop, so a
        // channel added in between is still covered.
        if (getList().isEmpty()) {
            return;
        }
        // Falls back to the common manager's user id when UserManager has none, so the unread
        // query still has a user id.
        String userId = TextUtils.isEmpty(UserManager.getInstance().getCurrentUserId()) ? ChatCommonManager.getInstance().getUser().getUserId() : UserManager.getInstance().getCurrentUserId();
        for (ChannelInfoWrapper channelInfoWrapper : getList()) {
            if (channelInfoWrapper.channelInfo != null) {
                // One database query per channel; the count is written into that channel's info in
                // place.
                channelInfoWrapper.channelInfo.updateUnreadMessageCount(DBManager.getInstance().queryUnreadMessageCount(channelInfoWrapper.channelInfo, userId));
            }
        }
    }

    /**
     * 批量删除频道
     */
    private void clearChannel(List<ChannelInfo> channels) {
        // A null or empty list does nothing. Otherwise all rows are deleted in one asynchronous
        // call, and this method returns before they are gone.
        if (channels != null && !channels.isEmpty()) {
            ECKDBManager.getInstance().getChannelDB().asyncDeleteChannels(channels).
                    subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) throws Exception {
                            // On completion, the count and the channels are reported through
                            // dotError when enabled.
                            if (ChatApiManager.getInstance().getDot().isDotEnable()) {
                                ChatApiManager.getInstance().getDot().dotError(TAG, "clearChannel size:" + channels.size() + ", channels: " + Arrays.toString(channels.toArray()));
                            }
                        }
                    });
        }
    }
}
