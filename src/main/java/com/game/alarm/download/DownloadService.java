/*
 * Hands out the shared DownloadManager, always built from the application Context rather than the
 * caller's.
 */
package com.game.alarm.download;

import android.content.Context;

/**
 * 取进程内唯一的下载管理器，用应用的 Context 创建，不持有界面
 */
public class DownloadService {

    public static DownloadManager getManager(Context context) {
        return DownloadManager.getInstance(context.getApplicationContext());
    }
}
