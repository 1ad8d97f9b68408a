/*
 * Holds the CREATE TABLE statements for the message tables. Both are built from one shared column
 * list, so the per-channel tables and the combined table always have the same columns.
 */
package com.lanvetor.db;

/**
 * DDL of the message tables. Both list the columns MessageInfo.getContentValues writes
 * (MessageColumns); "Chat_%chat_id%" is replaced by TableHelper.getChatNameMd5 of the channel.
 * Both are IF NOT EXISTS, because the providers run them before every use of the table.
 */
public class DBDefinition {

    /**
     * This one string sets the column order and defaults of every new table. Tables that already
     * exist are not changed by it, because the statements are IF NOT EXISTS. Numeric columns
     * default to 0, except dataVersion and errorMessageType.
     */
    private static final String MESSAGE_COLUMNS = "dataVersion INT4 DEFAULT 40, localMessageUuid TEXT , sendUserId TEXT , "
            + "recieverUserId TEXT , ChannelType INTEGER , CreateTime INTEGER DEFAULT 0 , sendLocalTime INTEGER DEFAULT 0 , "
            + "roomId TEXT , msg TEXT , Translation TEXT , OriginalLanguage TEXT , TranslatedLanguage TEXT , "
            + "Status INTEGER DEFAULT 0 , ChannelId TEXT , showType INTEGER DEFAULT 0 , AtUids TEXT , gameType INTEGER DEFAULT 0 , "
            + "sdkExtra TEXT , sendErrorCode INTEGER DEFAULT 0 , errorDescription TEXT , specialShowDetail TEXT , "
            + "appExtra TEXT , gameExtra TEXT , serverUUid TEXT , bannedTimeStemp INTEGER DEFAULT 0 , "
            + "errorMessageType INTEGER DEFAULT 1 , Mentioned INTEGER DEFAULT 0 , Recalled INTEGER DEFAULT 0 , "
            + "localFilePath TEXT , fileMd5 TEXT , mediaUrl TEXT , duration INTEGER DEFAULT 0 , isClicked INTEGER DEFAULT 0 , "
            + "updatedTime INTEGER DEFAULT 0 , themeList4 TEXT , replyMessageInfo4 TEXT , oldTableNameMd5 TEXT ";

    /**
     * One table per channel: written with reply messages off, or as the backup of NewChatTableV2.
     * It has oldTableNameMd5 too, because insertMessages hands it the values ChatContentNewProvider
     * has already stamped.
     */
    public static final String CREATE_TABLE_CHAT = "CREATE TABLE IF NOT EXISTS Chat_%chat_id%(" + MESSAGE_COLUMNS + ")";

    /** All channels in one table; oldTableNameMd5 holds the name of the channel's own table. */
    public static final String CREATE_TABLE_CHAT_NEW = "CREATE TABLE IF NOT EXISTS NewChatTableV2(" + MESSAGE_COLUMNS + ")";
}
