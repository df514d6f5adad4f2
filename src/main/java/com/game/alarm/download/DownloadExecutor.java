/*
 * Runs download runnables on at most two threads while the rest wait in an unbounded queue. After
 * each runnable ends, it calls every registered ExecutorCallback with that runnable. Callbacks sit
 * in a copy-on-write list reached through getCallbacks.
 */
package com.game.alarm.download;

import com.game.alarm.download.executor.callback.ExecutorCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 下载线程池：同时下载两个，其余排队；每个任务执行完后通知回调
 */
public class DownloadExecutor extends ThreadPoolExecutor {
    private final Callbacks callbacks = new Callbacks();

    public DownloadExecutor() {
        super(2, 2, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        // Lets both core threads exit after 30 idle seconds, so the pool holds no threads when
        // nothing is downloading.
        allowCoreThreadTimeOut(true);
    }

    public Callbacks getCallbacks() {
        return callbacks;
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);
        // 回调可在执行中移除自己
        for (ExecutorCallback callback : callbacks.list) {
            callback.onExecute(r);
        }
    }

    public static class Callbacks {
        private final List<ExecutorCallback> list = new CopyOnWriteArrayList<ExecutorCallback>();

        public void addCallback(ExecutorCallback callback) {
            list.add(callback);
        }

        public void removeCallback(ExecutorCallback callback) {
            list.remove(callback);
        }
    }
}
