/*
 * Forwards chat events to the game by calling the game function that has the same name as the
 * calling method, found at run time by getMethodName. Each method sends its data as a JSON object,
 * as a plain string, or sends nothing beyond the name. Every call goes through the single mFunCall
 * wrapper set in the constructor. Every exception is caught and logged, so no failure reaches the
 * caller; the two text lookups return "" instead.
 */
package com.dalrolio.chat.unity.comm.impl;

import android.text.TextUtils;

import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.chat.common.model.ECKClickExtraInfo;
import com.dalrolio.chat.common.model.SDKParams;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.unity.comm.UnityFunAPI;
import com.dalrolio.chat.unity.comm.UnityFunCall;
import com.dalrolio.chat.utils.Base64Utils;

import org.json.JSONObject;

public class UnityFunAPIImpl implements UnityFunAPI {
    private static final String TAG = "UnityFunAPIImpl";

    /**
     * Assigned once in the constructor and used by every method below; it holds the wrapper, never
     * the caller's object directly.
     */
    private UnityFunCall mFunCall = null;
    /**
     * 目标game端，需要按照下面这样来设计C#
     *
     * @param funCall
     */
    public UnityFunAPIImpl(UnityFunCall funCall){
        // The caller's funCall is wrapped in UnityFunCallWrapper, and every later call goes
        // through that wrapper.
        mFunCall = new UnityFunCallWrapper(funCall);
    }


    @Override
    public void notifyRoomJoin(String channelId, int channelType) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("channelId",channelId);
            jsonObject.put("channelType",channelType);
            // getMethodName() runs inside this method, so the game function name is
            // "notifyRoomJoin"; the payload looks like {"channelId":"c1","channelType":2}. Moving
            // this call into a shared helper would send the helper's name instead.
            mFunCall.callVoidFun(getMethodName(), jsonObject.toString());
        } catch (Exception e) {
            SDKLog.e(TAG, "notifyJoinRoom err:", e);
        }
    }

    @Override
    public void notifyRoomQuit(String channelId, int channelType) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("channelId",channelId);
            jsonObject.put("channelType",channelType);
            mFunCall.callVoidFun(getMethodName(), jsonObject.toString());
        } catch (Exception e) {
            SDKLog.e(TAG, "notifyRoomQuit err:", e);
        }
    }

    @Override
    public void notifyChatUIStatus(boolean status) {
        try {
            // The boolean goes out as the string "true" or "false", not as JSON.
            mFunCall.callVoidFun(getMethodName(), status + "");
        } catch (Exception e) {
            SDKLog.e(TAG, "notifyChatUIStatus err:", e);
        }
    }

    @Override
    public void notifyChatUIStatusNew(int chatUIStatus, float radio) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("chatUIStatus",chatUIStatus);
            // The float widens to double for JSONObject.put, which throws JSONException on NaN or
            // infinity; that exception is caught below and nothing is sent.
            jsonObject.put("radio",radio);
            mFunCall.callVoidFun(getMethodName(), jsonObject.toString());
        } catch (Exception e) {
            SDKLog.e(TAG, "notifyChatUIStatus err:", e);
        }
    }


    @Override
    public void notifyBanEndTime(long endTime) {
        try {
            // The long is sent as its decimal text, for example "1700000000".
            mFunCall.callVoidFun(getMethodName(), endTime + "");
        } catch (Exception e) {
            SDKLog.e(TAG, "notifyBanEndTime err:", e);
        }
    }

    @Override
    public void notifyCurrentChatTab(int resId, String channelId, int channelType) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("chatTab",resId);
            jsonObject.put("channelId",channelId);
            jsonObject.put("channelType",channelType);
            // The debug log shows exactly the payload that is sent on the next step.
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, jsonObject.toString());
            }
            mFunCall.callVoidFun(getMethodName(), jsonObject.toString());
        } catch (Exception e) {
            SDKLog.e(TAG, "notifyCurrentChatTab err:", e);
        }
    }

    @Override
    public void notifyPauseGameSound() {
        try {
            // No-argument form: the game receives only the function name "notifyPauseGameSound".
            mFunCall.callVoidFun(getMethodName());
        } catch (Exception e) {
            SDKLog.e(TAG, "notifyPauseGameSound err:", e);
        }
    }

    @Override
    public void notifyRestoreGameSound() {
        try {
            mFunCall.callVoidFun(getMethodName());
        } catch (Exception e) {
            SDKLog.e(TAG, "notifyRestoreGameSound err:", e);
        }
    }

    @Override
    public void showGameUI(int type, String param) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type",type);
            jsonObject.put("param",param);
            mFunCall.callVoidFun(getMethodName(),jsonObject.toString());
        }catch (Exception e){
            SDKLog.e(TAG, "showGameUI err:", e);
        }
    }

    @Override
    public void onChatSendRedEnvelope(String redEnvelope) {
        try {
            // The string is passed on as given, with no JSON wrapping or encoding.
            mFunCall.callVoidFun(getMethodName(), redEnvelope);
        } catch (Exception e) {
            SDKLog.e(TAG, "onChatSendRedEnvelope err:", e);
        }
    }

    @Override
    public void onPlayerSelectChatChannel(String data) {
        try {
            mFunCall.callVoidFun(getMethodName(), data);
        } catch (Exception e) {
            SDKLog.e(TAG, "onPlayerSelectChatChannel err:", e);
        }
    }

    @Override
    public void updateChannelTypeList(String channelTypeList) {
        try {
            mFunCall.callVoidFun(getMethodName(), channelTypeList);
        } catch (Exception e) {
            SDKLog.e(TAG, "onPlayerSelectChatChannel err:", e);
        }
    }

    @Override
    public void queryDynamicEmojiState() {
        try {
            mFunCall.callVoidFun(getMethodName());
        } catch (Exception e) {
            SDKLog.e(TAG, "queryDynamicEmojiState err:", e);
        }
    }

    @Override
    public void notifyLastMessage(String content) {
        try {
            mFunCall.callVoidFun(getMethodName(), content);
        } catch (Exception e) {
            SDKLog.e(TAG, "notifyCurrentChatTab err:", e);
        }
    }

    @Override
    public void showPlayer(String content) {
        try {
            mFunCall.callVoidFun(getMethodName(), content);
        } catch (Exception e) {
            SDKLog.e(TAG, "notifyCurrentChatTab err:", e);
        }
    }

    @Override
    public void joinAlliance() {
        try {
            mFunCall.callVoidFun(getMethodName());
        } catch (Exception e) {
            SDKLog.e(TAG, "notifyCurrentChatTab err:", e);
        }
    }


    @Override
    public void notifyChatTip(String chatTip) {
        try {
            mFunCall.callVoidFun(getMethodName(), chatTip);
        } catch (Exception e) {
            SDKLog.e(TAG, "notifyChatTip err:", e);
        }
    }

    @Override
    public void specialMessageClick(String keyId, ECKClickExtraInfo extraInfo) {
        try {
            JSONObject jsonObject = new JSONObject();
            // The click key is always present, under "clickParam"; all the other fields depend on
            // extraInfo.
            jsonObject.put("clickParam",keyId);
            if (extraInfo != null) {
                jsonObject.put("fromServerId",extraInfo.getFromServerId());
                SDKParams sdkParams = extraInfo.getSdkParams();
                // Channel fields are added only as a pair: type 3 with id "" adds neither, and
                // type 0 with id "c1" adds neither.
                if (extraInfo.getChannelType() != 0 && !TextUtils.isEmpty(extraInfo.getChannelId())) {
                    jsonObject.put("channelType",extraInfo.getChannelType());
                    jsonObject.put("channelId",extraInfo.getChannelId());
                }
                if (sdkParams != null) {
                    // The params are serialized to JSON and then Base64-encoded; String.getBytes()
                    // uses the platform default charset, which is UTF-8 on Android. An empty
                    // serialization adds no "sdkParams" key.
                    String params = JSONHelper.toJson(sdkParams);//用于redpkgHelp、redPkgJoin
                    if (!TextUtils.isEmpty(params)) {
                        jsonObject.put("sdkParams", Base64Utils.base64encode(params.getBytes()));
                    }
                }
            }
            mFunCall.callVoidFun(getMethodName(), jsonObject.toString());
        } catch (Exception e) {
            SDKLog.e(TAG, "notifyCurrentChatTab err:", e);
        }
    }

    @Override
    public String getDialogFromGame(String textID) {
        // If the call throws, the method returns "". If the game itself returns null, null is
        // passed through.
        String dialogStr = "";
        try {
            // This uses the string-returning call, so the game's return value becomes this
            // method's result.
            dialogStr = mFunCall.callStringFun(getMethodName(), textID);
        } catch (Exception e) {
            SDKLog.e(TAG, "notifyCurrentChatTab err:", e);
        }
        return dialogStr;
    }

    @Override
    public String getDialogFromGameXml(String textID){
        String dialogStr = "";
        try {
            dialogStr = mFunCall.callStringFun(getMethodName(), textID);
        } catch (Exception e) {
            SDKLog.e(TAG, "notifyCurrentChatTab err:", e);
        }
        return dialogStr;
    }

    @Override
    public void notifyChatInitFinish() {
        try {
            if(SDKLog.isDebugLoggable())
                SDKLog.d(TAG,"notifyChatInitFinish----------"+getMethodName());
            mFunCall.callVoidFun(getMethodName());
        } catch (Exception e) {
            SDKLog.e(TAG, "notifyCurrentChatTab err:", e);
        }
    }

    /**
     * Returns the name of the method that called this helper, read from the current stack: the
     * frame right after getMethodName's own. The depth of that frame differs by VM (ART puts a
     * VMStack frame first, a JVM such as Robolectric's does not). Calling this from a nested helper
     * or a lambda sends that helper's name. Renaming an API method also renames the function the
     * game receives.
     */
    private String getMethodName(){
        // Stays "" if no frame matches, so the game is then called with an empty function name.
        String methodName="";
        try {
            //外部使用请注意，SDK打包混淆后，方法名会变
            StackTraceElement[] stack = Thread.currentThread().getStackTrace();
            // The loop stops one frame early so that stack[i + 1] is always in range.
            for (int i = 0; i < stack.length - 1; i++) {
                if ("getMethodName".equals(stack[i].getMethodName()) && UnityFunAPIImpl.class.getName().equals(stack[i].getClassName())) {
                    methodName = stack[i + 1].getMethodName();
                    break;
                }
            }
        }catch (Exception e){
            SDKLog.e(TAG,"getMethodName-e:" + e.getMessage());
        }
        return methodName;
    }
}
