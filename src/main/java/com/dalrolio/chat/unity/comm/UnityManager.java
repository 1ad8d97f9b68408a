/*
 * Process-wide holder of the API used to call the game. init wraps the game's callback and
 * replaces any API set before.
 */
package com.dalrolio.chat.unity.comm;

import com.dalrolio.chat.unity.comm.impl.UnityFunAPIImpl;

/**
 * Holds the chat SDK's way back to the game: the UnityFunAPI built on the UnityFunCall that the
 * game passed to initSDK. getAPI is null until init.
 */
public class UnityManager {

    private static final UnityManager sInstance = new UnityManager();

    /**
     * Volatile, so an API that init sets on one thread is seen by callers on other threads.
     */
    private volatile UnityFunAPI mAPI;

    public static UnityManager get() {
        return sInstance;
    }

    public void init(UnityFunCall funCall) {
        mAPI = new UnityFunAPIImpl(funCall);
    }

    public UnityFunAPI getAPI() {
        return mAPI;
    }
}
