/*
 * Adapts Unity's one-way message call to the UnityFunCall interface. register binds a GameObject
 * name, and every call on the returned object sends a message to the method of that name on that
 * GameObject.
 */
package com.dalrolio.chat.common.unity;

import com.dalrolio.chat.unity.comm.UnityFunCall;
import com.unity3d.player.UnityPlayer;

/**
 * Builds UnityFunCalls that reach a Unity GameObject by name through UnityPlayer.UnitySendMessage
 * (the mail SDK's way back to the game). UnitySendMessage carries no answer, so callStringFun
 * sends and returns null.
 */
public class UnityFunManager {

    public UnityFunCall register(final String gameObject) {
        return new UnityFunCall() {
            @Override
            public void callVoidFun(String funName) {
                UnityPlayer.UnitySendMessage(gameObject, funName, "");
            }

            @Override
            public void callVoidFun(String funName, String param) {
                // A null parameter goes out as an empty string, the same text the form without a
                // parameter sends.
                UnityPlayer.UnitySendMessage(gameObject, funName, param == null ? "" : param);
            }

            @Override
            public String callStringFun(String funName, String param) {
                // Unity's message call gives nothing back, so this always returns null and callers
                // get no answer from the game.
                callVoidFun(funName, param);
                return null;
            }
        };
    }
}
