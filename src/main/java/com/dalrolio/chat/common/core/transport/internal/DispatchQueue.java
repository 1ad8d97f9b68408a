/*
 * Wraps a single-thread scheduled executor with a map from each posted runnable to its pending
 * wrappers, so callers can cancel by the runnable they posted. Each post schedules a Posted
 * wrapper that, when it fires, removes itself from the map under the lock and only then runs the
 * runnable outside it. Cancelling removes the map entry and cancels the futures; a wrapper that no
 * longer finds itself in the map does nothing, which covers one the executor already started.
 */
package com.dalrolio.chat.common.core.transport.internal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * One worker thread that runs posted runnables in order, now or after a delay. A runnable can be
 * cancelled by identity, as with a Handler.
 */
public class DispatchQueue {

    private final ScheduledExecutorService mExecutor;
    /**
     * Keyed by the runnable's equals and hashCode; a runnable posted twice has two wrappers in its
     * list, and cancelRunnable drops both.
     */
    private final Map<Runnable, List<Posted>> mPosted = new HashMap<>();

    public DispatchQueue(final String name) {
        mExecutor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, name);
                // Daemon threads do not keep the process alive.
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    public void postRunnable(Runnable runnable) {
        postRunnable(runnable, 0);
    }

    public void postRunnable(Runnable runnable, long delayMs) {
        synchronized (mPosted) {
            Posted posted = new Posted(runnable);
            List<Posted> list = mPosted.get(runnable);
            if (list == null) {
                list = new ArrayList<>();
                mPosted.put(runnable, list);
            }
            list.add(posted);
            // Scheduled inside the lock, so cancel, which takes the same lock, always finds the
            // future set.
            posted.future = mExecutor.schedule(posted, delayMs, TimeUnit.MILLISECONDS);
        }
    }

    public void cancelRunnable(Runnable runnable) {
        synchronized (mPosted) {
            cancel(mPosted.remove(runnable));
        }
    }

    /**
     * Drops everything still waiting; the queue stays usable.
     */
    public void cleanupQueue() {
        synchronized (mPosted) {
            for (List<Posted> list : mPosted.values()) {
                cancel(list);
            }
            mPosted.clear();
        }
    }

    private static void cancel(List<Posted> list) {
        if (list != null) {
            for (Posted posted : list) {
                // cancel(false) lets a run already inside the runnable finish; the map check in
                // Posted.run stops one about to start.
                posted.future.cancel(false);
            }
        }
    }

    private class Posted implements Runnable {
        private final Runnable runnable;
        private ScheduledFuture<?> future;

        Posted(Runnable runnable) {
            this.runnable = runnable;
        }

        @Override
        public void run() {
            synchronized (mPosted) {
                List<Posted> list = mPosted.get(runnable);
                if (list == null || !list.remove(this)) {
                    return;
                }
                if (list.isEmpty()) {
                    mPosted.remove(runnable);
                }
            }
            runnable.run();
        }
    }
}
