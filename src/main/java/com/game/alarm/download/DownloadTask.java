/*
 * Moves one download through the manager's pool: the constructor queues it and download runs on a
 * pool thread. Pause and resume change the volatile flag and the status under the task's lock.
 * Each change is posted to the main looper, where the task first checks that it is still the
 * manager's entry for its URL and stops itself otherwise.
 */
package com.game.alarm.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.game.alarm.download.listener.DownloadListener;
import com.zenvono.pay.utils.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 一次下载：创建即进入下载线程池排队（状态 1），执行时 HTTP 下载到 info.getPath()（状态 2），
 * 已有部分文件时用 Range 续传（force 时从头下载），结束为 4 完成、3 暂停或 5 失败。
 * 状态和进度在主线程经 DownloadManager.updateTask 保存并通知监听。
 */
public class DownloadTask {
    private static final String TAG = "DownloadTask";
    /**
     * Shared by all tasks, so every save and listener call runs on the main thread in the order
     * posted.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * EVENT_UPDATE only saves through updateTask; the other three also call the matching listener
     * method.
     */
    private static final int EVENT_UPDATE = 0;
    private static final int EVENT_START = 1;
    private static final int EVENT_PAUSE = 2;
    private static final int EVENT_ERROR = 3;

    private final DownloadInfo info;
    private final DownloadManager manager;
    /**
     * Cleared after the first deletion, so a later resume continues the partial file instead of
     * deleting it again.
     */
    private volatile boolean force;
    private volatile boolean paused;

    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            download();
        }
    };

    public DownloadTask(DownloadInfo info, Context context, boolean force) {
        this.info = info;
        this.manager = DownloadManager.getInstance(context);
        this.force = force;
        enqueue();
    }

    public Runnable getRunnable() {
        return runnable;
    }

    /**
     * 排队中的任务立即暂停；下载中的任务由下载线程在下一次读取后停下
     */
    public void pause() {
        synchronized (this) {
            paused = true;
            // A task that is already downloading keeps status 2 here; the copy loop sees the flag
            // and sets 3 itself.
            if (info.getStatus() != 1) {
                return;
            }
            info.setStatus(3);
        }
        post(EVENT_PAUSE, null, null);
    }

    /**
     * 暂停或失败的任务重新排队
     */
    public void resume() {
        synchronized (this) {
            // Clearing the flag before the status check also cancels a pause a running loop has
            // not acted on yet, so it keeps downloading.
            paused = false;
            if (info.getStatus() != 3 && info.getStatus() != 5) {
                return;
            }
        }
        enqueue();
    }

    private void enqueue() {
        synchronized (this) {
            paused = false;
            info.setStatus(1);
        }
        post(EVENT_UPDATE, null, null);
        // If the same runnable is queued twice, the later run finds the status already past 1 and
        // returns without downloading.
        manager.getExecutor().execute(runnable);
    }

    private void download() {
        synchronized (this) {
            if (paused || info.getStatus() != 1) {
                return;
            }
            info.setStatus(2);
        }
        post(EVENT_START, null, null);

        HttpURLConnection conn = null;
        InputStream in = null;
        RandomAccessFile out = null;
        try {
            File file = new File(info.getPath());
            if (force) {
                file.delete();
                force = false;
            }
            file.getParentFile().mkdirs();
            long start = file.exists() ? file.length() : 0;

            conn = open(start);
            int code = conn.getResponseCode();
            if (code == 416 && start > 0) {
                // 本地文件不比服务器的小：一样大就是已下载完（如任务被忘掉后重新下载），否则从头下载
                String range = conn.getHeaderField("Content-Range");
                conn.disconnect();
                if (range != null && range.endsWith("/" + start)) {
                    info.setTotalBytes(start);
                    info.setDownloadedBytes(start);
                    info.setStatus(4);
                    post(EVENT_UPDATE, null, null);
                    return;
                }
                start = 0;
                conn = open(0);
                code = conn.getResponseCode();
            }
            if (code == HttpURLConnection.HTTP_OK) {
                // 服务器不支持续传，从头下载
                start = 0;
            } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + code);
            }
            long length = conn.getContentLengthLong();
            // Example: resuming at 1000 bytes with a Content-Length of 4000 gives a total of 5000;
            // a missing length (-1) leaves 0 until the end.
            info.setTotalBytes(length >= 0 ? start + length : 0);
            info.setDownloadedBytes(start);
            LogUtil.e(TAG, "开始下载 " + info.getUrl() + " 从 " + start + " 共 " + info.getTotalBytes());

            out = new RandomAccessFile(file, "rw");
            // Truncating to start drops any tail past it, so a 200 reply rewrites the file from
            // byte 0 with no stale bytes left.
            out.setLength(start);
            out.seek(start);
            in = conn.getInputStream();
            byte[] buffer = new byte[8192];
            long lastPost = 0;
            int read;
            // The flag is checked before each read of up to 8192 bytes; progress is posted at most
            // once per 300 ms.
            while (!paused && (read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                info.setDownloadedBytes(info.getDownloadedBytes() + read);
                long now = SystemClock.uptimeMillis();
                if (now - lastPost >= 300) {
                    lastPost = now;
                    post(EVENT_UPDATE, null, null);
                }
            }

            // The partial file stays on disk, so a later resume can ask for the rest with Range.
            if (paused) {
                info.setStatus(3);
                post(EVENT_PAUSE, null, null);
            } else {
                if (info.getTotalBytes() <= 0) {
                    info.setTotalBytes(info.getDownloadedBytes());
                }
                info.setStatus(4);
                LogUtil.e(TAG, "下载完成 " + info.getPath());
                post(EVENT_UPDATE, null, null);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "下载失败 " + info.getUrl() + " " + e);
            // Any exception here, whether an HTTP status or I/O, marks failure and keeps the
            // partial file; resume accepts status 5.
            info.setStatus(5);
            post(EVENT_ERROR, e.getMessage(), e);
        } finally {
            close(in);
            close(out);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private HttpURLConnection open(long start) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(info.getUrl()).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        if (start > 0) {
            conn.setRequestProperty("Range", "bytes=" + start + "-");
        }
        return conn;
    }

    /**
     * 在主线程保存并通知；任务已被删除或移出列表时不再保存，并停止下载
     */
    private void post(final int event, final String error, final Exception ex) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Identity check: if the manager now holds another info for this URL, or none, the
                // task was removed or replaced. Nothing is saved, and the flag stops the copy
                // loop.
                if (manager.getTask(info.getUrl()) != info) {
                    paused = true;
                    return;
                }
                manager.updateTask(info);
                for (DownloadListener listener : manager.getListeners().getAll()) {
                    if (event == EVENT_START) {
                        listener.onStart(info);
                    } else if (event == EVENT_PAUSE) {
                        listener.onPause(info);
                    } else if (event == EVENT_ERROR) {
                        listener.onError(info, error, ex);
                    }
                }
            }
        });
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
