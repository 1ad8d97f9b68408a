/*
 * Drives the mail SDK through the static entry points the game calls and checks the answers, which
 * arrive as UnityPlayer.messages entries addressed to "MailObject". Mails are seeded by posting
 * signed send-user-mail forms to the gateway, usually before init and to the role the test is
 * about to take, and their server copies are read back from MailServer.mails. Each test inits a
 * fresh role, then alternates an SDK call with an await for the matching notification, so the
 * awaits must follow the order in which the game receives calls. After each test the SDK is
 * destroyed and its executor drained, so no work carries into the next test.
 */
package com.dalrolio.mailsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dalrolio.chat.common.core.ChatCommonManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.unity3d.player.UnityPlayer;

import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.ChatGatewayServer;
import standin.ChatHttpServer;
import standin.MailServer;
import standin.StandIns;

/**
 * The mail jobs as Unity calls them, against the mail, config and gateway stand-ins; each test
 * logs in its own role and reads the answers the game gets.
 */
@RunWith(RobolectricTestRunner.class)
public class MailSDKManagerTest {
    /**
     * Role ids for this run; init takes the shared value and moves it on by one per test. % and *
     * bind left to right, so millis ending in ...12345 give 5000 + 12345 * 10 = 128450, and the
     * starting id changes with the clock.
     */
    private static long nextRole = 5000 + System.currentTimeMillis() % 100000 * 10;
    /**
     * The role the current test logged in with; init sets it, and it serves as sender, receiver
     * and detail owner.
     */
    private long role;
    /**
     * JUnit makes a new instance for each test, so each test starts reading after every message
     * earlier tests received; await moves this index forward.
     */
    private int seen = UnityPlayer.messages.size();

    @BeforeClass
    public static void startServers() throws Exception {
        // Started once for the class, so every test shares these servers and their stored mails,
        // which is why each test picks its own role.
        StandIns.startAll();
        // the config is loaded anew, with the mail section, whatever ran before in this process
        ChatCommonManager.getInstance().getConfigManager().destroy();
    }

    @After
    public void destroy() throws Exception {
        // Destroys the SDK before the next test inits another role.
        MailSDKManager.destroyMailSDK();
        // The empty task runs only after the work queued ahead of it, so waiting on it lets
        // destroy's queued work finish first; past 10 s a TimeoutException fails the test.
        MailSDKManager.getInstance().getController().getExecutor().submit(() -> { }).get(10, TimeUnit.SECONDS);
    }

    /** Inits the SDK for a new role and waits for the first full sync. */
    private void init() throws Exception {
        // The default init waits for the unread-or-unreward count, which ends the sync while the
        // config's count switch is on.
        init("notifyGameUnreadOrUnrewardMailCount");
    }

    /** countFun: the type count that ends the sync, as the config's switch chooses. */
    private JsonElement init(String countFun) throws Exception {
        // Post-increment: a test that seeded mails to nextRole before calling init gets exactly
        // that role here.
        role = nextRole++;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // "MailObject" is the receiver name that await filters on; with any other name here, every
        // await would time out.
        MailSDKManager.initMailSDK(activity, "app", "dev", 1, role, "", 0, 1, 1, "en", "",
                "{\"needContent\":true}", "MailObject", 1);
        // Init is announced first and the count that closes the sync comes after, so the two
        // awaits must run in this order.
        await("notifyFinishMailSDKInit");
        JsonElement counts = await(countFun);
        // the gateway pushes only to a user whose login it has taken
        for (int i = 0; i < 1500 && !ChatGatewayServer.online(String.valueOf(role)); i++) {
            Thread.sleep(10);
        }
        return counts;
    }

    /** Waits until the mail executor has run what was queued (and what that queued). */
    private static void settle() throws Exception {
        // Two rounds: the first empty task waits out what is already queued, and the second waits
        // out anything those tasks submitted while running, as long as it lands behind them in the
        // queue.
        for (int i = 0; i < 2; i++) {
            MailSDKManager.getInstance().getController().getExecutor().submit(() -> { }).get(10, TimeUnit.SECONDS);
        }
    }

    /** The argument of the game's next call of fun, as JSON. */
    private JsonElement await(String fun) throws InterruptedException {
        // Polls for up to 1500 × 10 ms = 15 s, then fails with "no " followed by the function
        // name.
        for (int wait = 0; wait < 1500; wait++) {
            synchronized (UnityPlayer.messages) {
                // Every message read here is consumed, whether it matches or not, so an earlier
                // call of another name that nobody awaited is skipped for good and cannot be
                // awaited later.
                for (; seen < UnityPlayer.messages.size(); seen++) {
                    String[] m = UnityPlayer.messages.get(seen);
                    if (m[0].equals("MailObject") && m[1].equals(fun)) {
                        // The return skips the loop's own increment, so seen is moved past the
                        // match here.
                        seen++;
                        // A call with an empty argument comes back as an empty JSON object instead
                        // of being parsed.
                        return m[2].isEmpty() ? new JsonObject() : JsonParser.parseString(m[2]);
                    }
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no " + fun);
    }

    /** Another player (or the game server) sends a mail through the gateway; returns its id. */
    private static String serverSend(long to, int type, int rewardStatus, String content, String userdata) throws Exception {
        // The mail goes from role 9 to the single role to; a null userdata is added as JSON null.
        JsonObject data = new JsonObject();
        data.addProperty("fromRoleId", 9);
        JsonArray toIds = new JsonArray();
        toIds.add(to);
        data.add("toRoleIds", toIds);
        data.addProperty("title", "t");
        data.addProperty("content", content);
        data.addProperty("mailType", type);
        data.addProperty("rewardStatus", rewardStatus);
        data.addProperty("userdata", userdata);
        String time = String.valueOf(System.currentTimeMillis());
        // The form carries the app id, the current millis as timestamp and a sign over both made
        // with ChatHttpServer.SECRET; the command and the mail JSON are plain fields.
        FormBody body = new FormBody.Builder().add("appId", "app").add("timestamp", time)
                .add("sign", ChatHttpServer.sign("app", time, ChatHttpServer.SECRET)).add("roleId", "9")
                .add("cmd", "send-user-mail").add("mailData", data.toString()).build();
        // The gateway address comes from the mail section of the config the server hands out, so
        // these sends reach the same server the SDK syncs with.
        String url = ChatHttpServer.section("mail").get("serverUrl").getAsString() + "/gateway/";
        // The response is closed unread; the send is checked only through MailServer.mails.
        new OkHttpClient().newCall(new Request.Builder().url(url).post(body).build()).execute().close();
        // Keeps consecutive sends at least 3 ms apart.
        Thread.sleep(3);
        synchronized (MailServer.mails) {
            String last = null;
            // Returns the last key in the map's iteration order, which callers take as the mail
            // just stored; with no mails it returns null.
            for (String id : MailServer.mails.keySet()) {
                last = id;
            }
            return last;
        }
    }

    private static JsonArray list(JsonElement answer) {
        return answer.getAsJsonObject().getAsJsonArray("mailList");
    }

    /**
     * Null once the server no longer holds the mail, for example after a delete.
     */
    private static JsonObject mail(String id) {
        synchronized (MailServer.mails) {
            return MailServer.mails.get(id);
        }
    }

    @Test
    public void initSyncsServerMailsAndListQueriesPage() throws Exception {
        // Read before init, so the three mails go to the role init is about to take.
        long next = nextRole;
        String old = serverSend(next, 1, 0, "first", null);
        String mid = serverSend(next, 2, 0, "second", null);
        String last = serverSend(next, 1, 0, "third", null);
        init();
        // Only type 1, newest first, at most 10: "third" and "first", so there are two mails and
        // the last one sent is at the head.
        MailSDKManager.queryMailListBeforeTime(new int[]{1}, Long.MAX_VALUE, 10, "b");
        JsonArray before = list(await("notifyGameMailListBeforeTime"));
        assertEquals(2, before.size());
        assertEquals(last, before.get(0).getAsJsonObject().get("mailId").getAsString());
        assertEquals("third", before.get(0).getAsJsonObject().get("content").getAsString());
        // An empty type list counts every type here; after time 0 with a count of one, the answer
        // is the oldest mail, old.
        MailSDKManager.queryMailListAfterTime(new int[0], 0, 1, "a");
        assertEquals(old, list(await("notifyGameMailListAfterTime")).get(0).getAsJsonObject().get("mailId").getAsString());
        // With mark "m" the first page of two, newest first, is third then second, putting mid at
        // index 1; a second call under the same mark continues below it and finds only first.
        MailSDKManager.queryMailListBeforeTimeMarks(new int[]{1, 2}, 2, "m");
        JsonArray page = list(await("notifyGameMailListBeforeTimeMarks"));
        assertEquals(mid, page.get(1).getAsJsonObject().get("mailId").getAsString());
        MailSDKManager.queryMailListBeforeTimeMarks(new int[]{1, 2}, 2, "m");
        page = list(await("notifyGameMailListBeforeTimeMarks"));
        assertEquals(1, page.size());
        assertEquals("first", page.get(0).getAsJsonObject().get("content").getAsString());
    }

    @Test
    public void sentMailIsPushedToItsReceiver() throws Exception {
        init();
        // The role mails itself, so the same client gets both the send result and the push.
        MailSDKManager.sendMail(role, new long[]{role}, new String[]{"0"}, "hi", "hello", 3, "{}", 0, "1");
        assertTrue(await("notifyGameSendMail").getAsJsonObject().get("success").getAsBoolean());
        JsonObject pushed = await("notifyMailUpdate").getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("hello", pushed.get("content").getAsString());
        assertEquals(role, mail(pushed.get("mailId").getAsString()).get("toRoleId").getAsLong());
    }

    @Test
    public void reconnectPullsMailsSentWhileDisconnected() throws Exception {
        init();
        // Waits up to 500 × 10 ms for the login, so the drop hits a live connection.
        for (int i = 0; i < 500 && !ChatCommonManager.getInstance().getLoginManager().isLogin(); i++) {
            Thread.sleep(10);
        }
        // With the role's gateway connection dropped, the mail below is stored but not pushed.
        ChatGatewayServer.drop(String.valueOf(role));
        String id = serverSend(role, 4, 0, "missed", null);
        JsonArray found = new JsonArray();
        // Retries every 200 ms for up to 50 rounds (10 s). Each round awaits its own answer, and
        // the loop ends once the reconnect has pulled the missed type-4 mail into the local list.
        for (int i = 0; i < 50 && found.size() == 0; i++) {
            Thread.sleep(200);
            MailSDKManager.queryMailListAfterTime(new int[]{4}, 0, 5, "r");
            found = list(await("notifyGameMailListAfterTime"));
        }
        assertEquals(id, found.get(0).getAsJsonObject().get("mailId").getAsString());
    }

    @Test
    public void detailOfOwnOtherAndUnknownMail() throws Exception {
        // One mail goes to role 77 and one to the role init will take.
        String other = serverSend(77, 1, 0, "theirs", null);
        String own = serverSend(nextRole, 1, 0, "mine", null);
        init();
        MailSDKManager.queryMailDetailInfo(own, role);
        assertEquals("mine", await("notifyGameMailDetailInfo").getAsJsonObject().get("content").getAsString());
        // A mail that belongs to another role is still answered with its content.
        MailSDKManager.queryMailDetailInfo(other, 77);
        assertEquals("theirs", await("notifyGameMailDetailInfo").getAsJsonObject().get("content").getAsString());
        // An unknown id is answered with a stub that carries the id but no content.
        MailSDKManager.queryMailDetailInfo("nope", 77);
        JsonObject stub = await("notifyGameMailDetailInfo").getAsJsonObject();
        assertEquals("nope", stub.get("mailId").getAsString());
        assertNull(stub.get("content"));
        MailSDKManager.queryMailListDetailInfo(new String[]{own});
        assertEquals("mine", await("notifyGameMailListDetailInfo").getAsJsonArray().get(0).getAsJsonObject().get("content").getAsString());
        // a long content comes gzipped from the CDN, is kept so, and reaches the game as text
        String text = new String(new char[2000]).replace('\0', 'x');
        String big = serverSend(role, 1, 0, text, null);
        assertEquals(text, await("notifyMailUpdate").getAsJsonArray().get(0).getAsJsonObject().get("content").getAsString());
        MailSDKManager.queryMailDetailInfo(big, role);
        assertEquals(text, await("notifyGameMailDetailInfo").getAsJsonObject().get("content").getAsString());
    }

    @Test
    public void readLockAndLockedListPaging() throws Exception {
        // a is type 1 and b is type 2, both sent to the next role.
        String a = serverSend(nextRole, 1, 0, "a", null);
        String b = serverSend(nextRole, 2, 0, "b", null);
        init();
        // The duplicated id still yields a read update for a, and the server copy is marked as
        // well.
        MailSDKManager.markAsRead(2, null, new String[]{a, a});
        assertTrue(await("notifyMailUpdate").getAsJsonArray().get(0).getAsJsonObject().get("readStatus").getAsBoolean());
        assertTrue(mail(a).get("readStatus").getAsBoolean());
        // false locks both mails, and one update carries both; passing true unlocks, as further
        // down.
        MailSDKManager.lockMail(new String[]{a, b}, false);
        assertEquals(2, await("notifyMailUpdate").getAsJsonArray().size());
        assertTrue(mail(b).get("isLock").getAsBoolean());
        // One locked mail per page under mark "l", with b, the newer, first. The query is answered
        // by two notifyLockedMailList calls, and the await that follows consumes the second, so
        // the next await reads the next query's answer.
        MailSDKManager.queryLockedMailList(1, "l");
        JsonArray page = await("notifyLockedMailList").getAsJsonObject().getAsJsonArray("mailList");
        assertEquals(b, page.get(0).getAsJsonObject().get("mailId").getAsString());
        await("notifyLockedMailList");
        // The same mark continues the paging and reaches a.
        MailSDKManager.queryLockedMailList(1, "l");
        assertEquals(a, await("notifyLockedMailList").getAsJsonObject().getAsJsonArray("mailList").get(0).getAsJsonObject().get("mailId").getAsString());
        // After the marks are reset, paging starts again from the newest mail.
        MailSDKManager.resetTimeMarks();
        await("notifyGameResetTimeMarks");
        // true unlocks a, so the page of five after the reset has b at its head, again read from
        // the second of the two answers.
        MailSDKManager.lockMail(new String[]{a}, true);
        assertFalse(await("notifyMailUpdate").getAsJsonArray().get(0).getAsJsonObject().get("isLock").getAsBoolean());
        MailSDKManager.queryLockedMailList(5, "l");
        await("notifyLockedMailList");
        assertEquals(b, await("notifyLockedMailList").getAsJsonObject().getAsJsonArray("mailList").get(0).getAsJsonObject().get("mailId").getAsString());
    }

    @Test
    public void deleteRemovesMailsOfTypesLocallyAndOnServer() throws Exception {
        String a = serverSend(nextRole, 1, 0, "a", null);
        String b = serverSend(nextRole, 2, 0, "b", null);
        init();
        // Deletes every type-1 mail; settle lets the executor finish, after which the server copy
        // of a is gone.
        MailSDKManager.deleteMail(1, new int[]{1}, null);
        settle();
        assertNull(mail(a));
        // Locally only b is left.
        MailSDKManager.queryMailListAfterTime(new int[0], 0, 10, "d");
        JsonArray left = list(await("notifyGameMailListAfterTime"));
        assertEquals(1, left.size());
        assertEquals(b, left.get(0).getAsJsonObject().get("mailId").getAsString());
    }

    @Test
    public void countsByTypeRewardAndLockType() throws Exception {
        // Types 5, 5 and 6; only a carries rewardStatus 1.
        String a = serverSend(nextRole, 5, 1, "a", null);
        serverSend(nextRole, 5, 0, "b", null);
        serverSend(nextRole, 6, 0, "c", null);
        init();
        // With true, one type-5 mail counts as unrewarded; after a is locked, the same query with
        // false counts none.
        MailSDKManager.queryUnRewardMailCount(new int[]{5}, true, "u");
        assertEquals(1, await("notifyUnRewardMailCount").getAsJsonObject().get("count").getAsInt());
        // Locking a produces an update and a fresh count notification; both are consumed so the
        // awaits below read the query answers.
        MailSDKManager.lockMail(new String[]{a}, false);
        await("notifyMailUpdate");
        await("notifyGameUnreadOrUnrewardMailCount");
        MailSDKManager.queryUnRewardMailCount(new int[]{5}, false, "u");
        assertEquals(0, await("notifyUnRewardMailCount").getAsJsonObject().get("count").getAsInt());
        // null types count every type: two of type 5 and one of type 6.
        MailSDKManager.queryUnreadOrUnrewardMailCount(null, "c");
        JsonObject counts = await("notifyGameUnreadOrUnrewardMailCount").getAsJsonObject();
        assertEquals("c", counts.get("mark").getAsString());
        assertEquals(2, counts.getAsJsonObject("mailTypeMap").get("5").getAsInt());
        assertEquals(1, counts.getAsJsonObject("mailTypeMap").get("6").getAsInt());
        // The same count through gameCallChat's JSON form; with lockType "0" the map counts only
        // one of the two type-5 mails now that a is locked.
        MailSDKManager.gameCallChat("UnreadOrUnrewardMailCountWithLockType", "{\"mailTypes\":[5],\"mark\":\"k\",\"lockType\":\"0\"}");
        counts = await("notifyGameUnreadOrUnrewardMailCount").getAsJsonObject();
        assertEquals("k", counts.get("mark").getAsString());
        assertEquals("{\"5\":1}", counts.get("mailTypeMap").toString());
    }

    @Test
    public void userdataMergesByIdAndByType() throws Exception {
        String a = serverSend(nextRole, 8, 0, "a", "{\"x\":1}");
        init();
        // The new key is merged into the stored userdata: {"x":1} with {"y":2} keeps both.
        MailSDKManager.modifyUserdata(a, "{\"y\":2}");
        assertTrue(await("notifyModifyUserdata").getAsJsonObject().get("success").getAsBoolean());
        JsonObject merged = JsonParser.parseString(await("notifyMailUpdate").getAsJsonArray().get(0).getAsJsonObject()
                .get("userdata").getAsString()).getAsJsonObject();
        assertEquals(1, merged.get("x").getAsInt());
        assertEquals(2, merged.get("y").getAsInt());
        // By type, the patch overwrites x and keeps y, so the server copy ends as {"x":3,"y":2};
        // settle lets the executor finish before it is read.
        MailSDKManager.modifyUserdataByType(new int[]{8}, "{\"x\":3}");
        assertTrue(await("notifyModifyUserdataByType").getAsJsonObject().get("success").getAsBoolean());
        settle();
        assertEquals("{\"x\":3,\"y\":2}", mail(a).get("userdata").getAsString());
    }

    @Test
    public void clearReloadDisableEnable() throws Exception {
        String a = serverSend(nextRole, 1, 0, "a", null);
        init();
        // The local store is cleared and refilled from the server.
        MailSDKManager.clearDBAndUpdate();
        MailSDKManager.disableMailSDK();
        // While the SDK is disabled this query gets no answer; if it did, the await would return
        // mark "off" first.
        MailSDKManager.queryMailListAfterTime(new int[0], 0, 10, "off");
        MailSDKManager.enableMailSDK();
        MailSDKManager.queryMailListAfterTime(new int[0], 0, 10, "on");
        JsonObject answer = await("notifyGameMailListAfterTime").getAsJsonObject();
        assertEquals("on", answer.get("mark").getAsString());
        // After the SDK is enabled again, the refilled list holds a.
        assertEquals(a, list(answer).get(0).getAsJsonObject().get("mailId").getAsString());
    }

    @Test
    public void unreadTypeListWhenTheCountSwitchIsOff() throws Exception {
        serverSend(nextRole, 3, 0, "a", null);
        serverSend(nextRole, 3, 0, "b", null);
        // The mail config section is shared by every test in the process, so the switch is put
        // back in finally.
        ChatHttpServer.section("mail").addProperty("unreadOrUnrewardMailCountEnable", false);
        try {
            // With the switch off, the sync ends with the unread type list instead of the count:
            // two unread mails of type 3.
            assertEquals("{\"mailTypeMap\":{\"3\":2},\"unreadCount\":2}", init("notifyGameMailTypeList").toString());
            // Marking types 3 and 4 as read empties the map and brings unreadCount to 0.
            MailSDKManager.markAsRead(1, new int[]{3, 4}, null);
            await("notifyMailUpdate");
            assertEquals("{\"mailTypeMap\":{},\"unreadCount\":0}", await("notifyGameMailTypeList").toString());
        } finally {
            ChatHttpServer.section("mail").addProperty("unreadOrUnrewardMailCountEnable", true);
        }
    }
}
