/*
 * Binds the shared table provider to the User table. addUserTable marks further table names as
 * served.
 */
package com.lanvetor.db;

import android.content.Context;

/**
 * The "User" table.
 */
public class UserContentProvider extends TableContentProvider {

    public static void init(Context context) {
        init(context, "User");
    }

    public static void addUserTable(String tableName) {
        tableNames.add(tableName);
    }
}
