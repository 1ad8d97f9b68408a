/*
 * Converts between user-profile rows and UserInfo objects. getColumns lists the 14 column names,
 * and wrap reads the current row of a Cursor into a UserInfo, looking each column up by name.
 * getContentValues does the reverse for writes. The two conversions cover the same 13 fields; the
 * version column is written but never read back.
 */
package com.dalrolio.ecg.chat.persistence.db.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;

public final class UserColumns extends BaseColumns {

    private static final String TAG = "UserColumns";
    /**
     * 用户id
     */
    public static final String USER_ID = "userId";
    /**
     * 用户名
     */
    public static final String USER_NAME = "userName";
    /**
     * 联盟id
     */
    public static final String ALLIANCE_ID = "allianceId";
    /**
     * 联盟名
     */
    public static final String ALLIANCE_NAME = "allianceShortName";
    /**
     * 额外信息
     */
    public static final String EXTRA = "extra";
    /**
     * 放服务器的id
     */
    public static final String SERVER_ID = "serverId";
    /**
     * 联盟等级
     */
    public static final String ALLIANCE_RANK = "allianceRank";
    /**
     * 头像url
     */
    public static final String PHOTO_URL = "headPicUrl";
    /**
     * 城堡等级
     */
    public static final String CITY_LEVEL = "cityLevel";
    /**
     * 玩家等级
     */
    public static final String LORD_LEVEL = "lordLevel";
    /**
     * 更新时间
     */
    public static final String LAST_UPDATE_TIME = "lastUpdateTime";
    /**
     * 玩家语言
     */
    public static final String USER_LANGUAGE = "userLanguage";
    /**
     * 城堡是否被摧毁
     */
    public static final String DESTROYED = "destroyed";

    /**
     * Returns a new 14-entry array on each call, version column first. wrap does not depend on
     * this order because it resolves columns by name.
     */
    public static String[] getColumns() {
        return new String[]{
                BaseColumns.TABLE_VERSION, USER_ID, USER_NAME, ALLIANCE_ID, ALLIANCE_NAME, EXTRA,
                ALLIANCE_RANK, SERVER_ID, PHOTO_URL, CITY_LEVEL, LORD_LEVEL, LAST_UPDATE_TIME, USER_LANGUAGE,
                DESTROYED
        };

    }

    /**
     * The caller must have moved the cursor onto a row; this method neither moves nor closes the
     * cursor.
     */
    public static UserInfo wrap(Cursor cursor) {
        // Any exception while reading becomes a null result, so callers must check for null.
        // Examples are a column absent from the query (getColumnIndex gives -1) or a cursor that
        // is not on a row.
        try {
            // Argument order follows the UserInfo constructor, not getColumns. SERVER_ID,
            // CITY_LEVEL, LORD_LEVEL, ALLIANCE_RANK and DESTROYED are read as int, and
            // LAST_UPDATE_TIME as long.
            return new UserInfo(cursor.getString(cursor.getColumnIndex(USER_ID)),
                    cursor.getString(cursor.getColumnIndex(USER_NAME)),
                    cursor.getString(cursor.getColumnIndex(PHOTO_URL)),
                    cursor.getLong(cursor.getColumnIndex(LAST_UPDATE_TIME)),
                    cursor.getInt(cursor.getColumnIndex(SERVER_ID)),
                    cursor.getInt(cursor.getColumnIndex(CITY_LEVEL)),
                    cursor.getString(cursor.getColumnIndex(USER_LANGUAGE)),
                    cursor.getInt(cursor.getColumnIndex(LORD_LEVEL)),
                    cursor.getString(cursor.getColumnIndex(ALLIANCE_ID)),
                    cursor.getString(cursor.getColumnIndex(ALLIANCE_NAME)),
                    cursor.getInt(cursor.getColumnIndex(ALLIANCE_RANK)),
                    cursor.getInt(cursor.getColumnIndex(DESTROYED)),
                    cursor.getString(cursor.getColumnIndex(EXTRA)));
        } catch (Exception e) {
            // The error is logged only when debug logging is enabled; otherwise the null return is
            // the only sign of failure.
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "UserInfo from cursor err:", e);
            }
            return null;
        }
    }

    public static ContentValues getContentValues(UserInfo userInfo) {
        ContentValues values = new ContentValues();
        // A null userInfo yields an empty ContentValues, never null.
        if (userInfo != null) {
            // The version column is always written as an empty string.
            values.put(BaseColumns.TABLE_VERSION, "");
            values.put(USER_ID, userInfo.getUserId());
            values.put(USER_NAME, userInfo.getUserName());
            values.put(PHOTO_URL, userInfo.getPhotoUrl());
            values.put(LAST_UPDATE_TIME, userInfo.getLastUpdateTime());
            values.put(SERVER_ID, userInfo.getServerId());
            values.put(CITY_LEVEL, userInfo.getCityLevel());
            values.put(USER_LANGUAGE, userInfo.getUserLanguage());
            values.put(LORD_LEVEL, userInfo.getLordLevel());
            values.put(ALLIANCE_ID, userInfo.getAllianceId());
            values.put(ALLIANCE_NAME, userInfo.getAllianceName());
            values.put(ALLIANCE_RANK, userInfo.getAllianceRank());
            values.put(DESTROYED, userInfo.getDestroyed());
            // extra is stored as JSON text produced by JSONHelper, and wrap passes the stored
            // string straight to the UserInfo constructor.
            values.put(EXTRA, JSONHelper.toJson(userInfo.getExtra()));
        }
        return values;
    }
}
