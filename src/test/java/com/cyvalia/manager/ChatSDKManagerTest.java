/*
 * Drives ChatSDKManager's static entry points the way the game calls them, each test as a fresh
 * user taken from a static counter. setUp turns the server switches on, runs initSDK and waits
 * until the game callback records notifyChatInitFinish; tearDown destroys the SDK, resets the
 * database-first switch and turns the server switches off again. The UnityFunCall from
 * ChatTestHelper.game appends every notification to the calls list, which tests poll with await or
 * count with Collections.frequency. Client state is read back through ChannelManager's channel
 * wrappers, and server effects through the static maps of ChatHttpServer and ChatGatewayServer,
 * all of which are shared singletons, so the setUp/tearDown order keeps one test's session out of
 * the next.
 */
package com.cyvalia.manager;

import static com.lanvetor.ChatTestHelper.await;
import static com.lanvetor.ChatTestHelper.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.unity.comm.UnityFunCall;
import com.dalrolio.ecg.chat.alliance.AllianceManager;
import com.dalrolio.ecg.chat.core.ChannelManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.ChannelInfo;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.extra.MessageInfoExtra;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.redpackage.RedPackageManager;
import com.dalrolio.ecg.chatui.ui.model.ChatTab;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanvetor.ChatTestHelper;
import com.lanvetor.ChatTestHelper.Peer;

import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.ChatGatewayServer;
import standin.ChatHttpServer;

/**
 * The jobs ChatSDKManager offers the game, called as the game calls them, each by a new player on
 * the chat stand-ins; the game's UnityFunCall records what it is told.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatSDKManagerTest {
    /**
     * %1$s appears three times, so one String.format argument sets all three switches alike:
     * format(SWITCHES, true) gives true for each.
     */
    private static final String SWITCHES = "{\"is_update_user_set_push_switch\":%1$s,\"twd_red_envelope\":%1$s,\"android_city_level_enable\":%1$s}";
    /**
     * Static so it outlives each test instance; setUp pre-increments it, giving users p1, p2, and
     * so on, so bans, settings and rooms the servers keep for one user never reach another test.
     */
    private static int sCount;

    /**
     * Callbacks arrive on SDK threads while the test thread runs contains and toString over the
     * list, so a copy-on-write list avoids concurrent modification.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();
    private final UnityFunCall call = ChatTestHelper.game(calls);
    private Activity activity;
    private String user;

    @Before
    public void setUp() throws Exception {
        // Set before initSDK so the login reads the switches on.
        ChatHttpServer.configure("chat", "switch", JsonParser.parseString(String.format(SWITCHES, true)).getAsJsonObject());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        user = "p" + (++sCount);
        // The overload with the extra game-config JSON; redPackageEnable true here is what the
        // first test checks.
        ChatSDKManager.initSDK(activity, "app1", "dev1", user, "Player " + user, "", 1700000000000L, 7, 10, "en", 12,
                "al1", "ALC", 3, "{}", "{\"redPackageEnable\":true}", call, 0, 1);
        // Init finishes asynchronously; waiting for the callback ensures every test body starts
        // logged in.
        await(() -> calls.contains("notifyChatInitFinish"));
    }

    @After
    public void tearDown() throws Exception {
        ChatSDKManager.destroySDK(false);
        // The database-first switch lives in SwitchManager and persists across tests, and two
        // tests set it true, so it is reset here.
        ChatSDKManager.gameCallChat("setGameConfig", "{\"androidInitDbOpEnable\":false}");
        // Drains queued main-thread work so the destroy and the reset land before the next setUp.
        idle();
        ChatHttpServer.configure("chat", "switch", JsonParser.parseString(String.format(SWITCHES, false)).getAsJsonObject());
    }

    @Test
    public void initWithoutGameConfigLogsInAndHandsTheGameTheChannelsLastMessages() throws Exception {
        assertTrue(ChatSDKManager.getInstance().getGameContext().getConfig().isRedPackageEnable());
        String text = "before " + UUID.randomUUID();
        ChatSDKManager.sendMessage(0, "", text, "{}");
        // Waits for status 3 so the message is through before the session is destroyed.
        await(() -> lastCountry() != null && text.equals(lastCountry().getContent()) && lastCountry().getStatus() == 3);
        ChatSDKManager.destroySDK(false);
        idle();

        calls.clear();
        ChatSDKManager.initSDK(activity, "app1", "dev1", user + "b", "Other", "", 1700000000000L, 7, 10, "en", 12,
                "al1", "ALC", 3, "{}", call, 0, 1);
        await(() -> calls.contains("notifyChatInitFinish"));
        // The text sent by the previous user must show up in notifyLastMessage for the new user.
        await(() -> calls.toString().contains("notifyLastMessage {") && calls.toString().contains(text));
        assertFalse(ChatSDKManager.getInstance().getGameContext().getConfig().isRedPackageEnable());
        assertEquals(user + "b", UserManager.getInstance().getCurrentUserId());
    }

    @Test
    public void initAfterALogoutTellsTheGameOnce() throws Exception {
        // the next user, with the database opened first: the common manager's login is answered
        // before the SDK tries its own
        ChatSDKManager.destroySDK(false);
        ChatSDKManager.gameCallChat("setGameConfig", "{\"androidInitDbOpEnable\":true}");
        idle();
        calls.clear();
        ChatSDKManager.initSDK(activity, "app1", "dev1", user + "n", "Next", "", 1700000000000L, 7, 10, "en", 12,
                "al1", "ALC", 3, "{}", call, 0, 1);
        // A fixed 3 s wait rather than a condition, because the check is that a second
        // notifyChatInitFinish never arrives, and a condition wait would stop at the first.
        long later = System.currentTimeMillis() + 3000;
        await(() -> System.currentTimeMillis() > later);
        assertEquals(1, Collections.frequency(calls, "notifyChatInitFinish"));
        // the SDK's own try when the answer landed just after it looked: the user is not logged in again
        ChatCommonManager.getInstance().tryLogin();
        // Sleep then idle gives a second login's callback time to reach the list before counting.
        Thread.sleep(1000);
        idle();
        assertEquals(1, Collections.frequency(calls, "notifyChatInitFinish"));
    }

    @Test
    public void initWhileTheGatewayIsDownLogsInOnceItIsBack() throws Exception {
        ChatSDKManager.destroySDK(false);
        idle();
        // The gateway goes down before init, so the first login attempt cannot succeed.
        ChatGatewayServer.down(true);
        calls.clear();
        ChatSDKManager.initSDK(activity, "app1", "dev1", user + "d", "Down", "", 1700000000000L, 7, 10, "en", 12,
                "al1", "ALC", 3, "{}", call, 0, 1);
        // the login's time runs out while the gateway is down
        long later = System.currentTimeMillis() + 11000;
        // 11 s covers the login's time running out while the gateway stays down.
        await(() -> System.currentTimeMillis() > later);
        ChatGatewayServer.down(false);
        // back in the game: the client reconnects at once
        ChatSDKManager.onApplicationPause(false);
        await(() -> calls.contains("notifyChatInitFinish"));
        // Checked on the gateway side, so the user really is connected there and not just
        // notified.
        assertTrue(ChatGatewayServer.online(user + "d"));
    }

    @Test
    public void updateUserAndAllianceInfoReachTheSdkAndTheGame() throws Exception {
        // Renames the user; the game is then told a channel type list, awaited as an exact string.
        ChatSDKManager.updateUser(user, "Renamed", "", 1700000100000L, 7, 11, "en", 13, "al1", "ALC", 4, "{}", 0);
        await(() -> calls.contains("updateChannelTypeList [0, 1, 3, 2]"));
        assertEquals("Renamed", UserManager.getInstance().getCurrentUser().getUserName());

        ChatSDKManager.updateAllianceInfo("{\"allianceId\":\"al1\",\"allianceShortName\":\"ALC\",\"allianceMembers\":"
                + "[{\"userId\":\"" + user + "\",\"userName\":\"Renamed\"},{\"userId\":\"m2\",\"userName\":\"Mate\"}]}");
        // Members are applied asynchronously, so the test polls until m2 can be looked up.
        await(() -> AllianceManager.getInstance().getAllianceMember("m2") != null);
        assertEquals("Mate", AllianceManager.getInstance().getAllianceMember("m2").getUserName());
    }

    @Test
    public void sendMessageInEachFormReachesTheOtherMemberAndTurnsSent() throws Exception {
        Peer other = new Peer(user + "x");
        // The peer joins channel 7 of type 0, so it receives the type-0 message and the private
        // message addressed to it, but not the type-1 one.
        other.request("room.join", "{\"channelType\":0,\"channelId\":\"7\"}");
        other.awaitReplies(1);
        ChatSDKManager.sendMessage(0, "", "one", "{}");
        ChatSDKManager.sendMessage(1, "", "two", 1, "{}", 3, "{\"x\":1}");
        ChatSDKManager.sendMessage(2, user + "x", "three", 1, new MessageInfoExtra(), 0, new JSONObject("{\"g\":2}"));
        // no TVT chat id: no channel, nothing sent
        ChatSDKManager.sendMessage(10, "", "none", "{}");
        // Pushes arrive in send order: "one" first, then the private "three".
        assertEquals("one", other.next().get("content").getAsString());
        JsonObject three = other.next();
        assertEquals("three", three.get("content").getAsString());
        assertEquals(user + "x", three.get("receiverUserId").getAsString());
        // Sleep and idle give any stray push time to arrive before asserting that the type-1 and
        // type-10 sends reached the peer as nothing.
        Thread.sleep(500);
        idle();
        assertTrue(other.pushes.isEmpty());
        // The type-1 send lands in channel 7_al1, built from the server id 7 and alliance id al1
        // passed to initSDK.
        await(() -> last(ChannelType.ALLIANCE, "7_al1").getStatus() == 3 && last(ChannelType.SINGLE, user + "x").getStatus() == 3);
        // The 3 comes from the sixth argument of the type-1 sendMessage call.
        assertEquals(3, last(ChannelType.ALLIANCE, "7_al1").getGameType());
        other.close();
    }

    @Test
    public void queriesAnswerFromCacheAndDatabase() throws Exception {
        String text = "query " + UUID.randomUUID();
        ChatSDKManager.sendMessage(0, "", text, "{}");
        await(() -> lastCountry() != null && text.equals(lastCountry().getContent()) && lastCountry().getStatus() == 3);
        // Element 0 of the returned JSON array must be the message just sent.
        String history = ChatSDKManager.queryHistoryMessage(0, "", 0, 10, true);
        assertEquals(text, JsonParser.parseString(history).getAsJsonArray().get(0).getAsJsonObject().get("content").getAsString());
        assertTrue(ChatSDKManager.queryLastMessage(0, "").contains(text));
        assertTrue(ChatSDKManager.queryLastMessage(ChatTab.COUNTRY.value()).contains("\"status\":3"));
        // A private channel never used answers null, unlike the "[]" seen after logout.
        assertNull(ChatSDKManager.queryHistoryMessage(2, "nobody", 0, 10, false));
    }

    @Test
    public void resumeReconnectsAfterAnOutage() throws Exception {
        ChatSDKManager.onApplicationPause(true);
        // Pause is applied asynchronously, so the test waits for the flag before cutting the
        // gateway.
        await(() -> ChatCommonManager.getInstance().isPauseStatus());
        ChatGatewayServer.down(true);
        await(() -> !ChatCommonManager.getInstance().getTransport().isConnected());
        // Keeps the gateway down a while after the disconnect before bringing it back.
        Thread.sleep(1500);
        ChatGatewayServer.down(false);
        ChatSDKManager.onApplicationPause(false);
        // The 1 s bound makes the check that resume reconnects at once, not through a later retry.
        long end = System.currentTimeMillis() + 1000;
        await(() -> ChatCommonManager.getInstance().getTransport().isConnected() || System.currentTimeMillis() > end);
        assertTrue(ChatCommonManager.getInstance().getTransport().isConnected());
        assertFalse(ChatCommonManager.getInstance().isPauseStatus());
    }

    @Test
    public void joinedRoomGetsItsMessagesUntilQuit() throws Exception {
        ChatSDKManager.joinRoom("event1", 4);
        // Gives the join time to reach the gateway before the peer sends.
        Thread.sleep(300);
        Peer other = new Peer(user + "r");
        other.request("chat.send", "{\"channelType\":4,\"channelId\":\"event1\",\"senderUserId\":\"" + user + "r\",\"content\":\"r1\",\"localUUID\":\"r1\"}");
        await(() -> last(ChannelType.GLOBAL, "event1") != null && "r1".equals(last(ChannelType.GLOBAL, "event1").getContent()));
        ChatSDKManager.quitRoom("event1", 4);
        Thread.sleep(300);
        other.request("chat.send", "{\"channelType\":4,\"channelId\":\"event1\",\"senderUserId\":\"" + user + "r\",\"content\":\"r2\",\"localUUID\":\"r2\"}");
        Thread.sleep(1000);
        idle();
        assertEquals("r1", last(ChannelType.GLOBAL, "event1").getContent());
        other.close();
    }

    @Test
    public void reportsAndPushSwitchReachTheServer() throws Exception {
        ChatSDKManager.reportAvatar("bad1");
        ChatSDKManager.updateUserSetPushSwitch("{\"chat\":1}");
        // Report and settings travel by HTTP separately, so the test waits for both.
        await(() -> ChatHttpServer.settings.containsKey(user) && ChatHttpServer.reports.toString().contains("bad1"));
        assertEquals("{\"chat\":1}", ChatHttpServer.settings.get(user).get("pushSwitch").getAsString());
    }

    @Test
    public void bannedSenderIsRefusedAndTheGameGetsTheBanEnd() throws Exception {
        // Maps the user to the ban end the gateway answers with; removed at the end so later tests
        // send freely.
        ChatGatewayServer.bans.put(user, 1900000000L);
        ChatSDKManager.sendMessage(0, "", "while banned", "{}");
        await(() -> calls.contains("notifyBanEndTime 1900000000"));
        assertEquals(1900000000L, ChatSDKManager.getUserBanEndTime());
        // A refused send ends in status 2, not 3.
        assertEquals(2, lastCountry().getStatus());
        ChatGatewayServer.bans.remove(user);
    }

    @Test
    public void redEnvelopeStatusCountsTheUnopened() throws Exception {
        // Of the three ids, two carry 0, and the count of unopened red envelopes comes out as 2.
        ChatSDKManager.updateRedEnvelopeStatus("{\"re1\":1,\"re2\":0,\"re3\":0}");
        await(() -> RedPackageManager.getInstance().getRedPackageNums() == 2);
    }

    @Test
    public void cancelStopsAMessageWaitingForTheConnection() throws Exception {
        // With the gateway down both sends stay queued instead of going out.
        ChatGatewayServer.down(true);
        await(() -> !ChatCommonManager.getInstance().getTransport().isConnected());
        ChatSDKManager.sendMessage(0, "", "keep", "{}");
        ChatSDKManager.sendMessage(0, "", "drop", "{}");
        await(() -> lastCountry() != null && "drop".equals(lastCountry().getContent()));
        MessageInfo drop = lastCountry();
        // Cancels by drop's send local time, so keep, sent just before, stays queued.
        ChatSDKManager.cancelMessage("{\"s1\":" + drop.getSendLocalTime() + ",\"s2\":0,\"s3\":\"7\"}");
        await(() -> drop.getStatus() == 2);
        ChatGatewayServer.down(false);
        // Found by content because the channel's last message is drop.
        MessageInfo keep = ChannelManager.getInstance().getSpecialChannelInfoWrapper(ChannelType.COUNTRY).channelInfo
                .getMessageList().stream().filter(m -> "keep".equals(m.getContent())).findFirst().get();
        // Once the gateway is back, keep is sent and reaches status 3 while drop stays at 2.
        await(() -> keep.getStatus() == 3);
        assertEquals(2, drop.getStatus());
    }

    @Test
    public void gameCallChatSetsTheGamesConfigCityLevelAndGroupChat() throws Exception {
        ChatSDKManager.gameCallChat("setGameConfig", "{\"androidInitDbOpEnable\":true}");
        // cityLevel 4 is below minCityLevel 6, so isReachCityLevel reads false.
        ChatSDKManager.gameCallChat("updateCityLevelLimitInfo", "{\"cityLevel\":4,\"minCityLevel\":6}");
        ChatSDKManager.gameCallChat("UpdateChatGroupAllowStatus", "{\"allowcreate\":true}");
        ChatSDKManager.gameCallChat("UpdateChatGroupAllowStatus", "{}");
        ChatSDKManager.gameCallChat("UpdateChatGroupAllowStatus", "");
        idle();
        assertTrue(SwitchManager.get().isInitDbOpEnable());
        assertFalse(GameMethodDispatcher.getInstance().isReachCityLevel());
        assertTrue(ChatSDKManager.getInstance().getGameContext().getConfig().isCanGroupChat());
    }

    @Test
    public void destroyLogsOutAndClosesTheConnection() throws Exception {
        ChatSDKManager.destroySDK(true);
        idle();
        await(() -> !ChatCommonManager.getInstance().getTransport().isConnected());
        assertFalse(ChatCommonManager.getInstance().getLoginManager().isLogin());
        // After logout history answers "[]" rather than null.
        assertEquals("[]", ChatSDKManager.queryHistoryMessage(0, "", 0, 10, true));

        // an init taken back before the main thread ran it: the same user's next init logs in again
        ChatSDKManager.initSDK(activity, "app1", "dev1", user, "Player " + user, "", 1700000000000L, 7, 10, "en", 12,
                "al1", "ALC", 3, "{}", call, 0, 1);
        // Destroyed before the main thread ran the init; idle then runs the queued work.
        ChatSDKManager.destroySDK(false);
        idle();
        await(() -> !ChatCommonManager.getInstance().getTransport().isConnected());
        calls.clear();
        ChatSDKManager.initSDK(activity, "app1", "dev1", user, "Player " + user, "", 1700000000000L, 7, 10, "en", 12,
                "al1", "ALC", 3, "{}", call, 0, 1);
        // The same user's next init must still reach notifyChatInitFinish.
        await(() -> calls.contains("notifyChatInitFinish"));
    }

    private static MessageInfo lastCountry() {
        // Last message of the special COUNTRY channel, where sendMessage with type 0 and no id
        // lands in these tests.
        return ChannelManager.getInstance().getSpecialChannelInfoWrapper(ChannelType.COUNTRY).channelInfo.getLastMessage();
    }

    private static MessageInfo last(ChannelType type, String channelId) {
        ChannelInfo channel = ChannelManager.getInstance().getChannelInfoWrapper(channelId, type).channelInfo;
        return channel.getLastMessage();
    }
}
