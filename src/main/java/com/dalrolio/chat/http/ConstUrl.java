/*
 * Picks server base URLs by area. Each getter compares areaType with
 * AreaType.MainlandChina.value(); a match gives the mainland URL, and any other value gives the
 * overseas one. Every base URL is read once, at class load, from a JVM system property, with a
 * built-in default when the property is absent. Constants in a group share one property name, so
 * setting it makes them all equal. For example, setting chat.config.url gives the mainland,
 * overseas and backup config URLs the same value.
 */
package com.dalrolio.chat.http;

import com.bean.AreaType;

/**
 * OKHttp 链接字符串
 */
public class ConstUrl {

    /**
     * Read during class initialisation, so setting the property later has no effect.
     */
    private static final String DEFAULT_CONFIG_HTTP_MAINLAND_CHINA_URL =  System.getProperty("chat.config.url", "https://mainland-settings.example");

    private static final String DEFAULT_BACKUP_CONFIG_HTTP_OVERSEA_URL = System.getProperty("chat.config.url", "https://overseas-settings-backup.example:9443");

    private static final String DEFAULT_CONFIG_HTTP_OVERSEA_URL = System.getProperty("chat.config.url", "https://overseas-settings.example");

    public static final String DEFAULT_WEB_SOCKET_MAINLAND_CHINA_URL = System.getProperty("chat.ws.url", "wss://mainland-messaging.example/gateway/ws");

    public static final String DEFAULT_WEB_SOCKET_OVERSEA_URL = System.getProperty("chat.ws.url", "wss://overseas-socket.example");

    public  static final String UPLOAD_PICTURE_MAINLAND_CHINA_URL = System.getProperty("chat.upload.url", "https://mainland-messaging.example/assets/upload_head_picture_v1");

    public  static final String UPLOAD_PICTURE_OVERSEA_URL = System.getProperty("chat.upload.url", "https://overseas-assets.example/assets/upload_head_picture_v1");

    public static final String DEFAULT_HTTP_MAINLAND_CHINA_URL = System.getProperty("chat.http.url", "https://mainland-messaging.example");

    public static final String DEFAULT_HTTP_OVERSEA_URL = System.getProperty("chat.http.url", "https://overseas-messaging.example");

    private static final String DOT_PREFIX = "/public/";

    private static final String CONFIG_PREFIX = "/api/";

    private static final String CHAT_COMMON_PREFIX = "/chat_v2/";

    public static String getDefaultUrl(int areaType){
        // Any areaType that is not the mainland value, including unknown ones, selects the
        // overseas URL.
        return areaType == AreaType.MainlandChina.value()? DEFAULT_HTTP_MAINLAND_CHINA_URL : DEFAULT_HTTP_OVERSEA_URL;
    }

    public static String getDotUrl(int areaType){
        // Uses the general HTTP base, not the config base, with the /public/ suffix appended.
        return areaType == AreaType.MainlandChina.value()? DEFAULT_HTTP_MAINLAND_CHINA_URL + DOT_PREFIX : DEFAULT_HTTP_OVERSEA_URL + DOT_PREFIX;
    }

    public static String getConfigUrl(int areaType){
        return areaType == AreaType.MainlandChina.value()? DEFAULT_CONFIG_HTTP_MAINLAND_CHINA_URL + CONFIG_PREFIX : DEFAULT_CONFIG_HTTP_OVERSEA_URL + CONFIG_PREFIX;
    }

    public static String getConfigBackUpUrl(int areaType){
        // Differs from getConfigUrl only outside the mainland; the mainland has no separate
        // backup, so both return the same string there.
        return areaType == AreaType.MainlandChina.value()? DEFAULT_CONFIG_HTTP_MAINLAND_CHINA_URL + CONFIG_PREFIX : DEFAULT_BACKUP_CONFIG_HTTP_OVERSEA_URL + CONFIG_PREFIX;
    }

    public static String getDestroyedUserListUrl(String baseUrl){
        // Ignores area and appends /chat_v2/ to the given base, such as a getDefaultUrl result; a
        // null base gives the text "null/chat_v2/".
        return baseUrl + CHAT_COMMON_PREFIX;
    }
}
