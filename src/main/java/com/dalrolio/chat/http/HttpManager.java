/*
 * Owns the app's OkHttp clients behind a lazily created singleton. The nested Instance class is
 * loaded on the first getInstance call, and JVM class initialisation makes that creation
 * thread-safe. The constructor builds three long-lived clients: the general client and the dot
 * client with 10-second timeouts, and the heavy client with 60 seconds. The translate and
 * fetch-history clients are built anew on each call, with timeouts read from the current common
 * config. All the clients share one UserAgentInterceptor and use their own logging interceptor
 * fields, whose levels setDebugMode changes in place.
 */
package com.dalrolio.chat.http;

import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.http.interceptor.UserAgentInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public class HttpManager {

    /**
     * Timeouts are in seconds. FETCH_HISTORY_TIMEOUT and TRANSLATE_TIMEOUT are used only when no
     * common config is available.
     */
    public static final int FETCH_HISTORY_TIMEOUT = 60;
    protected static final int CLIENT_TIMEOUT = 10;
    public static final int DOWNLOAD_TIMEOUT = 60;
    protected static final int TRANSLATE_TIMEOUT = 15;

    public static final MediaType JSON;
    private final OkHttpClient client;
    private final HttpLoggingInterceptor clientLogger;


    private final UserAgentInterceptor userAgentInterceptor;
    private final OkHttpClient heavyClient;
    private final HttpLoggingInterceptor heavyClientLogger;

    private final OkHttpClient dotClient;
    private final HttpLoggingInterceptor dotClientLogger;

    private final HttpLoggingInterceptor translateClientLogger;
    private final HttpLoggingInterceptor fetchHistoryClientLogger;

    public static HttpManager getInstance() {
        return HttpManager.Instance.instance;
    }

    static {
        JSON = MediaType.parse("application/json; charset=utf-8");
    }

    /**
     * Holder class: the singleton is built on first access to this class, not when HttpManager
     * loads.
     */
    private static class Instance {
        public static final HttpManager instance = new HttpManager();
    }

    /**
     * Every logger starts at BODY, except the heavy one at HEADERS, until setDebugMode changes
     * them.
     */
    private HttpManager() {
        clientLogger = new HttpLoggingInterceptor();
        userAgentInterceptor = new UserAgentInterceptor();
        clientLogger.setLevel(HttpLoggingInterceptor.Level.BODY);
        // Interceptors run in the order added, so this client logs each request before
        // UserAgentInterceptor sees it.
        client = new OkHttpClient.Builder()
                .connectTimeout(CLIENT_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(CLIENT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(CLIENT_TIMEOUT, TimeUnit.SECONDS)
                .addInterceptor(clientLogger)
                .addInterceptor(userAgentInterceptor)
                .build();

        heavyClientLogger = new HttpLoggingInterceptor();
        heavyClientLogger.setLevel(HttpLoggingInterceptor.Level.HEADERS);

        translateClientLogger = new HttpLoggingInterceptor();
        translateClientLogger.setLevel(HttpLoggingInterceptor.Level.BODY);
        fetchHistoryClientLogger = new HttpLoggingInterceptor();
        fetchHistoryClientLogger.setLevel(HttpLoggingInterceptor.Level.BODY);

        heavyClient = new OkHttpClient.Builder()
                .connectTimeout(DOWNLOAD_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(DOWNLOAD_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(DOWNLOAD_TIMEOUT, TimeUnit.SECONDS)
                .addInterceptor(heavyClientLogger)
                .addInterceptor(userAgentInterceptor)
                .build();

        dotClientLogger = new HttpLoggingInterceptor();
        dotClientLogger.setLevel(HttpLoggingInterceptor.Level.BODY);
        // Here the user agent interceptor comes first, so the logger sees the request after that
        // interceptor has run.
        dotClient = new OkHttpClient.Builder()
                .connectTimeout(CLIENT_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(CLIENT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(CLIENT_TIMEOUT, TimeUnit.SECONDS)
                .addInterceptor(userAgentInterceptor)
                .addInterceptor(dotClientLogger)
                .build();
    }

    /**
     * Debug mode sets BODY level on every logger except the heavy one, which logs HEADERS; with
     * debug mode off every logger is set to NONE.
     */
    public void setDebugMode(boolean debugMode) {
        // The levels change on the shared interceptor objects, so clients already built, per-call
        // ones included, log at the new level on their next request.
        if (debugMode) {
            clientLogger.setLevel(HttpLoggingInterceptor.Level.BODY);
            heavyClientLogger.setLevel(HttpLoggingInterceptor.Level.HEADERS);
            dotClientLogger.setLevel(HttpLoggingInterceptor.Level.BODY);
            translateClientLogger.setLevel(HttpLoggingInterceptor.Level.BODY);
            fetchHistoryClientLogger.setLevel(HttpLoggingInterceptor.Level.BODY);

        } else {
            clientLogger.setLevel(HttpLoggingInterceptor.Level.NONE);
            heavyClientLogger.setLevel(HttpLoggingInterceptor.Level.NONE);
            dotClientLogger.setLevel(HttpLoggingInterceptor.Level.NONE);
            translateClientLogger.setLevel(HttpLoggingInterceptor.Level.NONE);
            fetchHistoryClientLogger.setLevel(HttpLoggingInterceptor.Level.NONE);
        }
    }

    public OkHttpClient getHttpClient() {
        return client;
    }

    public OkHttpClient getHeavyHttpClient() {
        return heavyClient;
    }

    public OkHttpClient getDotClient() {
        return dotClient;
    }


    public OkHttpClient getTranslateClient() {
        // With no config manager or common config, 15 seconds applies to connect, write and read;
        // otherwise the configured value is used as given, and in OkHttp 0 means no timeout.
        int tsTimeout = TRANSLATE_TIMEOUT;
        if(ChatCommonManager.getInstance().getConfigManager()!=null
                && ChatCommonManager.getInstance().getConfigManager().getCommonConfig() != null){
            tsTimeout = ChatCommonManager.getInstance().getConfigManager().getCommonConfig().getTranslate();
        }
        // A new builder gives each returned client its own connection pool and dispatcher,
        // separate from the long-lived clients.
        return new OkHttpClient.Builder()
                .connectTimeout(tsTimeout, TimeUnit.SECONDS)
                .writeTimeout(tsTimeout, TimeUnit.SECONDS)
                .readTimeout(tsTimeout, TimeUnit.SECONDS)
                .addInterceptor(translateClientLogger)
                .addInterceptor(userAgentInterceptor)
                .build();
    }

    public OkHttpClient getFetchHistoryClient() {
        // Same pattern as the translate client, falling back to 60 seconds when the config is
        // missing.
        int tsTimeout = FETCH_HISTORY_TIMEOUT;
        if(ChatCommonManager.getInstance().getConfigManager()!=null
                && ChatCommonManager.getInstance().getConfigManager().getCommonConfig() != null){
            tsTimeout = ChatCommonManager.getInstance().getConfigManager().getCommonConfig().getFetchHistoryData();
        }
        return new OkHttpClient.Builder()
                .connectTimeout(tsTimeout, TimeUnit.SECONDS)
                .writeTimeout(tsTimeout, TimeUnit.SECONDS)
                .readTimeout(tsTimeout, TimeUnit.SECONDS)
                .addInterceptor(fetchHistoryClientLogger)
                .addInterceptor(userAgentInterceptor)
                .build();
    }


}
