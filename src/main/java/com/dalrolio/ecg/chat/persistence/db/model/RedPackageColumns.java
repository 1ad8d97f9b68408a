/*
 * Column names for the red-envelope table and the eight-entry projection that getColumns builds
 * from them.
 */
package com.dalrolio.ecg.chat.persistence.db.model;

/**
 * SERVERUUID and LOCAL_MESSAGE_UUID use the same strings as the matching MessageColumns constants,
 * while MESSAGE_STATUS is lowercase "status" rather than "Status".
 */
public final class RedPackageColumns extends BaseChatColumns {

    /**
     * 红包id
     */
    public static final String REDENVLOPEID = "redEnvelopeId";

    /**
     * 服务器生成的uuid
     */
    public static final String SERVERUUID = "serverUUid";

    /**
     * 红包状态
     */
    public static final String MESSAGE_STATUS = "status";

    /**
     * 本地生成的uuid
     */
    public static final String LOCAL_MESSAGE_UUID = "localMessageUuid";

    /**
     * Returns a new array on each call, version column first and channel id last.
     */
    public static String[] getColumns() {
        return new String[]{
                BaseColumns.TABLE_VERSION,
                BaseChatColumns.CHANNEL_TYPE,
                RedPackageColumns.REDENVLOPEID,
                RedPackageColumns.SERVERUUID,
                BaseChatColumns.ROOM_ID,
                RedPackageColumns.MESSAGE_STATUS,
                RedPackageColumns.LOCAL_MESSAGE_UUID,
                BaseChatColumns.CHANNEL_ID
        };
    }
}
