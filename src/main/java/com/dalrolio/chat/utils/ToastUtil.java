/*
 * Shows a short, centred toast from any thread by posting the work to the main looper, using
 * ChatCommonManager's context.
 */
package com.dalrolio.chat.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.dalrolio.chat.common.core.ChatCommonManager;

/**
 * Short toasts in the middle of the screen, shown on the main thread from any caller thread.
 */
public class ToastUtil {

    public static void showShortToastCenter(final String msg) {
        final Context context = ChatCommonManager.getInstance().getContext();
        // With no context, or with a null or empty message, nothing is posted and nothing is
        // shown.
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        // Toasts are made and shown on the main thread. The call returns before the toast appears.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }
}
