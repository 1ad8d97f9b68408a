package com.dalrolio.ecg.chatui.dynamic;

import android.content.Context;

import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chatui.dynamic.model.JobTitleColor;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * The UI parts that the config changes without a new app: the CDN job titles and their colours,
 * read from the config's "chat" section, "dynamicUI" object, "jobTitle" map
 * ({"icon name": {"textColor": "#..", "strokeColor": "#.."}}).
 */
public class DynamicUIManager {
    private static final String TAG = "DynamicUIManager";
    private Context mContext;

    private DynamicUIManager() {
    }

    private static class InstanceHolder {
        private static final DynamicUIManager instance = new DynamicUIManager();
    }

    public static DynamicUIManager getInstance() {
        return InstanceHolder.instance;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
        update();
    }

    /** Reads the job titles again from the config stored for the current user. */
    public void update() {
        if (mContext == null) {
            return;
        }
        try {
            JsonObject config = ChatCommonManager.getInstance().getConfigManager().getLocalConfig();
            JsonElement jobTitle = section(section(config, "chat"), "dynamicUI");
            jobTitle = jobTitle == null ? null : jobTitle.getAsJsonObject().get("jobTitle");
            Map<String, JobTitleColor> map = jobTitle == null || !jobTitle.isJsonObject() ? null
                    : JSONHelper.<Map<String, JobTitleColor>>fromJson(jobTitle, new TypeToken<Map<String, JobTitleColor>>() {
            }.getType());
            JobTitleManager.getInstance().setJobTitleMap(map);
        } catch (RuntimeException e) {
            SDKLog.e(TAG, "update err:", e);
        }
    }

    private static JsonElement section(JsonElement parent, String name) {
        return parent != null && parent.isJsonObject() ? parent.getAsJsonObject().get(name) : null;
    }
}
