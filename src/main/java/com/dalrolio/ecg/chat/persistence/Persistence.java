/*
 * Declares per-user storage for sync timestamps, auto-translate and history-sync flags,
 * image-cache and database-upload version numbers, and two cache directories. PersistenceManager
 * hands out these instances.
 */
package com.dalrolio.ecg.chat.persistence;

import java.io.File;

public interface Persistence {

    void putLastHistoryTime(long time);

    long getLastHistoryTime();

    void putLastOfflineMsgTime(long time);

    long getLastOfflineMsgTime();

    boolean getAutoTranslateSetting();

    void putAutoTranslateSetting(boolean isOn);

    void putAutoTranslateUserSetting(boolean isOn);

    void putImageCacheVersion(int version);

    int getImageCacheVersion();

    File getCacheDir();

    File getUserCacheDir();

    int getDBUploadVersion();

    void putDBUploadVersion(int version);

    void putIsSyncHistoryMessages(boolean isSyncHistoryMessages);

    boolean getIsSyncHistoryMessages();

}
