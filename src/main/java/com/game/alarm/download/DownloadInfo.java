/*
 * Holds one download's state, progress and file location, read from a database row by fromCursor.
 * It is shared between the download thread that writes progress and the main thread that saves and
 * shows it. Status and byte counts are volatile for that cross-thread use, and shouldSave
 * throttles how often the row is written back.
 */
package com.game.alarm.download;

import android.database.Cursor;

/**
 * 一个下载任务的信息，字段与 downloadInfo 表的列一一对应（title 存在 apkName 列，autoInstall 存在 isCover 列）
 * 状态：0 开始 1 等待 2 下载中 3 暂停 4 完成 5 失败 8 已移除
 */
public class DownloadInfo {
    /**
     * Written on the download thread and read on the main thread, hence volatile; isFinished
     * treats only 4 as done.
     */
    private volatile int status;
    /**
     * Install state is kept apart from status, so a finished download can be either installed or
     * not.
     */
    private boolean installed;
    private boolean autoInstall;
    // 表中 appId 不能为空，下载管理不知道游戏的 appId，存空串
    private String appId = "";
    private String title;
    private String fileName;
    private String targetFolder;
    private String packageName;
    private String url;
    private String path;
    private String version;
    /**
     * Grown chunk by chunk on the download thread; a total of 0 means the size is not known yet.
     */
    private volatile long downloadedBytes;
    private volatile long totalBytes;

    /**
     * fromCursor does not restore this, so it stays null until setTask is called.
     */
    private DownloadTask task;
    /**
     * -1 is none of the listed statuses, so the first shouldSave call sees a change and saves.
     */
    private int savedStatus = -1;
    private long savedTime;

    /**
     * Builds an info from the current cursor row by column name; version is not read here, and
     * appId takes the row's value instead of the empty default.
     */
    public static DownloadInfo fromCursor(Cursor cursor) {
        DownloadInfo info = new DownloadInfo();
        info.status = cursor.getInt(cursor.getColumnIndex("state"));
        info.installed = cursor.getInt(cursor.getColumnIndex("isInstall")) == 1;
        info.autoInstall = cursor.getInt(cursor.getColumnIndex("isCover")) == 1;
        info.appId = cursor.getString(cursor.getColumnIndex("appId"));
        info.title = cursor.getString(cursor.getColumnIndex("apkName"));
        info.fileName = cursor.getString(cursor.getColumnIndex("fileName"));
        info.targetFolder = cursor.getString(cursor.getColumnIndex("targetFolder"));
        info.packageName = cursor.getString(cursor.getColumnIndex("packgeName"));
        info.url = cursor.getString(cursor.getColumnIndex("url"));
        info.path = cursor.getString(cursor.getColumnIndex("targetPath"));
        info.downloadedBytes = cursor.getLong(cursor.getColumnIndex("downloadLength"));
        info.totalBytes = cursor.getLong(cursor.getColumnIndex("totalLength"));
        return info;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isFinished() {
        return status == 4;
    }

    public boolean isInstalled() {
        return installed;
    }

    public void setInstalled(boolean installed) {
        this.installed = installed;
    }

    public boolean isAutoInstall() {
        return autoInstall;
    }

    public void setAutoInstall(boolean autoInstall) {
        this.autoInstall = autoInstall;
    }

    public String getAppId() {
        return appId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getTargetFolder() {
        return targetFolder;
    }

    public void setTargetFolder(String targetFolder) {
        this.targetFolder = targetFolder;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    public void setDownloadedBytes(long downloadedBytes) {
        this.downloadedBytes = downloadedBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public DownloadTask getTask() {
        return task;
    }

    public void setTask(DownloadTask task) {
        this.task = task;
    }

    /**
     * 状态变化时保存，下载进度最多每秒保存一次
     */
    public synchronized boolean shouldSave() {
        long now = System.currentTimeMillis();
        // Example: status 2 is saved at 10000 ms. A call at 10400 returns false and one at 11000
        // returns true. A switch to 3 at 11100 returns true at once because the status differs.
        if (status != savedStatus || now - savedTime >= 1000) {
            savedStatus = status;
            savedTime = now;
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        // Printed in log lines; fileName, version and autoInstall are left out.
        return "DownloadInfo{status=" + status + ", title=" + title + ", packageName=" + packageName
                + ", url=" + url + ", path=" + path + ", " + downloadedBytes + "/" + totalBytes
                + ", installed=" + installed + "}";
    }
}
