/*
 * Lists games with an icon, name, type, size, info and a download control, keeping each row's
 * download state in step with the DownloadManager. The constructor registers the adapter as a
 * download listener. Each download event except pause goes through updateTask, which attaches or
 * clears the task on the first game with a matching URL and refreshes the list. setItems first
 * runs bindDownloadState to record install and version state, attach live tasks and forget
 * finished ones. unregister removes the listener added in the constructor.
 */
package com.zenvono.pay.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvono.pay.SdkManager;
import com.zenvono.pay.entity.AppConfig;
import com.zenvono.pay.entity.GameInfo;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.utils.ImageDownloader;
import com.zenvono.pay.utils.LogUtil;
import com.zenvono.pay.utils.ResourceUtil;
import com.zenvono.pay.utils.SizeFormatter;
import com.game.alarm.download.DownloadButtonHelper;
import com.game.alarm.download.DownloadInfo;
import com.game.alarm.download.DownloadItem;
import com.game.alarm.download.DownloadManager;
import com.game.alarm.download.DownloadService;
import com.game.alarm.download.listener.DownloadListener;

import java.util.List;

public class GameAdapter extends BaseAdapter implements View.OnClickListener, DownloadListener {

    /**
     * Both fields are read from SdkManager once, when the adapter is created.
     */
    AppConfig appConfig = SdkManager.getInstance().getAppConfig();

    UserInfo currentUser = SdkManager.getInstance().getCurrentUser();

    private List<GameInfo> items;
    private Activity activity;
    ImageDownloader imageLoader;
    DownloadManager downloader;

    /**
     * The listener is added here, so each adapter instance needs a matching unregister call to
     * stop receiving download events.
     */
    public GameAdapter(Activity context) {
        this.activity = context;
        downloader = DownloadService.getManager(activity);
        downloader.addListener(this);
        imageLoader = ImageDownloader.getInstance(activity);
    }

    /**
     * items must not be null because bindDownloadState iterates it; the list is not refreshed
     * here, so the caller must notify the view.
     */
    public void setItems(List<GameInfo> items) {
        this.items = bindDownloadState(items);

    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GameViewHolder holder = null;

        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(ResourceUtil.getLayoutId(activity, "item_more_game"), null, false);
            holder = new GameViewHolder();
            holder.nameView = (TextView) convertView.findViewById(ResourceUtil.getId(activity, "item_name"));
            holder.typeView = (TextView) convertView.findViewById(ResourceUtil.getId(activity, "gamenew_item_type"));
            holder.sizeView = (TextView) convertView.findViewById(ResourceUtil.getId(activity, "gamenew_item_size"));
            holder.infoView = (TextView) convertView.findViewById(ResourceUtil.getId(activity, "gamenew_item_info"));
            holder.downloadContainer = (FrameLayout) convertView.findViewById(ResourceUtil.getId(activity, "fl_down"));
            holder.iconView = (ImageView) convertView.findViewById(ResourceUtil.getId(activity, "gamenew_item_iv"));
            holder.deleteView = (ImageView) convertView.findViewById(ResourceUtil.getId(activity, "iv_del"));
            convertView.setTag(holder);
        } else {
            holder = (GameViewHolder) convertView.getTag();
        }

        // A position beyond the current list returns the row without filling it.
        if (items == null || items.size() <= position) {
            return convertView;
        }

        final GameInfo game = items.get(position);

        imageLoader.display(game.getIconUrl(), holder.iconView);
        holder.nameView.setText(game.getName());
        holder.typeView.setText(game.getType());
        holder.sizeView.setText(SizeFormatter.formatFileSize(Long.valueOf(game.getSize())));
        holder.infoView.setText(game.getInfo());


        // The progress bar and label are looked up inside the download container on every bind.
        final ProgressBar progressBar = (ProgressBar) holder.downloadContainer.findViewById(ResourceUtil.getId(activity, "gamenew_item_bar"));
        final TextView downloadText = (TextView) holder.downloadContainer.findViewById(ResourceUtil.getId(activity, "gamenew_item_download"));
        // 支持下载的
        if (isDownloadable(game)) {
            // The helper sets the delete icon, progress and label from the game's state. The click
            // listeners are set again on every bind so a recycled row acts on its current game.
            DownloadButtonHelper.getInstance().updateButton(game, holder.deleteView, progressBar, downloadText);
            holder.downloadContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DownloadButtonHelper.getInstance().handleClick(activity, game, progressBar, downloadText);
                }
            });
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT)
                            .setMessage(SdkManager.getStringByName("af_ensure_delete_task_tip"))
                            .setPositiveButton(SdkManager.getStringByName("af_delete"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Deletes the task by download URL, then refreshes so the row
                                    // is redrawn from the game's current state.
                                    downloader.deleteTask(game.getDownloadUrl());
                                    notifyDataSetChanged();
                                    dialogInterface.cancel();
                                }
                            }).setNegativeButton(SdkManager.getStringByName("af_cancel"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.cancel();
                                }
                            }).show();
                }
            });
        } else {
            // A row without a usable URL or package gets a plain download label, a full bar (1 of
            // 1) and no click action, overriding whatever the recycled row had.
            holder.deleteView.setVisibility(View.GONE);
            downloadText.setText(SdkManager.getStringByName("af_download"));
            DownloadButtonHelper.setProgress(progressBar, 1L, 1L);
            holder.downloadContainer.setOnClickListener(null);
        }
        return convertView;
    }

    /**
     * Only http and https URLs count as valid.
     */
    public static boolean isValidUrl(String url) {
        return URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url);
    }

    /**
     * Requires both an http(s) download URL and a non-empty package name; an https URL with no
     * package name is rejected.
     */
    public boolean isDownloadable(DownloadItem item) {
        String downloadUrl = item.getDownloadUrl();
        if (!isValidUrl(downloadUrl)) {
            // 没有下载链接不用动作
            return false;
        }
        String packageName = item.getPackageName();
        if (TextUtils.isEmpty(packageName)) {
            // 没有包名，不支持
            return false;
        }
        return true;
    }

    @Override
    public void onStart(DownloadInfo info) {
        updateTask(info);
    }

    /**
     * 更新对应下载项的任务信息，状态为8时置null
     *
     * @param taskInfo
     */
    protected void updateTask(DownloadInfo taskInfo) {
        List<GameInfo> items = this.items;
        // Nothing changes before setItems has been called.
        if (items == null)
            return;
        for (DownloadItem item : items) {
            if (item.getDownloadUrl().equals(taskInfo.getUrl())) {
                // State 8 clears the item's task; any other state attaches it. Only the first item
                // with a matching download URL is updated.
                if (taskInfo.getStatus() == 8) {
                    item.setTask(null);
                } else {
                    item.setTask(taskInfo);
                }
                break;
            }
        }
        // The list is refreshed even when no item matched.
        notifyDataSetChanged();
    }

    /**
     * A pause event neither calls updateTask nor refreshes the list.
     */
    @Override
    public void onPause(DownloadInfo info) {


    }

    @Override
    public void onWaiting(DownloadInfo info) {
        updateTask(info);
        // A waiting event also asks the manager to install the downloaded package for this task.
        downloader.installDownloadedPackage(info, activity);
    }

    @Override
    public void onError(DownloadInfo downloadInfo, String errMsg, Exception e) {
        updateTask(downloadInfo);
    }

    @Override
    public void onFinish(DownloadInfo downloadInfo) {
        updateTask(downloadInfo);
    }

    @Override
    public void onCancel(DownloadInfo info) {
        updateTask(info);
    }

    @Override
    public void onRemove(DownloadInfo info) {
        updateTask(info);
    }

    /**
     * Clicks on views tagged "-1" are ignored, and any other tag makes the view unclickable; the
     * tag must be a non-null String.
     */
    @Override
    public void onClick(View v) {
        // 如果tag为-1，立即返回
        String tag = (String) v.getTag();
        if (tag.equals("-1")) {
            return;
        }
        v.setClickable(false);
    }

    public void unregister() {
        downloader.removeListener(this);
    }

    /**
     * For each item, records whether its package is installed. An installed item also gets its
     * version-mismatch flag, and its task is bound only when needsUpdate is true; an uninstalled
     * item has its task bound directly. A finished task, or one with status 8, is forgotten by the
     * manager instead of being attached. The same list is returned, changed in place.
     */
    public <T extends DownloadItem> List<T> bindDownloadState(List<T> items) {
        // 遍历所有的items
        for (T item : items) {
            DownloadInfo info = downloader.getTask(item.getDownloadUrl());
            boolean installed = DownloadManager.isPackageInstalled(activity,
                    item.getPackageName());
            item.setInstalled(installed);
            // An installed item that needs no update gets no task attached, even if the manager
            // still holds one.
            if (item.isInstalled()) {
                // 包已经安装
                boolean mismatch = DownloadManager.isVersionMismatch(activity,
                        item.getPackageName(), item.getVersionName());
                item.setVersionMismatch(mismatch);
                if (item.needsUpdate()) {
                    // 则看任务，如果任务还存在，则设置任务，如果不存在，则隐藏
                    if (info != null) {
                        if (info.isFinished() || info.getStatus() == 8) {
                            // A forgotten task is not attached, so the row starts without a task.
                            downloader.forgetTask(info.getUrl());

                        } else {
                            item.setTask(info);
                        }
                        LogUtil.e("GameAdapter", "游戏1:" + item.getName() + ",下载信息：" + info.toString());
                    }
                }
            } else {
                // 未安装
                if (info != null) {
                    if (info.isFinished() || info.getStatus() == 8) {
                        downloader.forgetTask(info.getUrl());
                    } else {
                        item.setTask(info);
                    }
                }
            }

        }
        return items;
    }

    private static class GameViewHolder {
        public TextView nameView;
        public TextView typeView;
        public TextView sizeView;
        public TextView infoView;
        public FrameLayout downloadContainer;
        public ImageView iconView;
        public ImageView deleteView;
    }
}
