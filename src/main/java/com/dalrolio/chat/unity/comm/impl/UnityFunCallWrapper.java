/*
 * Decorator that shields SDK code from the game's callback. Each call is forwarded when a callback
 * exists. A missing callback, or any Throwable the callback raises, ends as a log line instead of
 * reaching the SDK caller.
 */
package com.dalrolio.chat.unity.comm.impl;

import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.unity.comm.UnityFunCall;

/**
 * Guards the game's UnityFunCall: a missing callback or one that throws is logged, never passed
 * on to the SDK caller.
 */
class UnityFunCallWrapper implements UnityFunCall {

    private static final String TAG = "UnityFunCallWrapper";

    /**
     * May be null. Every method checks it on each call instead of failing at construction.
     */
    private final UnityFunCall mFunCall;

    UnityFunCallWrapper(UnityFunCall funCall) {
        mFunCall = funCall;
    }

    @Override
    public void callVoidFun(String funName) {
        try {
            if (mFunCall != null) {
                mFunCall.callVoidFun(funName);
            } else {
                SDKLog.w(TAG, "no UnityFunCall for " + funName);
            }
        } catch (Throwable e) {
            // Catches Throwable, not just Exception, so errors raised across the game bridge are
            // logged too.
            SDKLog.e(TAG, "callVoidFun " + funName, e);
        }
    }

    @Override
    public void callVoidFun(String funName, String param) {
        try {
            if (mFunCall != null) {
                mFunCall.callVoidFun(funName, param);
            } else {
                SDKLog.w(TAG, "no UnityFunCall for " + funName);
            }
        } catch (Throwable e) {
            SDKLog.e(TAG, "callVoidFun " + funName, e);
        }
    }

    @Override
    public String callStringFun(String funName, String param) {
        try {
            if (mFunCall != null) {
                return mFunCall.callStringFun(funName, param);
            }
            SDKLog.w(TAG, "no UnityFunCall for " + funName);
        } catch (Throwable e) {
            SDKLog.e(TAG, "callStringFun " + funName, e);
        }
        // Also reached when the callback is missing or has thrown, so callers cannot tell these
        // cases from a callback that answered null.
        return null;
    }
}
