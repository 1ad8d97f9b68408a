package com.dalrolio.mailsdk.http;

import com.dalrolio.chat.log.SDKLog;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * The OkHttp clients of the mail SDK: one for the gateway, one for the content CDN.
 */
public class MailHttpManager {
    private static final String TAG = "MailHttpManager";

    private static class Instance {
        public static final MailHttpManager instance = new MailHttpManager();
    }

    public static MailHttpManager getInstance() {
        return Instance.instance;
    }

    private volatile boolean mDebugMode;
    private final OkHttpClient mHttpClient;
    private final OkHttpClient mCdnHttpClient;

    private MailHttpManager() {
        mHttpClient = new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS).writeTimeout(15, TimeUnit.SECONDS)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Response response = chain.proceed(chain.request());
                        if (mDebugMode) {
                            SDKLog.d(TAG, chain.request().method() + " " + chain.request().url() + " -> " + response.code());
                        }
                        return response;
                    }
                }).build();
        mCdnHttpClient = new OkHttpClient.Builder().connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS).build();
    }

    public void setDebugMode(boolean debugMode) {
        mDebugMode = debugMode;
    }

    public OkHttpClient getHttpClient() {
        return mHttpClient;
    }

    public OkHttpClient getCdnHttpClient() {
        return mCdnHttpClient;
    }
}
