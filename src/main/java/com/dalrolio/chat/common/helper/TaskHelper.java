/*
 * Makes ThreadFactory instances that name each new thread after a given prefix and a running
 * number kept per factory.
 */
package com.dalrolio.chat.common.helper;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thread factories whose threads carry the given name and a running number.
 */
public class TaskHelper {

    public static ThreadFactory createThreadFactory(final String name) {
        // Each factory has its own counter starting at 1, so a factory for "io" names its threads
        // "io-1", "io-2" and so on, even if another factory uses the same prefix.
        final AtomicInteger count = new AtomicInteger();
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, name + "-" + count.incrementAndGet());
            }
        };
    }
}
