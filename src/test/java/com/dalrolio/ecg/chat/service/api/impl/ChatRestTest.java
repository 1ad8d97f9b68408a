/*
 * Tests the SDK's REST calls, ChatHistoryApiImpl and ChatOperationApiImpl, against local chat HTTP
 * and gateway servers started once for the class. Each test logs in as r1 through login(), which
 * repeats the SDK's init steps directly, has a second player r2 send messages through the gateway
 * with sendAsBob, then calls the API and checks the channel cache, the database, what the game was
 * told and what the servers hold. The class tears the chat down afterwards so the next test class
 * starts uninitialised.
 */
package com.dalrolio.ecg.chat.service.api.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bean.AreaType;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.unity.comm.UnityManager;
import com.dalrolio.ecg.chat.core.ChannelManager;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.model.ChannelInfo;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.model.user.UserConfigurationParams;
import com.dalrolio.ecg.chat.service.model.HistoryParam;
import com.dalrolio.ecg.chat.user.UserManager;
import com.lanvetor.ChatTestHelper;
import com.lanvetor.ChatTestHelper.Peer;
import com.lanvetor.db.DBManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.ChatGatewayServer;
import standin.ChatHttpServer;

/** The SDK's REST jobs through ChatHistoryApiImpl and ChatOperationApiImpl, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ChatRestTest {

    @BeforeClass
    public static void startServers() {
        ChatHttpServer.start();
        ChatGatewayServer.start();
        // The offline-message switch is written into the server's config before any login reads
        // it.
        ChatHttpServer.section("chat").getAsJsonObject("switch").addProperty("android_offline_message_enable", true);
    }

    /** The next test class starts from a chat not yet initialised. */
    @AfterClass
    public static void destroyChat() {
        ChatCommonManager.getInstance().destroy();
    }

    /** What the game was told (function name and argument). */
    private static final List<String> sGameCalls = Collections.synchronizedList(new ArrayList<String>());

    /** Logs in as r1 with the chat config loaded and the game's callback set, as the SDK's init does. */
    private static void login() {
        // The game callback is set first so messages reaching the game during login are recorded.
        UnityManager.get().init(ChatTestHelper.game(sGameCalls));
        UserInfo me = new UserInfo("r1", "Ann", "", 0, 7, 1, "en", 1, "", "", 0, "{}");
        ChatCommonManager.getInstance().init(RuntimeEnvironment.getApplication(), "app1", "dev1", me, AreaType.Oversea.value());
        // blockingFirst throws if the config load exceeds 20 s, and the assert needs it to emit
        // true.
        assertTrue(ChatApiManager.getInstance().getConfigManager().initConfig().timeout(20, TimeUnit.SECONDS).blockingFirst());
        // Clears the previous test's user before r1 is set as current.
        UserManager.getInstance().destroy();
        UserManager.getInstance().setCurrentUser(me);
        DBManager.getInstance().initDB(RuntimeEnvironment.getApplication());
    }

    /** Another player, r2 (Bob), sends the given messages through the gateway. */
    private static void sendAsBob(JsonObject... messages) throws Exception {
        Peer bob = new Peer("r2");
        for (JsonObject message : messages) {
            message.addProperty("senderUserId", "r2");
            JsonObject bobInfo = new JsonObject();
            bobInfo.addProperty("userId", "r2");
            bobInfo.addProperty("userName", "Bob");
            message.add("senderInfo", bobInfo);
            // Messages with a receiverUserId go as "chat.user", the rest as "chat.send".
            bob.request(message.has("receiverUserId") ? "chat.user" : "chat.send", message.toString());
            Thread.sleep(2); // one server time each: the offline pages go by time
        }
        // Waits for a reply to every request before closing, so none is lost with the socket.
        bob.awaitReplies(messages.length);
        bob.closeBlocking();
    }

    private static JsonObject message(String channelId, int channelType, String content) {
        JsonObject message = new JsonObject();
        message.addProperty("channelId", channelId);
        message.addProperty("channelType", channelType);
        message.addProperty("content", content);
        // nanoTime keeps each message's local id distinct within a run.
        message.addProperty("localUUid", "l" + System.nanoTime());
        return message;
    }

    @Test
    public void historyLandsInTheCacheAndTheDatabaseAndOfflineMessagesArePaged() throws Exception {
        login();
        // One millisecond back, so a message stamped in the same millisecond as this line still
        // counts as after it.
        long before = System.currentTimeMillis() - 1;
        sendAsBob(message("c7", ChannelType.COUNTRY.value(), "hello country"));
        // 101 messages make more than one page of 100: a full page and a second with the last.
        JsonObject[] privates = new JsonObject[101];
        for (int i = 0; i < privates.length; i++) {
            privates[i] = message("r1", ChannelType.SINGLE.value(), "private " + i);
            privates[i].addProperty("receiverUserId", "r1");
        }
        sendAsBob(privates);

        // Returns once history is applied, so the cache, database and game checks can read it.
        assertTrue(new ChatHistoryApiImpl().queryHistoryMessage(new HistoryParam("app1", "r1", before)).blockingGet());

        ChannelInfo country = ChannelManager.getInstance().getChannelInfoWrapper("c7", ChannelType.COUNTRY).channelInfo;
        assertEquals("hello country", country.getLastMessage().getContent());
        List<MessageInfo> stored = DBManager.getInstance().queryMsgByTime(country, 0, 10, null);
        assertEquals("hello country", stored.get(0).getContent());
        ChannelInfo single = ChannelManager.getInstance().getChannelInfoWrapper("r2", ChannelType.SINGLE).channelInfo;
        assertEquals("private 100", single.getLastMessage().getContent());
        assertTrue(sGameCalls.toString().contains("hello country"));

        // After the history, the offline messages come in pages of 100: the second page ends at the last one.
        long end = single.getLastMessage().getServerTime();
        // Polls up to 200 × 100 ms, 20 s, for the stored offline time to reach the last private
        // message's.
        for (int i = 0; i < 200 && ChatApiManager.getInstance().getPersistence().getLastOfflineMsgTime() != end; i++) {
            Thread.sleep(100);
        }
        assertEquals(end, ChatApiManager.getInstance().getPersistence().getLastOfflineMsgTime());
    }

    @Test
    public void userLookupReportBanAndRelationChangeReachTheServerSigned() throws Exception {
        // The server already holds r9 as shielded before r1 logs in.
        ChatHttpServer.relation("r1", "shield", "r9");
        login();
        sendAsBob(message("c8", ChannelType.COUNTRY.value(), "hi"));
        ChatOperationApiImpl op = new ChatOperationApiImpl();

        assertEquals("Bob", op.getUserInfo("r2").blockingGet().get(0).getUserInfo().getUserName());

        assertTrue(op.reportMessage("r2", "uuid-1", "c8", ChannelType.COUNTRY).blockingGet());
        // The newest report sits at the end of the server's list.
        JsonObject report = ChatHttpServer.reports.get(ChatHttpServer.reports.size() - 1);
        assertEquals("r1", report.get("reporterId").getAsString());
        assertEquals("uuid-1", report.get("messageUuid").getAsString());

        assertTrue(op.banMessage("r3", 60).blockingGet());
        // into the gateway's bans: the ban's end, in seconds
        assertEquals(System.currentTimeMillis() / 1000.0 + 60, ChatGatewayServer.bans.get("r3"), 5.0);

        // a shield, loaded or not yet, keeps those that the server holds
        assertTrue(op.shieldFriend("r2").blockingGet());
        assertTrue(op.isShieldFriend("r2"));
        // Polls up to 10 s for the server's list to reach two entries; r2 must follow r9.
        for (int i = 0; i < 100 && ChatHttpServer.relations.get("r1").get("shield").size() < 2; i++) {
            Thread.sleep(100);
        }
        assertEquals("[\"r9\",\"r2\"]", ChatHttpServer.relations.get("r1").get("shield").toString());

        // configurations set to none read back as none
        UserConfigurationParams configuration = new UserConfigurationParams();
        configuration.appId = "app1";
        configuration.userId = "r1";
        assertTrue(op.userConfigurationSet(configuration).blockingGet());
        // Nothing was set, so values reads back as null.
        assertNull(op.userConfigurationGet(configuration).blockingGet().values);
    }
}
