package com.dalrolio.ecg.chat.core.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.database.MatrixCursor;

import com.bean.AreaType;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.persistence.db.model.MessageColumns;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import standin.ChatHttpServer;

@RunWith(RobolectricTestRunner.class)
public class MessageInfoTest {

    /**
     * Loads the chat config with the reply switch on, so the reply columns are read and written too,
     * and with the sender taken from the message rather than from the user cache.
     */
    @Before
    public void loadConfig() {
        ChatHttpServer.start();
        JsonObject switches = ChatHttpServer.section("chat").getAsJsonObject("switch");
        switches.addProperty("android_reply_message_3", true);
        switches.addProperty("android_is_load_history_message_opt_disable_v1", true);
        UserInfo user = new UserInfo("me", "name", "", 0, 7, 1, "en", 1, "", "", 0, "{}");
        ChatCommonManager.getInstance().init(RuntimeEnvironment.getApplication(), "app1", "dev1", user, AreaType.Oversea.value());
        ChatApiManager.getInstance().getConfigManager().initConfig().timeout(20, TimeUnit.SECONDS).blockingFirst();
    }

    @After
    public void tearDown() {
        JsonObject switches = ChatHttpServer.section("chat").getAsJsonObject("switch");
        switches.remove("android_reply_message_3");
        switches.remove("android_is_load_history_message_opt_disable_v1");
        ChatCommonManager.getInstance().destroy();
    }

    @Test
    public void databaseRowKeepsEveryColumn() throws Exception {
        MessageInfo reply = new MessageInfo(1, "l0", 3, "g1", "u2", "", "quoted", 1, 0, 5, "s0", 0, 7, 0, 0, null, null, null, null, null);
        ContentValues row = new ContentValues();
        Object[] values = {1, "l1", "u1", "u2", 3, 1000L, 999L, "3g1", "hello", "bonjour", "en", "fr", 3, "g1", 5, "u2|u3",
                4, "{\"k\":1}", 7, "err", "detail", "{\"recall\":1,\"redEnvelopeId\":\"r1\",\"status\":2,"
                + "\"photoInfo\":{\"photoThumbUrl\":\"http://p\",\"photoWidth\":10,\"photoHeight\":20},\"audioLength\":3}",
                "{\"g\":\"x\"}", "s1", 55L, 2, 1, 1, 1, "/f", "md5", "http://m", 9, 1, 77L,
                "[\"t1\",\"t2\"]", JSONHelper.toJsonRequireExpose(reply)};
        String[] columns = Arrays.copyOf(MessageColumns.getColumns(), values.length);
        MatrixCursor cursor = new MatrixCursor(columns);
        for (int i = 0; i < columns.length; i++) {
            put(row, columns[i], values[i]);
        }
        cursor.addRow(values);
        cursor.moveToFirst();

        MessageInfo info = new MessageInfo(cursor);
        assertEquals(Arrays.asList("t1", "t2"), info.getThemeList());
        assertEquals("quoted", info.getReplyMessageInfo().getContent());
        ContentValues written = info.getContentValues();
        assertEquals(row.keySet(), written.keySet());
        for (String column : row.keySet()) {
            assertEquals(column, String.valueOf(row.get(column)), String.valueOf(written.get(column)));
        }
    }

    private static void put(ContentValues row, String column, Object value) {
        if (value instanceof Integer) {
            row.put(column, (Integer) value);
        } else if (value instanceof Long) {
            row.put(column, (Long) value);
        } else {
            row.put(column, (String) value);
        }
    }

    @Test
    public void serverJsonKeepsEveryField() {
        String json = "{\"dataVersion\":1,\"channelId\":\"g1\",\"channelType\":3,\"localUUid\":\"l1\",\"serverUUid\":\"s1\","
                + "\"senderUserId\":\"u1\",\"receiverUserId\":\"u2\",\"senderServerId\":7,\"sendLocalTime\":999,"
                + "\"serverTime\":1000,\"content\":\"hello\",\"gameType\":4,\"showType\":5,"
                + "\"extra\":{\"recall\":1,\"redEnvelopeId\":\"r1\",\"status\":2,\"photoInfo\":{\"photoThumbUrl\":\"http://p\","
                + "\"photoWidth\":10,\"photoHeight\":20}},\"senderInfo\":{\"userId\":\"u1\",\"userName\":\"Ann\"},"
                + "\"themeList\":[\"t1\"],\"replyMessageInfo\":{\"content\":\"quoted\",\"serverUUid\":\"s0\"}}";
        MessageInfo info = JSONHelper.fromJson(json, MessageInfo.class);
        assertEquals("g1", info.getChannelId());
        assertEquals(ChannelType.GROUP, info.getChannelType());
        assertEquals("l1", info.getLocalUUID());
        assertEquals("s1", info.getServerUUID());
        assertEquals("u1", info.getSenderUserId());
        assertEquals("u2", info.getReceiverUserId());
        assertEquals(7, info.getSenderServerId());
        assertEquals(999, info.getSendLocalTime());
        assertEquals(1000, info.getServerTime());
        assertEquals("hello", info.getContent());
        assertEquals(4, info.getGameType());
        assertEquals(5, info.getShowType());
        assertEquals(1, info.getAppExtra().getRecall());
        assertEquals("r1", info.getAppExtra().getRedEnvelopeId());
        assertEquals(2, info.getAppExtra().getStatus());
        assertEquals(20, info.getAppExtra().getPhotoInfo().getPhotoHeight());
        assertEquals("Ann", info.getSenderInfo().getUserName());
        assertEquals(Arrays.asList("t1"), info.getThemeList());
        assertEquals("s0", info.getReplyMessageInfo().getServerUUID());

        // What the SDK sends (Expose only) reads back the same, except serverTime, which is never sent.
        MessageInfo back = JSONHelper.fromJsonRequireExpose(JSONHelper.toJsonRequireExpose(info), MessageInfo.class);
        assertEquals(0, back.getServerTime());
        back.setServerTime(info.getServerTime());
        assertEquals(info, back);
        assertEquals("Ann", back.getSenderInfo().getUserName());
        assertEquals("quoted", back.getReplyMessageInfo().getContent());
    }

    @Test
    public void fullConstructorKeepsEachArgumentInItsField() throws Exception {
        MessageInfo info = new MessageInfo(1, "local", ChannelType.SINGLE.value(), "u2", "u1", "u2", "hi", 5, 1000, 999,
                "server", 4, 7, 3, MessageInfo.MENTION_ME, null, new JSONObject("{\"g\":1}"), null,
                new ArrayList<>(Arrays.asList("t")), null);
        assertEquals("local", info.getLocalUUID());
        assertEquals(ChannelType.SINGLE, info.getChannelType());
        assertEquals("u2", info.getChannelId());
        assertEquals("u1", info.getSenderUserId());
        assertEquals("u2", info.getReceiverUserId());
        assertEquals("hi", info.getContent());
        assertEquals(5, info.getShowType());
        assertEquals(1000, info.getServerTime());
        assertEquals(999, info.getSendLocalTime());
        assertEquals("server", info.getServerUUID());
        assertEquals(4, info.getGameType());
        assertEquals(7, info.getSenderServerId());
        assertEquals(3, info.getStatus());
        assertEquals(MessageInfo.MENTION_ME, info.mentioned);
        assertEquals(1, info.getGameExtra().getInt("g"));
        assertNull(info.getReplyMessageInfo());
    }
}
