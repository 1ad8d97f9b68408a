package com.dalrolio.mailsdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.mailsdk.MailSDKManager;
import com.dalrolio.mailsdk.controller.MailController;
import com.dalrolio.mailsdk.model.MailInfo;
import com.dalrolio.mailsdk.util.GzipUtils;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The mail database of the current role (one file per role). Table Mail holds each mail as JSON
 * (body, without content) beside the columns that queries filter on; table MailContent holds the
 * contents as received, with their gzip flag. A type filter applies only when types are given.
 */
public class MailDBManager {
    private static final String MAIL = "Mail";
    private static final String CONTENT = "MailContent";
    private static final String UNREWARDED = "rewardStatus = 1";

    private SQLiteOpenHelper mHelper;
    private String mName;

    public synchronized void initDB(Context context) {
        String name = "mail_" + MailSDKManager.getInstance().getController().roleId + ".db";
        if (name.equals(mName)) {
            return;
        }
        if (mHelper != null) {
            mHelper.close();
        }
        mName = name;
        mHelper = new SQLiteOpenHelper(context, name, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE Mail (mailId TEXT PRIMARY KEY, mailType INTEGER, createTime INTEGER, "
                        + "updateTime INTEGER, readStatus INTEGER, rewardStatus INTEGER, isLock INTEGER, body TEXT)");
                db.execSQL("CREATE TABLE MailContent (mailId TEXT PRIMARY KEY, content TEXT, isServerGzip INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    private SQLiteDatabase db() {
        return mHelper.getWritableDatabase();
    }

    public void clearDB() {
        SQLiteDatabase db = db();
        db.delete(MAIL, null, null);
        db.delete(CONTENT, null, null);
    }

    /**
     * Adds or replaces the mails; a content that comes with a mail goes to MailContent.
     */
    public void insertMails(List<MailInfo> mails) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (MailInfo mail : mails) {
                putMail(db, mail);
                if (!TextUtils.isEmpty(mail.getContent())) {
                    putContent(db, mail.getMailId(), mail.getContent(), mail.isServerGzip());
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void putMail(SQLiteDatabase db, MailInfo mail) {
        JsonObject body = JSONHelper.getGson().toJsonTree(mail).getAsJsonObject();
        body.remove("content");
        ContentValues values = new ContentValues();
        values.put("mailId", mail.getMailId());
        values.put("mailType", mail.getMailType());
        values.put("createTime", mail.getCreateTime());
        values.put("updateTime", mail.getUpdateTime());
        values.put("readStatus", mail.getReadStatus() ? 1 : 0);
        values.put("rewardStatus", mail.getRewardStatus());
        values.put("isLock", mail.isLock() ? 1 : 0);
        values.put("body", body.toString());
        db.insertWithOnConflict(MAIL, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private void putContent(SQLiteDatabase db, String mailId, String content, boolean isServerGzip) {
        ContentValues values = new ContentValues();
        values.put("mailId", mailId);
        values.put("content", content);
        values.put("isServerGzip", isServerGzip ? 1 : 0);
        db.insertWithOnConflict(CONTENT, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private void updateMails(List<MailInfo> mails) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (MailInfo mail : mails) {
                putMail(db, mail);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void deleteMails(List<String> mailIds) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (String id : mailIds) {
                db.delete(MAIL, "mailId = ?", new String[]{id});
                db.delete(CONTENT, "mailId = ?", new String[]{id});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public MailInfo getMailInfoById(String mailId) {
        ArrayList<MailInfo> list = query("mailId = ?", new String[]{mailId}, null, null);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Oldest first.
     */
    public ArrayList<String> getAllMailIdList() {
        return getMailIdListByTypes(null);
    }

    public ArrayList<MailInfo> getAllMailList() {
        return getMailListByTypes(null);
    }

    public ArrayList<MailInfo> getMailListByTypes(int[] mailTypes) {
        ArrayList<String> args = new ArrayList<>();
        return query(typeWhere(mailTypes, args), args.toArray(new String[0]), "createTime ASC", null);
    }

    public ArrayList<String> getMailIdListByTypes(int[] mailTypes) {
        ArrayList<String> args = new ArrayList<>();
        ArrayList<String> ids = new ArrayList<>();
        Cursor c = db().query(MAIL, new String[]{"mailId"}, typeWhere(mailTypes, args), args.toArray(new String[0]),
                null, null, "createTime ASC");
        try {
            while (c.moveToNext()) {
                ids.add(c.getString(0));
            }
        } finally {
            c.close();
        }
        return ids;
    }

    public ArrayList<MailInfo> getUnreadMails() {
        return query("readStatus = 0", null, null, null);
    }

    /**
     * The count mails created next after afterTime, oldest first.
     */
    public ArrayList<MailInfo> getMailListAfterTime(int[] mailTypes, long afterTime, int count) {
        ArrayList<String> args = new ArrayList<>();
        String where = typeWhere(mailTypes, args) + " AND createTime > ?";
        args.add(String.valueOf(afterTime));
        return query(where, args.toArray(new String[0]), "createTime ASC", String.valueOf(count));
    }

    /**
     * The count mails created last before beforeTime, newest first.
     */
    public ArrayList<MailInfo> getMailListBeforeTime(int[] mailTypes, long beforeTime, int count) {
        ArrayList<String> args = new ArrayList<>();
        String where = typeWhere(mailTypes, args) + " AND createTime < ?";
        args.add(String.valueOf(beforeTime));
        return query(where, args.toArray(new String[0]), "createTime DESC", String.valueOf(count));
    }

    /**
     * The next page of count mails, newest first, each type continuing below its own mark in
     * timeMarks (no mark: from the newest); the marks then move to the page's oldest mail of each
     * type. Without types, every type in the database.
     */
    public ArrayList<MailInfo> getMailListBeforeTimeMarks(int[] mailTypes, Map<Integer, Long> timeMarks, int count) {
        ArrayList<Integer> types = new ArrayList<>();
        if (mailTypes != null && mailTypes.length > 0) {
            for (int type : mailTypes) {
                types.add(type);
            }
        } else {
            Cursor c = db().rawQuery("SELECT DISTINCT mailType FROM Mail", null);
            try {
                while (c.moveToNext()) {
                    types.add(c.getInt(0));
                }
            } finally {
                c.close();
            }
        }
        if (types.isEmpty()) {
            return new ArrayList<>();
        }
        StringBuilder where = new StringBuilder();
        ArrayList<String> args = new ArrayList<>();
        for (Integer type : types) {
            Long mark = timeMarks.get(type);
            where.append(where.length() == 0 ? "" : " OR ").append("(mailType = ? AND createTime < ?)");
            args.add(String.valueOf(type));
            args.add(String.valueOf(mark == null ? Long.MAX_VALUE : mark));
        }
        ArrayList<MailInfo> list = query(where.toString(), args.toArray(new String[0]), "createTime DESC", String.valueOf(count));
        for (MailInfo mail : list) {
            timeMarks.put(mail.getMailType(), mail.getCreateTime());
        }
        return list;
    }

    /**
     * The count locked mails created last before beforeCreateTime, newest first.
     */
    public MailInfo[] getLockedMails(long beforeCreateTime, int count) {
        return query("isLock = 1 AND createTime < ?", new String[]{String.valueOf(beforeCreateTime)}, "createTime DESC",
                String.valueOf(count)).toArray(new MailInfo[0]);
    }

    /**
     * The mail's content as text (unzipped when the server gzipped it), or null.
     */
    public String getMailContent(String mailId) {
        Cursor c = db().query(CONTENT, new String[]{"content", "isServerGzip"}, "mailId = ?", new String[]{mailId},
                null, null, null);
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            return c.getInt(1) == 1 ? GzipUtils.unGzip(c.getString(0)) : c.getString(0);
        } finally {
            c.close();
        }
    }

    public void insertMailContent(List<MailController.ContentPair> contentPairs) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (MailController.ContentPair pair : contentPairs) {
                putContent(db, pair.mailId, pair.content, pair.isServerGzip);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void readMails(List<MailInfo> mails) {
        updateMails(mails);
    }

    public void lockMails(List<MailInfo> mails) {
        updateMails(mails);
    }

    public void unlockMails(List<MailInfo> mails) {
        updateMails(mails);
    }

    public void updateUserdata(String mailId, String userdata) {
        MailInfo mail = getMailInfoById(mailId);
        if (mail != null) {
            mail.setUserdata(userdata);
            putMail(db(), mail);
        }
    }

    /**
     * Mails of the types with an unclaimed reward; locked mails count only when isQueryLocked.
     */
    public int getUnRewardMailCount(int[] mailTypes, boolean isQueryLocked) {
        ArrayList<String> args = new ArrayList<>();
        String where = typeWhere(mailTypes, args) + " AND " + UNREWARDED + (isQueryLocked ? "" : " AND isLock = 0");
        Cursor c = db().rawQuery("SELECT COUNT(*) FROM Mail WHERE " + where, args.toArray(new String[0]));
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    public Map<Integer, Integer> getUnreadOrUnrewardMailCount(int[] mailTypes) {
        return getUnreadOrUnrewardMailCountWithLockChannel(mailTypes, -1);
    }

    /**
     * Mails that are unread or hold an unclaimed reward, by type; lockType 0 unlocked only,
     * 1 locked only, -1 any.
     */
    public Map<Integer, Integer> getUnreadOrUnrewardMailCountWithLockChannel(int[] mailTypes, int lockType) {
        ArrayList<String> args = new ArrayList<>();
        String where = typeWhere(mailTypes, args) + " AND (readStatus = 0 OR " + UNREWARDED + ")";
        if (lockType != -1) {
            where += " AND isLock = ?";
            args.add(String.valueOf(lockType));
        }
        Map<Integer, Integer> map = new HashMap<>();
        Cursor c = db().rawQuery("SELECT mailType, COUNT(*) FROM Mail WHERE " + where + " GROUP BY mailType",
                args.toArray(new String[0]));
        try {
            while (c.moveToNext()) {
                map.put(c.getInt(0), c.getInt(1));
            }
        } finally {
            c.close();
        }
        return map;
    }

    public long getLastUpdateTime() {
        Cursor c = db().rawQuery("SELECT MAX(updateTime) FROM Mail", null);
        try {
            return c.moveToFirst() ? c.getLong(0) : 0;
        } finally {
            c.close();
        }
    }

    private String typeWhere(int[] mailTypes, List<String> args) {
        if (mailTypes == null || mailTypes.length == 0) {
            return "1";
        }
        StringBuilder where = new StringBuilder("mailType IN (");
        for (int i = 0; i < mailTypes.length; i++) {
            where.append(i == 0 ? "?" : ",?");
            args.add(String.valueOf(mailTypes[i]));
        }
        return where.append(")").toString();
    }

    private ArrayList<MailInfo> query(String where, String[] args, String orderBy, String limit) {
        ArrayList<MailInfo> list = new ArrayList<>();
        Cursor c = db().query(MAIL, new String[]{"body"}, where, args, null, null, orderBy, limit);
        try {
            while (c.moveToNext()) {
                list.add(JSONHelper.fromJson(c.getString(0), MailInfo.class));
            }
        } finally {
            c.close();
        }
        return list;
    }
}
