/*
 * Exposes the Channel table of the shared SQLite database through content URIs and keeps each
 * channel's own chat table in step with its Channel row. All state is static: init must run first
 * to take the database and context and to register the Channel table with the UriMatcher. Every
 * operation resolves its table through getType. Inserting or updating a channel can create its
 * chat table, named by TableHelper.getChatNameMd5 of the channel id and type, and deleting a
 * channel drops those tables before removing the rows. Writes notify observers of the URI.
 */
package com.lanvetor.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.persistence.db.model.ChannelColumns;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ChannelContentProvider extends ContentProvider {

    public static final String AUTOHORITY = "ChannelContentProvider";
    private static String TAG = "ChannelContentProvider";
    /**
     * Match codes are handed out from count and appended to tableNames in the same step, and
     * getType reads a match code as an index into that list.
     */
    private static final UriMatcher mMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private static SQLiteDatabase db;
    private static int count = 0;
    private static List<String> tableNames = new ArrayList<>();
    private static Context mContext;

    @Override
    public boolean onCreate() {
        // The database and context come from the static init call, not from here.
        return false;
    }

    public static void init(Context context) {
        mContext = context;
        db = DBManager.getInstance().getDatabase();
        tableNames.clear();

        // sqlite_master lists each object name once, so this finds at most one row: the Channel
        // table, if it exists.
        String sql = String.format("SELECT * FROM %s WHERE type = '%s' AND name = '%s'", "sqlite_master", "table", "Channel");
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor != null && cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndex("name"));
            tableNames.add(name);
            mMatcher.addURI(AUTOHORITY, name, count++);
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    public static void addChanneleInfo(String tableName) {
        Uri uri = Uri.parse("content://" + AUTOHORITY + "/" + tableName);
        // A table is registered only when its one-segment URI is not already matched.
        if (mMatcher.match(uri) == -1) {
            tableNames.add(tableName);
            mMatcher.addURI(AUTOHORITY, tableName, count++);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String tableName = getType(uri);
        if (tableName == null) {
            return null;
        }
        return db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder, null);
    }

    @Override
    public String getType(Uri uri) {
        // A longer path such as Channel/abc/1/room9 does not match the one-segment pattern, but it
        // still resolves when its first segment is a known table name. Anything else gives null,
        // which callers treat as nothing to do.
        if (mMatcher.match(uri) == -1) {
            if (tableNames.contains(uri.getPathSegments().get(0))) {
                return uri.getPathSegments().get(0);
            } else {
                return null;
            }
        }
        return tableNames.get(mMatcher.match(uri));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String tableName = getType(uri);
        if (tableName != null) {
            // CONFLICT_REPLACE overwrites a row that clashes on a unique key instead of failing.
            // The URI passed in is returned unchanged, not a row URI.
            db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);

            // With reply messages disabled, each channel also gets its own chat table. The table
            // is named by replacing the placeholder in CREATE_TABLE_CHAT with the hash of
            // ChannelId and ChannelType from the inserted values.
            if (!SwitchManager.get().isReplyMessageEnable()) {
                //创建聊天室表
                db.execSQL(DBDefinition.CREATE_TABLE_CHAT
                        .replace("Chat_%chat_id%", TableHelper.getChatNameMd5(values.getAsString("ChannelId"),
                                values.getAsInteger("ChannelType"))));
            }
            mContext.getContentResolver().notifyChange(uri, null);
        }
        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String tableName = getType(uri);
        if (tableName != null) {
            // Rows are read before the delete so that each channel's ChannelId (column 1) and
            // ChannelType (column 2) are still there to name the chat table to drop. A non-numeric
            // type throws NumberFormatException.
            Cursor cursor = db.query(tableName, new String[]{"roomId", "ChannelId", "ChannelType"}, selection, selectionArgs, null, null, null);
            int result = 0;
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String tableIdMd5 = TableHelper.getChatNameMd5(cursor.getString(1), Integer.parseInt(cursor.getString(2)));
                    db.execSQL("DROP TABLE IF EXISTS " + "'" + tableIdMd5 + "'");
                }
                cursor.close();
                // Reached only when the query returned a cursor; otherwise no rows are deleted and
                // 0 is returned.
                result = db.delete(tableName, selection, selectionArgs);
            }
            mContext.getContentResolver().notifyChange(uri, null);
            return result;
        } else {
            return 0;
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String tableName = getType(uri);
        if (tableName != null) {
            //如果不存在更新的聊天.需要插入一条对应的聊天数据
            boolean isExists = isChannelExists(uri.getPathSegments());
            if (!isExists) {
                // A channel missing from the table is first inserted from the update values,
                // together with its chat table, so the following update has a row to change.
                db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                String tableIdMd5 = TableHelper.getChatNameMd5(values.getAsString("ChannelId"),
                        values.getAsInteger("ChannelType"));
                db.execSQL(DBDefinition.CREATE_TABLE_CHAT.replace("Chat_%chat_id%", tableIdMd5));
            }
            // This runs even after the insert above, and its count is what the caller receives.
            int result = db.update(tableName, values, selection, selectionArgs);
            mContext.getContentResolver().notifyChange(uri, null);
            return result;
        } else {
            return 0;
        }

    }

    private boolean isChannelExists(List<String> pathSegments) {
        boolean isExist = false;
        // Needs at least four segments and a non-negative type; otherwise the channel counts as
        // absent without a query. A non-numeric type segment throws NumberFormatException.
        if (pathSegments != null && pathSegments.size() > 3) {
            if (Integer.parseInt(pathSegments.get(2)) >= 0) {
                String sql = String.format(Locale.US, "%s = %d AND %s = ? AND %s = ?",
                        "ChannelType", Integer.parseInt(pathSegments.get(2)),
                        "ChannelId",
                        "roomId");
                // For Channel/abc/1/room9 this matches ChannelType 1, ChannelId abc and roomId
                // room9. The type is formatted into the SQL with Locale.US, while the ids are
                // bound as arguments.
                Cursor cursor = db.query(pathSegments.get(0), ChannelColumns.getColumns(), sql,
                        new String[]{pathSegments.get(1), pathSegments.get(3)}, null, null, null);
                int count = 0;
                if (cursor.moveToNext()) {
                    // The first requested column of the first matching row is read as an int, and
                    // only a value above zero counts as existing.
                    count = cursor.getInt(0);
                }
                cursor.close();
                if (count > 0) {
                    isExist = true;
                }
            }
        }
        return isExist;
    }
}
