/*
 * Serves one message table per channel through the ContentProvider calls, picking the table from
 * the URI path. getType turns the path segments back into the hashed table name. getTable also
 * runs the IF NOT EXISTS DDL, and query, insert, delete and update all go through getTable first.
 * The database and context are static and are set by init, not by onCreate. Until init runs,
 * getTable returns null, so reads give null and deletes and updates give 0.
 */
package com.lanvetor.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.List;

/**
 * The per-channel message tables. The URI path is TableHelper.getChatTablePath
 * (ChannelId/ChannelType/roomId); the table is TableHelper.getChatNameMd5 of it and is created
 * when missing.
 */
public class ChatContentProvider extends ContentProvider {

    public static final String AUTOHORITY = "ChatContentProvider";
    private static SQLiteDatabase db;
    private static Context mContext;

    public static void init(Context context) {
        mContext = context;
        db = DBManager.getInstance().getDatabase();
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public String getType(Uri uri) {
        List<String> paths = uri.getPathSegments();
        // Fewer than two segments cannot hold a type and a room id. The type is always the segment
        // before the last and must parse as an int. For example, path abc/2/r1 gives
        // getChatNameMd5("abc", 2), and path 2/r1 gives getChatNameMd5("", 2).
        if (paths.size() < 2) {
            return null;
        }
        // an empty channel id leaves no segment: <type>/<roomId>
        return TableHelper.getChatNameMd5(paths.size() > 2 ? paths.get(0) : "", Integer.parseInt(paths.get(paths.size() - 2)));
    }

    private String getTable(Uri uri) {
        String tableName = getType(uri);
        if (tableName != null && db != null) {
            // The DDL runs on every access, so a channel's table exists the first time it is read
            // or written. The placeholder is swapped for the hashed name.
            db.execSQL(DBDefinition.CREATE_TABLE_CHAT.replace("Chat_%chat_id%", tableName));
            return tableName;
        }
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String tableName = getTable(uri);
        return tableName == null ? null : db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String tableName = getTable(uri);
        // insertMessages leaves a null entry for each message it skipped.
        if (tableName != null && values != null) {
            db.insert(tableName, null, values);
            // Observers of the request URI are told only when a row was offered. The URI returned
            // is the request's, not a row URI.
            mContext.getContentResolver().notifyChange(uri, null);
        }
        return uri;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // All rows go in one transaction, and each insert still sends its own notification. The
        // count returned is the array length, null entries included.
        db.beginTransaction();
        try {
            for (ContentValues value : values) {
                insert(uri, value);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return values.length;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String tableName = getTable(uri);
        // Delete sends no change notification, unlike insert and update.
        return tableName == null ? 0 : db.delete(tableName, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String tableName = getTable(uri);
        if (tableName == null) {
            return 0;
        }
        int result = db.update(tableName, values, selection, selectionArgs);
        mContext.getContentResolver().notifyChange(uri, null);
        return result;
    }
}
