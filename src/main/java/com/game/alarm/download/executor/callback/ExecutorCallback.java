/*
 * Receives each finished runnable, which can be compared with DownloadTask.getRunnable.
 */
package com.game.alarm.download.executor.callback;

/**
 * 下载线程池每执行完一个任务回调一次
 */
public interface ExecutorCallback {
    void onExecute(Runnable runnable);
}
