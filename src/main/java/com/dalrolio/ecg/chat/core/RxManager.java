/*
 * Sets RxJava globally: a logging handler for errors RxJava cannot deliver, and a fixed-size
 * thread pool that replaces the scheduler returned by Schedulers.io(). Call initRxTask before io
 * work is scheduled, since only later calls to Schedulers.io() pick up the handler.
 */
package com.dalrolio.ecg.chat.core;

import com.dalrolio.chat.log.SDKLog;

import io.reactivex.Scheduler;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class RxManager {

    private static final String TAG = "RxManager";
    private static final int RX_THREAD_ALIVE_TIME = 60;
    private static final int RX_THREAD_MAX = 4;
    private static AtomicInteger sNumber = new AtomicInteger(0);

    public static void initRxTask() {
        // Without a handler, RxJava 2 rethrows undeliverable errors to the thread's
        // uncaught-exception handler; here they are only logged, and only when debug logging is
        // on.
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable o) throws Exception {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.e(TAG, "RxJavaPlugins err:", o);
                }
            }
        });
        // Core count capped at RX_THREAD_MAX: 8 cores give 4 threads, 2 cores give 2.
        final int max = Math.min(Runtime.getRuntime().availableProcessors(), RX_THREAD_MAX);

        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "RxJavaPlugins count:" + max);
        }
        // Equal core and maximum sizes with an unbounded queue mean extra tasks wait instead of
        // creating threads; with core timeout left off, the keep-alive does not retire threads.
        final ExecutorService service = new ThreadPoolExecutor(
                max,
                max, RX_THREAD_ALIVE_TIME, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, "ChatSDK-RxIo-" + sNumber.getAndIncrement());
            }
        });
        RxJavaPlugins.setIoSchedulerHandler(new Function<Scheduler, Scheduler>() {
            @Override
            public Scheduler apply(Scheduler scheduler) throws Exception {
                return Schedulers.from(service);
            }
        });
    }
}
