/*
 * Checks that job-title colours reach JobTitleManager from the common uiConfig that ChatHttpServer
 * serves. The first case initialises DynamicUIManager before ChatCommonManager has loaded any
 * config. The second reloads a config with the titles removed. The config arrives asynchronously,
 * so each case edits the served JSON, initialises the managers, and then polls the title map while
 * idling the main looper.
 */
package com.dalrolio.ecg.chatui.dynamic;

import android.os.Looper;

import com.bean.AreaType;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.model.UserInfo;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import standin.ChatHttpServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DynamicUIManagerTest {

    @After
    public void tearDown() {
        // ChatCommonManager is a singleton, so destroying it after each test keeps its logged-in
        // state and loaded config from carrying into the next test.
        ChatCommonManager.getInstance().destroy();
    }

    /** The CDN job titles and their colours come from the config's common uiConfig, once it has loaded. */
    @Test
    public void jobTitlesComeFromTheConfig() throws Exception {
        ChatHttpServer.start();
        JsonObject colors = new JsonObject();
        colors.addProperty("textColor", "#FFD700");
        colors.addProperty("strokeColor", "#402000");
        JsonObject jobTitle = new JsonObject();
        jobTitle.add("chengwei07", colors);
        // Adds the titles to the JSON already held for the common section, so the next config
        // fetch returns them; the section must already contain a uiConfig object, or
        // getAsJsonObject yields null and add throws.
        ChatHttpServer.section("common").getAsJsonObject("uiConfig").add("jobTitle", jobTitle);

        // asked before the config has loaded: the titles follow when it arrives
        DynamicUIManager.getInstance().init(RuntimeEnvironment.getApplication());
        UserInfo user = new UserInfo("u7", "name", "", 0, 7, 1, "en", 1, "", "", 0, "{}");
        ChatCommonManager.getInstance().init(RuntimeEnvironment.getApplication(), "app1", "dev1", user, AreaType.Oversea.value());
        // Polls at most 400 times, each a real 50 ms sleep plus 3 seconds of idled main-looper
        // time, so the test waits about 20 seconds of wall clock at worst and then fails on the
        // asserts instead of hanging.
        for (int i = 0; i < 400 && JobTitleManager.getInstance().getJobTitleMap().isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        }

        assertEquals("#FFD700", JobTitleManager.getInstance().getJobTitleColor("chengwei07").textColor);
        assertEquals("#402000", JobTitleManager.getInstance().getJobTitleColor("chengwei07").strokeColor);
        // A title missing from the config gives null, not a default colour.
        assertNull(JobTitleManager.getInstance().getJobTitleColor("chengwei08"));

        // a config without titles empties the table on the next update
        ChatHttpServer.section("common").getAsJsonObject("uiConfig").remove("jobTitle");
        // Re-initialising ChatCommonManager makes it fetch the edited config; update() then asks
        // DynamicUIManager to apply it again.
        ChatCommonManager.getInstance().destroy();
        ChatCommonManager.getInstance().init(RuntimeEnvironment.getApplication(), "app1", "dev1", user, AreaType.Oversea.value());
        DynamicUIManager.getInstance().update();
        // Same polling bound as above, but the condition is inverted: it waits for the map to
        // become empty.
        for (int i = 0; i < 400 && !JobTitleManager.getInstance().getJobTitleMap().isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        }
        assertFalse(JobTitleManager.getInstance().getJobTitleMap().containsKey("chengwei07"));
    }
}
