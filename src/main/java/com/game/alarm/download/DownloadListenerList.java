package com.game.alarm.download;

import com.game.alarm.download.listener.DownloadListener2;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 下载监听列表：界面线程增删，下载通知时遍历
 */
public class DownloadListenerList {
    private final List<DownloadListener2> listeners = new CopyOnWriteArrayList<DownloadListener2>();

    public List<DownloadListener2> getAll() {
        return listeners;
    }
}
