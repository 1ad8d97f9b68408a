/*
 * Stores chat messages in the single NewChatTableV2 table of the shared database. getType returns
 * that name for every URI, so every query, insert, update and delete goes to the same table. The
 * URI path is read as table/channelId/channelType/roomId, both to tag rows and to identify the
 * channel. Before writing, createChatTable makes sure the table and its two indexes exist and that
 * the Channel table holds a row for the channel. The database and context are static and come from
 * init, which must run before any call.
 */
package com.lanvetor.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.ChannelInfo;
import com.dalrolio.ecg.chat.model.channel.ChannelType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ChatContentNewProvider extends ContentProvider {

    public static final String AUTOHORITY = "ChatContentNewProvider";
    private static final String TAG = "ChatContentNewProvider";
    private static List<String> tableNames = new ArrayList<>();
    private static UriMatcher mMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private static SQLiteDatabase db;
    private static int count = 0;
    private static Context mContext;
    /**
     * This is an instance field, so it only serializes createChatTable calls made on this provider
     * object.
     */
    private Object lock = new Object();


    public static void init(Context context) {
        mContext = context;
        db = DBManager.getInstance().getDatabase();
        tableNames.clear();

        // sqlite_master names are unique, so at most one row comes back: NewChatTableV2, if it has
        // been created.
        String sql = String.format("SELECT * FROM %s WHERE type = '%s' AND name = '%s'", "sqlite_master", "table", "NewChatTableV2");
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor != null && cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndex("name"));
            SDKLog.d(TAG, "table info added:tablename:" + name + "\n" + " AUTOHORITY:" + AUTOHORITY + "\n" + count);
            tableNames.add(name);
            mMatcher.addURI(AUTOHORITY, name + "/*", count++);
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    public static void addMessageInfo(String tableName) {
        Uri uri = Uri.parse("content://" + AUTOHORITY + "/" + tableName);
        if (mMatcher.match(uri) == -1) {
            SDKLog.d(TAG, "table info added:tablename:" + tableName + "\n" + " AUTOHORITY:" + AUTOHORITY + "\n" + count);
            // Registration mirrors init: the name is appended to tableNames and gets the next
            // match code.
            tableNames.add(tableName);
            mMatcher.addURI(AUTOHORITY, tableName + "/*", count++);
        }
    }


    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Returns null until init has supplied a database.
        if (db == null) return null;
        String tableName = getType(uri);
        String[] paths = getPath(uri);
        // Fewer than four path segments gives null, and any extra segments are ignored by getPath.
        // A non-numeric channelType segment throws NumberFormatException.
        if (paths != null && paths.length >= 4) {
            String roomId = paths[3];
            String channelId = paths[1];
            int channelType = Integer.parseInt(paths[2]);
            if (tableName == null) {
                createChatTable(roomId, channelId, channelType);
            }
            return db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder, null);
        }
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        // Null values write nothing. The URI is returned unchanged either way.
        if (contentValues == null) return uri;
        String tableName = getType(uri);
        String[] paths = getPath(uri);
        if (paths != null && paths.length >= 4) {
            if (contentValues.containsKey("oldTableNameMd5")) contentValues.remove("oldTableNameMd5");
            // Each message is tagged with the hash name its channel's own chat table would have.
            // For NewChatTableV2/abc/1/room9 that is getChatNameMd5("abc", 1).
            contentValues.put("oldTableNameMd5", TableHelper.getChatNameMd5(paths[1], Integer.parseInt(paths[2])));
            if (tableName == null) {
                createChatTable(paths[3], paths[1], Integer.parseInt(paths[2]));
            }
            try {
                // Insert failures are logged and swallowed, so one bad row does not abort a
                // surrounding bulkInsert transaction.
                db.insert("NewChatTableV2", null, contentValues);
            } catch (Exception e) {
                SDKLog.e("ChatContentNewProvider1", "insertWithOnConflict-e:" + e.getMessage());
            }
        }
        return uri;
    }


    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // Both branches run every insert inside one transaction, so the batch is committed once
        // instead of row by row. With the switch on, an exception is logged and the transaction
        // ends without being marked successful, so it is rolled back, and the length already read
        // is returned. With the switch off, the exception propagates after the rollback.
        if(SwitchManager.get().isFixAnrEnable()){
            int length = 0;
            db.beginTransaction();
            try {
                // A null array throws here, before any insert runs.
                length = values.length;
                for (int i = 0; i < length; i++)
                    insert(uri, values[i]);
                db.setTransactionSuccessful();
                return length;
            }catch (Exception e){
                SDKLog.d(TAG,"bulkInsert exception:"+e.getMessage());
            }finally {
                db.endTransaction();
            }
            return length;
        }else {
            //TODO 错误处理
            int length = 0;
            db.beginTransaction();
            try {
                length = values.length;
                for (int i = 0; i < length; i++)
                    insert(uri, values[i]);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            return length;
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String tableName = getType(uri);
        if (tableName != null) {
            // The selection decides which messages are removed, and the number of deleted rows is
            // returned.
            return db.delete(tableName, selection, selectionArgs);
        } else {
            return 0;
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String tableName = getType(uri);
        String[] paths = getPath(uri);
        int result = 0;
        if (tableName == null) {
            // The four-segment path is needed to know which channel to set up.
            if (paths == null || paths.length < 4) return 0;
            createChatTable(paths[3], paths[1], Integer.parseInt(paths[2]));
            db.insert("NewChatTableV2", null, values);
        } else {
            // The update count is returned after observers of the URI are notified.
            result = db.update(tableName, values, selection, selectionArgs);
        }
        mContext.getContentResolver().notifyChange(uri, null);
        return result;
    }

    @Override
    public String getType(Uri uri) {
        // Every URI maps to this one table, whatever its path.
        return "NewChatTableV2";
    }

    private void createChatTable(String roomId, String channelId, int channelType) {
        //新建聊天表
        if (db == null) return;
        db.execSQL(DBDefinition.CREATE_TABLE_CHAT_NEW);

        // IF NOT EXISTS makes both index statements no-ops on repeat calls. The placeholder table
        // name in each statement is swapped for NewChatTableV2.
        db.execSQL("CREATE INDEX IF NOT EXISTS localMessageUuid ON Chat_%chat_id% ( localMessageUuid ) "
                .replace("Chat_%chat_id%", "NewChatTableV2"));
        db.execSQL("CREATE INDEX IF NOT EXISTS serverUUid ON Chat_%chat_id% ( serverUUid ) "
                .replace("Chat_%chat_id%", "NewChatTableV2"));
        addMessageInfo("NewChatTableV2");

        // With the switch on, the check and the write run under the lock, and the row is written
        // with replace, which overwrites a clashing row instead of failing. Otherwise the row is
        // written with a plain insert.
        if (SwitchManager.get().isDbRoomIdBugOptEnable()) {
            synchronized (lock) {
                if (!isChatInTable(roomId, channelId, channelType)) {
                    ChannelInfo info = getChannel(roomId, channelId, channelType);
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "roomId = " + roomId + ",channelId = " + channelId + ",channelType = " + channelType);
                    }
                    db.replace("Channel", null, info.getContentValues());
                }
            }
        } else { //兼容错误时的处理方式
            if (!isChatInTable(roomId, channelId, channelType)) {
                ChannelInfo info = getChannel(roomId, channelId, channelType);
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "roomId = " + roomId + ",channelId = " + channelId + ",channelType = " + channelType);
                }
                db.insert("Channel", null, info.getContentValues());
            }
        }
    }

    /**
     * 判断是否存在频道表中
     */
    private boolean isChatInTable(String roomId, String channelId, int channelType) {
        // Empty ids or a channelType of -1 count as absent without a query, so createChatTable
        // then writes a Channel row for them.
        if (TextUtils.isEmpty(channelId) || TextUtils.isEmpty(roomId) || channelType == -1) {
            return false;
        }
        // channelType is formatted into the SQL with Locale.US so its digits stay ASCII, while the
        // ids are bound as arguments.
        String sql = String.format(Locale.US, "SELECT * FROM %s WHERE %s = %d AND %s = ? AND %s = ?",
                "Channel", "ChannelType", channelType,
                "ChannelId",
                "roomId");

        Cursor cursor = null;
        ChannelInfo channelInfo = null;
        try {
            cursor = db.rawQuery(sql, new String[]{channelId, roomId});
            if (cursor != null && cursor.moveToFirst()) {
                channelInfo = new ChannelInfo(cursor);
            }
        } catch (Exception e) {
            // treated as not found
        } finally {
            if (cursor != null) cursor.close();
        }
        // The channel exists only if a row was read and turned into a ChannelInfo.
        return channelInfo != null;
    }

    private ChannelInfo getChannel(String channelId, int channelType) {
        ChannelInfo info = new ChannelInfo();
        info.setChannelId(channelId);
        info.setChannelType(ChannelType.fromInt(channelType));
        return info;
    }

    /**
     * Builds the Channel row from the path values alone, with ChannelType.fromInt mapping the
     * numeric type.
     */
    private ChannelInfo getChannel(String roomId, String channelId, int channelType) {
        ChannelInfo info = new ChannelInfo();
        info.setRoomId(roomId);
        info.setChannelId(channelId);
        info.setChannelType(ChannelType.fromInt(channelType));
        return info;
    }

    private String[] getPath(Uri uri) {
        List<String> paths = uri.getPathSegments();
        // Returns null for fewer than four segments. For NewChatTableV2/abc/1/room9 the array is
        // {NewChatTableV2, abc, 1, room9}.
        if (paths == null || paths.size() < 4) return null;
        String[] pathStr = new String[4];
        pathStr[0] = paths.get(0);
        pathStr[1] = paths.get(1);
        pathStr[2] = paths.get(2);
        pathStr[3] = paths.get(3);
        return pathStr;
    }

}
