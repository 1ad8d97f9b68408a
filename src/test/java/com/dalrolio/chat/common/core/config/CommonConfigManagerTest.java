/*
 * Checks how the common chat layer fetches its config and destroyed-user list from ChatHttpServer.
 * initAndAwaitConfig starts ChatCommonManager for a user and waits for the config subject to emit.
 * The server's request lists show how many requests were made and with what. The server starts
 * once for the class, and each test ends by destroying the manager so the next init starts over.
 */
package com.dalrolio.chat.common.core.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bean.AreaType;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.core.destroyeduserlist.DestroyedUserManager;
import com.dalrolio.chat.common.helper.EncryptHelper;
import com.dalrolio.chat.common.model.UserInfo;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import standin.ChatHttpServer;

@RunWith(RobolectricTestRunner.class)
public class CommonConfigManagerTest {

    @BeforeClass
    public static void startServer() {
        ChatHttpServer.start();
    }

    @After
    public void tearDown() {
        ChatCommonManager.getInstance().destroy();
    }

    /** Inits the common layer as the chat SDK does and waits (moving the main clock on for the retries) for its config. */
    private static JsonObject initAndAwaitConfig(String userId) throws Exception {
        UserInfo user = new UserInfo(userId, "name", "", 0, 7, 1, "en", 1, "", "", 0, "{}");
        ChatCommonManager.getInstance().init(RuntimeEnvironment.getApplication(), "app1", "dev1", user, AreaType.Oversea.value());
        AtomicReference<JsonObject> config = new AtomicReference<>();
        // config holds the latest value the subject emits; the loop below stops at the first
        // non-null one.
        ChatCommonManager.getInstance().getConfigManager().getSubject().subscribe(config::set);
        // Up to 400 rounds of 50 ms, each also moving the main looper's clock by 3 seconds so
        // retries scheduled with a delay run without real waiting.
        for (int i = 0; i < 400 && config.get() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        }
        return config.get();
    }

    @Test
    public void fetchesConfigFromBackupAfterPrimaryFailsAndFallsBackToLocalCopy() throws Exception {
        ChatHttpServer.section("common").getAsJsonObject("switch").addProperty("android_common_test", true);
        int before = ChatHttpServer.configRequests.size();
        // One refused request means the second try succeeds, so exactly two requests are counted,
        // and the second carries the userId.
        ChatHttpServer.refuseConfigRequests = 1;
        JsonObject config = initAndAwaitConfig("u1");
        CommonConfigManager manager = ChatCommonManager.getInstance().getConfigManager();
        assertEquals(2, ChatHttpServer.configRequests.size() - before);
        assertEquals("u1", ChatHttpServer.configRequests.get(before + 1).get("userId").getAsString());
        assertTrue(config.has("chat"));
        assertTrue(manager.isEnable("android_common_test"));
        assertEquals(ChatHttpServer.SECRET, manager.getCommonConfig().getServerApiSecret());
        assertFalse(manager.getIsConfigFail());

        // Six refused attempts: the cached copy of the last config serves.
        ChatCommonManager.getInstance().destroy();
        // The switch is turned off on the server, yet isEnable still reads true below, so the
        // config served is the cached copy.
        ChatHttpServer.section("common").getAsJsonObject("switch").addProperty("android_common_test", false);
        before = ChatHttpServer.configRequests.size();
        // Six refusals: six requests are counted, none is answered, and getIsConfigFail turns
        // true.
        ChatHttpServer.refuseConfigRequests = 6;
        config = initAndAwaitConfig("u1");
        assertEquals(6, ChatHttpServer.configRequests.size() - before);
        assertTrue(config.has("chat"));
        assertTrue(ChatCommonManager.getInstance().getConfigManager().isEnable("android_common_test"));
        assertTrue(ChatCommonManager.getInstance().getConfigManager().getIsConfigFail());
    }

    @Test
    public void destroyedUserListIsFetchedWithTheSignatureOfSignInfo() throws Exception {
        ChatHttpServer.destroyedUsers.add("gone1");
        int before = ChatHttpServer.signedRequests.size();
        initAndAwaitConfig("u2");
        // The destroyed-user list arrives on its own, so it is polled for up to 100 rounds of 50
        // ms.
        for (int i = 0; i < 100 && !DestroyedUserManager.getInstance().getAllDestroyedUserListCache().contains("gone1"); i++) {
            Thread.sleep(50);
        }
        assertTrue(DestroyedUserManager.getInstance().getAllDestroyedUserListCache().contains("gone1"));
        // The first signed request after the snapshot is the one checked: a is the app id and t
        // the time.
        Map<String, String> query = ChatHttpServer.signedRequests.get(before);
        assertEquals("app1", query.get("a"));
        // s must equal EncryptHelper.sign of the app id, the time t and the server's secret.
        assertEquals(EncryptHelper.sign("app1", Long.parseLong(query.get("t")), ChatHttpServer.SECRET), query.get("s"));
    }
}
