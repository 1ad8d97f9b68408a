/*
 * Hosts the Unity player in a plain Activity. onCreate builds the player with this activity, makes
 * it the whole content view and then calls afterUnityCreate. Each lifecycle, focus and
 * configuration callback is forwarded to the player after the framework call. The player reference
 * is static and shared between instances, so every forward checks it for null.
 */
package com.relextech.android;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.unity3d.player.UnityPlayer;

/**
 * Base of the Unity host activity: creates and shows the Unity player, hands it the activity's
 * lifecycle, then lets the game's activity finish its setup in {@link #afterUnityCreate}.
 */
public class RelexTechBaseActivity extends Activity {

    private static final String TAG = "RelexTechBase";

    /** Static, so that a player left over from an earlier activity can be dropped before a new one is built. */
    protected static UnityPlayer mUnityPlayer;

    protected ICrashReport mCrashReport;
    protected boolean mOpenScriptUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must be called before setContentView adds content, so it runs
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
        // By default the reporter only logs the throwable and script hot-update is off. A subclass
        // overriding afterUnityCreate receives these values.
        afterUnityCreate(savedInstanceState, new ICrashReport() {
            @Override
            public void postCatchedException(Throwable exception) {
                Log.e(TAG, "caught exception", exception);
            }
        }, false);
    }

    /**
     * Called once the player is shown: keeps the crash reporter for caught exceptions and whether
     * script hot-update is on.
     */
    protected void afterUnityCreate(Bundle savedInstanceState, ICrashReport cr, boolean openScriptUpdate) {
        mCrashReport = cr;
        mOpenScriptUpdate = openScriptUpdate;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mUnityPlayer != null) {
            mUnityPlayer.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mUnityPlayer != null) {
            mUnityPlayer.resume();
        }
    }

    @Override
    protected void onDestroy() {
        // Only the activity that owns the player quits it. An older activity being destroyed
        // therefore does not stop a player that a newer activity has built.
        if (mUnityPlayer != null && mUnityPlayer.getContext() == this) {
            mUnityPlayer.quit();
        }
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (mUnityPlayer != null) {
            mUnityPlayer.windowFocusChanged(hasFocus);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mUnityPlayer != null) {
            mUnityPlayer.configurationChanged(newConfig);
        }
    }
}
