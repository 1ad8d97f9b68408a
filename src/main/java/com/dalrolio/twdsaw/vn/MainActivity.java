/*
 * Hosts the main activity and starts the lookup whose result the logging code in HttpUtils waits
 * for. After the base class creates the player, afterUnityCreate starts a GAID task. Its
 * onComplete publishes the ad id into the static MainGAID, falling back to ANDROID_ID, and sets
 * MainGAIDFlag. AddBILogTimer polls that flag every 10 ms; once it is set, or about 3 seconds
 * pass, it initialises the log fields and flushes the events that HttpUtils.AddBILog queued.
 */
package com.dalrolio.twdsaw.vn;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.dalrolio.android.util.GoogleServiceUtils;
import com.dalrolio.android.util.ShareUtils;
import com.google.firebase.messaging.MessageForwardingService;
import com.relextech.android.ICrashReport;
import com.relextech.android.RelexTechBaseActivity;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends RelexTechBaseActivity implements  GAID.OnCompleteListener {

    /**
     * onCreate sets this before the base class runs, so static callers such as GetCurrentActivity
     * and the timer see the latest instance.
     */
    private static MainActivity mInstance;

    private static final String TAG = "TWD_Main";
    private static final String EXTRA_FROM = "google.message_id";

    @Override
    protected void onNewIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            String from = extras.getString(EXTRA_FROM);
            String messageId = extras.getString(EXTRA_MESSAGE_ID_KEY);
            if (messageId == null) {
                messageId = extras.getString(EXTRA_MESSAGE_ID_KEY_SERVER);
            }

            // With EXTRA_FROM equal to EXTRA_MESSAGE_ID_KEY, this forwarding happens only when the
            // "google.message_id" extra is present.
            if (from != null && messageId != null) {
                Intent intentMessage = new Intent(this, MessageForwardingService.class);
                intentMessage.setAction("com.google.android.c2dm.intent.RECEIVE");
                intentMessage.putExtras(intent);
                intentMessage.setData(intent.getData());
                startService(intentMessage);
            }

            // The stored intent is replaced only when the new one carries extras.
            setIntent(intent);
        }
    }

    private GAID _gaidTask = null;

    /**
     * 与push message服务对接的2个可能的key
     */
    private static final String EXTRA_MESSAGE_ID_KEY = "google.message_id";
    private static final String EXTRA_MESSAGE_ID_KEY_SERVER = "message_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Quits and drops any player still held in the inherited mUnityPlayer field before the
        // base class creates the activity.
        if (mUnityPlayer != null) {
            mUnityPlayer.quit();
            mUnityPlayer = null;
        }

        mInstance = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // request code used for the Google Play services update
        if (requestCode == 34850228) {
            GoogleServiceUtils.PlayServiceCheck();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void afterUnityCreate(Bundle savedInstanceState, ICrashReport cr, boolean openScriptUpdate) {
        // The crash reporter and flag passed in are ignored; the base class always receives a
        // reporter that forwards to CrashReport, plus true.
        super.afterUnityCreate(savedInstanceState, new FacebookCrashReport(), true);

        GoogleAdTrack.Init(this);

        GoogleIAB.Init(this);

        // Cancels a lookup left from an earlier call and resets the status to 0 before starting a
        // new task with this activity as its listener.
        if (null != _gaidTask) {
            _gaidTask.cancel(true);
        }
        GoogleAdTrack.adidGetStatus = 0;
        _gaidTask = new GAID(this, this); // google ad track id
        _gaidTask.execute();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        Log.i("zxlShare", "onRequestPermissionsResult0000000" );
        if (requestCode == ShareUtils.CODE_FOR_WRITE_PERMISSION) {
            if (permissions.length > 0 && grantResults.length > 0
                    && permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.i("zxlShare", "onRequestPermissionsResult11111" );
                ShareUtils.ReShare(this);
            }else {
                Log.i("zxlShare", "onRequestPermissionsResult2222222" );
            }
        }
    }

    /*
    * onComplete of Google ad track id
    *
    * */
    @Override
    public void onComplete(String id) {
        // A null or empty id falls back to the device ANDROID_ID; adidGetStatus records the
        // source, 1 for a real ad id and 2 for the fallback.
        String _id = "";
        boolean isReal = true;
        if (null != id && !TextUtils.isEmpty(id)) {
            _id = id;
        } else {
            isReal = false;
            _id = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        Log.i("GAID", "advertisingId"+_id);
        GoogleAdTrack.adid = _id;
        GoogleAdTrack.adidGetStatus = isReal ? 1 : 2;

        MainActivity.MainGAID = _id;
        // Setting the flag lets HttpUtils.AddBILog send at once and lets AddBILogTimer initialise
        // the log fields and flush queued events.
        MainActivity.MainGAIDFlag = true;

        _gaidTask = null;
    }

    @Override
    protected void onDestroy() {
        // Cancels any pending lookup and clears the reference before the activity is torn down.
        if (null != _gaidTask) {
            _gaidTask.cancel(true);
            _gaidTask = null;
        }

        finish();
        if (Build.VERSION.SDK_INT >= 27) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        super.onDestroy();
    }

    /**
     * Returns the most recently created instance, or null before any onCreate.
     */
    public static Activity GetCurrentActivity(){
        return mInstance;
    }


    /**
     * Passes exceptions reported through the base class's interface straight to the crash
     * reporting library.
     */
    class FacebookCrashReport implements ICrashReport {
        @Override
        public void postCatchedException(Throwable exception) {
            CrashReport.postCatchedException(exception);
        }
    }

    /**
     * HttpUtils.InitBiLog reads this as the open id; this class never assigns it.
     */
    public static String UUID = "";
    public static String MainGAID = "";
    /**
     * False until onComplete runs or AddBILogTimer times out; while it is false,
     * HttpUtils.AddBILog only caches events.
     */
    public static boolean MainGAIDFlag = false;

    public static Timer _timer;
    public static int _maxTime = 0;
    /**
     * Ticks every 10 ms starting at once on the timer's own thread. _maxTime grows by 10 per tick,
     * so it reaches 3000 after 300 ticks, about 3 seconds, and then forces the flag true even
     * without an ad id. The first tick that sees the flag fills the log fields, sends cached
     * events and cancels the timer.
     */
    public static void AddBILogTimer(){
        _timer = new Timer();
        _timer.scheduleAtFixedRate( new TimerTask() {
            public void run() {
                Log.d(TAG, "_timer is run");
                _maxTime += 10;
                if(_maxTime >= 3000){
                    MainGAIDFlag = true;
                }

                if(MainGAIDFlag == true){
                    Log.d(TAG, "AddBILogTimer MainGAIDFlag == true");
                    HttpUtils.InitBiLog(mInstance);
                    HttpUtils.SendCacheLog();
                    _timer.cancel();
                }
            }
        }, 0, 10);
    }

    /**
     * Returns "" until HttpUtils.InitBiLog has run.
     */
    public static String GetBILogId() {
        Log.d(TAG, "GetBILogId HttpUtils.LogId：" +  HttpUtils.LogId);
        return HttpUtils.LogId;
    }

}
