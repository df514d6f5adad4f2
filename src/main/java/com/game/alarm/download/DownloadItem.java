/*
 * Row model for the game list that takes a merged download task and install state and reports
 * whether an update is needed.
 */
package com.game.alarm.download;

/**
 * 列表中的下载项，GameAdapter 把下载任务和安装状态合并进来
 */
public interface DownloadItem {
    String getDownloadUrl();

    String getPackageName();

    String getVersionName();

    String getName();

    void setTask(DownloadInfo task);

    boolean isInstalled();

    void setInstalled(boolean installed);

    void setVersionMismatch(boolean mismatch);

    boolean needsUpdate();
}
