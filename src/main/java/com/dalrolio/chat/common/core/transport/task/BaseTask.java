/*
 * Base of queued requests: subclasses supply run, onTimeout and onError, and BaseTask owns one
 * timer runnable on the shared queue that calls onTimeout.
 */
package com.dalrolio.chat.common.core.transport.task;

import com.dalrolio.chat.common.core.transport.internal.DispatchQueue;

/**
 * A pending request: run() sends it and starts its timer; the timer ends it with onTimeout unless
 * cancelled first.
 */
public abstract class BaseTask implements Runnable {

    public static final int ERROR_TIMEOUT = 2;

    private final String mTaskId;
    private final DispatchQueue mQueue;
    /**
     * A single instance, so cancelRunnable removes every pending post of it.
     */
    private final Runnable mTimer = new Runnable() {
        @Override
        public void run() {
            onTimeout();
        }
    };

    protected BaseTask(String taskId, DispatchQueue queue) {
        mTaskId = taskId;
        mQueue = queue;
    }

    public String getTaskId() {
        return mTaskId;
    }

    protected void startTimer(long timeMs) {
        // Cancelling first keeps only the newest deadline, so restarting never fires two timeouts.
        mQueue.cancelRunnable(mTimer);
        mQueue.postRunnable(mTimer, timeMs);
    }

    public void cancelTimer() {
        mQueue.cancelRunnable(mTimer);
    }

    protected abstract void onTimeout();

    public abstract void onError(int code, String msg);
}
