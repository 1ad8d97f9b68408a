/*
 * Forwards each notification to the registered UnityFunCall as a call to the game function of the
 * same name. Array and model payloads go through JSONHelper. Flat argument lists are first packed
 * into a JsonObject and sent as text. Nothing is sent before initUnityFunCall, and no failure
 * escapes to the SDK.
 */
package com.dalrolio.mailsdk;

import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.unity.comm.UnityFunCall;
import com.dalrolio.mailsdk.model.MailInfo;
import com.dalrolio.mailsdk.model.MailListInfo;
import com.dalrolio.mailsdk.model.MailLockedList;
import com.dalrolio.mailsdk.model.MailSendData;
import com.dalrolio.mailsdk.model.MailUnreadInfo;
import com.dalrolio.mailsdk.model.MailUnreadOrUnrewardMailCountResult;
import com.google.gson.JsonObject;

/**
 * Calls the game's function named after each method, with the payload as JSON text.
 */
public class MailNotificationObserverImpl implements MailNotificationObserver {
    private static final String TAG = "MailNotificationObserver";

    /**
     * Volatile so a UnityFunCall set on one thread is seen by notifications made on another.
     */
    private volatile UnityFunCall mFunCall;

    public void initUnityFunCall(UnityFunCall funCall) {
        mFunCall = funCall;
    }

    /**
     * A null payload makes a no-argument call. A String is sent as it is, already JSON. Anything
     * else is serialized with JSONHelper. Exceptions are logged and swallowed.
     */
    private void call(String fun, Object payload) {
        try {
            // Before initUnityFunCall every notification is dropped with a warning, not queued for
            // later.
            if (mFunCall == null) {
                SDKLog.w(TAG, fun + ": no game object registered");
            } else if (payload == null) {
                mFunCall.callVoidFun(fun);
            } else {
                mFunCall.callVoidFun(fun, payload instanceof String ? (String) payload : JSONHelper.toJson(payload));
            }
        } catch (Exception e) {
            SDKLog.e(TAG, fun + " err:", e);
        }
    }

    @Override
    public void notifyStartMailSDKInit() {
        call("notifyStartMailSDKInit", null);
    }

    @Override
    public void notifyFinishMailSDKInit() {
        call("notifyFinishMailSDKInit", null);
    }

    @Override
    public void notifyMailUpdate(MailInfo[] mails) {
        call("notifyMailUpdate", mails);
    }

    @Override
    public void notifyGameMailTypeList(MailUnreadInfo unreadInfo) {
        call("notifyGameMailTypeList", unreadInfo);
    }

    @Override
    public void notifyGameUnreadOrUnrewardMailCount(MailUnreadOrUnrewardMailCountResult result) {
        call("notifyGameUnreadOrUnrewardMailCount", result);
    }

    @Override
    public void notifyGameMailListAfterTime(MailListInfo listInfo) {
        call("notifyGameMailListAfterTime", listInfo);
    }

    @Override
    public void notifyGameMailListBeforeTime(MailListInfo listInfo) {
        call("notifyGameMailListBeforeTime", listInfo);
    }

    @Override
    public void notifyGameMailListBeforeTimeMarks(MailListInfo listInfo) {
        call("notifyGameMailListBeforeTimeMarks", listInfo);
    }

    @Override
    public void notifyGameMailDetailInfo(MailInfo mailInfo) {
        call("notifyGameMailDetailInfo", mailInfo);
    }

    @Override
    public void notifyGameMailListDetailInfo(MailInfo[] mails) {
        call("notifyGameMailListDetailInfo", mails);
    }

    @Override
    public void notifyLockedMailList(MailLockedList lockedList) {
        call("notifyLockedMailList", lockedList);
    }

    @Override
    public void notifyGameResetTimeMarks() {
        call("notifyGameResetTimeMarks", null);
    }

    @Override
    public void notifyGameSendMail(long fromRoleId, long[] toRoleIds, String[] flags, String title, String content,
                                   int mailType, String userdata, long lifetime, String version, boolean success) {
        // The send data is turned into a JSON tree so success can be added beside its fields, then
        // sent as text.
        JsonObject json = JSONHelper.getGson().toJsonTree(new MailSendData(fromRoleId, toRoleIds, flags, title, content,
                mailType, userdata, lifetime, version)).getAsJsonObject();
        json.addProperty("success", success);
        // Passing a String keeps call from serializing the JSON a second time.
        call("notifyGameSendMail", json.toString());
    }

    @Override
    public void notifyUnRewardMailCount(int count, int[] mailTypes, boolean isQueryLocked, String mark) {
        // For 3 mails of types 1 and 2 this sends {"count":3,"mailTypes":[1,2],...} with
        // isQueryLocked and mark alongside.
        JsonObject json = new JsonObject();
        json.addProperty("count", count);
        json.add("mailTypes", JSONHelper.getGson().toJsonTree(mailTypes));
        json.addProperty("isQueryLocked", isQueryLocked);
        json.addProperty("mark", mark);
        call("notifyUnRewardMailCount", json.toString());
    }

    @Override
    public void notifyModifyUserdata(String mailId, String userdata, boolean success) {
        // Packed by hand because the interface passes loose arguments, not a model object.
        JsonObject json = new JsonObject();
        json.addProperty("mailId", mailId);
        json.addProperty("userdata", userdata);
        json.addProperty("success", success);
        call("notifyModifyUserdata", json.toString());
    }

    @Override
    public void notifyModifyUserdataByType(int[] mailTypes, String userdata, boolean success) {
        // mailTypes goes through Gson so the int array becomes a JSON array.
        JsonObject json = new JsonObject();
        json.add("mailTypes", JSONHelper.getGson().toJsonTree(mailTypes));
        json.addProperty("userdata", userdata);
        json.addProperty("success", success);
        call("notifyModifyUserdataByType", json.toString());
    }
}
