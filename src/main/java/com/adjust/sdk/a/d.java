/*
 * Runs delayed and repeating work on one scheduled worker thread, wrapping each Runnable in b and
 * each Callable in a wrapper that logs any Throwable and returns null. Tasks the executor refuses,
 * such as those scheduled after a(), go to a handler that only logs a warning with the given name.
 * When isTrashable is false, the worker thread stops after 10 ms idle and is recreated for the
 * next task.
 */
package com.adjust.sdk.a;

import com.adjust.sdk.AdjustFactory;

import java.util.concurrent.Callable;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class d implements a {
    private ScheduledThreadPoolExecutor executor;

    public d(final String name, boolean isTrashable) {
        executor = new ScheduledThreadPoolExecutor(1, new f(name), new RejectedExecutionHandler() {
            @Override
            public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                AdjustFactory.getLogger().warn("Runnable [%s] rejected from [%s] ", r.toString(), name);
            }
        });

        // Core-thread timeout is only enabled for non-trashable executors, so a trashable one
        // keeps its thread alive until a() is called.
        if (!isTrashable) {
            executor.setKeepAliveTime(10, TimeUnit.MILLISECONDS);
            executor.allowCoreThreadTimeOut(true);
        }
    }

    @Override
    public ScheduledFuture<?> a(final Runnable command, final long delay) {
        b safeRunnable = new b(command);
        return executor.schedule(safeRunnable, delay, TimeUnit.MILLISECONDS);
    }

    public <V> ScheduledFuture<V> a(final Callable<V> callable, final long delay) {
        return executor.schedule(new Callable<V>() {
            @Override
            public V call() throws Exception {
                // Catching Throwable here means the returned future completes with null rather
                // than with an exception, so callers cannot tell a failure from a real null
                // result.
                try {
                    return callable.call();
                } catch (Throwable e) {
                    AdjustFactory.getLogger().error("Callable error [%s] of type [%s]", e.getMessage(), e.getClass().getCanonicalName());
                    return null;
                }
            }
        }, delay, TimeUnit.MILLISECONDS);
    }

    @Override
    public ScheduledFuture<?> a(final Runnable command, final long initialDelay, final long delay) {
        b safeRunnable = new b(command);
        return executor.scheduleWithFixedDelay(safeRunnable, initialDelay, delay, TimeUnit.MILLISECONDS);
    }

    @Override
    public void a() {
        // shutdownNow also drops tasks that are still waiting, including repeating ones.
        executor.shutdownNow();
    }
}
