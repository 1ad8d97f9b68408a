/*
 * Reports whether the device has a connected active network, using the context held by
 * ChatCommonManager. A missing context, a missing ConnectivityManager or no active network all
 * give false instead of an exception.
 */
package com.dalrolio.chat.common.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dalrolio.chat.common.core.ChatCommonManager;

/**
 * 网络状态
 */
public class NetHelper {

    public static boolean isNetworkConnected() {
        Context context = ChatCommonManager.getInstance().getContext();
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
