/*
 * Tracks how many red packages are still unopened and pushes their statuses to registered UI
 * listeners. updateRedEnvelopeStatus takes a JSON object that maps package ids to statuses and
 * counts the entries whose status is 0. It can also write each status into the stored chat
 * message, then notifies listeners with the count and with a map keyed by message server UUID. A
 * switch chooses between two paths: one does this work on a single-thread scheduler and reports on
 * the Android main thread, the other is a deprecated synchronous path that uses a list and a plain
 * int. Listeners are held through soft or weak references, and jumpRedEnvelope looks up a stored
 * package to open the chat channel that holds it.
 */
package com.dalrolio.ecg.chatui.redpackage;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.lanvetor.db.ECKDBManager;
import com.lanvetor.util.ECKMapJsonUtil;
import com.cyvalia.manager.ChatSDKManager;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.utils.ToastUtil;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.ChannelInfo;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.RedPackageInfo;
import com.dalrolio.ecg.chat.core.model.extra.MessageInfoExtra;
import com.dalrolio.ecg.chat.game.model.GameContext;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chatui.language.LanguageManager;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class RedPackageManager {
    private final static String TAG = "RedPackageManager";
    /**
     * Count of unopened packages on the switched-on path, written on the status thread and read by
     * getRedPackageNums, notifyRedPackageUI and resetCache; clearRedPackageCache sets it to -1,
     * which getRedPackageNums then returns unchanged.
     */
    private AtomicInteger mRedPackageNumsAtomic = new AtomicInteger(0);
    /**
     * Set only through setmNumJson; updateRedEnvelopeStatus takes its JSON as a parameter and does
     * not read this field.
     */
    private String mNumJson;
    /**
     * Ids from the last JSON parsed on the legacy path, in the parsed map's iteration order;
     * cleared before each parse and handed to the deprecated database update.
     */
    @Deprecated
    private List<String> redPackageIdList = new ArrayList<>();
    /**
     * Legacy counterpart of mRedPackageNumsAtomic, reset to 0 before each parse and incremented
     * once per status-0 entry; getRedPackageNums returns it only when the stuck-fix switch is off.
     */
    @Deprecated
    private int mRedPackageNums = 0;// 当前是个不断往上叠加的过程
    /**
     * Last JSON accepted by the legacy path, stored as received even when it later fails to parse.
     */
    @Deprecated
    private String redPackageStatusJson;

    private int mStatus;
    private String mServerUUId;
    private String mRedEnvelopeMsgId; // 跳转到红包所在channel时对应消息的serverUUID
    /**
     * Listeners are held by soft reference, so registering does not by itself keep them reachable;
     * entries whose referent was cleared are skipped when notifying and are removed only by
     * removeOnRedPackageCallback. The list is a plain unsynchronized ArrayList.
     */
    private List<SoftReference<OnRedPackageCallback>> callbacks = new ArrayList<>();
    /**
     * Weak-reference listeners used by switchRedPackagePosition, cleaned up by the same rule as
     * callbacks.
     */
    private List<WeakReference<OnRedPackagePositionCallback>> redPackagePositionCallback = new ArrayList<>();
    /**
     * Latest serverUUid-to-status map from the switched-on path, assigned on the status thread;
     * null until the first database update runs, and null again when that update had no entries to
     * map.
     */
    private Map<String, Integer> messageStatusMap;
    /**
     * Red package id to raw status from the latest JSON; created lazily on the first non-empty
     * update and reused afterwards, so a later empty update re-applies the cached statuses to the
     * database.
     */
    private ConcurrentHashMap<String, Object> mRedPackageIdStateCache;
    /**
     * Backed by a single-thread executor, so every background update task runs one after another
     * on the same thread.
     */
    private final Scheduler mStatusScheduler = Schedulers.from(Executors.newSingleThreadExecutor());

    /**
     * The JVM initializes this holder class on the first getInstance call, so the single instance
     * is created lazily and only once without explicit locking.
     */
    private static class Instance {
        public static final RedPackageManager instance = new RedPackageManager();
    }

    private RedPackageManager() {

    }

    public static RedPackageManager getInstance() {
        return Instance.instance;
    }

    /**
     * onRedPackageNum receives the unopened count, and the map overload receives message
     * serverUUid to status. The three-argument form is called only from the deprecated database
     * update, once per resolved message, with the whole JSON.
     */
    public interface OnRedPackageCallback {
        @Deprecated
        void onRedPackageUI(String json, String id, int status);

        void onRedPackageUI(Map<String, Integer> statusMap);

        void onRedPackageNum(int num);
    }

    /**
     * onRedPackagePosition receives the flag passed to switchRedPackagePosition unchanged.
     */
    public interface OnRedPackagePositionCallback {
        void onRedPackagePosition(boolean show);
    }

    /**
     * Duplicates are not checked, so a listener added twice is notified twice until it is removed;
     * removal drops every matching entry.
     */
    public void addOnRedPackageCallback(OnRedPackageCallback callback) {
        SoftReference<OnRedPackageCallback> ref = new SoftReference(callback);
        callbacks.add(ref);
    }

    public void removeOnRedPackageCallback(OnRedPackageCallback callback) {
        if (callbacks != null) {
            // Walks backwards so that removing an element does not shift the next one out of the
            // loop; entries whose referent has been cleared are dropped in the same pass.
            for (int i = callbacks.size() - 1; i >= 0; i--) {
                SoftReference<OnRedPackageCallback> ref = callbacks.get(i);
                if (ref.get() != null) {
                    if (ref.get() == callback) {
                        callbacks.remove(ref);
                    }
                } else {
                    callbacks.remove(ref);
                }
            }
        }
    }

    public void addOnRedPackagePositionCallback(OnRedPackagePositionCallback callback) {
        WeakReference<OnRedPackagePositionCallback> ref = new WeakReference(callback);
        redPackagePositionCallback.add(ref);
    }

    /**
     * Same backward sweep as removeOnRedPackageCallback: matching entries and cleared entries are
     * both removed.
     */
    public void removeOnRedPackagePostionCallback(OnRedPackagePositionCallback callback) {
        if (redPackagePositionCallback != null) {
            for (int i = redPackagePositionCallback.size() - 1; i >= 0; i--) {
                WeakReference<OnRedPackagePositionCallback> ref = redPackagePositionCallback.get(i);
                if (ref.get() != null) {
                    if (ref.get() == callback) {
                        redPackagePositionCallback.remove(ref);
                    }
                } else {
                    redPackagePositionCallback.remove(ref);
                }
            }
        }
    }

    public String getNumJson() {
        return mNumJson;
    }

    public String getServerUUId() {
        return mServerUUId;
    }

    public int getStatus() {
        return mStatus;
    }

    /**
     * With the stuck-fix switch on this reads the atomic counter, otherwise the legacy int; the
     * final 0 is reached only if the switch is on and the counter is null.
     */
    public int getRedPackageNums() {
        if (SwitchManager.get().isFixRedPackageStuckEnable()) {
            if (mRedPackageNumsAtomic != null) {
                return mRedPackageNumsAtomic.get();
            }
        } else {
            return mRedPackageNums;
        }
        return 0;
    }

    @Deprecated
    public void setRedPackageStatusJson(String redPackageStatusJson) {
        this.redPackageStatusJson = redPackageStatusJson;
    }

    @Deprecated
    public String getRedPackageStatusJson() {
        return redPackageStatusJson;
    }

    public String getRedEnvelopeMsgId() {
        return mRedEnvelopeMsgId;
    }

    public void setRedEnvelopeMsgId(String mRedEnvelopeMsgId) {
        this.mRedEnvelopeMsgId = mRedEnvelopeMsgId;
    }

    public void setmServerUUId(String serverUUId) {
        this.mServerUUId = serverUUId;
    }

    public void setmNumJson(String numJson) {
        this.mNumJson = numJson;
    }

    public void setmStatus(int status) {
        this.mStatus = status;
    }

    public Map<String, Integer> getMessageStatusMap() {
        return messageStatusMap;
    }

    public void setMessageStatusMap(Map<String, Integer> messageStatusMap) {
        this.messageStatusMap = messageStatusMap;
    }

    /**
     * Writes only the atomic counter and leaves the legacy mRedPackageNums as it was, so with the
     * switch off getRedPackageNums does not return this value.
     */
    public void setmRedPackageNums(int num) {
        if (mRedPackageNumsAtomic != null) {
            mRedPackageNumsAtomic.set(num);
        }
    }

    /**
     * Marks the state as unknown with -1 for status and count and empty strings for the JSON and
     * server id; listeners are not notified, and the id cache and mRedEnvelopeMsgId are left
     * untouched.
     */
    public void clearRedPackageCache() {
        setmStatus(-1);
        setmRedPackageNums(-1);
        setmNumJson("");
        setmServerUUId("");
    }

    public void clearRedEnvelopeMsgIdCache() {
        setRedEnvelopeMsgId("");
    }

    /**
     * With the stuck-fix switch on, checks run on the caller's thread, parsing and counting run on
     * mStatusScheduler, and listeners are notified on the main thread, so the method returns
     * before that work finishes. With the switch off, everything runs synchronously on the
     * caller's thread. Example: {"p1":0,"p2":1,"p3":0} gives a count of 2, because only Integer
     * values equal to 0 are counted.
     */
    public void updateRedEnvelopeStatus(String numJson) {
        long startTime = SystemClock.elapsedRealtime();
        if (SwitchManager.get().isFixRedPackageStuckEnable()) {
            if (SwitchManager.get().isRedPackageEnable()) {
                // An empty JSON with an empty or absent cache is a no-op. An empty JSON with a
                // filled cache still continues: it skips the parse and re-runs the database update
                // on the cached statuses.
                if (TextUtils.isEmpty(numJson)) {
                    if (mRedPackageIdStateCache == null || mRedPackageIdStateCache.size() <= 0) {
                        //没有新数据且本地缓存为空时无需处理
                        return;
                    }
                }
                // The reset runs in the background task, which handles one update at a time in
                // arrival order.
                if (!TextUtils.isEmpty(numJson)) {
                    // 每次接收到最新的服务端数据，先进行缓存清除以及缓存数据大小恢复至0，再进行最新状态的整理梳理
                    if (mRedPackageIdStateCache == null) {
                        // Created here on the caller's thread, before the task that uses the map
                        // is scheduled.
                        mRedPackageIdStateCache = new ConcurrentHashMap<>();
                    }
                    if (mRedPackageNumsAtomic == null) {
                        mRedPackageNumsAtomic = new AtomicInteger(0);
                    }
                }
                Single.create(new SingleOnSubscribe<Map<String, Integer>>() {

                    @Override
                    public void subscribe(SingleEmitter<Map<String, Integer>> emitter) throws Exception {
                        try {
                            if (!TextUtils.isEmpty(numJson)) {
                                // Clearing first drops ids that are missing from the new JSON, so
                                // the cache and the count reflect only the latest server snapshot.
                                mRedPackageIdStateCache.clear();
                                mRedPackageNumsAtomic.set(0);
                                JSONObject redPackageStatus = new JSONObject(numJson);
                                Map<String, Object> redPackageStatusMap = ECKMapJsonUtil.mapForJsonObject(redPackageStatus);
                                // Runs on the status thread; the ConcurrentHashMap and AtomicInteger
                                // let getRedPackageNums read them from other threads meanwhile.
                                mRedPackageIdStateCache.putAll(redPackageStatusMap);
                                for (Map.Entry<String, Object> entry : mRedPackageIdStateCache.entrySet()) {
                                    if (entry != null) {
                                        if (SDKLog.isDebugLoggable()) {
                                            SDKLog.i(TAG, "redPacageId = " + entry.getKey() + ", status = " + entry.getValue());
                                        }
                                        // Only an Integer zero is counted; a status value of any
                                        // other type is kept in the cache but never counted.
                                        if (entry.getValue() instanceof Integer && (int) entry.getValue() == 0) { // 表示没有拆
                                            mRedPackageNumsAtomic.incrementAndGet();
                                        }
                                    }
                                }
                            }
                            // With the database switch off, an empty map is emitted, so
                            // notifyRedPackageUI skips the map callback and reports only the
                            // count.
                            if (SwitchManager.get().isSupportTapUpdateRedPackageMessageDB()) {
                                messageStatusMap = updateRedPackageMessageDB(mRedPackageIdStateCache);
                                // updateRedPackageMessageDB returns null only for an empty cache;
                                // that becomes an error, so onError runs resetCache instead of
                                // notifying with a map.
                                if (messageStatusMap == null) {
                                    emitter.onError(new NullPointerException());
                                } else {
                                    emitter.onSuccess(messageStatusMap);
                                }
                            } else {
                                emitter.onSuccess(new ConcurrentHashMap<>());
                            }
                        } catch (JSONException e) {
                            // Malformed JSON ends here after the cache was already cleared and the
                            // counter set to 0, so the observer's reset starts from that state.
                            emitter.onError(e);
                        }
                    }
                }).subscribeOn(mStatusScheduler)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SingleObserver<Map<String, Integer>>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onSuccess(Map<String, Integer> stringIntegerMap) {
                                // Runs on the main thread because of observeOn, so listeners
                                // receive the map and count there.
                                notifyRedPackageUI(stringIntegerMap);
                            }

                            @Override
                            public void onError(Throwable e) {
                                resetCache();
                            }
                        });
            }
        } else {
            // Legacy path: parses and notifies synchronously, and never creates the id cache or
            // the atomic counter.
            if (SwitchManager.get().isRedPackageEnable()) {
                if (!TextUtils.isEmpty(numJson)) {
                    if (redPackageIdList != null) {
                        redPackageIdList.clear();
                    }
                    mRedPackageNums = 0;
                    // Stored before parsing, so JSON that cannot be parsed still becomes the last
                    // status JSON.
                    this.redPackageStatusJson = numJson;
                    try {
                        JSONObject redPackageStatus = new JSONObject(numJson);
                        Map<String, Object> sMap = ECKMapJsonUtil.mapForJsonObject(redPackageStatus);
                        for (Map.Entry<String, Object> entry : sMap.entrySet()) {
                            if (entry != null) {
                                redPackageIdList.add(entry.getKey());
                                if (SDKLog.isDebugLoggable()) {
                                    SDKLog.i(TAG, "redPacageId = " + entry.getKey() + ", status = " + entry.getValue());
                                }
                                if (entry.getValue() instanceof Integer && (int) entry.getValue() == 0) { // 表示没有拆
                                    mRedPackageNums++;
                                }
                            }
                        }
                        //更新红包个数
                        if (callbacks != null && callbacks.size() > 0) {
                            // The count is announced as soon as parsing finishes, before the
                            // database update, and is sent even when it is 0.
                            for (SoftReference<OnRedPackageCallback> weakReference : callbacks) {
                                if (weakReference != null && weakReference.get() != null) {
                                    weakReference.get().onRedPackageNum(mRedPackageNums);
                                }
                            }
                        }
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.i(TAG, "redPackageIdList = " + redPackageIdList.toString());
                        }
                        if (SwitchManager.get().isSupportTapUpdateRedPackageMessageDB()) {
                            // The deprecated overload writes each status into its message and
                            // calls the three-argument onRedPackageUI for each resolved message.
                            updateRedPackageMessageDB(numJson, redPackageIdList, sMap);
                        }
                    } catch (JSONException e) {
                        // On a parse error listeners receive 0, but the list and counter are reset
                        // only when at least one listener is registered; otherwise they keep
                        // whatever the partial parse left.
                        if (callbacks != null && callbacks.size() > 0) {
                            for (SoftReference<OnRedPackageCallback> weakReference : callbacks) {
                                if (weakReference != null && weakReference.get() != null) {
                                    weakReference.get().onRedPackageNum(0);
                                }
                            }
                            if (redPackageIdList != null) {
                                redPackageIdList.clear();
                            }
                            mRedPackageNums = 0;
                        }
                    }
                }
            }
        }
        // The logged duration covers only the synchronous part; on the switched-on path the
        // background parse is not included.
        if (SDKLog.isDebugLoggable()) {
            Log.d(TAG, "RedPackageManager updateRedEnvelopeStatus duration = " + (SystemClock.elapsedRealtime() - startTime));
        }
    }

    /**
     * The map callback is skipped for a null or empty map, but every live listener receives the
     * current count on each call.
     */
    private void notifyRedPackageUI(Map<String, Integer> messageStatusMap) {
        if (callbacks != null && callbacks.size() > 0) {
            for (SoftReference<OnRedPackageCallback> weakReference : callbacks) {
                if (weakReference != null && weakReference.get() != null) {
                    if (messageStatusMap != null && messageStatusMap.size() > 0) {
                        weakReference.get().onRedPackageUI(messageStatusMap);
                    }
                    if (mRedPackageNumsAtomic != null) {
                        weakReference.get().onRedPackageNum(mRedPackageNumsAtomic.get());
                    }
                }
            }
        }
    }

    /**
     * Listeners receive 0 first; the id cache and the counter are cleared only when at least one
     * listener is registered.
     */
    private void resetCache() {
        if (callbacks != null && callbacks.size() > 0) {
            for (SoftReference<OnRedPackageCallback> weakReference : callbacks) {
                if (weakReference != null && weakReference.get() != null) {
                    weakReference.get().onRedPackageNum(0);
                }
            }
            if (mRedPackageIdStateCache != null) {
                mRedPackageIdStateCache.clear();
            }
            mRedPackageNumsAtomic.set(0);
        }
    }

    /**
     * Resolves each cached id to its stored RedPackageInfo and loads the chat message by channel,
     * serverUUid and local uuid. It then writes the new status into that message and collects
     * serverUUid to status. Ids with no stored record or an empty serverUUid are left out, so the
     * result can be smaller than the input or even empty.
     */
    private Map<String, Integer> updateRedPackageMessageDB(Map<String, Object> messageStatusMap) {
        if (messageStatusMap != null && messageStatusMap.size() > 0) {
            Map<String, Integer> statusMap = new ConcurrentHashMap<>();
            for (Map.Entry<String, Object> entry : messageStatusMap.entrySet()) {
                String redPackageId = entry.getKey();
                RedPackageInfo redPackageInfo = ECKDBManager.getInstance().getRedPackageMessageDB().getRedPackage(redPackageId);
                if (redPackageInfo != null) {
                    String serverUUid = redPackageInfo.getServerUUid();
                    ChannelInfo ci = new ChannelInfo();
                    ci.setChannelId(redPackageInfo.getChannelId());
                    ci.setChannelType(redPackageInfo.getChannelType());
                    ci.setRoomId(redPackageInfo.getRoomId());
                    if (!TextUtils.isEmpty(serverUUid)) {
                        MessageInfo message = ECKDBManager.getInstance().getMessageDB().getMessage(ci, serverUUid, redPackageInfo.getLocalMessageUuid(), redPackageInfo.getStatus());
                        int status = (int) messageStatusMap.get(redPackageId);
                        //数据库的演出
                        notifyRedPackageStatusDB(message, redPackageInfo, status);
                        //通知ui更新
                        statusMap.put(serverUUid, status);
                    }
                }
            }
            // A non-empty input with no resolvable ids returns an empty map; onSuccess passes it
            // on, but notifyRedPackageUI does not forward it.
            return statusMap;
        }
        return null;
    }

    /**
     * @param numJson
     * @param list
     * @param sMap    废弃，使用逻辑替换updateRedPackageMessageDB
     */
    @Deprecated
    private void updateRedPackageMessageDB(String numJson, List<String> list, Map<String, Object> sMap) {
        // For each id that resolves, every live listener gets onRedPackageUI with the full JSON,
        // so a JSON with three resolvable ids produces three rounds of callbacks.
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                String redPackageId = list.get(i);
                RedPackageInfo redPackageInfo = ECKDBManager.getInstance().getRedPackageMessageDB().getRedPackage(redPackageId);
                if (redPackageInfo != null) {
                    String serverUUid = redPackageInfo.getServerUUid();
                    ChannelInfo ci = new ChannelInfo();
                    ci.setChannelId(redPackageInfo.getChannelId());
                    ci.setChannelType(redPackageInfo.getChannelType());
                    ci.setRoomId(redPackageInfo.getRoomId());
                    if (!TextUtils.isEmpty(serverUUid)) {
                        MessageInfo message = ECKDBManager.getInstance().getMessageDB().getMessage(ci, serverUUid, redPackageInfo.getLocalMessageUuid(), redPackageInfo.getStatus());
                        int status = (int) sMap.get(redPackageId);
                        //数据库的演出
                        notifyRedPackageStatusDB(message, redPackageInfo, status);
                        //通知ui更新
                        if (callbacks != null && callbacks.size() > 0) {
                            for (SoftReference<OnRedPackageCallback> weakReference : callbacks) {
                                if (weakReference != null && weakReference.get() != null) {
                                    weakReference.get().onRedPackageUI(numJson, serverUUid, status);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Only messages that have an app extra are changed; the status is set on that extra, and the
     * message is saved under a channel built from the red package record rather than from the
     * message.
     */
    private void notifyRedPackageStatusDB(MessageInfo message, RedPackageInfo redPackageInfo, int status) {
        if (message != null) {
            if (message.getAppExtra() != null && redPackageInfo != null) {
                MessageInfoExtra messageInfoExtra = message.getAppExtra();
                messageInfoExtra.setStatus(status);
                message.setAppExtra(messageInfoExtra);
                ChannelInfo channelInfo = new ChannelInfo();
                channelInfo.setChannelId(redPackageInfo.getChannelId());
                channelInfo.setChannelType(redPackageInfo.getChannelType());
                channelInfo.setRoomId(redPackageInfo.getRoomId());
                ECKDBManager.getInstance().getMessageDB().updateMessage(channelInfo, message);
            }
        }
    }

    /**
     * 切换红包浮层的位置
     *
     * @param isUp
     */
    public void switchRedPackagePosition(boolean isUp) {
        // Sends the flag to each live position listener; cleared references are skipped but not
        // removed.
        if (redPackagePositionCallback != null && redPackagePositionCallback.size() > 0) {
            for (WeakReference<OnRedPackagePositionCallback> weakReference : redPackagePositionCallback) {
                if (weakReference != null && weakReference.get() != null) {
                    weakReference.get().onRedPackagePosition(isUp);
                }
            }
        }
    }

    /**
     * 跳转到红包所在的channel
     *
     * @param redPackageId
     */
    public void jumpRedEnvelope(String redPackageId, boolean isZoomIn, float zoomRatio) {
        // If the package, its serverUUid or a message with both channel type and id cannot be
        // found, this falls back to opening the COUNTRY channel with an empty id, and
        // mRedEnvelopeMsgId stays unchanged.
        RedPackageInfo redPackageInfo = ECKDBManager.getInstance().getRedPackageMessageDB().getRedPackage(redPackageId);
        if (redPackageInfo != null) {
            String serverUUid = redPackageInfo.getServerUUid();
            ChannelInfo channelInfo = new ChannelInfo();
            channelInfo.setChannelId(redPackageInfo.getChannelId());
            channelInfo.setChannelType(redPackageInfo.getChannelType());
            channelInfo.setRoomId(redPackageInfo.getRoomId());
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "jumpRedEnvelope redPackageChannelInfo: " + channelInfo.toString());
            }
            if (!TextUtils.isEmpty(serverUUid)) {
                MessageInfo message = ECKDBManager.getInstance().getMessageDB().getMessage(channelInfo, serverUUid, redPackageInfo.getLocalMessageUuid(), redPackageInfo.getStatus());
                if (message != null && message.getChannelType() != null && !TextUtils.isEmpty(message.getChannelId())) {
                    ChatSDKManager.showChatActivity(ChatCommonManager.getInstance().getActivity(), message.getChannelType().value(), message.getChannelId(), isZoomIn, zoomRatio);
                    // Records which message the jump targets; clearRedEnvelopeMsgIdCache resets it
                    // to an empty string.
                    setRedEnvelopeMsgId(message.getServerUUID());
                } else {
                    ChatSDKManager.showChatActivity(ChatCommonManager.getInstance().getActivity(), ChannelType.COUNTRY.value(), "");
                }
            } else {
                ChatSDKManager.showChatActivity(ChatCommonManager.getInstance().getActivity(), ChannelType.COUNTRY.value(), "");
            }
        } else {
            ChatSDKManager.showChatActivity(ChatCommonManager.getInstance().getActivity(), ChannelType.COUNTRY.value(), "");
        }
    }

    /**
     * Also shows a centered toast when the game config's red package tips flag is true; with no
     * game context or config it returns false and shows nothing.
     */
    public boolean isCrossServer() {
        boolean isCrossServer = false;
        GameContext gameContext = ChatSDKManager.getInstance().getGameContext();
        if (gameContext != null && gameContext.getConfig() != null) {
            isCrossServer = gameContext.getConfig().isShowRedPackageTips();
        }
        if (isCrossServer) {
            ToastUtil.showShortToastCenter(LanguageManager.getInstance().getDialogFromGame("ranking030"));
        }
        return isCrossServer;
    }
}
