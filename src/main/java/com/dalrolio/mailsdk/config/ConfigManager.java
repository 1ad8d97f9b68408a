/*
 * Keeps three configs: the mail section of ChatCommonManager's remote config, the game's
 * MailGameConfig and its extra info. initConfig feeds the mail section in as the remote config is
 * delivered. checkConfig is then meant to run on what was taken. Both config fields start with
 * defaults so getters have a value before any delivery.
 */
package com.dalrolio.mailsdk.config;

import android.text.TextUtils;

import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.mailsdk.model.MailGameConfig;
import com.dalrolio.mailsdk.model.MailGameExtraInfo;
import com.dalrolio.mailsdk.util.MailSDKUtils;
import com.google.gson.JsonObject;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

/**
 * Holds the mail config, read from the "mail" section of the remote config that
 * ChatCommonManager loads, and the game's own config and extra info.
 */
public class ConfigManager {
    private static final String TAG = "MailConfigManager";
    public static final String CONFIG_KEY = "mail";

    /**
     * Volatile and never null at start; getConfig returns the default until a delivery holds a
     * mail section.
     */
    private volatile MailConfig mConfig = new MailConfig();
    private volatile MailGameConfig mGameConfig = new MailGameConfig();
    private MailGameExtraInfo mGameExtraInfo;

    /**
     * Emits true once the remote config has been delivered and its mail section taken.
     */
    public Observable<Boolean> initConfig() {
        // Runs on every emission of the subject, so a later delivery replaces mConfig again.
        return ChatCommonManager.getInstance().getConfigManager().getSubject().map(new Function<JsonObject, Boolean>() {
            @Override
            public Boolean apply(JsonObject json) {
                // A delivery without a "mail" key, or one that parses to null, keeps the previous
                // config and emits false.
                MailConfig config = json.has(CONFIG_KEY) ? JSONHelper.fromJson(json.get(CONFIG_KEY), MailConfig.class) : null;
                if (config != null) {
                    mConfig = config;
                }
                return config != null;
            }
        });
    }

    /**
     * A batch size below 1 would never advance the pulls; an empty server url leaves the gateway
     * unreachable.
     */
    public void checkConfig() {
        // Zero or negative is replaced in place on the current config object with the default.
        if (mConfig.pullCountPerTimes <= 0) {
            mConfig.pullCountPerTimes = MailConfig.DEFAULT_PULL_COUNT_PER_TIMES;
        }
        if (TextUtils.isEmpty(mConfig.getServerUrl())) {
            // A missing url is reported but does not stop the SDK; the config stays as it is.
            MailSDKUtils.exceptionBi(TAG, "checkConfig: no mail serverUrl in config");
        }
        // Guarded so the config is only serialized when debug logging is on.
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "checkConfig: " + JSONHelper.toJson(mConfig));
        }
    }

    public MailConfig getConfig() {
        return mConfig;
    }

    public MailGameConfig getGameConfig() {
        return mGameConfig;
    }

    public void setGameConfig(MailGameConfig gameConfig) {
        // Replaces the default with whatever is given, null included, so getGameConfig returns
        // exactly that.
        mGameConfig = gameConfig;
    }

    public void setGameExtraInfo(MailGameExtraInfo gameExtraInfo) {
        mGameExtraInfo = gameExtraInfo;
    }
}
