/*
 * Runs MainActivity under Robolectric. Start-up puts the UnityPlayer view in the content frame and
 * registers the activity as current, the advertising-id lookup falls back to the Android ID, a
 * second activity outlives the first one's destroy, and a share waits for the storage permission.
 * Waiting for looper callbacks is done by idling the main looper inside a short sleep loop.
 */
package com.dalrolio.twdsaw.vn;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.Settings;

import com.dalrolio.android.util.ShareUtils;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsUnityAndFallsBackToAndroidId() throws Exception {
        // A fixed Android ID, which the advertising-id lookup ends up reporting.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        assertSame(activity, MainActivity.GetCurrentActivity());
        assertSame(activity, UnityPlayer.currentActivity);
        assertTrue(((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof UnityPlayer);

        // The advertising-id lookup runs off the main thread; its answer comes back on it.
        for (int i = 0; i < 200 && GoogleAdTrack.adidGetStatus == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Status 2 with the Android ID as adid, copied to MainGAID with the flag set.
        assertEquals(2, GoogleAdTrack.adidGetStatus);
        assertEquals("a1b2c3d4e5f60718", GoogleAdTrack.adid);
        assertEquals("a1b2c3d4e5f60718", MainActivity.MainGAID);
        assertTrue(MainActivity.MainGAIDFlag);

        // This request code reaches the Play-services check, which logs under GoogleServiceUtils.
        activity.onActivityResult(34850228, 0, null);
        assertTrue(ShadowLog.getLogsForTag("GoogleServiceUtils").get(0).msg.startsWith("PlayServiceCheck"));

        // an activity made again before the old one is destroyed keeps the game
        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).setup();
        // Destroying the older activity leaves the newer one as UnityPlayer's current activity;
        // only the newer one's destroy clears it.
        controller.pause().stop().destroy();
        assertSame(again.get(), UnityPlayer.currentActivity);
        again.pause().stop().destroy();
        assertNull(UnityPlayer.currentActivity);
    }

    @Test
    public void aShareWaitsForTheStoragePermissionAndGoesOutOnceGranted() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // An 8×8 PNG written to the app's files directory serves as the shared image.
        File image = new File(activity.getFilesDir(), "capture.png");
        FileOutputStream out = new FileOutputStream(image);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        // Share first asks for the write permission with its own request code.
        ShareUtils.Share(activity, "Join my alliance!", image.getPath());
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(ShareUtils.CODE_FOR_WRITE_PERMISSION, asked.requestCode);
        // the system's permission dialog opens; a refusal leaves the share waiting
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // After the refusal, no activity is started.
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Join my alliance!", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("image/*", share.getType());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
