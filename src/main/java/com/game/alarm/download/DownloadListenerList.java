/*
 * Keeps download listeners in a copy-on-write list; getAll returns the live list itself, so
 * callers add and remove on it directly.
 */
package com.game.alarm.download;

import com.game.alarm.download.listener.DownloadListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 下载监听列表：界面线程增删，下载通知时遍历
 */
public class DownloadListenerList {
    private final List<DownloadListener> listeners = new CopyOnWriteArrayList<DownloadListener>();

    public List<DownloadListener> getAll() {
        return listeners;
    }
}
