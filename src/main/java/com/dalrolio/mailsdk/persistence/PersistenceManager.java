package com.dalrolio.mailsdk.persistence;

import android.content.Context;
import android.util.Pair;

/**
 * Per-role mail settings kept across launches.
 */
public class PersistenceManager {
    private static final String KEY_PULL_ALL_VERSION = "pullAllVersion";

    private Pair<String, Persistence> mPersistence;

    /**
     * Keeps the store of the last requested role only.
     */
    public synchronized Persistence getPersistence(String roleId) {
        if (mPersistence == null || !mPersistence.first.equals(roleId)) {
            mPersistence = new Pair<>(roleId, new Persistence(roleId));
        }
        return mPersistence.second;
    }

    public static class Persistence {
        private final String mName;

        Persistence(String roleId) {
            mName = "mail_sdk_" + roleId;
        }

        /**
         * The config's pull-all version that the role's mail database was last wiped for.
         */
        public long getPullAllVersion(Context context) {
            return context.getSharedPreferences(mName, Context.MODE_PRIVATE).getLong(KEY_PULL_ALL_VERSION, 0);
        }

        public void putPullAllVersion(Context context, long version) {
            context.getSharedPreferences(mName, Context.MODE_PRIVATE).edit().putLong(KEY_PULL_ALL_VERSION, version).apply();
        }
    }
}
