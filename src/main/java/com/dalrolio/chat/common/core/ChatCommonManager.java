/*
 * Holds the chat SDK's process-wide state in a lazily created singleton: the context, app id,
 * device id, user and area type given to init, plus one config manager, transport and login
 * manager. The first init starts the remote config fetch and subscribes so that tryLogin runs once
 * the config arrives. tryLogin connects the transport if needed and logs in unless the new-login
 * switch is on. destroy tears down the config, the transport and, depending on a switch, the login
 * state, then clears the identity fields.
 */
package com.dalrolio.chat.common.core;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.dalrolio.chat.common.core.config.CommonConfigManager;
import com.dalrolio.chat.common.core.login.LoginManager;
import com.dalrolio.chat.common.core.transport.ChatTransportV2;
import com.dalrolio.chat.common.core.transport.Transport;
import com.dalrolio.chat.common.dot.DotApi;
import com.dalrolio.chat.common.dot.impl.DotApiImpl;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;
import com.google.gson.JsonObject;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.Subject;

public class ChatCommonManager {

    private static final String TAG = "ChatCommonManager";

    private boolean mPauseStatus = false;

    private int areaType;

    /**
     * Holder idiom: the JVM initializes this nested class, and with it the singleton, on the first
     * getInstance call, so creation is lazy and thread-safe without locking.
     */
    private static class Instance {
        public final static ChatCommonManager instance = new ChatCommonManager();
    }

    public static ChatCommonManager getInstance() {
        return ChatCommonManager.Instance.instance;
    }

    private final CommonConfigManager mConfigManager = new CommonConfigManager();
    private final Transport mTransport = new ChatTransportV2();
    /**
     * Field initializers run in declaration order, so mTransport already exists when it is passed
     * here, and both managers share that one transport.
     */
    private final LoginManager mLoginManager = new LoginManager(mTransport);

    private Activity mActivity;
    private Context mContext;

    private String mDeviceId;
    private UserInfo mUser;
    private String mAppId;
    private DotApi mDotApi;

    private ChatCommonManager() {
    }

    /**
     * Activity variant: uses the activity's application context, records areaType, creates the
     * DotApi if none exists and sets the transport's area type before config loading starts. An
     * empty appId keeps the previous app id.
     */
    public void init(Activity activity, String appId, String deviceId, UserInfo user, int areaType) {
        this.mActivity = activity;
        this.mContext = activity.getApplicationContext();

        if (!TextUtils.isEmpty(appId)) {
            this.mAppId = appId;
        }
        this.mDeviceId = deviceId;

        this.mUser = user;
        this.areaType = areaType;


        if (mDotApi == null) {
            mDotApi = new DotApiImpl(areaType);
        }
        mTransport.setAreaType(areaType);

        initConfig(mContext, appId, deviceId, user, areaType);
    }


    /**
     * Context variant: clears any stored activity and leaves areaType, the DotApi and the
     * transport's area type unchanged; getDot creates the DotApi later on first use.
     */
    public void init(Context context, String appId, String deviceId, UserInfo user, int areaType) {
        this.mActivity = null;
        this.mContext = context;

        if (!TextUtils.isEmpty(appId)) {
            this.mAppId = appId;
        }
        this.mDeviceId = deviceId;

        this.mUser = user;
        initConfig(mContext, appId, deviceId, user, areaType);
    }

    public void onApplicationPause(boolean pause) {
        mPauseStatus = pause;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public Context getContext() {
        return mContext;
    }

    public String getAppId() {
        return mAppId;
    }

    public UserInfo getUser() {
        return mUser;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public boolean isPauseStatus() {
        return mPauseStatus;
    }

    public CommonConfigManager getConfigManager() {
        return mConfigManager;
    }

    public Transport getTransport() {
        return mTransport;
    }

    public LoginManager getLoginManager() {
        return mLoginManager;
    }

    public DotApi getDot() {
        // Created lazily with the last stored areaType unless the crash-bugfix switch reads true,
        // in which case this can return null.
        if (mDotApi == null && !getInstance().getConfigManager().isDisable("android_picture_dot_crash_bugfix_disable")) {
            mDotApi = new DotApiImpl(areaType);
        }
        return mDotApi;
    }

    /**
     * Three outcomes: connected with the new-login switch on only logs; connected without it logs
     * in now; disconnected starts a connect and queues the old-style login unless the switch is
     * on.
     */
    public void tryLogin() {
        if (mTransport.isConnected()) {
            if (mConfigManager.isEnable("android_new_login_enable")) {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "new login, ignore");
                }
            } else {
                mLoginManager.login(mAppId, mUser.getUserId(), mUser.getServerId());
            }
        } else {
            mTransport.connect();
            if (!mConfigManager.isEnable("android_new_login_enable")) {
                // nothing else logs in on the first open: the login waits in the transport until then
                mLoginManager.login(mAppId, mUser.getUserId(), mUser.getServerId());
            }
        }
    }

    private void initConfig(Context context, String appId, String deviceId, UserInfo user, int areaType) {
        // The transport is initialized on every init call, while the config request starts only
        // when the config manager has not begun one.
        this.mTransport.init(context);

        if (mConfigManager.isNotInit()) {
            mConfigManager.initConfig(context, appId, deviceId, user, areaType);
            // Log in once the config has been loaded
            Subject<JsonObject> subject = mConfigManager.getSubject();
            // initConfig has already left the not-initialized state, so this subject is queued and
            // receives the config when the fetch or its fallback finishes; tryLogin then runs on
            // the thread that delivers it.
            subject.subscribeOn(Schedulers.io())
                    .subscribe(new Consumer<JsonObject>() {
                        @Override
                        public void accept(JsonObject jsonObject) throws Exception {
                            if (SDKLog.isDebugLoggable()) {
                                SDKLog.d(TAG, "initConfig , chatCommon tryLogin");
                            }
                            tryLogin();
                        }
                    });
        } else {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "initConfig is initing");
            }
        }
    }

    public void destroy() {
        if (mConfigManager != null) {
            mConfigManager.destroy();
        }

        if (mTransport != null) {
            mTransport.closeClient();
        }

        // The switch is read after the config manager was destroyed, so it is reloaded from the
        // cached config of the still-set user; the user fields are cleared only afterwards, which
        // keeps that lookup on the right user id.
        if (!getInstance().getConfigManager().isDisable("android_fix_switch_account_loss_chat_history")) {
            if (mLoginManager != null) {
                mLoginManager.destroy();
            }
        }

        mAppId = null;
        mDeviceId = null;
        mUser = null;
    }
}
