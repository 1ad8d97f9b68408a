/*
 * Maps one RedPackage row to fields and back. The Cursor constructor reads each column by name,
 * and getContentValues writes the same names for an insert or update. Nothing checks the values; a
 * missing column throws, and a null channel type is written as -1. The getters only read back what
 * the row held.
 */
package com.dalrolio.ecg.chat.core.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.dalrolio.ecg.chat.model.channel.ChannelType;

/**
 * A row of the RedPackage table (column names of RedPackageColumns): which message of which channel
 * holds a red envelope, and the envelope's status.
 */
public class RedPackageInfo {
    /**
     * The only constructor always overwrites this with the row's value, so the initializer never
     * survives.
     */
    private int dataVersion = 40;
    private ChannelType channelType;
    private String channelId;
    private String serverUUid;
    private String localMessageUuid;
    private int status;
    private String roomId;
    private String redEnvelopeId;

    public RedPackageInfo(Cursor cursor) {
        // Every column is found by name with getColumnIndexOrThrow, so a row lacking any of them
        // fails with IllegalArgumentException instead of reading the wrong column.
        dataVersion = cursor.getInt(cursor.getColumnIndexOrThrow("dataVersion"));
        // The stored int goes back through ChannelType.fromInt; what that returns for -1 or an
        // unknown value is decided by fromInt.
        channelType = ChannelType.fromInt(cursor.getInt(cursor.getColumnIndexOrThrow("ChannelType")));
        channelId = cursor.getString(cursor.getColumnIndexOrThrow("ChannelId"));
        serverUUid = cursor.getString(cursor.getColumnIndexOrThrow("serverUUid"));
        localMessageUuid = cursor.getString(cursor.getColumnIndexOrThrow("localMessageUuid"));
        status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
        roomId = cursor.getString(cursor.getColumnIndexOrThrow("roomId"));
        redEnvelopeId = cursor.getString(cursor.getColumnIndexOrThrow("redEnvelopeId"));
    }

    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("dataVersion", dataVersion);
        // A null type is stored as -1, so the column always gets an int.
        values.put("ChannelType", channelType == null ? -1 : channelType.value());
        values.put("ChannelId", channelId);
        values.put("serverUUid", serverUUid);
        values.put("localMessageUuid", localMessageUuid);
        values.put("status", status);
        values.put("roomId", roomId);
        values.put("redEnvelopeId", redEnvelopeId);
        return values;
    }

    public ChannelType getChannelType() {
        return channelType;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getServerUUid() {
        return serverUUid;
    }

    public String getLocalMessageUuid() {
        return localMessageUuid;
    }

    public int getStatus() {
        return status;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getRedEnvelopeId() {
        return redEnvelopeId;
    }
}
