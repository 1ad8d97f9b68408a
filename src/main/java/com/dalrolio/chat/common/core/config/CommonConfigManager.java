/*
 * Loads the SDK's remote configuration once per session and exposes its common settings and
 * feature switches. initConfig moves a small state machine out of not-initialized and sends a
 * request that alternates between the primary and backup URLs, retrying every three seconds until
 * six attempts have failed. The response, the cached copy for the user or an empty object becomes
 * the current config. It is parsed into the common config and switch map, then sent to every
 * waiting subject. destroy cancels pending work and resets state so that initConfig can run again.
 */
package com.dalrolio.chat.common.core.config;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.core.config.api.CommonConfigService;
import com.dalrolio.chat.common.core.config.model.CommonConfig;
import com.dalrolio.chat.common.core.config.model.CommonConfigParam;
import com.dalrolio.chat.common.core.destroyeduserlist.DestroyedUserManager;
import com.dalrolio.chat.common.dot.DotParam;
import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.chat.common.model.Result;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.http.ConstUrl;
import com.dalrolio.chat.http.HttpManager;
import com.dalrolio.chat.log.SDKLog;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.Subject;
import io.reactivex.subjects.UnicastSubject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class CommonConfigManager {
    private static final String TAG = "CommonConfigManager";

    /**
     * State moves from NOT_INIT to INITIALIZING in initConfig, to INIT in onConfigFinish, and back
     * to NOT_INIT only in destroy; each of these changes happens under mLock.
     */
    private static final int STATE_NOT_INIT = 0;
    private static final int STATE_INITIALIZING = 1;
    private static final int STATE_INIT = 2;

    private static final int RETRY_COUNT = 2;
    /**
     * Number of attempts made in the current fetch: its parity picks the URL, and it reaches 6
     * after six failures; success, giving up and destroy each reset it to 0.
     */
    private int count = 0;

    private int mState = STATE_NOT_INIT;

    /**
     * Subjects handed out by getSubject before the config is ready; each receives the config once,
     * or completes on destroy, and is then removed.
     */
    private final List<Subject<JsonObject>> mPending = new ArrayList<>();
    private final Object mLock = new Object();

    private int mAreaType;
    private CommonConfig mCommonConfig;
    private Map<String, Boolean> mCommonSwitch;

    private JsonObject mConfig ;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Written on an IO thread when a request subscribes and read by destroy on the caller's
     * thread, hence volatile; it holds only the latest request.
     */
    private volatile Disposable mDisposable;

    public void initConfig(final Context context, final String appId, final String deviceId,
                           final UserInfo user, int areaType) {
        // Only the first call after construction or destroy starts a fetch; later calls return
        // under the lock, though each one still overwrites mAreaType.
        mAreaType = areaType;
        synchronized (mLock) {
            if (mState != STATE_NOT_INIT) {
                return;
            }
            mState = STATE_INITIALIZING;
            initConfigInterval(context, appId, deviceId, user, areaType);
        }
    }

    public boolean isNotInit() {
        synchronized (mLock) {
            return mState == STATE_NOT_INIT;
        }
    }

    public boolean isInit() {
        synchronized (mLock) {
            return mState == STATE_INIT;
        }
    }

    private void initConfigInterval(Context context, String appId, String deviceId,
                                    UserInfo user, int areaType) {
        pollingRequestConfig(context, appId, deviceId, user, areaType);
    }

    private void pollingRequestConfig(Context context, String appId, String deviceId,
                                      UserInfo user, int areaType) {
        // Alternate between the primary and the backup config URL on each attempt
        String finalUrl;
        // With RETRY_COUNT 2, a count of 0 uses the primary URL, 1 the backup, 2 the primary
        // again, and so on.
        if (count % RETRY_COUNT == 0) {
            finalUrl = ConstUrl.getConfigUrl(areaType);
        } else {
            finalUrl = ConstUrl.getConfigBackUpUrl(areaType);
        }

        count++;

        // A Retrofit instance is built for each attempt, since its base URL is fixed per instance
        // and the URL alternates.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(finalUrl)
                .client(HttpManager.getInstance().getHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

        CommonConfigService service = retrofit.create(CommonConfigService.class);
        CommonConfigParam param = CommonConfigParam.wrap(context, appId, deviceId, user);
        final String userId = user.getUserId();
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "initConfig userId: " + userId + ", State: " + mState);
        }
        final long start = System.currentTimeMillis();
        service.queryConfig(param).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new SingleObserver<Result<JsonObject>>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        mDisposable = d;
                    }

                    @Override
                    public void onSuccess(Result<JsonObject> result) {
                        // Success resets the attempt counter; failDot is then called on this path
                        // too, so each successful response is reported with its result code.
                        count = 0;
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "initConfig onSuccess");
                        }
                        onConfigFinish(context, userId, result, null, deviceId, start, finalUrl);
                        failDot(result, userId, deviceId, null, start, finalUrl);
                    }

                    @Override
                    public void onError(final Throwable e) {
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "initConfig onError");
                        }
                        // count was already incremented for this attempt, so it equals 6 after the
                        // sixth failure (primary, backup, primary, backup, primary, backup); only
                        // then does the fetch give up and fall back to the cached config.
                        if (count >= 6) {
                            count = 0;
                            onConfigFinish(context, userId, null, e, deviceId, start, finalUrl);
                            DotParam dotParam = new DotParam(6, TAG,
                                    "initConfig onError", Log.getStackTraceString(e));
                            ChatCommonManager.getInstance().getDot().dot(dotParam);
                        } else {
                            // Retries are posted on the main looper 3000 ms later, and the next
                            // attempt subscribes on the IO scheduler again; destroy removes any
                            // retry still waiting.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    pollingRequestConfig(context, appId, deviceId, user, areaType);
                                }
                            }, 3000);
                        }
                    }
                });
    }

    public Subject<JsonObject> getSubject() {
        // Each caller gets its own UnicastSubject, which buffers an early onNext until its single
        // subscriber arrives. A loaded config is emitted at once; otherwise the subject waits in
        // mPending. After a value these subjects are never completed; they complete only if
        // destroy finds them still pending.
        final Subject<JsonObject> subject = UnicastSubject.create();
        synchronized (mLock) {
            if (mState == STATE_INIT) {
                subject.onNext(mConfig);
            } else {
                mPending.add(subject);
            }
        }

        return subject;
    }

    private void onConfigFinish(Context context, String userId, Result<JsonObject> result, Throwable throwable, String deviceId, long start, String domain) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "onConfigFinish userId: " + userId + ", result: " + (null == result ? "null" : result));
        }
        // A missing result, a failed result or empty data falls back to the user's cached config,
        // or to an empty object when none exists, and sets the persisted config-fail flag.
        if (result == null || result.isFailed() || result.getData() == null) {
            JsonObject localConfig = getLocalConfig();
            if (localConfig != null) {
                this.mConfig = localConfig;
            } else {
                this.mConfig = new JsonObject();
            }
            ChatCommonManager.getInstance().getConfigManager().restoreIsConfigFail(true);

            failDot(result, userId, deviceId, throwable, start, domain);

        } else {
            this.mConfig = result.getData();
            // Data is cached for the user before the code is checked, so a response whose code is
            // not 1 still becomes the current and cached config, but it is marked as failed and
            // reported.
            LocalConfig.restoreConfig(context, userId, JSONHelper.toJson(result.getData()));

            if (result.getCode() != 1) {
                ChatCommonManager.getInstance().getConfigManager().restoreIsConfigFail(true);
                failDot(result, userId, deviceId, throwable, start, domain);
            } else {
                ChatCommonManager.getInstance().getConfigManager().restoreIsConfigFail(false);
            }
        }
        // Parsing happens before the state turns INIT, so subscribers that react by reading
        // switches see the new values.
        setConfig(this.mConfig);

        // Emission happens while mLock is held, so subscribers such as the login in
        // ChatCommonManager run inside this lock on the current IO thread.
        synchronized (mLock) {
            mState = STATE_INIT;
            for (Iterator<Subject<JsonObject>> it = mPending.iterator(); it.hasNext(); ) {
                it.next().onNext(this.mConfig);
                it.remove();
            }
        }
    }

    private void failDot(Result<JsonObject> result, String userId, String deviceId, Throwable throwable, long start, String domain) {
        // Collects identity, request start time, URL and error details for one report; the network
        // lookup is best effort and any exception from it is ignored.
        Map<String, Object> extra = new HashMap<>();

        extra.put("userId", userId);
        extra.put("appId",ChatCommonManager.getInstance().getAppId());
        if (ChatCommonManager.getInstance().getUser() != null) {
            extra.put("serverId", ChatCommonManager.getInstance().getUser().getServerId());
        }
        extra.put("time", start);
        extra.put("domain", domain);
        extra.put("deviceId", deviceId);
        if (throwable != null) {
            extra.put("message", throwable.getMessage());
        }

        // The result code is added only when a response object exists, so a request that errored
        // carries the exception message instead.
        if (result != null) {
            extra.put("erroCode", result.getCode());
        }
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    ChatCommonManager.getInstance().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo sharedManager = connectivityManager.getActiveNetworkInfo();
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "onReceive networkInfo: " + sharedManager);
            }
            if (sharedManager != null) {
                extra.put("netType", sharedManager.getType() + "");
                extra.put("netStatus", sharedManager.getState());
            }
        } catch (Exception ignore) {
        }

        DotParam dotParam = new DotParam(6,
                TAG, "config", null, extra);
        ChatCommonManager.getInstance().getDot().dot(dotParam);

    }

    /**
     * This and the accessors below key every cached value by the current user's id, or by an empty
     * string when no user is set, so they act on whichever user is current at call time.
     */
    public JsonObject getLocalConfig() {
        final UserInfo user = ChatCommonManager.getInstance().getUser();
        return LocalConfig.getLocalConfig(ChatCommonManager.getInstance().getContext(), user != null ? user.getUserId() : "");
    }

    public boolean getIsInMorePanel() {
        final UserInfo user = ChatCommonManager.getInstance().getUser();
        return LocalConfig.getIsInMorePanel(ChatCommonManager.getInstance().getContext(), user != null ? user.getUserId() : "");
    }

    public void restoreIsInMorePanel(boolean isInMorePanel) {
        final UserInfo user = ChatCommonManager.getInstance().getUser();
        LocalConfig.restoreIsInMorePanel(ChatCommonManager.getInstance().getContext(), user != null ? user.getUserId() : "", isInMorePanel);
    }

    public boolean getIsConfigFail() {
        final UserInfo user = ChatCommonManager.getInstance().getUser();
        return LocalConfig.getIsConfigFail(ChatCommonManager.getInstance().getContext(), user != null ? user.getUserId() : "");
    }

    public void restoreIsConfigFail(boolean isConfigFail) {
        final UserInfo user = ChatCommonManager.getInstance().getUser();
        LocalConfig.restoreIsConfigFail(ChatCommonManager.getInstance().getContext(), user != null ? user.getUserId() : "", isConfigFail);
    }

    public boolean getIsHistoryFail() {
        final UserInfo user = ChatCommonManager.getInstance().getUser();
        return LocalConfig.getIsHistoryFail(ChatCommonManager.getInstance().getContext(), user != null ? user.getUserId() : "");
    }

    public void restoreIsHistoryFail(boolean isHistoryFail) {
        final UserInfo user = ChatCommonManager.getInstance().getUser();
        LocalConfig.restoreIsHistoryFail(ChatCommonManager.getInstance().getContext(), user != null ? user.getUserId() : "", isHistoryFail);
    }

    public String getChannelIdByChannelType(String channelType) {
        final UserInfo user = ChatCommonManager.getInstance().getUser();
        return LocalConfig.getChannelIdByChannelType(ChatCommonManager.getInstance().getContext(), user != null ? user.getUserId() : "", channelType);
    }

    public void restoreChannelIdByChannelType(String channelType, String channelId) {
        final UserInfo user = ChatCommonManager.getInstance().getUser();
        LocalConfig.restoreChannelIdByChannelType(ChatCommonManager.getInstance().getContext(), user != null ? user.getUserId() : "", channelType, channelId);
    }

    /**
     * Parses the cached config lazily when nothing has been set yet, for example before the first
     * fetch finishes or after destroy.
     */
    public CommonConfig getCommonConfig() {
        if (mCommonConfig == null) {
            initLocalConfig();
        }

        return mCommonConfig;
    }

    /**
     * Returns the stored switch value for tag, and false for an empty tag or an absent key; a
     * lookup that throws is reported as a dot event and also yields false.
     */
    public boolean isEnable(String tag) {
        try {
            if (TextUtils.isEmpty(tag))
                return false;
            if (mCommonSwitch == null) {
                initLocalConfig();
            }
            if (mCommonSwitch.containsKey(tag)) {
                return mCommonSwitch.get(tag);
            }

        } catch (Exception e) {
            DotParam dotParam = new DotParam(6,
                    TAG, "get switch err: ", Log.getStackTraceString(e));
            ChatCommonManager.getInstance().getDot().dot(dotParam);
        }

        return false;
    }

    /**
     * Uses the same lookup as isEnable, so it returns true only when the switch is present and set
     * to true; callers pass flags whose true value turns a behavior off.
     */
    public boolean isDisable(String tag) {
        try {
            if (TextUtils.isEmpty(tag))
                return false;
            if (mCommonSwitch == null) {
                initLocalConfig();
            }
            if (mCommonSwitch.containsKey(tag)) {
                return mCommonSwitch.get(tag);
            }
        } catch (Exception e) {
            DotParam dotParam = new DotParam(6,
                    TAG, "get switch err: ", Log.getStackTraceString(e));
            ChatCommonManager.getInstance().getDot().dot(dotParam);
        }

        return false;
    }

    private void initLocalConfig() {
        setConfig(getLocalConfig());
    }

    /**
     * A config with a common object is parsed through Entry into the common config and switch map;
     * anything else gives empty ones, so every switch then reads false. DestroyedUserManager
     * receives the mConfig field, not the argument, so a call from initLocalConfig passes the last
     * stored full config.
     */
    private void setConfig(JsonObject jsonObject) {
        if (jsonObject != null && jsonObject.has("common")) {
            JsonElement common = jsonObject.get("common");
            Entry entry = JSONHelper.fromJson(common, Entry.class);
            mCommonConfig = entry.mConfig;
            mCommonSwitch = entry.mSwitch;
        } else {
            mCommonConfig = new CommonConfig();
            mCommonSwitch = new HashMap<>();
        }

        DestroyedUserManager.getInstance().setConfig(mConfig, mAreaType);
    }

    public void destroy() {
        // Drops queued retries and disposes the latest request before the state is reset.
        mHandler.removeCallbacksAndMessages(null);
        if (mDisposable != null) {
            mDisposable.dispose();
        }
        count = 0;
        synchronized (mLock) {
            mState = STATE_NOT_INIT;
            for (Iterator<Subject<JsonObject>> it = mPending.iterator(); it.hasNext(); ) {
                it.next().onComplete();
                it.remove();
            }
        }

        // Clearing the parsed values makes the next switch read reload them from the cached
        // config.
        mCommonConfig = null;
        mCommonSwitch = null;
        mConfig = null;
    }

    /**
     * Gson mapping of the common object's uiConfig, globalConfig and switch members.
     */
    public static class Entry {

        @SerializedName("uiConfig")
        public JsonObject mUIConfig;

        @SerializedName("globalConfig")
        public CommonConfig mConfig;

        @SerializedName("switch")
        public Map<String, Boolean> mSwitch;
    }
}
