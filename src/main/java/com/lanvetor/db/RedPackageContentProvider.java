/*
 * Binds the shared table provider to the RedPackage table. addRedPackageInfo marks another table
 * name as served without checking the database.
 */
package com.lanvetor.db;

import android.content.Context;

/**
 * The "RedPackage" table, present only when the game enables red packages.
 */
public class RedPackageContentProvider extends TableContentProvider {

    public static void init(Context context) {
        init(context, "RedPackage");
    }

    public static void addRedPackageInfo(String tableName) {
        tableNames.add(tableName);
    }
}
