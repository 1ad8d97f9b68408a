/*
 * Reads the job-title colour map out of the shared config and hands it to JobTitleManager. init
 * keeps the application context and calls update; update subscribes for one config, walks its
 * common, uiConfig and jobTitle keys and parses the last into a map from icon name to
 * JobTitleColor with Gson.
 */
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

import io.reactivex.functions.Consumer;

/**
 * The UI parts that the config changes without a new app: the CDN job titles and their colours,
 * from the "uiConfig" object of the config's "common" section, its "jobTitle" map
 * ({"icon name": {"textColor": "#..", "strokeColor": "#.."}}).
 */
public class DynamicUIManager {
    private static final String TAG = "DynamicUIManager";
    /**
     * Kept only so update can tell whether init has run; null before that, when update does
     * nothing.
     */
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
        // The application context, so the singleton never holds on to an activity.
        mContext = context.getApplicationContext();
        update();
    }

    /** Takes the job titles from the config, at once when it is loaded, else when it arrives. */
    public void update() {
        if (mContext == null) {
            return;
        }
        // take(1) ends the subscription after one config, so a later config change reaches the map
        // only through another update call.
        ChatCommonManager.getInstance().getConfigManager().getSubject().take(1).subscribe(new Consumer<JsonObject>() {
            @Override
            public void accept(JsonObject config) {
                JsonElement jobTitle = section(section(section(config, "common"), "uiConfig"), "jobTitle");
                // A missing step or a value that isn't an object gives null, which setJobTitleMap
                // turns into an empty map, clearing titles from an earlier config.
                Map<String, JobTitleColor> map = jobTitle == null || !jobTitle.isJsonObject() ? null
                        : JSONHelper.<Map<String, JobTitleColor>>fromJson(jobTitle, new TypeToken<Map<String, JobTitleColor>>() {
                }.getType());
                JobTitleManager.getInstance().setJobTitleMap(map);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) {
                // Only logged; the map in JobTitleManager stays as it was.
                SDKLog.e(TAG, "update err:", e);
            }
        });
    }

    private static JsonElement section(JsonElement parent, String name) {
        // A null or non-object parent, or a missing key, gives null, so the chain in update needs
        // no checks between steps.
        return parent != null && parent.isJsonObject() ? parent.getAsJsonObject().get(name) : null;
    }
}
