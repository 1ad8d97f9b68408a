/*
 * Keeps per-user chat sync markers and settings in one private SharedPreferences file, and
 * resolves a per-user cache directory. The file and directory names come from the user id given to
 * the constructor; a null or empty id falls back to a shared "unknownUser" name. Every getter and
 * setter opens the same file through getStoreSP, and writes use apply(). Auto-translate is kept as
 * one int with four states, so that automatic values and the user's explicit choice live under one
 * key.
 */
package com.dalrolio.ecg.chat.persistence.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import com.dalrolio.ecg.chat.persistence.Persistence;

import java.io.File;

import skin.support.utils.ContextUtil;

public class PersistenceImpl implements Persistence {

    /**
     * Pattern for the SharedPreferences file name; %s becomes the user id or UNKNOWN.
     */
    private final static String CHAT_STORE = "%s.chat.store";
    /**
     * Pattern for the sub-directory name that getUserCacheDir places under the cache root.
     */
    private final static String CHAT_CACHE = "%s.chat.cache";

    private final static String LAST_HISTORY_TIME = "last_history_time";
    private static final String LAST_OFFLINE_MSG_TIME = "last_offline_msg_time";
    private final static String IS_SYNC_HISTORY_MESSAGES = "is_sync_history_messages";

    private static final String IMAGE_CACHE_VERSION = "image_cache_version";
    private static final String DB_UPLOAD_VERSION = "db_upload_version";
    private static final String AUTO_TRANSLATE_SETTING = "auto_translate_setting";

    private static final String UNKNOWN = "unknownUser";

    private String mStoreName;
    private String mCacheName;

    public PersistenceImpl(String userId) {
        // Example: userId "42" gives "42.chat.store" and "42.chat.cache"; null or "" gives
        // "unknownUser.chat.store", so every id-less instance shares one file.
        mStoreName = String.format(CHAT_STORE, TextUtils.isEmpty(userId) ? UNKNOWN : userId);
        mCacheName = String.format(CHAT_CACHE, TextUtils.isEmpty(userId) ? UNKNOWN : userId);
    }

    @Override
    public void putLastHistoryTime(long historyTime) {
        // apply() updates the in-memory copy at once and writes to disk in the background, so no
        // success or failure is reported.
        getStoreSP(mStoreName).edit().putLong(LAST_HISTORY_TIME, historyTime).apply();
    }

    @Override
    public long getLastHistoryTime() {
        // Reads 0 when nothing has been stored yet.
        return getStoreSP(mStoreName).getLong(LAST_HISTORY_TIME, 0);
    }

    @Override
    public void putLastOfflineMsgTime(long offlineMsgTime) {
        getStoreSP(mStoreName).edit().putLong(LAST_OFFLINE_MSG_TIME, offlineMsgTime).apply();
    }

    @Override
    public long getLastOfflineMsgTime() {
        return getStoreSP(mStoreName).getLong(LAST_OFFLINE_MSG_TIME, 0);
    }

    @Override
    public void putIsSyncHistoryMessages(boolean sync) {
        // The stored value follows the argument, so this flag can be both set and cleared.
        getStoreSP(mStoreName).edit().putBoolean(IS_SYNC_HISTORY_MESSAGES, sync).apply();
    }

    @Override
    public boolean getIsSyncHistoryMessages() {
        // Reads false until the flag is first stored.
        return getStoreSP(mStoreName).getBoolean(IS_SYNC_HISTORY_MESSAGES, false);
    }

    @Override
    public void putImageCacheVersion(int cacheVersion) {
        getStoreSP(mStoreName).edit().putInt(IMAGE_CACHE_VERSION, cacheVersion).apply();
    }

    @Override
    public int getImageCacheVersion() {
        // Reads 0 when nothing has been stored yet.
        return getStoreSP(mStoreName).getInt(IMAGE_CACHE_VERSION, 0);
    }

    @Override
    public void putDBUploadVersion(int version) {
        getStoreSP(mStoreName).edit().putInt(DB_UPLOAD_VERSION, version).apply();
    }

    @Override
    public int getDBUploadVersion() {
        return getStoreSP(mStoreName).getInt(DB_UPLOAD_VERSION, 0);
    }

    /**
     * Writes only the automatic states, 0 for off and 1 for on. Example: the stored value is 3 and
     * this is called with false; 3 < 2 fails, so 3 stays and getAutoTranslateSetting still returns
     * true.
     */
    @Override
    public void putAutoTranslateSetting(boolean enable) {
        // values 2 and 3 are set explicitly by the user and must not be overwritten
        if (getStoreSP(mStoreName).getInt(AUTO_TRANSLATE_SETTING, 0) < 2) {
            getStoreSP(mStoreName).edit().putInt(AUTO_TRANSLATE_SETTING, enable ? 1 : 0).apply();
        }
    }

    @Override
    public void putAutoTranslateUserSetting(boolean enable) {
        // Always writes, so the user's choice replaces any automatic value: 3 means on and 2 means
        // off.
        getStoreSP(mStoreName).edit().putInt(AUTO_TRANSLATE_SETTING, enable ? 3 : 2).apply();
    }

    @Override
    public boolean getAutoTranslateSetting() {
        int result = getStoreSP(mStoreName).getInt(AUTO_TRANSLATE_SETTING, 0);
        // Maps the four states to a boolean: 1 and 3 are on, 0 and 2 are off, and an unset key
        // reads 0, so it counts as off.
        return result == 1 || result == 3;
    }

    @Override
    public File getCacheDir() {
        // The external app cache is used only while storage is mounted and the directory exists or
        // can be created.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File externalCacheDir = ContextUtil.getAppContext().getExternalCacheDir();
            // getExternalCacheDir can return null, and mkdirs can fail; either case falls through
            // to the internal cache.
            if (externalCacheDir != null && (externalCacheDir.exists() || externalCacheDir.mkdirs())) {
                return externalCacheDir;
            }
        }
        return ContextUtil.getAppContext().getCacheDir();
    }

    @Override
    public File getUserCacheDir() {
        // Builds the path only, without creating the directory.
        return new File(getCacheDir(), mCacheName);
    }

    private static SharedPreferences getStoreSP(String uniqueId){
        // MODE_PRIVATE limits the file to this app.
        return ContextUtil.getAppContext().getSharedPreferences(uniqueId, Context.MODE_PRIVATE);
    }
}
