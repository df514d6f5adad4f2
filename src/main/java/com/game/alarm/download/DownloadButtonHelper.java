/*
 * Drives a download button for a GameItem: updateButton turns the item's state into a label, a
 * progress bar and the delete view's visibility, and handleClick turns the same state into an
 * action. Both branch first on whether the item has a DownloadInfo. Without one they fall back to
 * the item's own install and update flags; with one they switch on its integer status. Labels come
 * from the af_download_flag string array. New tasks go through download, which checks the network
 * and asks for confirmation before queuing when the device is not on Wi-Fi.
 */
package com.game.alarm.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvono.pay.utils.LogUtil;
import com.zenvono.pay.SdkManager;
import com.zenvono.pay.utils.AppUtil;
import com.zenvono.pay.utils.SizeFormatter;
import com.zenvono.pay.utils.ToastUtil;

public class DownloadButtonHelper {
    /**
     * Created on the first getInstance call and shared after that; the class keeps no other state.
     */
    public static DownloadButtonHelper instance;

    public static DownloadButtonHelper getInstance() {
        if (instance == null) {
            instance = new DownloadButtonHelper();
        }
        return instance;
    }

    /**
     * Only sets views and starts nothing. The label array needs at least seven entries, because
     * indexes 0 to 6 are read; index 1 marks an app that can be opened and index 2 an item with
     * nothing downloaded. An unknown status leaves the label and bar unchanged but still shows the
     * delete view.
     */
    public <T extends GameItem> void updateButton(T data, ImageView deleteView,
                                                  ProgressBar proBar, TextView downloadText) {
        String[] buttonText = SdkManager.getStringArrayByName(
                "af_download_flag");
        DownloadInfo downloadInfo = null;
        if (data.getDownloadInfo() == null) {
             //没有下载信息
            LogUtil.e(getClass().getSimpleName(), "没有下载信息");
            // No record means nothing to delete, so the delete view is hidden in all three cases
            // below.
            deleteView.setVisibility(View.GONE);
            if (data.isInstalled()) {
                if (data.needsUpdate()) {
                    downloadText.setText(buttonText[0]);
                    setProgress(proBar, 1, 1);
                    LogUtil.e(getClass().toString(), "已安装了但需要更新");
                } else {
                    downloadText.setText(buttonText[1]);
                    setProgress(proBar, 1, 1);
                    LogUtil.e(getClass().toString(), "已安装了直接打开");
                }
            } else {
                downloadText.setText(buttonText[2]);
                setProgress(proBar, 1, 1);
                LogUtil.e(getClass().toString(), data.getName()+"没有下载信息");
            }
        } else {
            downloadInfo = data.getDownloadInfo();

            int status = downloadInfo.getStatus();
            LogUtil.e(getClass().toString(),"要下载的游戏"+data.getName()+"按钮的状态为:"+status);
            // Shown whenever a record exists; the zero-size status 0 case and the installed status
            // 4 case hide it again.
            deleteView.setVisibility(View.VISIBLE);
            switch (status) {
                case 0:
                    LogUtil.e(getClass().toString(),"开始");
                    // With a positive size the label matches status 3; a size of zero is shown
                    // like an item never downloaded, with label 2 and no delete view.
                    if (downloadInfo.getTotalBytes() > 0) {
                        setProgress(proBar, downloadInfo.getDownloadedBytes(), downloadInfo.getTotalBytes());
                        setProgress(proBar, 1, 1);
                        downloadText.setText(buttonText[4]);
                    } else {
                        setProgress(proBar, 1, 1);
                        downloadText.setText(buttonText[2]);
                        deleteView.setVisibility(View.GONE);
                    }
                    break;

                case 2:
                    LogUtil.e(getClass().toString(),"LOADING");
                    // Total 1000 and downloaded 250 give a bar with max 1000 and progress 250
                    // beside the formatted percent.
                    String percent = SizeFormatter.formatPercent(
                            downloadInfo.getTotalBytes(), downloadInfo.getDownloadedBytes());
                    downloadText.setText(percent);
                    setProgress(proBar, downloadInfo.getTotalBytes(), downloadInfo.getDownloadedBytes());
                    break;

                case 1:
                    setProgress(proBar, 1, 1);
                    downloadText.setText(buttonText[3]);
                    LogUtil.e(getClass().toString(),"等待");
                    break;

                case 3:
                    LogUtil.e(getClass().toString(),"PAUSE");
                    setProgress(proBar, 1, 1);
                    downloadText.setText(buttonText[4]);
                    break;

                case 4:
                    // An installed package shows the open label and hides delete; otherwise label
                    // 5 is shown.
                    if (downloadInfo.isInstalled()) {
                        setProgress(proBar, 1, 1);
                        downloadText.setText(buttonText[1]);
                        deleteView.setVisibility(View.GONE);
                    } else {
                        setProgress(proBar, 1, 1);
                        downloadText.setText(buttonText[5]);
                    }
                    break;

                case 5:
                    LogUtil.e(getClass().toString(),"FAILURE");
                    setProgress(proBar, 1, 1);
                    downloadText.setText(buttonText[6]);
                    break;
            }
        }
    }

    /**
     * A null bar is skipped. Both values are cast to int, so counts above Integer.MAX_VALUE lose
     * their value. Max 1 with progress 1 draws a full bar, which the label-only states use.
     */
    public static void setProgress(ProgressBar pb, long max, long progress) {
        if (pb != null) {
            pb.setMax((int)max);
            pb.setProgress((int)progress);
        }
    }

    /**
     * Follows the same branches as updateButton but changes no views itself.
     */
    public <T extends GameItem> void handleClick(final Activity activity, final T data,
                                                 ProgressBar proBar, final TextView downloadText) {
        DownloadInfo downloadInfo = null;
        if (data.getDownloadInfo() != null){
            downloadInfo = data.getDownloadInfo();
            int status = downloadInfo.getStatus();
            LogUtil.e(getClass().toString(),"要下载的游戏"+data.getName()+"下载的状态为:"+status);

            LogUtil.e(getClass().toString(),"要下载的信息"+downloadInfo);
            switch (status) {
                // Clicking while loading pauses the task, keyed by its URL.
                case 2:
                    LogUtil.e(getClass().toString(), data.getName()+"暂停下载");
                    DownloadService.getManager(activity)
                            .pauseTask(downloadInfo.getUrl());
                    break;
                // Status 0, 3 and 5 restart through startDownload with update false, and status 1
                // ignores the tap.
                case 0:
                case 3:
                case 5:
                    LogUtil.e(getClass().toString(), data.getName()+"继续下载");
                    startDownload(activity, data);
                    break;
                case 1:
                    break;
                case 4:
                    // An installed package is launched by package name; otherwise the downloaded
                    // package is handed to the manager to install.
                    if (downloadInfo.isInstalled()) {
                        LogUtil.e(getClass().toString(), "打开");
                        DownloadManager.launchApp(activity,
                                downloadInfo.getPackageName());
                    } else {
                        LogUtil.e(getClass().toString(),"安装");
                        DownloadService.getManager(activity).installDownloadedPackage(
                                downloadInfo, activity);
                    }
                    break;
            }

        } else {
            if (data.isInstalled()) {
                if (data.needsUpdate()) {
                    LogUtil.e(getClass().toString(), "没有下载信息:更新");
                    // This is the only path that passes update true to download.
                    download(activity, data,  true);
                    return;
                } else {
                    LogUtil.e(getClass().toString(), "打开");
                    DownloadManager.launchApp(activity, data.getPackageName());
                }
            } else {
                LogUtil.e(getClass().toString(), "下载");
                startDownload(activity, data);
            }
        }



    }

    /**
     * 启动下载任务
     */
    public <T extends GameItem> void startDownload(Activity activity, T data) {
        download(activity, data, false);
    }

    /**
     * 下载
     */
    public <T extends GameItem> void download(final Activity activity, final T data, final boolean update) {
        // 首先检查网络是否可用
        if (!AppUtil.isNetworkAvailable(activity)) {
            // Without a network only a toast is shown and no task is added.
            ToastUtil.show(activity, SdkManager
                    .getStringByName("af_net_disable"));
            return;
        }
        // 如果是wifi情况, 直接下载
        if (AppUtil.isWifiConnected(activity)) {
            // On Wi-Fi the task is queued at once with the item's name, package, URL, version and
            // the update flag.
            DownloadService.getManager(activity).addTask(data.getName(),
                    data.getPackageName(), data.getDownloadUrl(),
                    data.getVersionName(), update);
        } else {
            // 给出提示
            if (activity == null) {
                // Off Wi-Fi a null activity cannot host the dialog, so nothing is queued.
                return;
            }
            // The same addTask call runs only after the continue button is pressed; cancel just
            // closes the dialog.
            new AlertDialog.Builder(activity,AlertDialog.THEME_HOLO_LIGHT)
                    .setMessage(
                            SdkManager
                                    .getStringByName("af_download_mobile_net_tip"))
                    .setPositiveButton(
                            SdkManager
                                    .getStringByName("ad_download_continue"),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    DownloadService.getManager(activity).addTask(data.getName(),
                                            data.getPackageName(), data.getDownloadUrl(),
                                            data.getVersionName(), update);
                                }
                            })
                    .setNegativeButton(
                            SdkManager.getStringByName("af_cancel"),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.cancel();
                                }
                            }).show();
        }
    }

}
