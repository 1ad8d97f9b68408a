package com.dalrolio.mailsdk.dot;

import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.dot.DotApi;
import com.dalrolio.chat.common.dot.DotParam;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * Sends the mail SDK's BI dots through the common dot client, numbered from the last init.
 */
public class MailDotManager {
    private static final String MODULE = "mail";

    private static class Instance {
        public static final MailDotManager instance = new MailDotManager();
    }

    public static MailDotManager getInstance() {
        return Instance.instance;
    }

    private final AtomicInteger mDotCount = new AtomicInteger();

    public void resetDotCount() {
        mDotCount.set(0);
    }

    /**
     * @param data the dot's payload; may be null
     */
    public void dot(String tag, JSONObject data) {
        DotApi dotApi = ChatCommonManager.getInstance().getDot();
        if (dotApi == null) {
            return;
        }
        Map<String, Object> extra = new HashMap<>();
        extra.put("dotCount", mDotCount.incrementAndGet());
        if (data != null) {
            extra.put("data", data.toString());
        }
        dotApi.dot(new DotParam(DotParam.INFO, MODULE, tag, null, extra));
    }
}
