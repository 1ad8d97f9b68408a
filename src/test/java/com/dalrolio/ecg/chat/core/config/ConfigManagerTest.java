package com.dalrolio.ecg.chat.core.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bean.AreaType;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.ecg.chat.core.config.model.ChatConfig;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import standin.ChatHttpServer;

@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {

    @BeforeClass
    public static void startServer() {
        ChatHttpServer.start();
    }

    @After
    public void tearDown() {
        JsonObject chat = ChatHttpServer.section("chat");
        chat.add("switch", new JsonObject());
        chat.getAsJsonObject("globalConfig").remove("contactListLimitCount");
        chat.getAsJsonObject("globalConfig").remove("muteChannels");
        ChatCommonManager.getInstance().destroy();
    }

    private static ConfigManager load(String userId) {
        UserInfo user = new UserInfo(userId, "name", "", 0, 7, 1, "en", 1, "", "", 0, "{}");
        ChatCommonManager.getInstance().init(RuntimeEnvironment.getApplication(), "app1", "dev1", user, AreaType.Oversea.value());
        ConfigManager manager = new ConfigManager();
        assertTrue(manager.initConfig().timeout(20, TimeUnit.SECONDS).blockingFirst());
        return manager;
    }

    @Test
    public void readsTheChatSectionOfTheServedConfig() {
        JsonObject chat = ChatHttpServer.section("chat");
        chat.getAsJsonObject("switch").addProperty("android_top_msg", true);
        chat.getAsJsonObject("switch").addProperty("android_offline_message_enable", false);
        JsonObject global = chat.getAsJsonObject("globalConfig");
        global.addProperty("contactListLimitCount", 7);
        JsonArray mute = new JsonArray();
        mute.add("3");
        global.add("muteChannels", mute);

        ConfigManager manager = load("cm1");
        assertEquals(Boolean.TRUE, manager.getSwitch().get("android_top_msg"));
        assertEquals(Boolean.FALSE, manager.getSwitch().get("android_offline_message_enable"));
        ChatConfig config = manager.getConfig();
        assertEquals(ChatHttpServer.SECRET, config.getServerApiSecret());
        assertEquals(7, config.getContactListLimitCount());
        assertTrue(config.isMuteEnable("3"));
        assertFalse(config.isMuteEnable("0"));
        // What the server leaves out keeps its default.
        assertEquals(20, config.getHistoryCount());
        assertTrue(config.getUserModifyChannelVisibility().isEmpty());
        assertTrue(config.isMessageShowTypes(0, 1));
    }
}
