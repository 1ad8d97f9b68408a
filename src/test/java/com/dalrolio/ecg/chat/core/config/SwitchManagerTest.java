/*
 * Serves chat switch maps from ChatHttpServer, loads them through ChatCommonManager.init and the
 * config manager's initConfig, and checks the flags SwitchManager reports. A second map only takes
 * effect after destroy followed by a new serve, because the config is loaded during
 * initialisation. tearDown puts back an empty switch map and destroys the chat, so the next test
 * starts uninitialised with no flags set.
 */
package com.dalrolio.ecg.chat.core.config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bean.AreaType;
import com.cyvalia.manager.ChatSDKManager;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.game.model.GameContext;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import standin.ChatHttpServer;

@RunWith(RobolectricTestRunner.class)
public class SwitchManagerTest {

    @After
    public void tearDown() {
        // Replaces this test's switch object with an empty one, so flags such as twd_red_envelope
        // do not carry over into later tests.
        ChatHttpServer.section("chat").add("switch", new JsonObject());
        ChatCommonManager.getInstance().destroy();
    }

    /** Serves the given chat switch map and loads it as initSDK does. */
    private static void serve(JsonObject switches) {
        ChatHttpServer.start();
        ChatHttpServer.section("chat").add("switch", switches);
        UserInfo user = new UserInfo("sw", "name", "", 0, 7, 1, "en", 1, "", "", 0, "{}");
        ChatCommonManager.getInstance().init(RuntimeEnvironment.getApplication(), "app1", "dev1", user, AreaType.Oversea.value());
        // blockingFirst holds the test until the config has arrived, and the 20-second timeout
        // turns a hang into a failure.
        ChatApiManager.getInstance().getConfigManager().initConfig().timeout(20, TimeUnit.SECONDS).blockingFirst();
    }

    @Test
    public void answersFromTheServedSwitchMap() {
        serve(new JsonObject());
        // Nothing configured: "*_disable" features are on, the others off.
        assertTrue(SwitchManager.get().isLoadHistoryMsgOptEnable());
        assertFalse(SwitchManager.get().isTopMsgEnable());

        // Destroys the first chat so that the next serve reinitialises and loads the new map.
        ChatCommonManager.getInstance().destroy();
        JsonObject switches = new JsonObject();
        // A disable key set to true turns the matching feature off, which inverts what the same
        // empty map gave above.
        switches.addProperty(SwitchManager.LOAD_HISTORY_MESSAGE_OPT_DISABLE, true);
        switches.addProperty(SwitchManager.TOP_MSG_ENABLE, true);
        switches.addProperty("twd_red_envelope", true);
        // A JSON null value: SwitchManager answers false for it and does not throw.
        switches.add("android_reply_message_3", JsonNull.INSTANCE);
        serve(switches);
        assertFalse(SwitchManager.get().isLoadHistoryMsgOptEnable());
        assertTrue(SwitchManager.get().isTopMsgEnable());
        // A switch without a value reads as off.
        assertFalse(SwitchManager.get().isReplyMessageEnable());

        // Red packets also need the game's initSDK config to allow them.
        ChatSDKManager.getInstance().setGameContext(new GameContext("{\"redPackageEnable\":false}", null));
        // The server switch twd_red_envelope is true here, yet the answer is false because the
        // game context refuses, so both must allow red packets.
        assertFalse(SwitchManager.get().isRedPackageEnable());
        // Changing only the game context flips the answer, with no reload of the server config.
        ChatSDKManager.getInstance().setGameContext(new GameContext("{\"redPackageEnable\":true}", null));
        assertTrue(SwitchManager.get().isRedPackageEnable());
    }
}
