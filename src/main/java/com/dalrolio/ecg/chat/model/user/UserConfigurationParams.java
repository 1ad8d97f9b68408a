/*
 * Mutable body with public fields, so callers fill appId and userId directly. The configuration
 * values travel as a string-to-string map inside Configurations.
 */
package com.dalrolio.ecg.chat.model.user;

import com.google.gson.annotations.Expose;

import java.util.Map;

/**
 * Request body of the user configuration get/set; the server answers a get with the Configurations.
 */
public class UserConfigurationParams {
    @Expose
    public String appId;
    @Expose
    public String userId;
    @Expose
    public Configurations configurations;

    public static class Configurations {
        @Expose
        public Map<String, String> values;
    }
}
