/*
 * Robolectric tests of DownloadManager against TestHost's in-process server. They cover resuming
 * from a partial file, finishing at once when the file is already whole, failing on a missing
 * file, and deleting tasks. setUp deletes the task for the test URL, so no record or file from an
 * earlier run remains. Status 4 is treated as finished, 5 as failed and 3 as paused.
 */
package com.game.alarm.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.zenvono.pay.TestHost;
import com.zenvono.pay.dao.DownloadInfoDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** 下载管理的规则：断点续传、已下完的文件、失败、删除任务 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {
    private Application app;
    private DownloadManager manager;
    private String url;

    @Before
    public void setUp() throws Exception {
        app = TestHost.setUp();
        manager = DownloadService.getManager(app);
        url = TestHost.server().getBaseUrl() + "files/ocean-story.apk";
        manager.deleteTask(url);
    }

    private DownloadInfo download(String url) throws InterruptedException {
        manager.addTask("深海物语", "com.zenvono.demo.ocean", url, "2.1.0", false);
        DownloadInfo info = manager.getTask(url);
        // waitFor runs the main looper between checks and fails after 10 seconds if neither end
        // state is reached.
        TestHost.waitFor(() -> info.getStatus() == 4 || info.getStatus() == 5);
        return info;
    }

    @Test
    public void partFileIsResumedAndAWholeFileLeftBehindCountsAsFinished() throws Exception {
        File file = new File(download(url).getPath());
        byte[] whole = Files.readAllBytes(file.toPath());
        // The served file is 1048576 bytes, 1 MiB.
        assertEquals(1048576, whole.length);

        // 任务删掉后留下一段文件（这里全是 0）：重新下载时只取其后的部分
        manager.deleteTask(url);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[200000]);
        }
        assertEquals(4, download(url).getStatus());
        // Expected content: the first 200000 bytes stay the zeros left on disk and the rest comes
        // from the server. The download must therefore resume at offset 200000 rather than rewrite
        // the file.
        System.arraycopy(new byte[200000], 0, whole, 0, 200000);
        assertArrayEquals(whole, Files.readAllBytes(file.toPath()));

        // 任务被忘掉而文件已完整：服务器答 416，任务直接完成
        manager.forgetTask(url);
        // forgetTask dropped the task but left the whole file, so this download starts with all
        // 1048576 bytes already present.
        DownloadInfo again = download(url);
        assertEquals(4, again.getStatus());
        assertEquals(1048576, again.getDownloadedBytes());
        assertArrayEquals(whole, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void missingFileFailsAndDeletingATaskRemovesItsFileAndRecord() throws Exception {
        String missing = TestHost.server().getBaseUrl() + "files/missing.apk";
        manager.deleteTask(missing);
        assertEquals(5, download(missing).getStatus());

        File file = new File(download(url).getPath());
        manager.deleteTask(url);
        assertNull(manager.getTask(url));
        assertFalse(file.exists());
        // Checks the stored rows too, not only the manager's in-memory task.
        for (DownloadInfo row : DownloadInfoDao.getInstance(app).queryAll()) {
            assertFalse(url.equals(row.getUrl()));
        }

        // 暂停的任务被删除：不再排队下载
        manager.addTask("深海物语", "com.zenvono.demo.ocean", url, "2.1.0", false);
        manager.pauseTask(url);
        DownloadInfo paused = manager.getTask(url);
        TestHost.waitFor(() -> paused.getStatus() == 3);
        // Deleting a paused task must not submit new work, so the executor's total task count must
        // be the same before and after.
        long queued = manager.getExecutor().getTaskCount();
        manager.deleteTask(url);
        assertEquals(queued, manager.getExecutor().getTaskCount());
        assertFalse(file.exists());
    }
}
