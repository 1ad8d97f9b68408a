/*
 * Lets ContentProvider clients read and write whole named tables of the chat database, but only
 * tables whose names are in a shared static set. A subclass's init removes its table name, then
 * adds it back only if sqlite_master lists that table. The db, context and set are static, so all
 * subclasses share them, and the last init call decides which database and context they use.
 * Inserts replace on conflict, and every write notifies observers of the request URI.
 */
package com.lanvetor.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Base of the providers over one named table of the chat database (User, RedPackage): the URI's
 * first path segment names the table, and only tables known to exist are served.
 */
abstract class TableContentProvider extends ContentProvider {

    private static SQLiteDatabase db;
    private static Context mContext;
    /**
     * getType reads this set without a lock while init or the add helpers may be changing it.
     */
    static final Set<String> tableNames = new CopyOnWriteArraySet<>();

    static void init(Context context, String tableName) {
        mContext = context;
        db = DBManager.getInstance().getDatabase();
        // Removing the name first makes init repeatable: a table that has disappeared since an
        // earlier init stops being served.
        tableNames.remove(tableName);
        // The name is bound as an argument, and the type = table condition excludes an index or
        // view with the same name.
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = ? AND name = ?",
                new String[]{"table", tableName});
        // sqlite_master holds at most one table of a given name, so only the first row matters.
        if (cursor.moveToFirst()) {
            tableNames.add(tableName);
        }
        cursor.close();
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public String getType(Uri uri) {
        List<String> paths = uri.getPathSegments();
        // For example, a path whose first segment is User gives User when User is in the set. Any
        // other first segment, or none, gives null, and the callers below then do nothing.
        return !paths.isEmpty() && tableNames.contains(paths.get(0)) ? paths.get(0) : null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String tableName = getType(uri);
        return tableName == null ? null : db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
    }

    /**
     * Replaces the row with the same key: users and red packages are stored again when they change.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String tableName = getType(uri);
        if (tableName != null) {
            // SQLite's REPLACE deletes the clashing row before inserting. Columns missing from
            // values therefore take their defaults, not their old values.
            db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            mContext.getContentResolver().notifyChange(uri, null);
        }
        return uri;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // Every row goes in one transaction. The count returned is the array length, not the
        // number of rows written.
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
        String tableName = getType(uri);
        if (tableName == null) {
            return 0;
        }
        int result = db.delete(tableName, selection, selectionArgs);
        mContext.getContentResolver().notifyChange(uri, null);
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String tableName = getType(uri);
        if (tableName == null) {
            return 0;
        }
        int result = db.update(tableName, values, selection, selectionArgs);
        mContext.getContentResolver().notifyChange(uri, null);
        return result;
    }
}
