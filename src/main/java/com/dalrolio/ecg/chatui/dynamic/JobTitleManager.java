/*
 * Holds one map from job-title icon name to colours, replaced whole by setJobTitleMap and read by
 * the getters.
 */
package com.dalrolio.ecg.chatui.dynamic;

import com.dalrolio.ecg.chatui.dynamic.model.JobTitleColor;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The job titles whose pictures the CDN serves, by job-title icon name, with their colours.
 * DynamicUIManager fills it from the config.
 */
public class JobTitleManager {
    /**
     * Volatile so a map swapped in from the config callback is seen by readers on other threads;
     * starts empty so lookups never meet a null map.
     */
    private volatile Map<String, JobTitleColor> mJobTitleMap = Collections.emptyMap();

    private JobTitleManager() {
    }

    private static class InstanceHolder {
        private static final JobTitleManager instance = new JobTitleManager();
    }

    public static JobTitleManager getInstance() {
        return InstanceHolder.instance;
    }

    public Map<String, JobTitleColor> getJobTitleMap() {
        return mJobTitleMap;
    }

    public JobTitleColor getJobTitleColor(String jobTitleIcon) {
        return jobTitleIcon == null ? null : mJobTitleMap.get(jobTitleIcon);
    }

    void setJobTitleMap(Map<String, JobTitleColor> map) {
        // The given map is copied, so later changes to the caller's map don't show here.
        mJobTitleMap = map == null ? Collections.<String, JobTitleColor>emptyMap() : new HashMap<>(map);
    }
}
