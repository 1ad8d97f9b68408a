/*
 * Keeps a single Persistence for whichever user id was requested last, and builds a new
 * PersistenceImpl whenever the requested id changes.
 */
package com.dalrolio.ecg.chat.persistence;

import android.util.Pair;

import com.dalrolio.ecg.chat.persistence.impl.PersistenceImpl;

public class PersistenceManager {

    private Pair<String, Persistence> mPersistence;

    /**
     * Switching from user A to B and back to A creates a fresh instance for A each time.
     */
    public synchronized Persistence getPersistence(String userId) {

        if (!isCurrentUserPersistence(userId)) {
            PersistenceImpl persistenceImpl = new PersistenceImpl(userId);
            mPersistence = new Pair<>(userId, persistenceImpl);
        }
        return mPersistence.second;
    }

    private boolean isCurrentUserPersistence(String userId) {
        // A null id never matches, so each call with null builds a new instance.
        return mPersistence != null && mPersistence.first != null && mPersistence.first.equals(userId) && mPersistence.second != null;
    }
}
