/*
 * Keeps one shared gateway to the app's SQLite data: every read and write for channels, chat
 * messages, red packages and users goes through the ContentResolver to content providers, whose
 * URIs are built from the package name, an authority and a path. initDB must run first, because it
 * sets the context, resolver, helper, database and the static isInited flag that most public
 * methods check through isDBAvailable before doing anything. Message operations can target two
 * stores, a shared table reached through getNewChatUri and narrowed by the oldTableNameMd5 column,
 * and a per-channel table reached through getUri; SwitchManager flags decide which one, or both,
 * is used. Failures are caught and logged, and callers get null, an empty list, 0 or false
 * instead.
 */
package com.lanvetor.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.core.config.LocalConfig;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.TimeManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.config.model.ChatConfig;
import com.dalrolio.ecg.chat.core.model.ChannelInfo;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.RedPackageInfo;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.persistence.db.model.ChannelColumns;
import com.dalrolio.ecg.chat.persistence.db.model.MessageColumns;
import com.dalrolio.ecg.chat.persistence.db.model.RedPackageColumns;
import com.dalrolio.ecg.chat.persistence.db.model.UserColumns;
import com.dalrolio.ecg.chat.user.UserManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 采用contentProvider方式访问数据库
 */
public class DBManager {
    private final String TAG = "DBManager";

    /**
     * Set by initDB and cleared to null by closeDB, which uses the null check to avoid closing the
     * helper twice.
     */
    private DBHelper helper;

    /**
     * Writable database opened during init. Only getUserCount uses it directly; every other call
     * goes through the resolver. closeDB leaves this reference set, which is why getUserCount also
     * checks isOpen before querying.
     */
    private SQLiteDatabase database = null;

    /**
     * Needed by getUri and getNewChatUri for the package name and by cleanLocalData for the file
     * path, so it has to be set before any URI is built.
     */
    private Context context;

    /**
     * Null means the manager is closed or was never initialised; isDBAvailable treats a null
     * resolver as unavailable even when isInited is still true.
     */
    private ContentResolver contentResolver;

    /** 保证db已经被初始化了 */
    private static boolean isInited;

    /**
     * volatile so the double-checked locking in getInstance never hands another thread a partly
     * built instance.
     */
    private static volatile DBManager instance;

    private DBManager() {
    }

    /**
     * Double-checked locking: the unlocked check skips synchronisation once the instance exists,
     * and the second check inside the lock stops two threads that both saw null from creating two
     * managers. The instance is never reset.
     */
    public static DBManager getInstance() {
        if (instance == null) {
            synchronized (DBManager.class) {
                if (instance == null) {
                    instance = new DBManager();
                }
            }
        }
        return instance;
    }

    /**
     * Tries to initialise once. If that throws and the recovery switch is on, it deletes the
     * database file and tries again; if the second attempt also fails, isInited stays false and
     * the error is only logged, so the later guarded methods return early.
     */
    public void initDB(Context context) {

        try {
            initDBWithoutException(context);
        } catch (Exception e) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.e(TAG, "initDB-e:" + e);
            }
            // With the switch off, the first failure is only logged and the manager stays
            // unavailable until initDB is called again.
            if (SwitchManager.get().isDatabaseInitErrorBugFixEnable()) {
                // Clears the flag before the retry so that no call made during recovery sees a
                // half-initialised manager as ready.
                isInited = false;
                try {
                    // Runs before the retry because a corrupt file could make the second open fail
                    // in the same way; this.context was already set by the failed attempt, so
                    // cleanLocalData can resolve the path.
                    cleanLocalData();
                    initDBWithoutException(context);
                } catch (Exception e2) {
                    isInited = false;
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.e(TAG, "re-initDB-e:" + e2);
                    }
                }
            }
        }
    }

    /**
     * Order matters: the context comes first because the URI helpers and cleanLocalData read it,
     * and isInited is set only at the end, so an exception anywhere in between leaves the manager
     * marked as not ready.
     */
    private void initDBWithoutException(Context context) {
        this.context = context;
        contentResolver = context.getContentResolver();
        helper = DBHelper.getInstance(context);
        database = helper.getWritableDatabase();
        UserContentProvider.init(context);
        ChatContentProvider.init(context);
        ChatContentNewProvider.init(context);
        ChannelContentProvider.init(context);
        RedPackageContentProvider.init(context);
        isInited = true;
    }

    /**
     * Deletes the database file found at DBHelper's path, when a path exists, then resets the
     * stored last-history time to 0 so that it matches the now-empty data.
     */
    private void cleanLocalData() {
        String path = DBHelper.getDBFileRealPath(this.context);
        if (SDKLog.isDebugLoggable()) {
            SDKLog.e(TAG, "path:" + path);
        }
        // An empty path skips the delete, but the history time is still reset.
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (SDKLog.isDebugLoggable()) {
                SDKLog.e(TAG, "file:" + file.exists());
            }
            if (file.exists()) {
                file.delete();
            }
        }
        // Runs even when no file was found or deleted.
        ChatApiManager.getInstance().getPersistence().putLastHistoryTime(0L);
    }

    /**
     * Does nothing if the manager is already unavailable. Otherwise it closes the helper and drops
     * the resolver, which alone makes every guarded method return early until initDB runs again.
     * The DBHelper singleton is cleared only when the switch is on.
     */
    public void closeDB() {
        if (!isDBAvailable()) {
            return;
        }
        try {
            if (helper != null) {
                // Nulled right after closing so a later closeDB does not close it again.
                helper.close();
                helper = null;
            }
            if (contentResolver != null) {
                contentResolver = null;
            }
            if (SwitchManager.get().isFixSwitchCountMixHistoryEnable()) {
                DBHelper.clearInstance();
            }
            // Reset last so that isDBAvailable reports false from now on even if the resolver were
            // set again.
            isInited = false;
        } catch (Exception e) {
            SDKLog.e(TAG, "closeDB-e:" + e);
        }
    }

    /**
     * Both conditions are needed: isInited is static while contentResolver belongs to the
     * instance, and closeDB or a failed init can change either one.
     */
    private boolean isDBAvailable() {
        return isInited && contentResolver != null;
    }

    public DBHelper getHelper() {
        return helper;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    /**
     * Has no isDBAvailable guard. If the resolver is null, the query throws, the exception is
     * caught and logged, and an empty list comes back. Each cursor row becomes one ChannelInfo.
     */
    public ArrayList<ChannelInfo> getAllChannel() {
        ArrayList<ChannelInfo> data = new ArrayList<ChannelInfo>();
        Cursor cursor = null;
        try {
            Uri uri = getUri("ChannelContentProvider", "Channel");
            cursor = contentResolver.query(uri, null, null, null, null);
            // A null cursor or an empty table returns the empty list; the finally block still runs
            // closeCursor.
            if (cursor == null || !cursor.moveToFirst()) {
                return data;
            }
            do {
                data.add(new ChannelInfo(cursor));
            } while (cursor.moveToNext());
        } catch (Exception e) {
            SDKLog.e(TAG, "getAllChannel-e:" + e);
        } finally {
            closeCursor(cursor);
        }
        return data;
    }

    /**
     * Looks up one channel by id and type, ignoring roomId, and returns the first row the cursor
     * yields, or null. The type value goes into the SQL as a literal and the id as a bound
     * argument; for example, type value 2 and id "abc" give "ChannelId = ? AND ChannelType = 2"
     * with args ["abc"].
     */
    public ChannelInfo getChannel(String channelId, ChannelType channelType) {
        if (TextUtils.isEmpty(channelId) || (channelType.value() == -1)) {
            return null;
        }
        Cursor cursor = null;
        try {
            String where = String.format(Locale.US, "%s = ? AND %s = %d", "ChannelId",
                    "ChannelType", channelType.value());
            Uri uri = getUri("ChannelContentProvider", "Channel");
            cursor = contentResolver.query(uri, ChannelColumns.getColumns(), where, new String[]{channelId}, null);

            // A missing row is an expected case, not an error, so it returns null without logging.
            if (cursor == null || !cursor.moveToFirst()) {
                // 可能不存在该数据
                return null;
            }
            return new ChannelInfo(cursor);
        } catch (Exception e) {
            SDKLog.e(TAG, "getChannel-e:" + e);
        } finally {
            closeCursor(cursor);
        }
        return null;
    }

    /**
     * Wraps the single channel in a list so it shares the batch delete path.
     */
    public void deleteChannel(ChannelInfo channelInfo) {
        List<ChannelInfo> list = new ArrayList<ChannelInfo>();
        list.add(channelInfo);
        deleteChannels(list);
    }

    /**
     * Wraps the single channel in a list for the type-based batch delete.
     */
    public void deleteChannelByChannelType(ChannelInfo channelInfo) {
        List<ChannelInfo> list = new ArrayList<ChannelInfo>();
        list.add(channelInfo);
        deleteChannelsByChannelType(list);
    }

    /**
     * Deletes the given channels together with their messages. For each valid entry it deletes the
     * messages right away and adds an OR group to one channel WHERE clause; the channel rows are
     * then deleted in a single call at the end. Entries that are null, have an empty id or have a
     * null type are skipped in both steps.
     */
    public void deleteChannels(List<ChannelInfo> list) {
        if (!isDBAvailable()) {
            return;
        }
        if (list == null || list.isEmpty()) {
            return;
        }
        try {
            StringBuffer sb = new StringBuffer();
            List<String> whereArgs = new ArrayList<String>();
            for (ChannelInfo channelInfo : list) {
                if (channelInfo != null &&
                        !TextUtils.isEmpty(channelInfo.getChannelId())
                        && channelInfo.getChannelType() != null) {
                    // The separator goes only between groups. Two channels give "( ChannelType = 1
                    // AND ChannelId = ? AND roomId = ? ) OR ( ChannelType = 3 AND ChannelId = ?
                    // AND roomId = ? )".
                    if (sb.length() > 0) {
                        sb.append(" OR ");
                    }
                    sb.append(" ( ").append("ChannelType").append(" = ")
                            .append(channelInfo.getChannelType().value())
                            .append(" AND ").append("ChannelId").append(" = ?")
                            .append(" AND ").append("roomId").append(" = ?")
                            .append(" ) ");
                    // Arguments are added in the same order as the two placeholders in each group
                    // (id, then roomId), so the flattened args line up, e.g. [id1, room1, id2,
                    // room2].
                    whereArgs.add(channelInfo.getChannelId());
                    whereArgs.add(String.valueOf(channelInfo.getRoomId()));
                    // The shared message table holds every channel, so rows are picked by the
                    // oldTableNameMd5 value from TableHelper.getChatNameMd5 for this channel's id
                    // and type.
                    if (SwitchManager.get().isReplyMessageEnable()) {
                        String chatNameMd5 = TableHelper.getChatNameMd5(channelInfo.getChannelId(),
                                channelInfo.getChannelType().value());
                        Uri sourceUri = getNewChatUri("ChatContentNewProvider",
                                TableHelper.getChatTablePath(channelInfo));
                        int deleteCountMessage = contentResolver.delete(sourceUri,
                                "oldTableNameMd5" + " = '" + chatNameMd5 + "'", null);
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG,
                                    "deleteChannels channelId: " + channelInfo.getChannelId() + ", " +
                                            "channelType: " + channelInfo.getChannelType() + ", " +
                                            "messageCount:" + deleteCountMessage);
                        }
                    }

                    // The per-channel table is cleared when it is still in use: either the
                    // new-table switch is off, or the backup switch keeps the old table alive next
                    // to the new one. Its URI points at this channel's table, so a null selection
                    // deletes all of its rows.
                    if (SwitchManager.get().isAndroidDatabaseOldChatTableBackupEnable() || !SwitchManager.get().isReplyMessageEnable()) {
                        int deleteCountMessage = contentResolver.delete(getUri("ChatContentProvider",
                                TableHelper.getChatTablePath(channelInfo)), null, null);

                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG,
                                    "deleteChannels channelId: " + channelInfo.getChannelId() + ", " +
                                            "channelType: " + channelInfo.getChannelType() + ", " +
                                            "messageCount:" + deleteCountMessage);
                        }
                    }
                }
            }

            String where = sb.toString();
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "deleteChannels where:" + where);
            }

            // When every entry was skipped, the clause is empty and no channel delete is sent.
            if (!TextUtils.isEmpty(where)) {

                int count = contentResolver.delete(getUri("ChannelContentProvider",
                        "Channel"), where, whereArgs.toArray(new String[0]));

                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "deleteChannels count:" + count);
                }
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "deleteChannels err:", e);
        }
    }

    /**
     * Works the same way as deleteChannels and deletes messages the same way. The one difference
     * is the value bound to roomId: the channel type's string form and the room id joined by an
     * underscore, instead of the plain room id.
     */
    public void deleteChannelsByChannelType(List<ChannelInfo> list) {
        if (!isDBAvailable()) {
            return;
        }
        if (list == null || list.isEmpty()) {
            return;
        }
        try {
            StringBuffer sb = new StringBuffer();
            List<String> whereArgs = new ArrayList<String>();
            for (ChannelInfo channelInfo : list) {
                if (channelInfo != null &&
                        !TextUtils.isEmpty(channelInfo.getChannelId())
                        && channelInfo.getChannelType() != null) {
                    if (sb.length() > 0) {
                        sb.append(" OR ");
                    }
                    sb.append(" ( ").append("ChannelType").append(" = ")
                            .append(channelInfo.getChannelType().value())
                            .append(" AND ").append("ChannelId").append(" = ?")
                            .append(" AND ").append("roomId").append(" = ?")
                            .append(" ) ");
                    whereArgs.add(channelInfo.getChannelId());
                    // For a type whose toString is "T" and a roomId of 5, this binds "T_5", so
                    // only rows whose roomId column holds that combined form match.
                    whereArgs.add(channelInfo.getChannelType() + "_" + channelInfo.getRoomId());
                    //兼容机制
                    if (SwitchManager.get().isReplyMessageEnable()) {
                        String chatNameMd5 = TableHelper.getChatNameMd5(channelInfo.getChannelId(),
                                channelInfo.getChannelType().value());
                        Uri sourceUri = getNewChatUri("ChatContentNewProvider",
                                TableHelper.getChatTablePath(channelInfo));
                        int deleteCountMessage = contentResolver.delete(sourceUri,
                                "oldTableNameMd5" + " = '" + chatNameMd5 + "'", null);
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG,
                                    "deleteChannels channelId: " + channelInfo.getChannelId() + ", " +
                                            "channelType: " + channelInfo.getChannelType() + ", " +
                                            "messageCount:" + deleteCountMessage);
                        }
                    }

                    if (SwitchManager.get().isAndroidDatabaseOldChatTableBackupEnable() || !SwitchManager.get().isReplyMessageEnable()) {
                        int deleteCountMessage = contentResolver.delete(getUri("ChatContentProvider",
                                TableHelper.getChatTablePath(channelInfo)), null, null);

                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG,
                                    "deleteChannels channelId: " + channelInfo.getChannelId() + ", " +
                                            "channelType: " + channelInfo.getChannelType() + ", " +
                                            "messageCount:" + deleteCountMessage);
                        }
                    }
                }
            }
            String where = sb.toString();
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "deleteChannels where:" + where);
            }
            if (!TextUtils.isEmpty(where)) {
                int count = contentResolver.delete(getUri("ChannelContentProvider",
                        "Channel"), where, whereArgs.toArray(new String[0]));
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "deleteChannels count:" + count);
                }
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "deleteChannels err:", e);
        }
    }

    /**
     * Updates one channel row matched by type, id and roomId, using the channel's own
     * ContentValues. Input validation runs before the availability check; a negative type value or
     * an empty id returns without touching the database.
     */
    public void updateChannel(ChannelInfo channelInfo) {
        if (channelInfo == null || channelInfo.getChannelType().value() < 0
                || StringUtils.isEmpty(channelInfo.getChannelId())) {
            return;
        }
        if (!isDBAvailable()) {
            return;
        }
        try {
            // Type value 1, id "abc" and roomId 7 give "ChannelType = 1 AND ChannelId = ? AND
            // roomId = ?" with args ["abc", "7"].
            String where = String.format(Locale.US, "%s = %d AND %s = ? AND %s = ?",
                    "ChannelType", channelInfo.getChannelType().value(),
                    "ChannelId", "roomId");
            String[] whereArgs = new String[]{channelInfo.getChannelId(),
                    String.valueOf(channelInfo.getRoomId())};
            // The URI path comes from TableHelper.getUpdateChannelPath rather than the plain
            // "Channel" path used by insert and query.
            Uri uri = getUri("ChannelContentProvider", TableHelper.getUpdateChannelPath(channelInfo));
            int count = contentResolver.update(uri, channelInfo.getContentValues(), where, whereArgs);
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "updateChannel，count:" + count);
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "updateChannel，e:" + e);
        }
    }

    /**
     * Channels that report needNotSaveDB are never written. Insert conflicts are left to the
     * provider, which receives the values unchanged.
     */
    public void insertChannel(ChannelInfo channelInfo) {
        if (channelInfo == null) {
            return;
        }
        if (channelInfo.needNotSaveDB()) {
            return;
        }
        if (!isDBAvailable()) {
            return;
        }
        try {
            Uri uri = getUri("ChannelContentProvider", "Channel");
            contentResolver.insert(uri, channelInfo.getContentValues());
        } catch (Exception e) {
            SDKLog.e(TAG, "insertChannel，e:" + e);
        }
    }

    /**
     * 关闭数据库读取 防止数据库连接过多的问题
     */
    private void closeCursor(Cursor cursor) {
        // Closes the cursor when it is not null and swallows any error from closing, so the
        // finally blocks that call this can never throw.
        try {
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "closeCursor-e:" + e);
        }
    }

    /**
     * Finds the stored row by one key and overwrites it with the message's ContentValues. It
     * writes the shared table when that is enabled, then the per-channel table unless the new
     * table is the only store. A null message, an empty channel id or an unavailable manager
     * returns early.
     */
    public void updateMessage(MessageInfo messageInfo, ChannelInfo channelInfo) {
        try {
            if (messageInfo == null) {
                return;
            }
            if (StringUtils.isEmpty(channelInfo.getChannelId())) {
                return;
            }
            if (!isDBAvailable()) {
                return;
            }
            String where;
            String[] whereArgs;
            // Status 1, 2 or 3 selects the row by local UUID; every other status selects it by
            // server UUID. deleteMessages(ChannelInfo, MessageInfo[]) and getMessage use the same
            // rule, so a message matched here is matched the same way there.
            if (messageInfo.getStatus() == 1 ||
                    messageInfo.getStatus() == 2 ||
                    messageInfo.getStatus() == 3) {
                where = String.format(Locale.US, "%s = ?", "localMessageUuid");
                whereArgs = new String[]{String.valueOf(messageInfo.getLocalUUID())};
            } else {
                where = String.format(Locale.US, "%s = ?", "serverUUid");
                whereArgs = new String[]{String.valueOf(messageInfo.getServerUUID())};
            }

            // In the shared table the channel filter comes first, e.g. "oldTableNameMd5 = '<md5>'
            // AND serverUUid = ?", and the single key argument still binds to the only
            // placeholder.
            if (SwitchManager.get().isReplyMessageEnable()) {
                StringBuilder selection = new StringBuilder();
                selection.append("oldTableNameMd5").append(" = ").append("'")
                        .append(TableHelper.getChatNameMd5(channelInfo.getChannelId(), channelInfo.getChannelType().value()))
                        .append("'");
                if (!TextUtils.isEmpty(where)) {
                    selection.append(" AND ").append(where);
                }
                Uri sourceUri = getNewChatUri("ChatContentNewProvider", TableHelper.getChatTablePath(channelInfo));
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "updateMessage,uri:" + sourceUri.toString());
                }
                contentResolver.update(sourceUri, messageInfo.getContentValues()
                        , selection.toString(), whereArgs);
            }

            // Exits when the new table is on and no backup copy is kept, so the per-channel table
            // is written only while it is still used.
            if (!SwitchManager.get().isAndroidDatabaseOldChatTableBackupEnable() && SwitchManager.get().isReplyMessageEnable()) {
                return;
            }

            Uri uri = getUri("ChatContentProvider", TableHelper.getChatTablePath(channelInfo));
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "updateMessage,uri:"+uri.toString());
            }
            contentResolver.update(uri, messageInfo.getContentValues(), where, whereArgs);

        } catch (Exception e) {
            SDKLog.e(TAG, "updateMessage，e:" + e);
        }
    }

    /**
     * Returns the oldest message after the channel's threshold time that has Mentioned greater
     * than 0. It returns null when none exists, when the sender id is empty, or when the sender's
     * user record reports destroyed while the user-destroy switch is on.
     */
    public MessageInfo getChatEarliestAtInfo(ChannelInfo channelInfo) {
        if (channelInfo == null || TextUtils.isEmpty(channelInfo.getChannelId())
                || channelInfo.getChannelType().value() == -1) {
            return null;
        }
        if (!isDBAvailable()) {
            return null;
        }
        Cursor cursor = null;
        MessageInfo messageInfo = null;
        try {
            String[] columns = MessageColumns.getColumns();
            // The threshold is the last read time when that switch is on, otherwise the last @
            // time.
            long createTime = SwitchManager.get().isQueryByLastReadTimeDisable() ?
                    channelInfo.getLastReadMessageTime() : channelInfo.getLastAtMessageTime();
            // A threshold of 1000 gives "CreateTime > 1000 AND Mentioned > 0".
            String selection = String.format(Locale.US, "%s > %d AND %s > %d",
                    "CreateTime", createTime,
                    "Mentioned", 0);
            if (SwitchManager.get().isReplyMessageEnable()) {
                StringBuilder newSelection = new StringBuilder();
                newSelection.append("oldTableNameMd5").append(" = ").append("'")
                        .append(TableHelper.getChatNameMd5(channelInfo.getChannelId(), channelInfo.getChannelType().value()))
                        .append("'");
                if (!TextUtils.isEmpty(selection)) {
                    newSelection.append(" AND ").append(selection);
                }
                Uri newChatUri = getNewChatUri("ChatContentNewProvider", TableHelper.getChatTablePath(channelInfo));
                // The limit is appended to the ORDER BY argument, so the provider sorts by
                // CreateTime ascending and only the earliest row comes back.
                cursor = contentResolver.query(newChatUri, columns, newSelection.toString(), null, "CreateTime" + " limit 1");

            } else {
                Uri uri = getUri("ChatContentProvider", TableHelper.getChatTablePath(channelInfo));
                cursor = contentResolver.query(uri, columns, selection, null,
                        "CreateTime" + " limit 1");
            }
            // Only the first row is read; with limit 1 there is at most one anyway.
            if (cursor != null && cursor.moveToFirst()) {
                messageInfo = new MessageInfo(cursor);
                // A message with no sender id is not returned.
                if (TextUtils.isEmpty(messageInfo.getSenderUserId())) {
                    messageInfo = null;
                }

                if (SwitchManager.get().isUserDestroyEnable() && !TextUtils.isEmpty(messageInfo.getSenderUserId())) {

                    if (UserManager.getInstance().getUser(messageInfo.getSenderUserId()).isDestrayed()) {
                        //对象被销毁了直接跳过
                        messageInfo = null;
                    }
                }
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "getChatEarliestAtInfo err:" + e);
        } finally {
            closeCursor(cursor);
        }
        return messageInfo;
    }

    /**
     * Same selection as getChatEarliestAtInfo, but returns every match in ascending CreateTime
     * order and skips, rather than returns null for, messages with no sender or a destroyed
     * sender. Invalid input or an unavailable manager gives null; a query failure gives the list
     * collected so far.
     */
    public List<MessageInfo> getChatEarliestAtInfoList(ChannelInfo channelInfo) {
        if (channelInfo == null || TextUtils.isEmpty(channelInfo.getChannelId())
                || channelInfo.getChannelType().value() == -1) {
            return null;
        }
        if (!isDBAvailable()) {
            return null;
        }
        Cursor cursor = null;
        List<MessageInfo> list = new ArrayList<MessageInfo>();
        try {
            String[] columns = MessageColumns.getColumns();
            long createTime = SwitchManager.get().isQueryByLastReadTimeDisable() ?
                    channelInfo.getLastReadMessageTime() : channelInfo.getLastAtMessageTime();

            String selection = String.format(Locale.US, "%s > %d AND %s > %d",
                    "CreateTime", createTime,
                    "Mentioned", 0);
            if (SwitchManager.get().isReplyMessageEnable()) {
                StringBuilder newSelection = new StringBuilder();
                // Here the time filter comes before the channel filter; in SQL the order of AND
                // terms does not change the result.
                if (!TextUtils.isEmpty(selection)) {
                    newSelection.append(selection).append(" AND ");
                }
                newSelection.append("oldTableNameMd5").append(" = ").append("'")
                        .append(TableHelper.getChatNameMd5(channelInfo.getChannelId(), channelInfo.getChannelType().value()))
                        .append("'");
                Uri newChatUri = getNewChatUri("ChatContentNewProvider", TableHelper.getChatTablePath(channelInfo));
                cursor = contentResolver.query(newChatUri, columns, newSelection.toString(), null, "CreateTime");

            } else {
                Uri uri = getUri("ChatContentProvider", TableHelper.getChatTablePath(channelInfo));
                cursor = contentResolver.query(uri, columns, selection, null, "CreateTime");
            }

            // A new cursor starts before the first row, so the first moveToNext reaches row one
            // and an empty cursor never enters the loop.
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    MessageInfo messageInfo = new MessageInfo(cursor);
                    if (TextUtils.isEmpty(messageInfo.getSenderUserId())) {
                        continue;
                    }
                    if (SwitchManager.get().isUserDestroyEnable() && !TextUtils.isEmpty(messageInfo.getSenderUserId())) {
                        if (UserManager.getInstance().getUser(messageInfo.getSenderUserId()).isDestrayed()) {
                            //对象被销毁了直接跳过
                            continue;
                        }
                    }
                    list.add(messageInfo);
                }
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "getChatEarliestAtInfo err:" + e);
        } finally {
            closeCursor(cursor);
        }
        return list;
    }

    /**
     * Returns the newest message of the channel, or null when there is none, when the sender id is
     * empty, or when the sender is reported destroyed under the user-destroy switch.
     */
    public MessageInfo getChatLatestInfo(ChannelInfo channelInfo) {
        if (channelInfo == null || TextUtils.isEmpty(channelInfo.getChannelId())
                || channelInfo.getChannelType().value() == -1) {
            return null;
        }
        if (!isDBAvailable()) {
            return null;
        }
        Cursor cursor = null;
        MessageInfo messageInfo = null;
        try {
            String[] columns = MessageColumns.getColumns();

            if (SwitchManager.get().isReplyMessageEnable()) {
                StringBuilder selection = new StringBuilder();
                selection.append("oldTableNameMd5").append(" = ").append("'")
                        .append(TableHelper.getChatNameMd5(channelInfo.getChannelId(), channelInfo.getChannelType().value()))
                        .append("'");
                Uri newChatUri = getNewChatUri("ChatContentNewProvider", TableHelper.getChatTablePath(channelInfo));
                // "desc limit 1" is appended to the ORDER BY argument, so only the highest
                // CreateTime row is returned.
                cursor = contentResolver.query(newChatUri, columns, selection.toString(), null, "CreateTime" + " desc limit 1");

            } else {
                Uri uri = getUri("ChatContentProvider", TableHelper.getChatTablePath(channelInfo));
                // The per-channel table holds only this channel, so no selection is needed there.
                cursor = contentResolver.query(uri, columns, null, null,
                        "CreateTime" + " desc limit 1");
            }
            if (cursor != null && cursor.moveToFirst()) {
                messageInfo = new MessageInfo(cursor);

                if (TextUtils.isEmpty(messageInfo.getSenderUserId())) {
                    messageInfo = null;
                }
                if (SwitchManager.get().isUserDestroyEnable() && !TextUtils.isEmpty(messageInfo.getSenderUserId())) {
                    if (UserManager.getInstance().getUser(messageInfo.getSenderUserId()).isDestrayed()) {
                        //对象被销毁了直接跳过
                        messageInfo = null;
                    }
                }
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "getChatLatestInfo-e:" + e);
        } finally {
            closeCursor(cursor);
        }
        return messageInfo;
    }

    /**
     * Returns messages newest first: older than time when time is greater than 0, optionally
     * narrowed by a raw SQL filter, and capped at countLimit when that is positive. An unavailable
     * manager returns an empty list. The filter is inserted as SQL text, not bound.
     */
    public List<MessageInfo> queryMsgByTime(ChannelInfo channelInfo, long time, int countLimit, String msgFilterWhere) {
        List<MessageInfo> list = new ArrayList<MessageInfo>();
        if (!isDBAvailable()) {
            return list;
        }

        String where = "";
        if (time > 0) {
            if (StringUtils.isNotEmpty(where)) {
                where += " AND " + where;
            }

            // With time 5000 and filter "gameType = 3", where becomes "CreateTime < 5000  AND
            // gameType = 3"; with time 0 it is just the filter, and with neither it stays empty,
            // so there is no restriction.
            if (StringUtils.isNotEmpty(msgFilterWhere)) {
                where = " AND " + msgFilterWhere + where;
            }
            where = String.format(Locale.US, "%s < %d %s", "CreateTime", time, where);
        } else if (StringUtils.isNotEmpty(msgFilterWhere)) {
            where = msgFilterWhere;
        }

        // Newest first; countLimit 20 gives "CreateTime DESC LIMIT 20", and a countLimit of 0 or
        // less means no limit.
        String orderBy = String.format(Locale.US, "%s DESC", "CreateTime");
        if (countLimit > 0) {
            orderBy += String.format(Locale.US, " LIMIT %d", countLimit);
        }

        Cursor cursor = null;
        try {
            // In the shared table the channel filter is appended after any time or filter clause,
            // joined by AND.
            if (SwitchManager.get().isReplyMessageEnable()) {
                StringBuilder newWhere = new StringBuilder();
                if (!TextUtils.isEmpty(where)) {
                    newWhere.append(where).append(" AND ");
                }
                newWhere.append("oldTableNameMd5").append(" = ").append("'")
                        .append(TableHelper.getChatNameMd5(channelInfo.getChannelId(), channelInfo.getChannelType().value()))
                        .append("'");
                Uri newChatUri = getNewChatUri("ChatContentNewProvider", TableHelper.getChatTablePath(channelInfo));
                cursor = contentResolver.query(newChatUri, MessageColumns.getColumns(), newWhere.toString(), null, orderBy);
            } else {
                Uri uri = getUri("ChatContentProvider", TableHelper.getChatTablePath(channelInfo));
                cursor = contentResolver.query(uri, MessageColumns.getColumns(), where, null, orderBy);
            }
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    MessageInfo messageInfo = new MessageInfo(cursor);
                    // Messages from destroyed senders are dropped only when this switch is on.
                    if (SwitchManager.get().isUserDestroyEnable()) {
                        String senderUserId = messageInfo.getSenderUserId();
                        if (SwitchManager.get().isUserDestroyEnable() && !TextUtils.isEmpty(senderUserId)) {
                            if (UserManager.getInstance().getUser(senderUserId).isDestrayed()) {
                                // In a do-while, continue jumps to the while condition, so the
                                // cursor still moves to the next row and the loop does not repeat
                                // the same message.
                                continue;
                            }
                        }

                        // The debug line looks the sender up a second time just to print the
                        // destroyed flag.
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "senderUserId = " + senderUserId +
                                    "," + "isDestrayed：" + UserManager.getInstance().getUser(senderUserId).isDestrayed());
                        }
                    }

                    list.add(messageInfo);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "queryMsgByTime-e:" + e);
        } finally {
            closeCursor(cursor);
        }

        // Logs the where clause without the channel filter.
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "queryMsgByTime-ChannelType:" + channelInfo.getChannelType().value()
                    + "-----------"
                    + "\n queryMsgByTime-time:" + time
                    + "\n queryMsgByTime-countLimit:" + countLimit
                    + "\n queryMsgByTime-where:" + where
                    + "\n queryMsgByTime-size:" + list.size());
        }
        return list;
    }

    /**
     * 根据聊天类型，删除过期消息的消息区
     */
    public void deleteMessages(ChannelInfo channelInfo) {
        // Prunes one channel's messages using the retention config keyed by the channel type's
        // string form; without a config entry nothing is deleted. Exceptions are logged only when
        // debug logging is on, so in release builds failures here are silent.
        try {
            if (channelInfo == null || TextUtils.isEmpty(channelInfo.getChannelId())) {
                return;
            }
            ChatConfig.DicConfigInfo dicConfigInfo = ChatApiManager.getInstance().getConfigManager()
                    .getConfig().getDicConfigInfoMap(channelInfo.getChannelType().toString());
            if (dicConfigInfo != null) {
                int reserveCount = dicConfigInfo.getReserveCount();
                int reserveDay = dicConfigInfo.getReserveDay();
                // The cutoff is the game-server time minus reserveDay days in milliseconds; 7 days
                // subtracts 7 × 86,400,000 = 604,800,000 ms. The 60L factor makes the product long
                // before it can overflow an int.
                Long time = TimeManager.getInstance().getCurrentGameServerTimeMS() - (reserveDay * 24 * 60L * 60L * 1000L);

                // Shared table: the subquery picks this channel's rows older than the cutoff,
                // newest first, capped at reserveCount, and those rows are deleted. For example,
                // reserveCount 100 and 250 older rows delete the 100 most recent of those 250.
                if (SwitchManager.get().isReplyMessageEnable()) {
                    StringBuilder where = new StringBuilder();

                    where.append("rowid in (select rowid from ").append("NewChatTableV2")
                            .append(" where ").append("CreateTime").append(" < ").append(time)
                            .append(" AND ").append("oldTableNameMd5").append(" = ").append("'")
                            .append(TableHelper.getChatNameMd5(channelInfo.getChannelId(), channelInfo.getChannelType().value()))
                            .append("'").append(" order by ").append("CreateTime").append(" desc limit ")
                            .append(reserveCount).append(")");
                    Uri sourceUri = getNewChatUri("ChatContentNewProvider", TableHelper.getChatTablePath(channelInfo));
                    int count = contentResolver.delete(sourceUri, where.toString(), null);
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "deleteMessages where:"+where.toString());
                        SDKLog.d(TAG, "deleteMessages tableName:" + "NewChatTableV2"
                                + "   channelId："
                                + channelInfo.getChannelId() + "    channelType:" + channelInfo.getChannelType() + "   删除" + count + "条");
                    }
                }

                // When the new table is the only store, the per-channel prune is skipped.
                if (SwitchManager.get().isReplyMessageEnable() && !SwitchManager.get().isAndroidDatabaseOldChatTableBackupEnable()) {
                    return;
                }

                // The same TableHelper value that filters the shared table is used here as the
                // real table name inside the raw subquery.
                String tableName = TableHelper.getChatNameMd5(channelInfo.getChannelId(), channelInfo.getChannelType().value());

                // Per-channel table: keeps only the reserveCount newest rows newer than the cutoff
                // and deletes all others. For example, reserveCount 100 with 150 rows in the
                // window and 50 older rows keeps 100 and deletes 100.
                String where = "rowid not in (select rowid from " + tableName + " where " +
                        "CreateTime" + " > " + time + " order by "
                        + "CreateTime" + " desc limit " + reserveCount + ")";
                Uri uri = getUri("ChatContentProvider", TableHelper.getChatTablePath(channelInfo));
                int count = contentResolver.delete(uri, where, null);
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "deleteMessages where:"+where);
                    SDKLog.d(TAG, "deleteMessages tableName:" + tableName + "   channelId："
                            + channelInfo.getChannelId() + "    channelType:" + channelInfo.getChannelType() + "   删除" + count + "条");
                }
            }
        } catch (Exception e) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.e(TAG, "deleteMessages err:", e);
            }
        }
    }

    /**
     * 获取user表的数据量
     */
    public int getUserCount() {
        // Counts User rows with a raw query on the stored database handle, bypassing the content
        // providers and isDBAvailable; it returns 0 if the handle is missing or closed.
        int count = 0;
        if (database != null && database.isOpen()) {
            Cursor cursor = database.rawQuery("select count(*) from " + "User", null);
            if (cursor != null) {
                // count(*) always yields exactly one row, so the result of moveToFirst is not
                // checked.
                cursor.moveToFirst();
                count = cursor.getInt(0);
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "count= " + count);
                }
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Counts a channel's messages by fetching only the localMessageUuid column and reading the
     * cursor size. There is no availability guard; a null resolver or null cursor throws, the
     * exception is caught, and the method returns 0.
     */
    public int queryChannelMsgCount(ChannelInfo channelInfo) {
        String.format(Locale.US, "%s DESC", "CreateTime");
        Cursor cursor = null;
        try {
            if (SwitchManager.get().isReplyMessageEnable()) {
                StringBuilder newWhere = new StringBuilder();
                newWhere.append("oldTableNameMd5").append(" = ").append("'")
                        .append(TableHelper.getChatNameMd5(channelInfo.getChannelId(), channelInfo.getChannelType().value()))
                        .append("'");
                Uri newChatUri = getNewChatUri("ChatContentNewProvider", TableHelper.getChatTablePath(channelInfo));
                cursor = contentResolver.query(newChatUri, new String[]{"localMessageUuid"},
                        newWhere.toString(), null, null);
            } else {
                Uri uri = getUri("ChatContentProvider", TableHelper.getChatTablePath(channelInfo));
                cursor = contentResolver.query(uri, new String[]{"localMessageUuid"},
                        "", null, null);
            }
            // The finally block still closes the cursor after this value has been read for the
            // return.
            return cursor.getCount();
        } catch (Exception e) {
            e.printStackTrace();
            SDKLog.e(TAG, "queryMsgByTime-e:" + e);
        } finally {
            closeCursor(cursor);
        }
        return 0;
    }

    /**
     * 获取所有的聊天消息
     */
    public List<MessageInfo> getChatMsgs(ChannelInfo channelInfo, String extraWhere) {
        // Returns all stored messages of a channel, in whatever order the provider yields them,
        // optionally narrowed by the raw SQL in extraWhere. Invalid input or an unavailable
        // manager gives null; a query failure gives the list built so far.
        if (channelInfo == null || TextUtils.isEmpty(channelInfo.getChannelId())
                || channelInfo.getChannelType().value() == -1) {
            return null;
        }
        if (!isDBAvailable()) {
            return null;
        }
        Cursor cursor = null;
        List<MessageInfo> list = new ArrayList<MessageInfo>();
        try {
            if (SwitchManager.get().isReplyMessageEnable()) {
                StringBuilder newWhere = new StringBuilder();
                // The extra clause is placed before the channel filter and joined by AND.
                if (!TextUtils.isEmpty(extraWhere)) {
                    newWhere.append(extraWhere).append(" AND ");
                }
                newWhere.append("oldTableNameMd5").append(" = ").append("'")
                        .append(TableHelper.getChatNameMd5(channelInfo.getChannelId(), channelInfo.getChannelType().value()))
                        .append("'");
                Uri newChatUri = getNewChatUri("ChatContentNewProvider", TableHelper.getChatTablePath(channelInfo));
                cursor = contentResolver.query(newChatUri, MessageColumns.getColumns(), newWhere.toString(),
                        null, null);
            } else {
                Uri uri = getUri("ChatContentProvider", TableHelper.getChatTablePath(channelInfo));
                cursor = contentResolver.query(uri, MessageColumns.getColumns(), extraWhere,
                        null, null);
            }
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    MessageInfo messageInfo = new MessageInfo(cursor);
                    // Messages from senders reported destroyed are dropped when the switch is on;
                    // messages with an empty sender id are kept here, unlike in the earliest and
                    // latest lookups.
                    if (SwitchManager.get().isUserDestroyEnable() && !TextUtils.isEmpty(messageInfo.getSenderUserId())) {
                        if (UserManager.getInstance().getUser(messageInfo.getSenderUserId()).isDestrayed()) {
                            //对象被销毁了直接跳过
                            continue;
                        }
                    }
                    list.add(messageInfo);
                } while (cursor.moveToNext());
            }
            SDKLog.d("getChatMsgs size= ", list.size() + " msgs + " + list.toString());
        } catch (Exception e) {
            SDKLog.e(TAG, "getChatMsgs-e:" + e);
        } finally {
            closeCursor(cursor);
        }
        return list;
    }

    /**
     * Fetches one message by local UUID when status is 1, 2 or 3, otherwise by server UUID, and
     * returns null when no row is found or when the sender is reported destroyed under the
     * user-destroy switch. A lookup by server UUID needs a non-empty server UUID.
     */
    public MessageInfo getMessage(ChannelInfo channelInfo, String serverUUId, String localMessageUuid, int status) {
        // This rejects an empty server UUID only on the server-UUID path; the local-UUID path
        // passes even when localMessageUuid is null.
        if (TextUtils.isEmpty(serverUUId) && status != 1 && status != 2 && status != 3) {
            return null;
        }
        if (!isDBAvailable()) {
            return null;
        }
        Cursor cursor = null;
        MessageInfo messageInfo = null;
        try {
            String where = "";
            String[] whereArgs;
            if (status == 1 ||
                    status == 2 ||
                    status == 3) {
                where = String.format(Locale.US, "%s = ?", "localMessageUuid");
                // String.valueOf turns a null localMessageUuid into the text "null", so the bound
                // argument is never null.
                whereArgs = new String[]{String.valueOf(localMessageUuid)};
            } else {
                where = String.format(Locale.US, "%s = ?", "serverUUid");
                whereArgs = new String[]{serverUUId};
            }
            if (SwitchManager.get().isReplyMessageEnable()) {
                StringBuilder newWhere = new StringBuilder();
                if (!TextUtils.isEmpty(where)) {
                    newWhere.append(where).append(" AND ");
                }
                newWhere.append("oldTableNameMd5").append(" = ").append("'")
                        .append(TableHelper.getChatNameMd5(channelInfo.getChannelId(), channelInfo.getChannelType().value()))
                        .append("'");
                Uri newChatUri = getNewChatUri("ChatContentNewProvider", TableHelper.getChatTablePath(channelInfo));
                cursor = contentResolver.query(newChatUri, MessageColumns.getColumns(), newWhere.toString(),
                        whereArgs, null);
            } else {
                Uri uri = getUri("ChatContentProvider", TableHelper.getChatTablePath(channelInfo));
                cursor = contentResolver.query(uri, MessageColumns.getColumns(), where,
                        whereArgs, null);
            }

            // A missing row returns null here; the finally block still closes the cursor.
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            messageInfo = new MessageInfo(cursor);
            if (SwitchManager.get().isUserDestroyEnable() && !TextUtils.isEmpty(messageInfo.getSenderUserId())) {
                if (UserManager.getInstance().getUser(messageInfo.getSenderUserId()).isDestrayed()) {
                    //对象被销毁了直接跳过
                    messageInfo = null;
                }
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "getMessage-e:" + e);
        } finally {
            closeCursor(cursor);
        }
        return messageInfo;
    }

    /**
     * Batch insert for one channel. Messages that are already stored are skipped, or updated when
     * the incoming copy is newer. Only new ones are bulk-inserted into the active tables, and the
     * channel's last message time is raised and saved once at the end. An empty or null array
     * writes nothing and does not update the channel.
     */
    public void insertMessages(MessageInfo[] messageInfos, ChannelInfo channelInfo) {
        try {
            if (StringUtils.isEmpty(channelInfo.getChannelId())) {
                return;
            }
            if (!isDBAvailable()) {
                return;
            }

            // With the batch switch on, all of the channel's stored messages are loaded once into
            // a map keyed by the concatenated local and server UUID, instead of running one query
            // per message.
            Map<String, MessageInfo> dbMessagesMap = Collections.emptyMap();
            if (SwitchManager.get().isAndroidBatchInsertDbOptEnable()) {
                dbMessagesMap = queryLocalMsgs(channelInfo);
            }
            if (messageInfos != null && messageInfos.length > 0) {
                ContentValues[] contentValues = new ContentValues[messageInfos.length];
                MessageInfo msgInSelection;
                // contentValues stays index-aligned with messageInfos; a skipped message leaves
                // its slot unset, and the full-length array is still passed to bulkInsert.
                for (int i = 0; i < messageInfos.length; i++) {

                    //消息体需要根据更新时间更新 DB
                    if (SwitchManager.get().isRecallMessageBugEnable()) {
                        msgInSelection = null;
                        if (SwitchManager.get().isAndroidBatchInsertDbOptEnable()) {
                            // The key is built the same way as in queryLocalMsgs, e.g. local "L1"
                            // and server "S9" give "L1S9", so a stored copy is found only when
                            // both parts match.
                            String messageId = messageInfos[i].getLocalUUID() + messageInfos[i].getServerUUID();
                            if (dbMessagesMap.containsKey(messageId)) {
                                msgInSelection = dbMessagesMap.get(messageId);
                            }
                        } else {
                            msgInSelection = queryLocalMsg(channelInfo, messageInfos[i]);
                        }

                        // An existing row is never inserted again; it is updated only when the
                        // incoming updatedTime is strictly greater, so equal times leave it
                        // unchanged.
                        if (msgInSelection != null) {
                            if (msgInSelection.getUpdatedTime() < messageInfos[i].getUpdatedTime()) {
                                updateMessage(messageInfos[i], channelInfo);
                            }
                            continue;
                        }
                    } else {
                        // isMsgExistsNew returns true when no matching row exists, so false here
                        // means the message is already stored and it is skipped.
                        if (!isMsgExistsNew(channelInfo, messageInfos[i])) {
                            continue;
                        }
                    }

                    contentValues[i] = messageInfos[i].getContentValues();
                    // Keeps the highest server time seen in the batch; for stored messages 1200,
                    // 900 and 1500 with a channel at 1000, the channel ends at 1500. Skipped
                    // messages do not count.
                    if (messageInfos[i].getServerTime() > channelInfo.getLastMessageTime()) {
                        channelInfo.setLastMessageTime(messageInfos[i].getServerTime());
                    }
                }
                // The shared table, when enabled, is written first.
                if (SwitchManager.get().isReplyMessageEnable()) {
                    Uri sourceUri = getNewChatUri("ChatContentNewProvider", TableHelper.getChatTablePath(channelInfo));
                    int bulkInsert = contentResolver.bulkInsert(sourceUri, contentValues);
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "insertMessages channelType:" + channelInfo.getChannelType().value() + ", channelId:"
                                + channelInfo.getChannelId() + ", size: " + messageInfos.length
                                + ",contentValues: " + contentValues.length + ", size: " + bulkInsert);
                    }
                }

                // The per-channel table is written when the shared table is off or when the backup
                // switch keeps both.
                if (!SwitchManager.get().isReplyMessageEnable() || SwitchManager.get().isAndroidDatabaseOldChatTableBackupEnable()) {
                    Uri uri = getUri("ChatContentProvider", TableHelper.getChatTablePath(channelInfo));
                    int bulkInsert = contentResolver.bulkInsert(uri, contentValues);
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "insertMessages channelType:" + channelInfo.getChannelType().value() + ", channelId:"
                                + channelInfo.getChannelId() + ", size: " + messageInfos.length
                                + ",contentValues: " + contentValues.length + ", size: " + bulkInsert);
                    }
                }
                // Called once per non-empty batch, even when every message was skipped.
                updateChannel(channelInfo);
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "insertMessages-e:" + e);
        }
    }

    /**
     * Inserts a single message only when isMsgExistsNew finds no stored copy, writing the shared
     * table first and then the per-channel table according to the switches. The channel row is
     * saved only when the message's server time is newer than the channel's last message time.
     */
    public void insertMessage(MessageInfo messageInfo, ChannelInfo channelInfo) {
        try {
            if (messageInfo == null) {
                return;
            }
            if (StringUtils.isEmpty(channelInfo.getChannelId())) {
                return;
            }
            if (!isDBAvailable()) {
                return;
            }
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "insertMessage channelType:" + channelInfo.getChannelType().value() + ", channelId:"
                        + channelInfo.getChannelId());
            }
            // A message that is already stored is ignored completely, with no update of its
            // content.
            if (isMsgExistsNew(channelInfo, messageInfo)) {
                if (SwitchManager.get().isReplyMessageEnable()) {
                    // 先新表后旧表，新表是主表。
                    Uri sourceUri = getNewChatUri("ChatContentNewProvider", TableHelper.getChatTablePath(channelInfo));
                    contentResolver.insert(sourceUri, messageInfo.getContentValues());
                }

                if (SwitchManager.get().isAndroidDatabaseOldChatTableBackupEnable() || !SwitchManager.get().isReplyMessageEnable()) {
                    //旧表
                    contentResolver.insert(getUri("ChatContentProvider",
                            TableHelper.getChatTablePath(channelInfo)), messageInfo.getContentValues());
                }

                // Unlike insertMessages, this persists the channel only when the time actually
                // moved forward.
                if (messageInfo.getServerTime() > channelInfo.getLastMessageTime()) {
                    channelInfo.setLastMessageTime(messageInfo.getServerTime());
                    updateChannel(channelInfo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            SDKLog.e(TAG, "insertMessage-e:" + e);
        }
    }

    /**
     * Builds a red-package row by hand from the message and the channel, using the channel's id,
     * room and type. status and redEnvelopeId are stored only when the message has app extra data,
     * and redEnvelopeId only when it is not empty.
     */
    public void insertRedPackageMessage(MessageInfo messageInfo, ChannelInfo channelInfo) {
        try {
            if (messageInfo == null) {
                return;
            }
            if (StringUtils.isEmpty(channelInfo.getChannelId())) {
                return;
            }
            if (channelInfo.getChannelType() == null) {
                return;
            }
            if (!isDBAvailable()) {
                return;
            }
            ContentValues values = new ContentValues();
            values.put("dataVersion", 40);
            values.put("ChannelId", channelInfo.getChannelId());
            values.put("serverUUid", messageInfo.getServerUUID());
            values.put("roomId", channelInfo.getRoomId());
            values.put("localMessageUuid", messageInfo.getLocalUUID());
            if (messageInfo.getAppExtra() != null) {
                values.put("status", messageInfo.getAppExtra().getStatus());
            }
            if (messageInfo.getAppExtra() != null && !TextUtils.isEmpty(messageInfo.getAppExtra().getRedEnvelopeId())) {
                values.put("redEnvelopeId", messageInfo.getAppExtra().getRedEnvelopeId());
            }

            values.put("ChannelType", channelInfo.getChannelType().value());

            Uri uri = getUri("RedPackageContentProvider", "RedPackage");
            contentResolver.insert(uri, values);
        } catch (Exception e) {
            SDKLog.e(TAG, "insertRedPackageMessage-e:" + e);
        }
    }

    /**
     * Stores a red-package record directly from a RedPackageInfo; a record without a redEnvelopeId
     * is dropped before the availability check.
     */
    public void insertRedPackageMessage(RedPackageInfo redPackageInfo) {
        try {
            if (redPackageInfo == null) {
                return;
            }
            if (StringUtils.isEmpty(redPackageInfo.getRedEnvelopeId())) {
                return;
            }

            if (!isDBAvailable()) {
                return;
            }
            ContentValues values = new ContentValues();
            values.put("dataVersion", 40);
            values.put("ChannelId", redPackageInfo.getChannelId());
            values.put("serverUUid", redPackageInfo.getServerUUid());
            values.put("redEnvelopeId", redPackageInfo.getRedEnvelopeId());
            values.put("localMessageUuid", redPackageInfo.getLocalMessageUuid());
            values.put("status", redPackageInfo.getStatus());
            values.put("roomId", redPackageInfo.getRoomId());
            // A null channel type throws here; the exception is caught and logged and nothing is
            // inserted.
            values.put("ChannelType", redPackageInfo.getChannelType().value());
            Uri uri = getUri("RedPackageContentProvider", "RedPackage");
            contentResolver.insert(uri, values);
        } catch (Exception e) {
            e.printStackTrace();
            SDKLog.e(TAG, "insertMessage-e:" + e);
        }
    }

    /**
     * Returns every red-package row. There is no availability guard, so a null resolver ends in
     * the catch block and an empty list.
     */
    public ArrayList<RedPackageInfo> getAllRedPackage() {
        ArrayList<RedPackageInfo> data = new ArrayList<RedPackageInfo>();
        Cursor cursor = null;
        try {
            Uri uri = getUri("RedPackageContentProvider", "RedPackage");
            cursor = contentResolver.query(uri, null, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return data;
            }
            do {
                data.add(new RedPackageInfo(cursor));
            } while (cursor.moveToNext());
        } catch (Exception e) {
            SDKLog.e(TAG, "getAllRedPackage-e:" + e);
        } finally {
            closeCursor(cursor);
        }
        return data;
    }

    /**
     * Looks up a single red package by redEnvelopeId, returning the first matching row or null.
     */
    public RedPackageInfo getRedPackage(String redEnvelopeId) {
        if (TextUtils.isEmpty(redEnvelopeId)) {
            return null;
        }
        if (!isDBAvailable()) {
            return null;
        }
        Cursor cursor = null;
        try {
            String where = String.format(Locale.US, "%s = ?", "redEnvelopeId");
            Uri uri = getUri("RedPackageContentProvider", "RedPackage");
            cursor = contentResolver.query(uri, RedPackageColumns.getColumns(), where, new String[]{redEnvelopeId}, null);

            if (cursor != null && cursor.moveToFirst()) {
                return new RedPackageInfo(cursor);
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "getRedPackage-e:" + e);
        } finally {
            closeCursor(cursor);
        }
        return null;
    }

    /**
     * Upsert keyed by redEnvelopeId: the lookup and the write are separate resolver calls. When no
     * row exists it delegates to insertRedPackageMessage, which drops records whose redEnvelopeId
     * is empty, so such a record is never stored.
     */
    public void updateOrRedPackage(RedPackageInfo redPackageInfo) {
        if (redPackageInfo == null) {
            return;
        }
        if (!isDBAvailable()) {
            return;
        }
        RedPackageInfo redPackageByMessageUUID = getRedPackage(redPackageInfo.getRedEnvelopeId());
        if (redPackageByMessageUUID != null) {
            String where = String.format(Locale.US, "%s = ?", "redEnvelopeId");
            Uri uri = getUri("RedPackageContentProvider", "RedPackage");
            // Writes the record's own ContentValues over every row that has this redEnvelopeId.
            contentResolver.update(uri, redPackageInfo.getContentValues(), where,
                    new String[]{String.valueOf(redPackageInfo.getRedEnvelopeId())});
        } else {
            insertRedPackageMessage(redPackageInfo);
        }
    }

    /**
     * Deletes red-package rows by redEnvelopeId. There is no try/catch here, so resolver
     * exceptions reach the caller.
     */
    public void deleteRedPackageInfo(String redInfo) {
        if (TextUtils.isEmpty(redInfo)) {
            return;
        }
        if (!isDBAvailable()) {
            return;
        }
        String where = String.format(Locale.US, "%s = ?", "redEnvelopeId");
        Uri uri = getUri("RedPackageContentProvider", "RedPackage");
        contentResolver.delete(uri, where, new String[]{redInfo});
    }

    /**
     * Same delete keyed on the record's redEnvelopeId; String.valueOf turns a null id into the
     * text "null" rather than a null argument.
     */
    public void deleteRedPackageInfo(RedPackageInfo redPackageInfo) {
        if (redPackageInfo == null) {
            return;
        }
        if (!isDBAvailable()) {
            return;
        }
        String where = String.format(Locale.US, "%s = ?", "redEnvelopeId");
        Uri uri = getUri("RedPackageContentProvider", "RedPackage");
        contentResolver.delete(uri, where, new String[]{String.valueOf(redPackageInfo.getRedEnvelopeId())});
    }

    /**
     * Deletes each listed message by the same status-based key rule as updateMessage, from the
     * shared table and/or the per-channel table according to the switches. Null entries are
     * skipped; a null array throws inside the try and is only logged.
     */
    public void deleteMessages(ChannelInfo channelInfo,MessageInfo[] messageInfos) {
        if (StringUtils.isEmpty(channelInfo.getChannelId())) {
            return;
        }
        if (!isDBAvailable()) {
            return;
        }
        try {
            for (MessageInfo message : messageInfos){
                if (null != message){
                    String where = "";
                    String[] whereArgs;
                    if (message.getStatus() == 1 ||
                            message.getStatus() == 2 ||
                            message.getStatus() == 3) {
                        where = String.format(Locale.US, "%s = ?", "localMessageUuid");
                        whereArgs = new String[]{String.valueOf(message.getLocalUUID())};
                    } else {
                        where = String.format(Locale.US, "%s = ?", "serverUUid");
                        whereArgs = new String[]{String.valueOf(message.getServerUUID())};
                    }
                    if (SwitchManager.get().isReplyMessageEnable()) {
                        StringBuilder selection = new StringBuilder();
                        if (!TextUtils.isEmpty(where)) {
                            selection.append(where).append(" AND ");
                        }
                        selection.append("oldTableNameMd5").append(" = ").append("'")
                                .append(TableHelper.getChatNameMd5(channelInfo.getChannelId(), channelInfo.getChannelType().value()))
                                .append("'");
                        Uri sourceUri = getNewChatUri("ChatContentNewProvider", TableHelper.getChatTablePath(channelInfo));
                        contentResolver.delete(sourceUri, selection.toString(), whereArgs);
                    }

                    if (SwitchManager.get().isAndroidDatabaseOldChatTableBackupEnable() || !SwitchManager.get().isReplyMessageEnable()) {
                        contentResolver.delete(getUri("ChatContentProvider", TableHelper.getChatTablePath(channelInfo))
                                , where, whereArgs);
                    }
                }

            }
        } catch (Exception e) {
            SDKLog.e(TAG, "deleteMessages err:", e);
        }
    }

    /**
     * Despite its name, it returns true when no stored copy of the message is found, and also on
     * any query error, so callers go ahead and insert. It returns false when a row matches or when
     * the channel or message is invalid.
     */
    private boolean isMsgExistsNew(ChannelInfo channelInfo, MessageInfo messageInfo) {
        if (messageInfo == null || channelInfo == null
                || TextUtils.isEmpty(channelInfo.getChannelId()) || (channelInfo.getChannelType().value() == -1)) {
            return false;
        }
        // Runs before the key is read so that the local UUID used in the lookup is the one set on
        // the message at this point.
        messageInfo.addLocalMessageUuid();
        Cursor cursor = null;
        try {
            String where = "";
            String[] whereArgs;
            // An empty server UUID means a locally created message, so the duplicate check uses
            // the local UUID; otherwise it uses the server UUID.
            if (TextUtils.isEmpty(messageInfo.getServerUUID())) {
                // 本地聊天记录查重
                where = String.format(Locale.US, "%s = ?", "localMessageUuid");
                whereArgs = new String[]{String.valueOf(messageInfo.getLocalUUID())};
            } else {
                // 服务器消息查重
                where = String.format(Locale.US, "%s = ?", "serverUUid");
                whereArgs = new String[]{messageInfo.getServerUUID()};
            }
            if (SwitchManager.get().isReplyMessageEnable()) {
                StringBuilder selection = new StringBuilder();
                if (!TextUtils.isEmpty(where)) {
                    selection.append(where).append(" AND ");
                }
                selection.append("oldTableNameMd5").append(" = ").append("'")
                        .append(TableHelper.getChatNameMd5(channelInfo.getChannelId(), channelInfo.getChannelType().value()))
                        .append("'");
                Uri newChatUri = getNewChatUri("ChatContentNewProvider", TableHelper.getChatTablePath(channelInfo));
                cursor = contentResolver.query(newChatUri, null, selection.toString(), whereArgs, null);

            } else {
                Uri uri = getUri("ChatContentProvider", TableHelper.getChatTablePath(channelInfo));
                cursor = contentResolver.query(uri, null, where, whereArgs, null);
            }
            if (cursor == null || !cursor.moveToFirst()) {
                return true;
            }
            // Reached only when moveToFirst succeeded, so the count is already at least 1 at this
            // point.
            if (cursor.getCount() <= 0) {
                return true;
            }

        } catch (Exception e) {
            SDKLog.e(TAG, "isMsgExistsNew-e:" + e);
            return true;
        } finally {
            closeCursor(cursor);
        }
        return false;
    }

    /**
     * 从数据库查询对应的消息
     */
    private MessageInfo queryLocalMsg(ChannelInfo channelInfo, MessageInfo messageInfo) {
        // Same lookup as isMsgExistsNew, but it returns the stored row as a MessageInfo, or null
        // when there is none or on error.
        if (messageInfo == null || channelInfo == null
                || TextUtils.isEmpty(channelInfo.getChannelId()) || (channelInfo.getChannelType().value() == -1)) {
            return null;
        }
        messageInfo.addLocalMessageUuid();
        Cursor cursor = null;
        try {
            String where = "";
            String[] whereArgs;
            if (TextUtils.isEmpty(messageInfo.getServerUUID())) {
                // 本地聊天记录查重
                where = String.format(Locale.US, "%s = ?", "localMessageUuid");
                whereArgs = new String[]{String.valueOf(messageInfo.getLocalUUID())};
            } else {
                // 服务器消息查重
                where = String.format(Locale.US, "%s = ?", "serverUUid");
                whereArgs = new String[]{messageInfo.getServerUUID()};
            }
            if (SwitchManager.get().isReplyMessageEnable()) {
                StringBuilder selection = new StringBuilder();
                if (!TextUtils.isEmpty(where)) {
                    selection.append(where).append(" AND ");
                }
                selection.append("oldTableNameMd5").append(" = ").append("'")
                        .append(TableHelper.getChatNameMd5(channelInfo.getChannelId(), channelInfo.getChannelType().value()))
                        .append("'");
                Uri newChatUri = getNewChatUri("ChatContentNewProvider", TableHelper.getChatTablePath(channelInfo));
                cursor = contentResolver.query(newChatUri, null, selection.toString(), whereArgs, null);

            } else {
                Uri uri = getUri("ChatContentProvider", TableHelper.getChatTablePath(channelInfo));
                cursor = contentResolver.query(uri, null, where, whereArgs, null);
            }
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            return new MessageInfo(cursor);
        } catch (Exception e) {
            SDKLog.e(TAG, "isMsgExistsNew-e:" + e);
        } finally {
            closeCursor(cursor);
        }
        return null;
    }

    /**
     * Loads every stored message of the channel into a map keyed by local UUID concatenated with
     * server UUID. When two rows share a key, the later row overwrites the earlier one. Invalid
     * input or failure gives an empty or partial map, never null.
     */
    private Map<String, MessageInfo> queryLocalMsgs(ChannelInfo channelInfo) {
        if (channelInfo == null || TextUtils.isEmpty(channelInfo.getChannelId()) || (channelInfo.getChannelType().value() == -1)) {
            return new HashMap<String, MessageInfo>();
        }

        Map<String, MessageInfo> dbMessagesMap = new HashMap<String, MessageInfo>();
        Cursor cursor = null;
        try {
            if (SwitchManager.get().isReplyMessageEnable()) {
                StringBuilder selection = new StringBuilder();
                selection.append("oldTableNameMd5").append(" = ").append("'")
                        .append(TableHelper.getChatNameMd5(channelInfo.getChannelId(), channelInfo.getChannelType().value()))
                        .append("'");
                Uri newChatUri = getNewChatUri("ChatContentNewProvider", TableHelper.getChatTablePath(channelInfo));
                cursor = contentResolver.query(newChatUri, null, selection.toString(), null, null);

            } else {
                Uri uri = getUri("ChatContentProvider", TableHelper.getChatTablePath(channelInfo));
                cursor = contentResolver.query(uri, null, "", null, null);
            }
            if (cursor == null || !cursor.moveToFirst()) {
                return dbMessagesMap;
            }
            do {
                MessageInfo msg = new MessageInfo(cursor);
                dbMessagesMap.put(msg.getLocalUUID() + msg.getServerUUID(), msg);
            } while (cursor.moveToNext());
        } catch (Exception e) {
            SDKLog.e(TAG, "isMsgExistsNew-e:" + e);
        } finally {
            closeCursor(cursor);
        }
        return dbMessagesMap;
    }

    public Uri getUri(String authority, String path) {
        if (TextUtils.isEmpty(authority) || TextUtils.isEmpty(path)) {
            return null;
        }
        return Uri.parse("content://" + context.getPackageName() + "." + authority + "/" + path);
    }

    /**
     * Same form as getUri but with "/NewChatTableV2/" before the path, which routes calls to the
     * shared message table.
     */
    public Uri getNewChatUri(String authority, String path) {
        if (TextUtils.isEmpty(authority) || TextUtils.isEmpty(path)) {
            return null;
        }
        return Uri.parse("content://" + context.getPackageName() + "." + authority + "/NewChatTableV2/" + path);
    }

    /**
     * Returns the users stored under the alliance id; an empty id or an unavailable manager gives
     * an empty list, and rows that UserColumns.wrap returns as null are skipped.
     */
    public ArrayList<UserInfo> getAllianceMembers(String allianceId) {
        ArrayList<UserInfo> userInfos = new ArrayList<UserInfo>();
        if (!StringUtils.isEmpty(allianceId) && isDBAvailable()) {
            Cursor cursor = null;
            try {
                String where = String.format(Locale.US, "%s = ?", "allianceId");
                Uri uri = getUri("UserContentProvider", "User");
                cursor = contentResolver.query(uri, UserColumns.getColumns(), where, new String[]{allianceId}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        UserInfo userInfo = UserColumns.wrap(cursor);
                        if (userInfo != null) {
                            userInfos.add(userInfo);
                        }
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                SDKLog.e(TAG, "getAllianceMembers-e:" + e);
            } finally {
                closeCursor(cursor);
            }
        }
        return userInfos;
    }

    /**
     * Returns the first user row matching the id, or null for an empty id, an unavailable manager,
     * no match or an error.
     */
    public UserInfo getUser(String userId) {
        if (StringUtils.isEmpty(userId)) {
            return null;
        }
        if (!isDBAvailable()) {
            return null;
        }
        Cursor cursor = null;
        UserInfo userInfo = null;
        try {
            String where = String.format(Locale.US, "%s = ?", "userId");

            Uri uri = getUri("UserContentProvider", "User");
            cursor = contentResolver.query(uri, UserColumns.getColumns(), where, new String[]{userId}, null);
            if (cursor != null && cursor.moveToFirst()) {
                userInfo = UserColumns.wrap(cursor);
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "getUser-e:" + e);
        } finally {
            closeCursor(cursor);
        }
        return userInfo;
    }

    /**
     * Fetches several users in one query by OR-ing one placeholder per id. A null list or an
     * unavailable manager gives null; an empty list gives an empty list without querying.
     */
    public List<UserInfo> getUser(List<String> userIdList) {
        if (userIdList == null) {
            return null;
        }
        if (!isDBAvailable()) {
            return null;
        }
        Cursor cursor = null;
        UserInfo userInfo = null;

        List<UserInfo> userInfoList = new ArrayList<UserInfo>(userIdList.size());
        if (userIdList.isEmpty()) {
            return userInfoList;
        }
        try {
            StringBuffer where = new StringBuffer();
            String[] whereArgs = new String[userIdList.size()];
            // Both branches build the same text for a single id; for two ids the loop gives
            // "userId = ? OR userId = ?" with the two ids as args.
            if (userIdList.size() == 1) {
                where.append("userId").append(" = ?");
                whereArgs[0] = String.valueOf(userIdList.get(0));
            } else {
                for (int i = 0, userIdListSize = userIdList.size(); i < userIdListSize; i++) {
                    where.append("userId").append(" = ?");
                    whereArgs[i] = String.valueOf(userIdList.get(i));
                    if (i != userIdListSize - 1) {
                        where.append(" OR ");
                    }
                }
            }

            Uri uri = getUri("UserContentProvider", "User");
            cursor = contentResolver.query(uri, UserColumns.getColumns(), where.toString(), whereArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    userInfo = UserColumns.wrap(cursor);
                    if (userInfo != null) {
                        userInfoList.add(userInfo);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "getUser-e:" + e);
        } finally {
            closeCursor(cursor);
        }
        return userInfoList;
    }

    /**
     * Inserts the user's ContentValues; the provider decides what happens on a duplicate id.
     */
    public void insertUser(UserInfo userInfo) {
        if (!isDBAvailable()) {
            return;
        }
        if (userInfo == null) {
            return;
        }
        try {
            Uri uri = getUri("UserContentProvider", "User");
            contentResolver.insert(uri, UserColumns.getContentValues(userInfo));
        } catch (Exception e) {
            SDKLog.e(TAG, "insertUser-e:" + e);
        }
    }

    /**
     * Bulk-inserts all users in one resolver call. It returns true even for an empty list, and
     * false for null input, an unavailable manager or an exception.
     */
    public boolean insertUsers(List<UserInfo> userInfoList) {
        if (userInfoList == null) {
            return false;
        }
        if (!isDBAvailable()) {
            return false;
        }
        try {
            int accessListSize = userInfoList.size();

            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "insertUsers, size: ");
            }
            if (accessListSize > 0) {
                ContentValues[] contentValues = new ContentValues[userInfoList.size()];
                for (int i = 0; i < accessListSize; i++) {
                    contentValues[i] = UserColumns.getContentValues(userInfoList.get(i));
                }
                Uri uri = getUri("UserContentProvider", "User");
                int bulkInsert = contentResolver.bulkInsert(uri, contentValues);
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "insertUsers: " + bulkInsert + ", currentThread().getName: " + Thread.currentThread().getName());
                }
            }
            return true;
        } catch (Exception e) {
            SDKLog.e(TAG, "insertUsers-e:" + e);
        }
        return false;
    }

    /**
     * Upsert by userId: getUser decides whether to update the existing row or insert a new one,
     * and the two steps are separate calls.
     */
    public void updateOrInsertUser(UserInfo userInfo) {
        if (userInfo == null) {
            return;
        }
        if (!isDBAvailable()) {
            return;
        }
        UserInfo userByUid = getUser(userInfo.getUserId());
        if (userByUid != null) {
            String where = String.format(Locale.US, "%s = ?", "userId");
            Uri uri = getUri("UserContentProvider", "User");
            contentResolver.update(uri, UserColumns.getContentValues(userInfo), where,
                    new String[]{String.valueOf(userInfo.getUserId())});
        } else {
            insertUser(userInfo);
        }
    }

    /**
     * Deletes by userId with no try/catch, so resolver exceptions reach the caller.
     */
    public void deleteUser(UserInfo userInfo) {
        if (userInfo == null) {
            return;
        }
        if (!isDBAvailable()) {
            return;
        }
        String where = String.format(Locale.US, "%s = ?", "userId");
        Uri uri = getUri("UserContentProvider", "User");
        contentResolver.delete(uri, where, new String[]{String.valueOf(userInfo.getUserId())});
    }

    /**
     * Deletes every user row stored under the alliance id.
     */
    public void deleteAllianceMembers(String allianceId) {
        if (StringUtils.isEmpty(allianceId)) {
            return;
        }
        if (!isDBAvailable()) {
            return;
        }
        String where = String.format(Locale.US, "%s = ?", "allianceId");
        Uri uri = getUri("UserContentProvider", "User");
        contentResolver.delete(uri, where, new String[]{allianceId});
    }

    /**
     * Returns all channels with the unread count recomputed for each one, which costs one extra
     * message query per channel. There is no availability guard, so a null resolver gives an empty
     * list after the error is logged.
     */
    public List<ChannelInfo> queryAllChannel(String currentId) {
        List<ChannelInfo> list = new ArrayList<ChannelInfo>();
        Cursor cursor = null;
        try {
            Uri uri = getUri("ChannelContentProvider", "Channel");
            cursor = contentResolver.query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    ChannelInfo channelInfo = new ChannelInfo(cursor);
                    int unreadCount = queryUnreadMessageCount(channelInfo, currentId);
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.e(TAG, "unreadCount:" + unreadCount);
                    }
                    channelInfo.updateUnreadMessageCount(unreadCount);
                    list.add(channelInfo);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "queryAllChannel err:", e);
        } finally {
            closeCursor(cursor);
        }
        return list;
    }

    public int queryUnreadMessageCount(ChannelInfo channelInfo, String currentId) {
        // Passing false keeps the showType exclusions in the unread count.
        return queryUnreadMessageCount(channelInfo, currentId, false);
    }

    /**
     * Counts messages newer than the channel's last read time, excluding those sent by currentId
     * when it is given, those with excluded showType values, and blocked gameType values; it
     * returns 0 on no match or error.
     */
    private int queryUnreadMessageCount(ChannelInfo channelInfo, String currentId, boolean ignoreIllegalMessage) {
        if (channelInfo == null) {
            return 0;
        }
        Cursor cursor = null;
        try {
            String where = String.format(Locale.US, "%s > %d", "CreateTime",
                    channelInfo.getLastReadMessageTime());
            String[] whereArgs = null;
            if (!TextUtils.isEmpty(currentId)) {
                where = DatabaseUtils.concatenateWhere(where,
                        String.format(Locale.US, "%s != ?", "sendUserId"));
                whereArgs = new String[]{currentId};
            }
            where = DatabaseUtils.concatenateWhere(where, getMessageShowTypeWhere(ignoreIllegalMessage));
            where = DatabaseUtils.concatenateWhere(where, getMessageBlockedGameTypeWhere());

            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "queryUnreadMessageCount where:" + where);
            }

            if (SwitchManager.get().isReplyMessageEnable()) {
                StringBuilder newWhere = new StringBuilder();
                if (!TextUtils.isEmpty(where)) {
                    newWhere.append(where).append(" AND ");
                }
                newWhere.append("oldTableNameMd5").append(" = ").append("'")
                        .append(TableHelper.getChatNameMd5(channelInfo.getChannelId(), channelInfo.getChannelType().value()))
                        .append("'");
                Uri newChatUri = getNewChatUri("ChatContentNewProvider", TableHelper.getChatTablePath(channelInfo));
                cursor = contentResolver.query(newChatUri, null, newWhere.toString(), whereArgs, null);

            } else {
                Uri uri = getUri("ChatContentProvider", TableHelper.getChatTablePath(channelInfo));
                cursor = contentResolver.query(uri, null, where, whereArgs, null);
            }
            if (cursor != null && cursor.moveToFirst()) {
                // The count is the cursor size, because the query fetches matching rows rather
                // than using count(*).
                return cursor.getCount();
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "queryUnreadMessageCount:", e);
        } finally {
            closeCursor(cursor);
        }
        return 0;
    }

    /**
     * @return 需要屏蔽的消息子类型
     */
    public String getMessageBlockedGameTypeWhere() {
        // Builds a clause that excludes each gameType the user has marked with the value "1" in
        // local config, e.g. "gameType != 3 AND gameType != 7". It returns an empty string when
        // the switch is off, the config is empty or nothing is marked.
        StringBuffer blockedTypeWhere = new StringBuffer();

        Map<String, String> statusmap = new HashMap<String, String>();
        if (SwitchManager.get().isUserConfigChannelVisibilityEnable()) {
            if (!ChatApiManager.getInstance().getConfigManager().getConfig().getUserModifyGameTypeVisibility().isEmpty()) {
                //读取用户本地配置的消息类型可见性
                String userId = TextUtils.isEmpty(UserManager.getInstance().getCurrentUserId()) ?
                        ChatCommonManager.getInstance().getUser().getUserId() : UserManager.getInstance().getCurrentUserId();
                // Uses the current user id from UserManager, or the common manager's user when
                // that id is empty, so each user keeps separate settings.
                statusmap = LocalConfig.getGameTypeVisibilityConfig(ChatCommonManager.getInstance().getContext(), userId);
            }
        }
        if (!statusmap.isEmpty()) {
            int index = 0;
            for (Map.Entry<String, String> entry : statusmap.entrySet()) {
                //值为1的类型需要屏蔽
                if ("1".equals(entry.getValue())) {
                    // index counts only the clauses already added, so AND appears only between
                    // them even when some entries are skipped.
                    if (index != 0) {
                        blockedTypeWhere.append(" AND ");
                    }
                    // Map keys are inserted into the SQL unquoted, so each key has to be valid
                    // numeric SQL text.
                    blockedTypeWhere.append("gameType" + " != " + entry.getKey());
                    index++;
                }
            }
        }
        return blockedTypeWhere.toString();
    }

    /**
     * With ignoreIllegalMessage true this returns an empty string, and concatenateWhere then adds
     * nothing. Otherwise it excludes showType values 1000 to 1009, and 1010 to 1019 as well when
     * the group-info switch is on.
     */
    private String getMessageShowTypeWhere(boolean ignoreIllegalMessage) {
        StringBuffer whereSb = new StringBuffer();
        if (!ignoreIllegalMessage) {
            whereSb.append("showType != 1000");
            whereSb.append(" AND showType != 1001");
            whereSb.append(" AND showType != 1002");
            whereSb.append(" AND showType != 1003");
            whereSb.append(" AND showType != 1004");
            whereSb.append(" AND showType != 1005");
            whereSb.append(" AND showType != 1006");
            whereSb.append(" AND showType != 1007");
            whereSb.append(" AND showType != 1008");
            whereSb.append(" AND showType != 1009");
            if (SwitchManager.get().isGroupInfoPermissionEnable()) {
                whereSb.append(" AND showType != 1010");
                whereSb.append(" AND showType != 1011");
                whereSb.append(" AND showType != 1012");
                whereSb.append(" AND showType != 1013");
                whereSb.append(" AND showType != 1014");
                whereSb.append(" AND showType != 1015");
                whereSb.append(" AND showType != 1016");
                whereSb.append(" AND showType != 1017");
                whereSb.append(" AND showType != 1018");
                whereSb.append(" AND showType != 1019");
            }
        }
        return whereSb.toString();
    }
}
