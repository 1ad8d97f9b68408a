/*
 * Parses the game's config JSON into Config at construction. As a side effect, it initializes
 * UnityManager with the game's callback, so each new GameContext also resets how the SDK calls the
 * game.
 */
package com.dalrolio.ecg.chat.game.model;

import android.text.TextUtils;

import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.chat.unity.comm.UnityFunCall;
import com.dalrolio.chat.unity.comm.UnityManager;

/**
 * What the game gave initSDK: its config JSON (read into Config) and the UnityFunCall through which
 * the SDK calls the game back (handed to UnityManager).
 */
public class GameContext {
    private final Config mConfig;

    public GameContext(String config, UnityFunCall funCall) {
        // An empty string, or a parse that yields null, falls back to a default Config, so
        // getConfig never returns null.
        Config parsed = TextUtils.isEmpty(config) ? null : JSONHelper.fromJson(config, Config.class);
        mConfig = parsed != null ? parsed : new Config();
        UnityManager.get().init(funCall);
    }

    public Config getConfig() {
        return mConfig;
    }

    /**
     * The game's initSDK config; every flag is off when absent.
     */
    public static class Config {
        private boolean forceInit;
        /**
         * The only flag with a setter; volatile, so a change made after init is seen by other
         * threads.
         */
        private volatile boolean canGroupChat;
        private boolean halfScreenEnable;
        private boolean redPackageEnable;
        private boolean showRedPackageTips;

        public boolean isForceInit() {
            return forceInit;
        }

        public boolean isCanGroupChat() {
            return canGroupChat;
        }

        public void setCanGroupChat(boolean canGroupChat) {
            this.canGroupChat = canGroupChat;
        }

        public boolean isHalfScreenEnable() {
            return halfScreenEnable;
        }

        public boolean isRedPackageEnable() {
            return redPackageEnable;
        }

        public boolean isShowRedPackageTips() {
            return showRedPackageTips;
        }
    }
}
