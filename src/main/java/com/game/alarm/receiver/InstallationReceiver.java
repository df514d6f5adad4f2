/*
 * Sets the installed flag on the saved download task for a package just installed, replaced or
 * removed, and saves it through DownloadManager.updateTask.
 */
package com.game.alarm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.game.alarm.download.DownloadInfo;
import com.game.alarm.download.DownloadManager;
import com.game.alarm.download.DownloadService;
import com.zenvono.pay.utils.LogUtil;

/**
 * 应用安装、替换、卸载广播：把该包名的下载任务标为已安装或未安装，并刷新列表
 */
public class InstallationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Package broadcasts carry a package: URI whose scheme-specific part is the package name.
        String packageName = intent.getData().getSchemeSpecificPart();
        String action = intent.getAction();
        boolean installed;
        if (Intent.ACTION_PACKAGE_ADDED.equals(action) || Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
            installed = true;
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)
                && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            installed = false;
        } else {
            return;
        }
        DownloadManager manager = DownloadService.getManager(context);
        DownloadInfo task = manager.getTaskByPackageName(packageName);
        LogUtil.e("InstallationReceiver", action + " " + packageName + " 任务:" + task);
        // Packages with no download task are only logged.
        if (task != null) {
            task.setInstalled(installed);
            manager.updateTask(task);
        }
    }
}
