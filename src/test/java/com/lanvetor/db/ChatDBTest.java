/*
 * Robolectric tests for the chat database of user u42. Each test opens the file with
 * DBManager.initDB, writes through DBManager and reads back through the ECKDBManager DAOs. rows
 * and tableExists use raw SQL to see which tables the data landed in. Flags in the config
 * manager's switch map choose between one table per channel and the shared NewChatTableV2, so a
 * test sets its flags before initDB and setUp clears them. tearDown closes and deletes u42.db, so
 * each test starts from an empty file.
 */
package com.lanvetor.db;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyvalia.manager.ChatSDKManager;
import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.model.ChannelInfo;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.extra.MessageInfoExtra;
import com.dalrolio.ecg.chat.game.model.GameContext;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;
import com.lanvetor.db.api.DBQuery;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChatDBTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new instance for every test, so the read time one test sets on country does
     * not carry into the others.
     */
    private final ChannelInfo country = new ChannelInfo("12", ChannelType.COUNTRY);
    private final ChannelInfo alliance = new ChannelInfo("a1", ChannelType.ALLIANCE);

    @Before
    public void setUp() {
        // The switch map is reached through a getInstance singleton and outlives a test, so flags
        // put by one test are cleared here before the next test opens its database.
        switches().clear();
        // The current user's id names the database file: the tests expect u42.db, which tearDown
        // deletes.
        UserManager.getInstance().setCurrentUser(new UserInfo("u42"));
        ChatSDKManager.getInstance().setGameContext(new GameContext("{\"redPackageEnable\":true}", null));
    }

    @After
    public void tearDown() {
        // The database is closed before its file is deleted, and DBHelper's instance is cleared,
        // so the next test's initDB, possibly under other flags, starts without this test's state.
        DBManager.getInstance().closeDB();
        DBHelper.clearInstance();
        app.deleteDatabase("u42.db");
    }

    private static Map<String, Boolean> switches() {
        return ChatApiManager.getInstance().getConfigManager().getSwitch();
    }

    /**
     * The sender is u7, not the current user u42, so these count as other users' messages; the
     * local UUID is derived, e.g. server UUID s1 gives local UUID ls1.
     */
    private static MessageInfo message(String serverUUID, long time, String text) {
        MessageInfo m = new MessageInfo();
        m.setLocalUUID("l" + serverUUID);
        m.setServerUUID(serverUUID);
        m.setServerTime(time);
        m.setContent(text);
        m.setSenderUserId("u7");
        return m;
    }

    private List<String> contents(ChannelInfo channel) {
        List<String> list = new ArrayList<>();
        // Time -1 with a limit of 10 reads the whole of these small channels; the assertions
        // expect the newest message first.
        for (MessageInfo m : ECKDBManager.getInstance().getMessageDB().queryMessageListByTime(channel, -1L, 10)) {
            list.add(m.getContent());
        }
        return list;
    }

    private static int rows(String table, String where) {
        SQLiteDatabase db = DBManager.getInstance().getDatabase();
        // Table and condition are pasted into the SQL, so only names made by the test belong here;
        // where null counts the whole table, e.g. rows("NewChatTableV2", null) runs SELECT
        // count(*) FROM NewChatTableV2.
        try (Cursor c = db.rawQuery("SELECT count(*) FROM " + table + (where == null ? "" : " WHERE " + where), null)) {
            // count(*) always yields exactly one row, so the result of moveToFirst is not checked.
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    private static boolean tableExists(String table) {
        // Asks SQLite's catalogue, so a missing table gives false instead of the error a count on
        // that table would raise.
        return rows("sqlite_master", "type = 'table' AND name = '" + table + "'") > 0;
    }

    /** Stores, updates and reads back messages of two channels; returns the country channel's table. */
    private String storeTwoChannels() {
        DBManager.getInstance().initDB(app);
        DBManager db = DBManager.getInstance();
        // s1 is written alone and again in the batch with the text again; the expected list three,
        // two!, one shows that the second copy neither adds a row nor replaces the first, and that
        // server time, not batch order, decides the read order.
        db.insertMessage(message("s1", 1000, "one"), country);
        db.insertMessages(new MessageInfo[]{message("s3", 3000, "three"), message("s2", 2000, "two"),
                message("s1", 1000, "again")}, country);
        db.insertMessage(message("s9", 1500, "ally"), alliance);
        MessageInfo edited = message("s2", 2000, "two!");
        ECKDBManager.getInstance().getMessageDB().updateMessage(country, edited);

        assertEquals(Arrays.asList("three", "two!", "one"), contents(country));
        assertEquals(Arrays.asList("ally"), contents(alliance));
        assertEquals("two!", ECKDBManager.getInstance().getMessageDB().getMessage(country, "s2", null, 0).getContent());
        // With 3500 as the time and a limit of 1, the newest message before that time, s3 at 3000,
        // is expected.
        assertEquals("three", ECKDBManager.getInstance().getMessageDB().queryMessageListByTime(country, 3500, 1).get(0).getContent());
        // The channel keeps the largest server time written, 3000, and not the time of the last
        // message inserted (s1 again, at 1000).
        assertEquals(3000, db.getChannel("12", ChannelType.COUNTRY).getLastMessageTime());
        return TableHelper.getChatNameMd5("12", ChannelType.COUNTRY.value());
    }

    @Test
    public void replyOffWritesEachChannelItsOwnTableInTheUsersFile() {
        String table = storeTwoChannels();
        assertTrue(app.getDatabasePath("u42.db").exists());
        // Three rows, not four, because the duplicate s1 is stored once; with the flag off the
        // shared table is never created.
        assertEquals(3, rows(table, null));
        assertFalse(tableExists("NewChatTableV2"));
    }

    @Test
    public void replyOnWritesTheSharedTableAndKeepsTheOldOneAsBackup() {
        switches().put("android_reply_message_3", true);
        String table = storeTwoChannels();
        // All three country messages carry the country table's name; the fourth row is the
        // alliance message in the same shared table.
        assertEquals(3, rows("NewChatTableV2", "oldTableNameMd5 = '" + table + "'"));
        assertEquals(4, rows("NewChatTableV2", null));
        assertEquals(3, rows(table, null));

        // Deleting the channel removes its rows from the shared table and drops its backup table,
        // leaving only the alliance row.
        DBManager.getInstance().deleteChannel(country);
        assertEquals(1, rows("NewChatTableV2", null));
        assertFalse(tableExists(table));
    }

    @Test
    public void replyOnWithoutBackupWritesOnlyTheSharedTable() {
        switches().put("android_reply_message_3", true);
        switches().put("android_database_old_chat_table_backup_disable", true);
        String table = storeTwoChannels();
        assertEquals(3, rows("NewChatTableV2", "oldTableNameMd5 = '" + table + "'"));
        // The old table still exists, since a count on a missing table would throw, but it gets no
        // rows while the backup is disabled.
        assertEquals(0, rows(table, null));
    }

    @Test
    public void usersAndRedPacketsAreStoredAndRead() {
        DBManager.getInstance().initDB(app);
        UserInfo bob = new UserInfo("u7");
        bob.setUserName("Bob");
        assertTrue(DBManager.getInstance().insertUsers(Arrays.asList(bob, new UserInfo("u8"))));
        bob.setUserName("Bobby");
        // blockingGet waits for the async write, so the query after it sees the new name for the
        // same user id.
        assertTrue(ECKDBManager.getInstance().getUserDB().asyncUpdateOrInsertUser(bob).blockingGet());
        assertEquals("Bobby", ECKDBManager.getInstance().getUserDB().queryUser("u7").getUserName());
        assertEquals(2, ECKDBManager.getInstance().getUserDB().queryUser(Arrays.asList("u7", "u8")).size());
        // An empty id list gives an empty result rather than a failed query.
        assertEquals(0, ECKDBManager.getInstance().getUserDB().queryUser(Collections.<String>emptyList()).size());
        assertEquals(2, (int) ECKDBManager.getInstance().getChannelDB().asyncGetUserCount().blockingGet());

        MessageInfo packet = message("s5", 5000, "red");
        // The packet is found by the redEnvelopeId inside the app extra, r1, not by the message's
        // server UUID s5.
        packet.setAppExtra(JSONHelper.fromJson("{\"redEnvelopeId\":\"r1\",\"status\":1}", MessageInfoExtra.class));
        DBManager.getInstance().insertRedPackageMessage(packet, alliance);
        assertEquals("s5", ECKDBManager.getInstance().getRedPackageMessageDB().getRedPackage("r1").getServerUUid());
        assertEquals(1, ECKDBManager.getInstance().getRedPackageMessageDB().getRedPackage("r1").getStatus());
        DBManager.getInstance().deleteRedPackageInfo("r1");
        assertNull(ECKDBManager.getInstance().getRedPackageMessageDB().getRedPackage("r1"));
    }

    @Test
    public void unreadCountLeavesOutWhatWasReadOwnAndSystemMessages() {
        DBManager.getInstance().initDB(app);
        country.setLastReadMessageTime(1500);
        MessageInfo own = message("s3", 3000, "mine");
        own.setSenderUserId("u42");
        MessageInfo system = message("s4", 4000, "system");
        system.setShowType(1000);
        // Only s2 counts: s1 at 1000 is before the read time of 1500, s3 was sent by the current
        // user u42 and s4 has show type 1000. That leaves an unread count of 1.
        DBManager.getInstance().insertMessages(new MessageInfo[]{message("s1", 1000, "read"),
                message("s2", 2000, "unread"), own, system}, country);

        List<ChannelInfo> channels = DBQuery.queryAllChannels("u42", 12, "");
        assertEquals(1, channels.size());
        assertEquals(1, (int) channels.get(0).getContentValues().getAsInteger("unreadMessageCount"));
    }

    @Test
    public void turningRepliesOffStartsTheUsersFileAgain() {
        switches().put("android_reply_message_3", true);
        DBManager.getInstance().initDB(app);
        DBManager.getInstance().insertMessage(message("s1", 1000, "one"), country);
        // A nonzero last history time is stored so that its reset after the file is made again can
        // be seen.
        ChatApiManager.getInstance().getPersistence().putLastHistoryTime(99L);
        DBManager.getInstance().closeDB();

        // The file is at version 40; opened as 39 it is a downgrade, so it is deleted and made again.
        switches().clear();
        DBManager.getInstance().initDB(app);
        assertEquals(Collections.emptyList(), contents(country));
        // Recreating the file also resets the last history time to 0, so the history loads again
        // from the start.
        assertEquals(0L, ChatApiManager.getInstance().getPersistence().getLastHistoryTime());
        DBManager.getInstance().insertMessage(message("s2", 2000, "two"), country);
        assertEquals(Arrays.asList("two"), contents(country));
    }

    @Test
    public void turningRepliesOnMovesEachChannelsMessagesIntoTheSharedTable() {
        DBManager.getInstance().initDB(app);
        DBManager.getInstance().insertMessage(message("s1", 1000, "one"), country);
        DBManager.getInstance().insertMessage(message("s9", 1500, "ally"), alliance);
        DBManager.getInstance().closeDB();

        // Reopening with the flag on copies each channel's rows from its own table into
        // NewChatTableV2: one country row plus one alliance row gives 2.
        switches().put("android_reply_message_3", true);
        DBManager.getInstance().initDB(app);
        assertEquals(2, rows("NewChatTableV2", null));
        assertEquals(Arrays.asList("one"), contents(country));
        assertEquals(Arrays.asList("ally"), contents(alliance));
    }
}
