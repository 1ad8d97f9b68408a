/*
 * Callback interface the SDK uses to call into the game by function name, with or without a string
 * parameter, and to get text back from it.
 */
package com.dalrolio.chat.unity.comm;

/**
 * The game's callback object (an AndroidJavaProxy on the C# side, passed to initSDK). The function
 * name is the name of the UnityFunAPI method that calls it.
 */
public interface UnityFunCall {

    void callVoidFun(String funName);

    void callVoidFun(String funName, String param);

    String callStringFun(String funName, String param);
}
