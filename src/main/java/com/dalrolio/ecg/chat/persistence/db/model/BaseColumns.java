/*
 * Holds the data-version column, which every column list in these files puts first.
 */
package com.dalrolio.ecg.chat.persistence.db.model;

public abstract class BaseColumns {

    /**
     * 数据版本
     */
    public static final String TABLE_VERSION = "dataVersion";
}
