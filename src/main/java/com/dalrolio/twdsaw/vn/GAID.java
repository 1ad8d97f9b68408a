/*
 * Runs one advertising-id lookup per task instance: doInBackground asks AdvertisingIdClient, and
 * onPostExecute passes the result, possibly null, to the listener. Each instance can be executed
 * only once.
 */
package com.dalrolio.twdsaw.vn;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Looks the Google advertising id up off the main thread and hands it to the listener on the main
 * thread; the id is null when it can't be had.
 */
public class GAID extends AsyncTask<Void, Void, String> {

    public interface OnCompleteListener {
        void onComplete(String id);
    }

    private final Context mContext;
    private final OnCompleteListener mListener;

    public GAID(Context context, OnCompleteListener listener) {
        // Only the application context is kept, so the running task does not hold on to the
        // caller's activity.
        mContext = context.getApplicationContext();
        mListener = listener;
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            return AdvertisingIdClient.getAdvertisingIdInfo(mContext).getId();
        } catch (Exception e) {
            Log.w("GAID", "advertising id unavailable: " + e.getMessage());
            return null;
        }
    }

    @Override
    protected void onPostExecute(String id) {
        mListener.onComplete(id);
    }
}
