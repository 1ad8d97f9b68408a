/*
 * Opens and migrates a per-user SQLite chat database through a lazily built singleton
 * SQLiteOpenHelper. The file name comes from the current user id, and the schema version handed to
 * the framework is 40 or 39 depending on the reply-message switch. On a fresh file onCreate builds
 * the User and Channel tables plus, when enabled, RedPackage and NewChatTableV2, and registers
 * each newly created table name with its content provider. On an older file onUpgrade runs a chain
 * of version-gated steps inside one transaction; most add columns to Channel, User or every table
 * whose name begins with Chat, and the last merges those Chat tables into NewChatTableV2. Most
 * steps catch and log their own errors, so a later step still runs.
 */
package com.lanvetor.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import com.cyvalia.manager.ChatSDKManager;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChannelManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.ChannelInfoWrapper;
import com.dalrolio.ecg.chat.game.model.GameContext;
import com.dalrolio.ecg.chat.helper.PermissionsUtil;
import com.dalrolio.ecg.chat.helper.UserUtil;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.persistence.db.model.MessageColumns;
import com.dalrolio.ecg.chat.user.UserManager;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

import skin.support.utils.ContextUtil;

public class DBHelper extends SQLiteOpenHelper {

    private static final String TAG = "DBHelper";

    private static final String DATABASE_NAME = "chat_service.db";

    /**
     * Each VERSION_ constant is a schema version that gates one step in onUpgrade. They are
     * declared out of numeric order, so read the numbers rather than the declaration order when
     * adding a new step.
     */
    private static final int VERSION_ADD_FRAME = 19;
    private static final int VERSION_ADD_UNREAD = 20;
    private static final int VERSION_ADD_GAME_TYPE = 21;
    private static final int VERSION_UPDATE_GAME_TYPE = 22;
    private static final int VERSION_UPDATE_ALLIANCE_GAME_TYPE = 24;
    private static final int VERSION_ADD_ERROE_MESSAGE_TYPE = 23; //添加ErrorMessageType
    private static final int VERSION_ADD_TOP_TIME = 25; // 数据库修改，设置置顶

    private static final int VERSION_ADD_AT_MESSAGE = 26; //数据库修改，添加mentioned欄位

    private static final int VERSION_ADD_NO_DISTURB = 27; // 数据库修改，添加channel免打扰

    private static final int VERSION_ADD_MESSAGE_RECALL = 28; // 数据库修改, 添加消息recall

    private static final int VERSION_ADD_MEDIA = 29; // 数据库修改, 添加图片或语音文件字段

    private static final int VERSION_RED_PACKAGE = 31; //添加红包框的database

    /**
     * Passed to the framework only when the reply-message switch is on. The CREATE statements in
     * this class separately hard-code 40 as the dataVersion default, so raising this number does
     * not change that column default.
     */
    public static final int CURRENT_DATABASE_VERSION = 40;

    private static final int VERSION_ADD_REPLY = 30; //添加回复

    /**
     * Version 39 is what the helper opens with when the reply-message switch is off. It is also
     * the column set copied by addRepliedMessage.
     */
    private static final int VERSION_REPLY_MESSAGE = 39;
    private static final int VERSION_REPLY_MESSAGE_FINAL = 40;

    private static final int VERSION_DESTROYED = 32; //注销字段

    private static final int VERSION_ADD_UPDATE_TIME = 33;
    private static final int VERSION_FIX_REPLY = 34; //fix回复
    private static final int VERSION_ADD_TOPMSG = 35; //add 组的置顶消息

    private static final int VERSION_ADD_TOPMSG_FIX = 36;//fix组的置顶

    private static final int VERSION_ADD_TOPMSG_FIX_NEW = 37;//fix组的置顶new

    private static final int VERSION_ADD_GROUP_RULES_PERMISSIONS = 38;//组聊天室新增：公告 权限信息等信息

    /**
     * Volatile so the double-checked lock in getInstance never publishes a half-built helper to
     * another thread.
     */
    private static volatile DBHelper instance = null;

    /**
     * Returns the single helper, building it on first use for whichever user is current at that
     * moment. Later calls ignore context and the user id until clearInstance resets the field.
     */
    public static DBHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (DBManager.class) {
                if (instance == null) {
                    instance = new DBHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     * Only drops the reference. The next getInstance builds a fresh helper whose file name is
     * derived again from the then-current user id.
     */
    public static void clearInstance(){
        instance = null;
    }

    /**
     * getDBDirectoryPath(context, false) returns an empty string, so this is just the bare file
     * name, such as "123.db". SQLiteOpenHelper resolves a bare name inside the app's default
     * database directory.
     */
    public static String getDBFilePath(Context context) {
        return getDBDirectoryPath(context, false)
                + getDBFileName();
    }

    /**
     * Absolute form of the same file: the parent of the cache directory plus "/databases/" plus
     * the user file name. Building it creates that directory if it does not exist yet.
     */
    public static String getDBFileRealPath(Context context) {
        return getDBDirectoryPath(context, true)
                + getDBFileName();
    }

    /**
     * One database file per user. When UserUtil.check rejects the current id, every such session
     * shares "unknownUser.db".
     */
    private static String getDBFileName() {
        String userId = UserManager.getInstance().getCurrentUserId();
        if (!UserUtil.check(userId)) {
            userId = "unknownUser";
        }
        return userId + ".db";
    }

    /**
     * With isRealPath false the empty prefix leaves path resolution to the framework. With true,
     * the directory is derived from getCacheDir's parent and prepared before the path is returned.
     */
    private static String getDBDirectoryPath(Context context, boolean isRealPath) {
        if (isRealPath) {
            String internalPath = context.getCacheDir().getParentFile().getAbsolutePath() + "/databases/";
            prepareDirectory(internalPath);
            return internalPath;
        }
        return "";
    }

    /**
     * True only when external storage reports MEDIA_MOUNTED and PermissionsUtil reports the
     * storage permission as available.
     */
    private static boolean isSDCardWritable() {
        return isSDcardAvaiable() && PermissionsUtil.get().isSDCardPermissionAvaiable();
    }

    /**
     * Returns true at once for an existing directory. Otherwise mkdirs creates any missing parents
     * and reports whether it succeeded; a plain file at the path makes this return false.
     */
    private static boolean prepareDirectory(String path) {
        File f = new File(path);
        if (f.exists() && f.isDirectory()) {
            return true;
        }
        return f.mkdirs();
    }

    private static boolean isSDcardAvaiable() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    private DBHelper(Context context) {
        // The version depends on the reply switch: 40 with it on, 39 with it off. With the switch
        // off, the final onUpgrade block, which needs newVersion at least 40, is never reached.
        super(context, getDBFilePath(context), null, SwitchManager.get().isReplyMessageEnable() ? CURRENT_DATABASE_VERSION : VERSION_REPLY_MESSAGE);
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "getDBFilePath:" + getDBFilePath(context));
        }
        if (SDKLog.isDebugLoggable()) {
            // Logs where the framework will actually place the bare file name, which can differ
            // from the real path built by getDBFileRealPath.
            SDKLog.d(TAG, "getDatabasePath:" + ContextUtil.getAppContext().getDatabasePath(getDBFilePath(context)).getAbsolutePath());
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // User and Channel are created on every fresh file. The Channel DDL already includes every
        // column that later upgrade steps add, so a new install never needs onUpgrade.
        createBasicTable(db, "User", "CREATE TABLE IF NOT EXISTS User(dataVersion INT4 DEFAULT 40, userId TEXT PRIMARY KEY , userName TEXT , allianceId TEXT , allianceShortName TEXT , extra TEXT , allianceRank INTEGER DEFAULT -1 , serverId INTEGER DEFAULT -1 , headPicUrl TEXT , cityLevel INTEGER DEFAULT -1 , lordLevel INTEGER DEFAULT -1 , lastUpdateTime INTEGER DEFAULT 0 , userLanguage TEXT , destroyed INTEGER DEFAULT 0 )");
        createBasicTable(db, "Channel", "CREATE TABLE IF NOT EXISTS Channel(dataVersion INT4 DEFAULT 40, ChannelType INTEGER CHECK(ChannelType >= 0) , ChannelId TEXT , roomId TEXT NOT NULL PRIMARY KEY , memberUids TEXT , ChatRoomOwner TEXT , CustomName TEXT , LatestTime INTEGER DEFAULT -1 , previousSynMaxCreateTime INTEGER DEFAULT -1 , unreadMessageCount INTEGER DEFAULT -1 , lastReadMessageTime INTEGER DEFAULT -1 , lastAtMessageTime INTEGER DEFAULT -1 , Draft TEXT , DraftTime INTEGER DEFAULT -1 , TopTime INTEGER DEFAULT 0, NoDisturb INTEGER DEFAULT 0, topMsgIdFix TEXT , rules TEXT , permissions TEXT , managers TEXT , usersCanSpeak TEXT , isCollapse INTEGER DEFAULT 0, isDeleted INTEGER DEFAULT 1 ) ");

        GameContext gameContext = ChatSDKManager.getInstance().getGameContext();

        // RedPackage is created only when a game context with a config exists and enables it. A
        // missing context just skips the table.
        if (gameContext != null && gameContext.getConfig() != null && gameContext.getConfig().isRedPackageEnable()) {
            createBasicTable(db, "RedPackage", "CREATE TABLE IF NOT EXISTS RedPackage(dataVersion INT4 DEFAULT 40, ChannelType INTEGER CHECK(ChannelType >= 0) , ChannelId TEXT , serverUUid TEXT , localMessageUuid TEXT , status TEXT , roomId TEXT , redEnvelopeId TEXT NOT NULL PRIMARY KEY  ) ");
        }
        // NewChatTableV2 is created only under the same switch that selects version 40, so fresh
        // files at version 39 never have it.
        if (SwitchManager.get().isReplyMessageEnable()) {
            createBasicTable(db,  "NewChatTableV2", DBDefinition.CREATE_TABLE_CHAT_NEW);
        }
    }

    /**
     * Runs the DDL only when no table of that name exists, then registers the name with the
     * matching content provider. A table that already existed is therefore not registered here.
     * Any exception, from the check, the DDL or the registration, is silently dropped so that the
     * caller goes on to the next table.
     */
    private void createBasicTable(SQLiteDatabase db, String tableName, String sql) {
        try {
            if (!isTableExists(db, tableName)) {
                db.execSQL(sql);
                // Names outside these four cases are created but registered nowhere.
                switch (tableName){
                    case "User":
                        UserContentProvider.addUserTable(tableName);
                        break;
                    case "Channel":
                        ChannelContentProvider.addChanneleInfo(tableName);
                        break;
                    case "RedPackage":
                        RedPackageContentProvider.addRedPackageInfo(tableName);
                        if(SDKLog.isDebugLoggable()) {
                            SDKLog.e(TAG, "createBasicTable:" + VERSION_RED_PACKAGE);
                        }
                        break;
                    case "NewChatTableV2":
                        ChatContentNewProvider.addMessageInfo(tableName);
                        if(SDKLog.isDebugLoggable()) {
                            SDKLog.e(TAG, "createBasicTable:" + CURRENT_DATABASE_VERSION);
                        }
                        break;
                }
            }
        }catch (Exception e){
        }

    }

    /**
     * Counts sqlite_master entries of type table with the given name, binding both values as
     * parameters. It returns false for an empty name, a null or closed database, or a failed
     * query, because count stays 0 in each of those cases.
     */
    private boolean isTableExists(SQLiteDatabase db, String tableName) {
        if (StringUtils.isEmpty(tableName) || db == null || !db.isOpen()) {
            return false;
        }
        Cursor cursor = null;
        int count = 0;
        try {
            //占位符 防止sql注入
            cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?", new String[]{"table", tableName});
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count > 0 ? true : false;
    }

    /**
     * Each block fires when oldVersion is at or below one threshold and newVersion at or above the
     * next. From 33 to 40, for example, the blocks gated on 31 and 32 are skipped, and addTopMsg
     * (old ≤ 34), addTopMsgFix (old ≤ 36), addRulesAndPermissions (old ≤ 37) and the reply merge
     * (old ≤ 39) run in that order.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "onUpgrade oldVersion:" + oldVersion + ", newVersion:" + newVersion);
        }
        // All steps share one transaction. An exception that reaches the catch below skips
        // setTransactionSuccessful, so endTransaction does not commit this transaction's work. The
        // error is only logged, never rethrown.
        db.beginTransaction();
        try {
            // The steps are ordered so that later ones depend on earlier ones. For example, the
            // game-type updates address chat tables by the names that upgradeChannel renames them
            // to.
            if (oldVersion <= VERSION_ADD_FRAME && newVersion >= VERSION_ADD_UNREAD) {
                upgradeChannel(db);
            }

            if (oldVersion <= VERSION_ADD_UNREAD && newVersion >= VERSION_ADD_GAME_TYPE) {
                upgradeGameType(db);
            }

            if (oldVersion <= VERSION_ADD_GAME_TYPE && newVersion >= VERSION_UPDATE_GAME_TYPE) {
                upgradeHistoryGameType(db);
            }

            if (oldVersion <= VERSION_UPDATE_GAME_TYPE && newVersion >= VERSION_ADD_ERROE_MESSAGE_TYPE) {
                upgradeAllianceGameType(db);
            }

            if (oldVersion <= VERSION_ADD_ERROE_MESSAGE_TYPE && newVersion >= VERSION_UPDATE_ALLIANCE_GAME_TYPE) {
                addChatErrorMessageType(db);
            }

            // This block runs for oldVersion exactly 25 as well as below it, because both bounds
            // use the same constant.
            if (oldVersion <= VERSION_ADD_TOP_TIME && newVersion >= VERSION_ADD_TOP_TIME) {
                addTopTime(db);
            }

            if (oldVersion <= VERSION_ADD_TOP_TIME && newVersion >= VERSION_ADD_AT_MESSAGE) {
                addAtMessage(db);
            }

            if (oldVersion <= VERSION_ADD_AT_MESSAGE && newVersion >= VERSION_ADD_NO_DISTURB) {
                addNoDusturb(db);
            }

            if (oldVersion <= VERSION_ADD_NO_DISTURB && newVersion >= VERSION_ADD_MESSAGE_RECALL) {
                addChatRecall(db);
            }

            if (oldVersion <= VERSION_ADD_MESSAGE_RECALL && newVersion >= VERSION_ADD_MEDIA) {
                addMedia(db);
            }

            // Runs from 30 or below. The table is created only when the config enables it, but the
            // log line fires whenever a game context and config exist.
            if (oldVersion <= VERSION_ADD_REPLY && newVersion >= VERSION_RED_PACKAGE) {
                GameContext gameContext = ChatSDKManager.getInstance().getGameContext();
                if (gameContext != null && gameContext.getConfig() != null) {
                    if (gameContext.getConfig().isRedPackageEnable()) {
                        createBasicTable(db, "RedPackage", "CREATE TABLE IF NOT EXISTS RedPackage(dataVersion INT4 DEFAULT 40, ChannelType INTEGER CHECK(ChannelType >= 0) , ChannelId TEXT , serverUUid TEXT , localMessageUuid TEXT , status TEXT , roomId TEXT , redEnvelopeId TEXT NOT NULL PRIMARY KEY  ) ");
                    }
                    if(SDKLog.isDebugLoggable()) {
                        SDKLog.e(TAG, "onUpgrade:" + VERSION_RED_PACKAGE);
                    }
                }
            }


            if (oldVersion <= VERSION_RED_PACKAGE && newVersion >= VERSION_DESTROYED) {
                addDestroyAccount(db);

            }

            if (oldVersion <= VERSION_DESTROYED && newVersion >= VERSION_ADD_UPDATE_TIME) {
                addUpdateTime(db);
            }

            if (oldVersion <= VERSION_FIX_REPLY && newVersion >= VERSION_ADD_TOPMSG) {
                addTopMsg(db);
            }

            if (oldVersion <= VERSION_ADD_TOPMSG_FIX && newVersion >= VERSION_ADD_TOPMSG_FIX_NEW) {
                addTopMsgFix(db);
            }

            if (oldVersion <= VERSION_ADD_TOPMSG_FIX_NEW && newVersion >= VERSION_ADD_GROUP_RULES_PERMISSIONS) {
                addRulesAndPermissions(db);
            }

            // Needs the reply switch as well as the version range. createBasicTable must come
            // before addRepliedMessage because the merge inserts into NewChatTableV2.
            if (oldVersion <= VERSION_REPLY_MESSAGE && newVersion >= VERSION_REPLY_MESSAGE_FINAL) {
                if (SwitchManager.get().isReplyMessageEnable()) {
                    //增加聊天存储记录
                    if (isTableExists(db, "NewChatTable")) {
                        //删除老版本聊天记录规则
                        db.execSQL("DROP TABLE IF EXISTS " + "NewChatTable");
                    }
                    // NewChatTableV2 does not start with "Chat", so the LIKE 'Chat%' scan in
                    // addRepliedMessage never selects the target table as a source.
                    createBasicTable(db, "NewChatTableV2", DBDefinition.CREATE_TABLE_CHAT_NEW);
                    addRepliedMessage(db);
                }
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            SDKLog.e(TAG, "onUpgrade err:", e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The format string expands to SELECT * FROM sqlite_master WHERE type = 'table' AND name LIKE
     * 'Chat%', where %% is a literal percent. SQLite LIKE ignores ASCII case, so chat-prefixed
     * names in any case match too.
     */
    private void addChatErrorMessageType(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            String sql = String.format("SELECT * FROM %s WHERE type = '%s' AND name LIKE '%s%%'",
                    "sqlite_master", "table", "Chat");
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "addChatErrorMessageType-sql:" + sql);
            }
            cursor = db.rawQuery(sql, null);
            // Every matching table gets errorMessageType with default 1. Because the whole loop
            // sits in one try, a failing ALTER ends the loop and leaves the remaining tables
            // unchanged.
            while (cursor != null && cursor.moveToNext()) {
                String tableName = cursor.getString(cursor.getColumnIndex("name"));
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "addChatErrorMessageType-tableName:" + tableName);
                }
                db.execSQL("ALTER TABLE " + tableName + " ADD errorMessageType INTEGER DEFAULT 1");
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "addChatErrorMessageType", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The two ALTERs sit outside the try, so a failure in either one propagates to onUpgrade's
     * catch instead of being logged here.
     */
    private void upgradeChannel(SQLiteDatabase db) {
        // 1. Channel 表添加 unreadMessageCount, lastReadMessageTime 字段
        db.execSQL("ALTER TABLE Channel ADD unreadMessageCount INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE Channel ADD lastReadMessageTime INTEGER DEFAULT 0");

        // 2. 将聊天表重命名为 md5 表名
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT * FROM Channel", null);
            // Assumes rawQuery returned a cursor. An empty Channel table skips the rename loop
            // entirely.
            if (cursor.moveToFirst()) {

                int channelIdIndex = cursor.getColumnIndex("ChannelId");
                int ChannelTypeIndex = cursor.getColumnIndex("ChannelType");
                do {
                    String channelId = cursor.getString(channelIdIndex);
                    int ChannelType = cursor.getInt(ChannelTypeIndex);
                    String oldTableName = TableHelper.getChatName(channelId, ChannelType);
                    String newTableName = TableHelper.getChatNameMd5(channelId, ChannelType);
                    // Each channel's chat table moves from the getChatName name to the
                    // getChatNameMd5 name built from the same id and type. A failed rename stops
                    // the loop for the channels that follow.
                    db.execSQL("ALTER TABLE " + oldTableName + " RENAME To " + newTableName);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "upgradeChannel", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * First adds gameExtra to every Chat-prefixed table, then flags rows in the special channels'
     * tables. The feature switches decide which battlefield and plunder channel types are
     * included.
     */
    private void upgradeGameType(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            String sql = String.format("SELECT * FROM %s WHERE type = '%s' AND name LIKE '%s%%'",
                    "sqlite_master", "table", "Chat");
            cursor = db.rawQuery(sql, null);
            while (cursor != null && cursor.moveToNext()) {
                String tableName = cursor.getString(cursor.getColumnIndex("name"));
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "upgradeGameType tableName:" + tableName);
                }
                db.execSQL("ALTER TABLE " + tableName + " ADD gameExtra TEXT");
            }

            upgradeEveryChannelGameType(ChannelType.COUNTRY, db);
            upgradeEveryChannelGameType(ChannelType.ALLIANCE, db);
            if (SwitchManager.get().isTwdBattlefieldKvkenable()) {
                upgradeEveryChannelGameType(ChannelType.BATTLEFIELD_KVK, db);
            }
            if (SwitchManager.get().isTwdBattlefieldCorpsenable()) {
                upgradeEveryChannelGameType(ChannelType.BATTLEFIELD_CORPS, db);
            }
            if (SwitchManager.get().isTwdBattlefieldTvtenable()) {
                upgradeEveryChannelGameType(ChannelType.BATTLEFIELD_TVT, db);
            }
            if (SwitchManager.get().isTwdBattlefieldCampenable()) {
                upgradeEveryChannelGameType(ChannelType.BATTLEFIELD_CAMP, db);
            }
            if (SwitchManager.get().isPlunderLandEnable()) {
                upgradeEveryChannelGameType(ChannelType.PLUNDER_LAND, db);
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "upgradeGameType", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Looks up the special channel of the given type and returns quietly when none is known. It
     * has no try of its own, so an SQL error stops the caller's remaining channel types.
     */
    private void upgradeEveryChannelGameType(ChannelType channelType, SQLiteDatabase db) {
        ChannelInfoWrapper channelInfoWrapper = ChannelManager.getInstance()
                .getSpecialChannelInfoWrapper(channelType);
        if (channelInfoWrapper == null || channelInfoWrapper.channelInfo == null) {
            return;
        }

        String tableName = TableHelper.getChatNameMd5(channelInfoWrapper.channelInfo.getChannelId(),
                channelInfoWrapper.channelInfo.getChannelType().value());
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "upgradeGameType " + channelType + " tableName:" + tableName);
        }
        String sql = "UPDATE " + tableName
                + " SET gameType = 1"
                + " WHERE ifnull(length(appExtra), 0) != 0";
        db.execSQL(sql);
    }

    /**
     * Repeats only the row update from upgradeGameType, without adding gameExtra, for databases
     * that already have that column.
     */
    private void upgradeHistoryGameType(SQLiteDatabase db) {
        try {
            upgradeEveryChannelGameType(ChannelType.COUNTRY, db);
            upgradeEveryChannelGameType(ChannelType.ALLIANCE, db);
            if (SwitchManager.get().isTwdBattlefieldKvkenable()) {
                upgradeEveryChannelGameType(ChannelType.BATTLEFIELD_KVK, db);
            }
            if (SwitchManager.get().isTwdBattlefieldCorpsenable()) {
                upgradeEveryChannelGameType(ChannelType.BATTLEFIELD_CORPS, db);
            }
            if (SwitchManager.get().isTwdBattlefieldTvtenable()) {
                upgradeEveryChannelGameType(ChannelType.BATTLEFIELD_TVT, db);
            }
            if (SwitchManager.get().isTwdBattlefieldCampenable()) {
                upgradeEveryChannelGameType(ChannelType.BATTLEFIELD_CAMP, db);
            }
            if (SwitchManager.get().isPlunderLandEnable()) {
                upgradeEveryChannelGameType(ChannelType.PLUNDER_LAND, db);
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "upgradeGameType", e);
        }
    }

    /**
     * Same gameType update as upgradeEveryChannelGameType, restricted to the alliance channel and
     * guarded by its own catch.
     */
    private void upgradeAllianceGameType(SQLiteDatabase db) {
        try {
            ChannelInfoWrapper channelInfoWrapper = ChannelManager.getInstance()
                    .getSpecialChannelInfoWrapper(ChannelType.ALLIANCE);
            if (channelInfoWrapper == null || channelInfoWrapper.channelInfo == null) {
                return;
            }

            String tableName = TableHelper.getChatNameMd5(channelInfoWrapper.channelInfo.getChannelId(),
                    channelInfoWrapper.channelInfo.getChannelType().value());
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "upgradeAllianceGameType alliance tableName:" + tableName);
            }
            String sql = "UPDATE " + tableName
                    + " SET gameType = 1"
                    + " WHERE ifnull(length(appExtra), 0) != 0";
            db.execSQL(sql);

        } catch (Exception e) {
            SDKLog.e(TAG, "upgradeAllianceGameType", e);
        }
    }

    private void addTopTime(SQLiteDatabase db) {
        try {
            db.execSQL("ALTER TABLE Channel ADD TopTime INTEGER DEFAULT 0");
        } catch (Exception e) {
            SDKLog.e(TAG, "upgradeChannel", e);
        }
    }

    /**
     * The Channel ALTER shares the try with the chat-table loop, so if it fails no chat table gets
     * Mentioned.
     */
    private void addAtMessage(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            db.execSQL("ALTER TABLE Channel ADD lastAtMessageTime INTEGER DEFAULT 0");
            String sql = String.format("SELECT * FROM %s WHERE type = '%s' AND name LIKE '%s%%'",
                    "sqlite_master", "table", "Chat");

            cursor = db.rawQuery(sql, null);
            while (cursor != null && cursor.moveToNext()) {
                String tableName = cursor.getString(cursor.getColumnIndex("name"));
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "addAtMessage tableName:" + tableName);
                }
                db.execSQL("ALTER TABLE " + tableName + " ADD Mentioned INTEGER DEFAULT 0 ");
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "upgradeChannel", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    private void addNoDusturb(SQLiteDatabase db) {
        try {
            db.execSQL("ALTER TABLE Channel ADD NoDisturb INTEGER DEFAULT 0");
        } catch (Exception e) {
            SDKLog.e(TAG, "upgradeChannel", e);
        }
    }

    /**
     * Adds Recalled, default 0, to each Chat-prefixed table, found by the same sqlite_master scan
     * as addChatErrorMessageType.
     */
    private void addChatRecall(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            String sql = String.format("SELECT * FROM %s WHERE type = '%s' AND name LIKE '%s%%'",
                    "sqlite_master", "table", "Chat");
            cursor = db.rawQuery(sql, null);
            while (cursor != null && cursor.moveToNext()) {
                String tableName = cursor.getString(cursor.getColumnIndex("name"));
                db.execSQL("ALTER TABLE " + tableName + " ADD Recalled INTEGER DEFAULT 0");
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "upgradeChannel", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void addMedia(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            String sql = String.format("SELECT * FROM %s WHERE type = '%s' AND name LIKE '%s%%'",
                    "sqlite_master", "table", "Chat");

            cursor = db.rawQuery(sql, null);
            // Five ALTERs per table. A failure in any one stops the rest for that table and for
            // every table after it.
            while (cursor != null && cursor.moveToNext()) {
                String tableName = cursor.getString(cursor.getColumnIndex("name"));
                db.execSQL("ALTER TABLE " + tableName + " ADD localFilePath TEXT ");
                db.execSQL("ALTER TABLE " + tableName + " ADD fileMd5 TEXT ");
                db.execSQL("ALTER TABLE " + tableName + " ADD mediaUrl TEXT ");
                db.execSQL("ALTER TABLE " + tableName + " ADD duration INTEGER DEFAULT 0 ");
                db.execSQL("ALTER TABLE " + tableName + " ADD isClicked INTEGER DEFAULT 0 ");
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "addMedia", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Scans for tables whose names begin with User. On a standard schema that matches the User
     * table, which gains destroyed with default 0.
     */
    private void addDestroyAccount(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            String sql = String.format("SELECT * FROM %s WHERE type = '%s' AND name LIKE '%s%%'",
                    "sqlite_master", "table", "User");
            cursor = db.rawQuery(sql, null);
            while (cursor != null && cursor.moveToNext()) {
                String tableName = cursor.getString(cursor.getColumnIndex("name"));
                db.execSQL("ALTER TABLE " + tableName + " ADD destroyed INTEGER DEFAULT 0 ");
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "addDestroyAccount", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    /**
     * Adds updatedTime, default 0, to every Chat-prefixed table.
     */
    private void addUpdateTime(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            String sql = String.format("SELECT * FROM %s WHERE type = '%s' AND name LIKE '%s%%'",
                    "sqlite_master", "table", "Chat");
            cursor = db.rawQuery(sql, null);
            while (cursor != null && cursor.moveToNext()) {
                String tableName = cursor.getString(cursor.getColumnIndex("name"));
                db.execSQL("ALTER TABLE " + tableName + " ADD updatedTime INTEGER DEFAULT 0 ");
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "addMedia", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Copies every Chat-prefixed table into NewChatTableV2 and tags each row with the table it
     * came from. The source tables are left in place.
     */
    private void addRepliedMessage(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            String sql = String.format("SELECT * FROM %s WHERE type = '%s' AND name LIKE '%s%%'",
                    "sqlite_master", "table", "Chat");
            cursor = db.rawQuery(sql, null);

            String oldTableNameSaved = "oldTableNameMd5";
            StringBuilder columnBuilder = new StringBuilder();
            // The shared column list is taken from the version-39 schema. Every source table must
            // already have all of those columns, or its INSERT fails and the loop stops.
            String[] columnTemp = MessageColumns.getColumnsWithDbVersion(VERSION_REPLY_MESSAGE);
            for (int i = 0; i < columnTemp.length; i++) {
                columnBuilder.append(columnTemp[i]);
                //逗号
                if (i != columnTemp.length - 1) {
                    columnBuilder.append(",");
                }
            }
            String column = columnBuilder.toString();

            while (cursor != null && cursor.moveToNext()) {
                String tableName = cursor.getString(cursor.getColumnIndex("name"));

                //向表中插入数据
                StringBuilder mergeBuilder = new StringBuilder();
                // With columns {a,b} and source table Chat_x, this builds: INSERT INTO
                // NewChatTableV2 (a,b,oldTableNameMd5) SELECT a,b,'Chat_x' FROM Chat_x.
                mergeBuilder.append("INSERT").append(" ").append("INTO").append(" ")
                        .append("NewChatTableV2").append(" ").append("(")
                        .append(column).append(",").append(oldTableNameSaved)
                        .append(")").append(" ").append("SELECT").append(" ")
                        .append(column).append(",").append("'").append(tableName)
                        .append("'").append(" ").append("FROM").append(" ")
                        .append(tableName);
                Log.d(TAG,"mergeSql:" + mergeBuilder.toString());
                db.execSQL(mergeBuilder.toString());
            }
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "marge all finish");
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "addRepliedMessage", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Adds the isCollapse flag to Channel with default 0.
     */
    private void addTopMsg(SQLiteDatabase db) {
        try {
            db.execSQL("ALTER TABLE Channel ADD isCollapse INTEGER DEFAULT 0");
        } catch (Exception e) {
            SDKLog.e(TAG, "addTopMsg", e);
        }
    }

    private void addTopMsgFix(SQLiteDatabase db) {
        try {
            db.execSQL("ALTER TABLE Channel ADD topMsgIdFix TEXT ");
        } catch (Exception e) {
            SDKLog.e(TAG, "addTopMsgFix", e);
        }
    }

    /**
     * Four TEXT columns are added in sequence. If one ALTER fails, the columns after it are not
     * added.
     */
    private void addRulesAndPermissions(SQLiteDatabase db) {
        try {
            db.execSQL("ALTER TABLE Channel ADD rules TEXT ");
            db.execSQL("ALTER TABLE Channel ADD permissions TEXT ");
            db.execSQL("ALTER TABLE Channel ADD managers TEXT ");
            db.execSQL("ALTER TABLE Channel ADD usersCanSpeak TEXT ");
        } catch (Exception e) {
            SDKLog.e(TAG, "addRulesAndPermissions", e);
        }
    }
}
