/*
 * Checks the BI logging of HttpUtils and MainActivity: a log added before the advertising id is
 * known waits in a cache, then is posted as a form to BiLogServer once the id arrives, or once
 * AddBILogTimer gives up after about three seconds. The before-method lets the activity's own id
 * lookup finish, idling the main looper, then resets MainActivity's static flag, id and timer
 * field and clears the server's forms, so each test starts with no id known. Tests read the posted
 * forms through the await helper, which polls the server's list.
 */
package com.dalrolio.twdsaw.vn;

import android.os.Looper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import standin.BiLogServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        BiLogServer.start();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Polls up to 200 × 10 ms, idling the main looper each pass so work the lookup posts there
        // can run.
        for (int i = 0; i < 200 && GoogleAdTrack.adidGetStatus == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Back to the moment before the advertising-id lookup answered.
        MainActivity.MainGAIDFlag = false;
        MainActivity.MainGAID = "";
        MainActivity._maxTime = 0;
        BiLogServer.forms.clear();
    }

    @Test
    public void aLogAddedBeforeTheIdIsSentWithItsFieldsOnceTheIdIsKnown() throws Exception {
        MainActivity.UUID = "openid-7f3a";
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+07:00"));
        long added = System.currentTimeMillis();
        // Entries split on ';' into key:value; "broken", with no colon, and "cost:1:2", with two,
        // both fail to appear in ext.
        HttpUtils.AddBILog("loading_start", "scene:login;broken;cost:1:2");
        TimeZone.setDefault(zone);
        Thread.sleep(300);
        // No id yet, so nothing has been posted after 300 ms.
        assertTrue(BiLogServer.forms.isEmpty());

        // Delivers the id; the timer call then sends the cache with it.
        activity.onComplete("38400000-8cf0-11bd-b23e-10b96e40000d");
        MainActivity.AddBILogTimer();
        Map<String, String> form = await("loading_start", 1).get(0);
        assertEquals("openid-7f3a", form.get("openid"));
        assertEquals("109", form.get("prod"));
        assertEquals("1.0", form.get("version"));
        String unionId = form.get("unionid");
        assertFalse(unionId.isEmpty());
        JSONObject ext = new JSONObject(form.get("ext"));
        assertEquals("login", ext.getString("scene"));
        assertFalse(ext.has("broken") || ext.has("cost"));
        assertEquals(unionId, ext.getString("adid"));
        assertEquals("1", ext.getString("clientVersion"));
        assertEquals(MainActivity.GetBILogId(), ext.getString("TempID"));
        // TempID must equal GetBILogId and begin with the union id sent in the form.
        assertTrue(ext.getString("TempID").startsWith(unionId));
        // the time the log was added, as epoch millis whatever the device's zone
        assertEquals(added, ext.getLong("time"), 1000);
    }

    @Test
    public void withoutAnIdTheTimerReleasesTheCacheAfterThreeSecondsOnce() throws Exception {
        HttpUtils.AddBILog("step_a", "k:1");
        HttpUtils.AddBILog("step_b", "k:2");
        MainActivity.AddBILogTimer();
        // Halfway through the timer's wait: the flag is still false and nothing has been posted.
        Thread.sleep(1500);
        assertFalse(MainActivity.MainGAIDFlag);
        assertTrue(BiLogServer.forms.isEmpty());

        await("step_a", 1);
        await("step_b", 1);
        assertTrue(MainActivity.MainGAIDFlag);
        // A second send after the release must post nothing more, leaving exactly the two forms.
        HttpUtils.SendCacheLog();
        Thread.sleep(300);
        assertEquals(2, BiLogServer.forms.size());
    }

    private static List<Map<String, String>> await(String step, int count) throws InterruptedException {
        List<Map<String, String>> found = new ArrayList<>();
        // Polls up to 500 × 10 ms, 5 s, rebuilding the matches each pass from the server's list,
        // under its lock since the server adds to it from another thread.
        for (int i = 0; i < 500 && found.size() < count; i++) {
            Thread.sleep(10);
            found.clear();
            synchronized (BiLogServer.forms) {
                for (Map<String, String> f : BiLogServer.forms) {
                    if (step.equals(f.get("step"))) found.add(f);
                }
            }
        }
        // Asserts an exact count, so extra matches fail the test as well as missing ones.
        assertEquals(count, found.size());
        return found;
    }
}
