/*
 * Keeps one process-wide registry of download records. It loads them from a database at
 * construction and mirrors them in two lists: urls, used as a membership check, and tasks, which
 * holds the records. Callers work on a record by URL. Adding saves a new record and attaches a
 * DownloadTask, pause and resume pass through to that task, and deleting pauses, unlinks, notifies
 * listeners, drops the database row and removes the file. Numeric status codes decide every
 * branch. Static helpers launch an installed app, compare installed versions, check installation
 * and hand a downloaded APK to the system installer.
 */
package com.game.alarm.download;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.zenvono.pay.SdkManager;
import com.zenvono.pay.dao.DownloadInfoDao;
import com.zenvono.pay.utils.AppDirs;
import com.zenvono.pay.utils.LogUtil;
import com.zenvono.pay.utils.ToastUtil;
import com.game.alarm.download.executor.callback.ExecutorCallback;
import com.game.alarm.download.listener.DownloadListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

public class DownloadManager {
    private static DownloadManager instance;

    /**
     * Double-checked locking creates the instance once. The context from the first call is kept
     * for the life of the process, and contexts passed on later calls are ignored.
     */
    public static DownloadManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager(context);
                }
            }
        }

        return instance;
    }

    private Context context;

    private DownloadListenerList listeners;
    private DownloadExecutor executor;

    private DownloadInfoDao database;

    private String downloadDir;

    /**
     * Mirrors the URLs of the records in tasks. getTask consults it first, so a record whose URL
     * is missing here cannot be found by URL.
     */
    private List<String> urls;
    private List<DownloadInfo> tasks;

    private DownloadManager(Context context) {
        this.context = context;

        urls = Collections.synchronizedList(new ArrayList<String>());

        listeners = new DownloadListenerList();
        executor = new DownloadExecutor();
        downloadDir = AppDirs.downloadDir.getAbsolutePath();

        database = DownloadInfoDao.getInstance(context);
        // queryAll may return null. In that case tasks starts as an empty synchronized list
        // instead.
        tasks = database.queryAll();

        //获取到数据
        if (tasks != null) {
            LogUtil.e(this.getClass().getSimpleName(), "获取下载任务成功:" + tasks.size());
            for (DownloadInfo task : tasks) {
                // 未完成的任务重置为初始状态
                if (task.getStatus() == 1 || task.getStatus() == 2 || task.getStatus() == 3) {
                    task.setStatus(0);
                }
                urls.add(task.getUrl());
            }
        } else {
            tasks = Collections.synchronizedList(new ArrayList<DownloadInfo>());
        }
    }

    public DownloadExecutor getExecutor() {
        return executor;
    }

    public DownloadListenerList getListeners() {
        return listeners;
    }

    /**
     * The lookup has two steps: a membership check on urls, then a linear scan of tasks. It
     * returns the first record whose URL equals the argument, or null.
     */
    public DownloadInfo getTask(String url) {
        if (!urls.contains(url)) {
            return null;
        }

        for (DownloadInfo task : tasks) {
            if (url.equals(task.getUrl())) {
                return task;
            }
        }

        return null;
    }

    //通过包名找到任务
    public DownloadInfo getTaskByPackageName(String packageName) {
        // Returns the first record with this package name, or null. packageName must not be null
        // because equals is called on it.
        for (DownloadInfo task : tasks) {
            if (packageName.equals(task.getPackageName())) {
                return task;
            }
        }

        return null;
    }

    /**
     * Unlinks only the first record with this URL from tasks and one entry from urls. It sets
     * status 8 just before each non-null listener gets onRemove. The database row and the file are
     * left alone.
     */
    public void removeTask(String url) {
        ListIterator<DownloadInfo> iterator = tasks.listIterator();
        while (iterator.hasNext()) {
            DownloadInfo task = iterator.next();
            if (!url.equals(task.getUrl())) {
                continue;
            }

            urls.remove(url);
            LogUtil.e(this.getClass().getSimpleName(), "移除" + task.getVersion() + "的下载信息");
            iterator.remove();

            for (DownloadListener listener : listeners.getAll()) {
                if (listener != null) {
                    task.setStatus(8);
                    listener.onRemove(task);
                }
            }

            break;
        }
    }

    //添加一个任务 保存到数据库
    public void addTask(String title, String packageName, String url, String version, boolean autoInstall) {
        // The URL goes into urls before enqueue runs. That way getTask inside enqueue passes its
        // membership check and can reuse an existing record.
        urls.add(url);
        enqueue(title, packageName, url, version, false, autoInstall);
    }

    private void enqueue(String title, String packageName, String url, String version, boolean force, boolean autoInstall) {
        DownloadInfo task = getTask(url);

        if (task == null) {
            task = new DownloadInfo();
            task.setTitle(title);
            task.setPackageName(packageName);
            task.setUrl(url);
            task.setFileName(Uri.parse(url).getLastPathSegment());
            task.setVersion(version);
            task.setStatus(0);
            task.setTargetFolder(downloadDir);
            task.setPath(downloadDir + "/" + task.getFileName());
            //是否安装
            task.setAutoInstall(autoInstall);

            //保存到数据库
            database.save(task);
            tasks.add(task);
        }

        if (task.getStatus() == 0 || task.getStatus() == 3 ||
                task.getStatus() == 5) {
            task.setTask(new DownloadTask(task, context, force));
        } else {
            Log.d("DownloadManager", "任务正在下载或等待中 url:" + url);
        }
    }

    /**
     * Acts only when the status is 1 or 2 and a task is attached. Any other state is a no-op.
     */
    public void pauseTask(String url) {
        DownloadInfo downloadInfo = getTask(url);
        if (downloadInfo == null) {
            return;
        }

        int status = downloadInfo.getStatus();
        if (status == 2 || status == 1) {
            if (downloadInfo.getTask() != null) {
                downloadInfo.getTask().pause();
            }
        }
    }

    /**
     * Returns without action for status 0 or 4, or when no task is attached.
     */
    public void resumeTask(String url) {
        DownloadInfo downloadInfo = getTask(url);
        if (downloadInfo == null) {
            return;
        }

        if (downloadInfo.getStatus() == 0 || downloadInfo.getStatus() == 4) {
            return;
        }

        if (downloadInfo.getTask() != null) {
            downloadInfo.getTask().resume();
        }
    }

    /**
     * Makes two passes. Records not at status 2 resume first, then those at 2, whose status is
     * read again during the second pass.
     */
    public void resumeAll() {
        for (DownloadInfo downloadInfo : tasks) {
            if (downloadInfo.getStatus() != 2) {
                resumeTask(downloadInfo.getUrl());
            }
        }

        for (DownloadInfo downloadInfo : tasks) {
            if (downloadInfo.getStatus() == 2) {
                resumeTask(downloadInfo.getUrl());
            }
        }
    }

    /**
     * 删除应用的安装包
     */
    public void deleteTask(String url) {
        // The record is fetched before removeTask unlinks it, so its path is still available for
        // the file deletion at the end. Pausing comes before unlinking so the running task is
        // reached while getTask can still find it.
        DownloadInfo task = getTask(url);
        if (task == null) {
            return;
        }

        pauseTask(url);
        removeTask(url);

        LogUtil.e(this.getClass().getSimpleName(), "删除从Disk");
        database.deleteByUrl(url);

        AppDirs.deleteFile(context, task.getPath());
    }

    /**
     * Like removeTask but silent: it leaves the status unchanged and notifies no listener. It also
     * deletes the database row, while the downloaded file stays on disk.
     */
    public void forgetTask(String url) {
        DownloadInfo task = getTask(url);
        if (task == null) {
            return;
        }
        ListIterator<DownloadInfo> iterator = tasks.listIterator();

        while (iterator.hasNext()) {

            DownloadInfo downloadInfo = iterator.next();
            if (url.equals(downloadInfo.getUrl())) {
                urls.remove(url);
                LogUtil.e(this.getClass().getSimpleName(), "移除" + downloadInfo.getVersion() + "的下载信息");
                iterator.remove();
                break;
            }
        }
        database.deleteByUrl(url);

    }

    /**
     * 删除已下载到本地的安装包
     */
    public void deleteApkFile(Context context, String filePath) {
        // Shows the toast only when a regular file was actually deleted. The download record is
        // not touched.
        if (deleteFile(filePath)) {
            ToastUtil.show(context, SdkManager.getStringByName("af_delete_app_pkg"));
        }
    }

    /**
     * Persists the record only when shouldSave() is true. Every non-null listener gets onFinish
     * either way.
     */
    public void updateTask(DownloadInfo downloadInfo) {
        if (downloadInfo.shouldSave()) {
            database.save(downloadInfo);
        }
        for (DownloadListener listener : listeners.getAll()) {
            if (listener != null) {
                listener.onFinish(downloadInfo);
            }
        }
    }

    /**
     * When the status is 2, the restart waits for the executor. A one-shot callback matches the
     * runnable of this record's task, removes itself, and calls enqueue with force true. enqueue
     * attaches a task only if the status is 0, 3 or 5 by then. Any other status pauses and then
     * starts immediately.
     */
    public void restartTask(final String url) {
        final DownloadInfo downloadInfo = getTask(url);
        if (downloadInfo == null) {
            return;
        }

        if (downloadInfo.getStatus() == 2) {
            pauseTask(url);
            executor.getCallbacks().addCallback(new ExecutorCallback() {
                @Override
                public void onExecute(Runnable runnable) {
                    if (runnable == downloadInfo.getTask().getRunnable()) {
                        executor.getCallbacks().removeCallback(this);
                        enqueue(downloadInfo.getTitle(), downloadInfo.getPackageName(), url, downloadInfo.getVersion(), true, downloadInfo.isAutoInstall());
                    }
                }
            });
        } else {
            pauseTask(url);
            startTask(url);
        }
    }

    /**
     * Attaches a forced DownloadTask for any status other than 2. This is wider than enqueue's
     * 0/3/5 check.
     */
    private void startTask(String url) {
        DownloadInfo task = getTask(url);
        if (task == null) {
            return;
        }

        if (task.getStatus() != 2) {
            task.setTask(new DownloadTask(task, context, true));
        }
    }


    /**
     * Returns false for an empty path, a missing path or a directory. Otherwise it returns the
     * result of File.delete().
     */
    private boolean deleteFile(String filePathName) {
        if (TextUtils.isEmpty(filePathName)) {
            return false;
        }
        File file = new File(filePathName);
        if (!file.exists()) {
            return false;
        }
        if (file.exists() && file.isFile()) {
            return file.delete();
        }
        return false;
    }

    /**
     * 启动应用
     */
    public static boolean launchApp(Context context, String packageName) {
        // getLaunchIntentForPackage returns null when the package has no launcher entry. addFlags
        // then throws, and the catch shows the failure toast and returns false.
        // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the activity.
        if (context == null) {
            return false;
        }

        try {
            PackageManager packageManager = context.getPackageManager();
            Intent intent = packageManager.getLaunchIntentForPackage(packageName);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            Toast.makeText(context, SdkManager.getStringByName("af_open_failed"),
                    Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
        return false;
    }


    /**
     * 版本号不匹配
     */
    public static boolean isVersionMismatch(Context context, String packageName, String version) {
        // A missing package or an empty version yields false. Otherwise the result is true only
        // when versionName differs by exact string comparison, so "1.0" against "1.0.0" counts as
        // a mismatch.
        android.content.pm.PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        //应用不存在
        if (packageInfo == null) {
            return false;
        }

        if (!TextUtils.isEmpty(version)) {
            LogUtil.e(DownloadManager.class.getSimpleName(), "已安装游戏真实版本：" + packageInfo.versionName);
            LogUtil.e(DownloadManager.class.getSimpleName(), "当前数据返回版本：" + version);

            //版本号不一致
            if (!packageInfo.versionName.equals(version)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 是否存在手机
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        // Any exception from the lookup, not only NameNotFoundException, makes the result false.
        android.content.pm.PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
            packageInfo = null;
        }

        if (packageInfo != null) {
            return true;
        }

        return false;
    }

    /**
     * A missing, non-regular or zero-length file shows an error toast and deletes the whole task:
     * the record, the database row and any file. Exceptions from that deletion are printed and
     * swallowed.
     */
    public void installDownloadedPackage(final DownloadInfo downloadInfo, final Context context) {

        File file = new File(downloadInfo.getPath());
        if (!file.exists() || !file.isFile() || file.length() <= 0) {
            ToastUtil.showError(context, SdkManager.getStringByName("af_app_pkg_lose"));
            //删除任务下载
            try {
                deleteTask(downloadInfo.getUrl());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        if (!installApk(downloadInfo.getPath(), context)) {
            ToastUtil.showError(context, SdkManager.getStringByName("af_app_install_failed"));
        }
    }


    /**
     * 安装应用
     */
    public static boolean installApk(String filePathName, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = new File(filePathName);
        if (TextUtils.isEmpty(filePathName) || !file.exists() || !file.isFile() || file.length() <= 0) {
            return false;
        }
        intent.setDataAndType(Uri.parse("file://" + filePathName), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    /**
     * Listeners are added to and removed from the list returned by getAll(). The notification
     * loops skip null entries.
     */
    public void addListener(DownloadListener listener) {
        listeners.getAll().add(listener);
    }

    public void removeListener(DownloadListener listener) {
        listeners.getAll().remove(listener);
    }
}
