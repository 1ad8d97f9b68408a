/*
 * Static counters with no owner; any class may read or write them directly.
 */
package com.dalrolio.chat.common.core.transport;

/**
 * Counters of the requests queued and answered, for debugging.
 */
public class Statistics {
    public static volatile int sTaskAddCount;
    public static volatile int sTaskRemoveTask;
}
