/*
 * Sends errors, warnings and HTTP send/receive events to the log and, as BI dots, to
 * MailDotManager. Each public reporting method turns its tag and message into one key/value pair
 * and passes it to the private dot. dot drops the event when the config's BI switch is off;
 * otherwise it posts a JSONObject under a fixed dot tag. The removeDuplicates overloads keep the
 * order in which ids first appear by going through a LinkedHashSet.
 */
package com.dalrolio.mailsdk.util;

import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.mailsdk.MailSDKManager;
import com.dalrolio.mailsdk.dot.MailDotManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import org.json.JSONObject;

public class MailSDKUtils {

    public static void exceptionBi(String tag, String msg) {
        SDKLog.e(tag, msg);
        // The log line is always written; only the dot depends on the BI switch.
        dot("TAG_MAIL_ERROR", "error", tag + ": " + msg, null);
    }

    public static void warningBi(String tag, String msg) {
        SDKLog.w(tag, msg);
        dot("TAG_MAIL_WARNING", "warning", tag + ": " + msg, null);
    }

    /**
     * A request named name leaves; mark pairs it with its httpReceiveBi.
     */
    public static void httpSendBi(String tag, String name, String mark) {
        // Send and receive use the same key, name. The dot tag and the httpMark value are what
        // tell the two events apart.
        dot("TAG_MAIL_HTTP_SEND", "name", tag + " " + name, mark);
    }

    public static void httpReceiveBi(String tag, String name, String mark) {
        dot("TAG_MAIL_HTTP_RECEIVE", "name", tag + " " + name, mark);
    }

    private static void dot(String dotTag, String key, String value, String mark) {
        // The switch is read again on every call, so a change in the config applies from the next
        // dot on.
        if (!MailSDKManager.getInstance().getConfigManager().getConfig().getBiSwitch()) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put(key, value);
        // With no mark the JSON holds only the single pair, e.g. {"error": "Tag: msg"}.
        if (mark != null) {
            map.put("httpMark", mark);
        }
        MailDotManager.getInstance().dot(dotTag, new JSONObject(map));
    }

    /**
     * The ids in their first order without repeats; null stays null.
     */
    public static String[] removeDuplicates(String[] ids) {
        return ids == null ? null : new LinkedHashSet<>(Arrays.asList(ids)).toArray(new String[0]);
    }

    /**
     * Removes repeated ids in place, keeping the first of each.
     */
    public static ArrayList<String> removeDuplicates(ArrayList<String> ids) {
        if (ids != null) {
            // The set must be filled before clear, because it holds the only copy of the values.
            // The caller's own list object is returned, e.g. [a, b, a] becomes [a, b].
            LinkedHashSet<String> set = new LinkedHashSet<>(ids);
            ids.clear();
            ids.addAll(set);
        }
        return ids;
    }
}
