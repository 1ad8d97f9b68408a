/*
 * Records SDK events and errors as DotParam objects and hands them to the common dot service. Most
 * methods send unconditionally and leave switch checks to callers through the is...Enable queries,
 * which read SwitchManager on every call. autoTranslateFirstStateDot and wrongThreadExceptionDot
 * check their own switch. sendEventDot sends only after initBI has recorded a non-null context.
 */
package com.dalrolio.ecg.chat.dot;

import android.content.Context;

import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.dot.DotParam;
import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.ecg.chat.core.config.SwitchManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The chat SDK's dots (event and error records), sent through the common DotApi; each kind has its
 * switch.
 */
public class ChatDotManager {
    private static final String MODULE_CHAT = "chat";

    /**
     * Volatile, so a value set by initBI is seen by whichever thread later calls sendEventDot.
     */
    private volatile boolean mBiInited;

    public static void autoTranslateFirstStateDot(boolean isOn) {
        if (SwitchManager.get().isAutoTranslateDotEnable()) {
            send(new DotParam(DotParam.INFO, "autoTranslateFirstState", Collections.singletonMap("isOn", isOn)));
        }
    }

    public boolean isDotEnable() {
        return SwitchManager.get().isDotEnable();
    }

    public boolean isHistoryDotEnable() {
        return SwitchManager.get().isHistoryDotEnable();
    }

    public boolean isUserDotEnable() {
        return SwitchManager.get().isUserDotEnable();
    }

    public boolean isTranslateDotEnable() {
        return SwitchManager.get().isTranslateDotEnable();
    }

    public boolean isLoadImgDotEnable() {
        return SwitchManager.get().isLoadImgDotEnable();
    }

    public void dotError(String tag, String msg) {
        send(new DotParam(DotParam.ERROR, tag, msg));
    }

    public void dotError(String tag, String msg, Throwable e) {
        // The throwable is reduced to its toString text, so no stack trace is sent.
        send(new DotParam(DotParam.ERROR, tag, msg, String.valueOf(e), null));
    }

    public void dotError(String tag, String msg, String err, Map extra) {
        send(new DotParam(DotParam.ERROR, tag, msg, err, extra));
    }

    /**
     * An event with its object as JSON.
     */
    public void dot(String event, Object data) {
        // The payload is serialized here, so data must be something JSONHelper can turn into JSON.
        send(new DotParam(DotParam.INFO, event, JSONHelper.toJson(data)));
    }

    public void wrongThreadExceptionDot(String tag, String method, String msg) {
        if (isDotEnable()) {
            dotError(tag, "wrong thread in " + method + ": " + msg);
        }
    }

    /**
     * Event dots (BI) are sent once initBI has run, which the SDK does when BI is switched on.
     */
    public void initBI(Context context) {
        // A null context turns event dots off again, rather than just leaving the flag unchanged.
        mBiInited = context != null;
    }

    public void sendEventDot(String event, Map<String, ?> values) {
        if (mBiInited) {
            // A null values map is replaced by an empty one, so the dot always carries a map.
            send(new DotParam(DotParam.INFO, MODULE_CHAT, event, null,
                    values == null ? new HashMap<String, Object>() : values));
        }
    }

    private static void send(DotParam param) {
        ChatCommonManager.getInstance().getDot().dot(param);
    }
}
