/*
 * Checks that PersistenceManager hands out a separate Persistence for each user id and that values
 * stored for one user are kept. The auto-translate setting reads the user's own choice ahead of
 * the automatic one.
 */
package com.dalrolio.ecg.chat.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PersistenceManagerTest {

    @Test
    public void keepsEachUsersStateAndTheUsersOwnTranslateChoice() {
        PersistenceManager manager = new PersistenceManager();
        Persistence a = manager.getPersistence("a");
        a.putLastHistoryTime(1234L);
        a.putAutoTranslateSetting(true);
        assertTrue(a.getAutoTranslateSetting());
        // The user's own choice wins over later automatic settings.
        a.putAutoTranslateUserSetting(false);
        a.putAutoTranslateSetting(true);
        assertFalse(a.getAutoTranslateSetting());

        Persistence b = manager.getPersistence("b");
        // A user with nothing stored reads 0 as the last history time.
        assertEquals(0L, b.getLastHistoryTime());
        // The cache directory is named after the user id.
        assertTrue(b.getUserCacheDir().getPath().endsWith("b.chat.cache"));
        // Fetching "a" again returns the value stored earlier, so a's state outlasts the creation
        // of b.
        assertEquals(1234L, manager.getPersistence("a").getLastHistoryTime());
    }
}
