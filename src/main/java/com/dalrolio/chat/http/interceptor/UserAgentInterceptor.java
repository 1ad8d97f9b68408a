/*
 * OkHttp interceptor that sets the User-Agent header on each outgoing request.
 */
package com.dalrolio.chat.http.interceptor;

import android.os.Build;

import com.dalrolio.chat.common.helper.SDKInfoHelper;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Names the SDK and the device in the User-Agent header of every request.
 */
public class UserAgentInterceptor implements Interceptor {

    private String mUserAgent;

    @Override
    public Response intercept(Chain chain) throws IOException {
        // The header is built on the first request and reused, from SDKInfoHelper's
        // getAndroidVersion value, the Android release and the device model, e.g. "ECKSDK/<v>
        // (Android 13; <model>)". header() replaces any User-Agent the request already carries.
        if (mUserAgent == null) {
            mUserAgent = "ECKSDK/" + SDKInfoHelper.getCommonSDKInfo().getAndroidVersion()
                    + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
        }
        return chain.proceed(chain.request().newBuilder().header("User-Agent", mUserAgent).build());
    }
}
