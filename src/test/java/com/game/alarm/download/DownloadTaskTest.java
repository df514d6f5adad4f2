package com.game.alarm.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.game.alarm.receiver.InstallationReceiver;
import com.zenvono.pay.TestHost;
import com.zenvono.pay.dao.DownloadInfoDao;
import com.zenvono.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

/** 下载管理对模拟服务器：下载到下载目录、写库、断点续传、安装广播、删除任务 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {
    private static void waitForStatus(DownloadInfo info, int status) throws InterruptedException {
        TestHost.waitFor(() -> info.getStatus() == status);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void downloadsResumesAndRemoves() throws Exception {
        Application app = TestHost.setUp();
        StubServer server = TestHost.server();
        DownloadManager manager = DownloadService.getManager(app);
        final int[] finished = new int[1];
        manager.addListener(new DownloadListener2Counter(finished));
        String url = server.getBaseUrl() + "files/ocean-story.apk";

        manager.addTask("深海物语", "com.zenvono.demo.ocean", url, "1.0.0", false);
        DownloadInfo info = manager.getTask(url);
        assertNotNull(info);
        waitForStatus(info, 4);
        File file = new File(info.getPath());
        assertEquals(1048576, file.length());
        assertEquals(1048576, info.getDownloadedBytes());
        assertEquals(1048576, info.getTotalBytes());
        assertTrue(finished[0] > 0);

        // 写库：非空列都有值
        DownloadInfo saved = null;
        for (DownloadInfo row : DownloadInfoDao.getInstance(app).queryAll()) {
            if (url.equals(row.getUrl())) saved = row;
        }
        assertNotNull(saved);
        assertEquals(4, saved.getStatus());
        assertEquals("深海物语", saved.getTitle());
        assertEquals(info.getPath(), saved.getPath());

        // 安装广播把任务标为已安装
        new InstallationReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED,
                Uri.parse("package:com.zenvono.demo.ocean")));
        assertTrue(info.isInstalled());

        // 删除任务后只留前半截文件，重新下载时从断点续传
        byte[] whole = Files.readAllBytes(file.toPath());
        manager.deleteTask(url);
        assertNull(manager.getTask(url));
        assertTrue(!file.exists());
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(whole, 0, 200000);
        }
        manager.addTask("深海物语", "com.zenvono.demo.ocean", url, "1.0.0", false);
        info = manager.getTask(url);
        waitForStatus(info, 4);
        assertTrue(Arrays.equals(whole, Files.readAllBytes(file.toPath())));

        // 任务被忘掉而文件还在：再下载时服务器答 416，文件已完整，直接完成
        manager.forgetTask(url);
        manager.addTask("深海物语", "com.zenvono.demo.ocean", url, "1.0.0", false);
        waitForStatus(manager.getTask(url), 4);
        assertTrue(Arrays.equals(whole, Files.readAllBytes(file.toPath())));

        // 坏地址：失败状态
        String bad = server.getBaseUrl() + "files/missing.apk";
        manager.addTask("无", "com.zenvono.demo.none", bad, "1.0.0", false);
        waitForStatus(manager.getTask(bad), 5);
    }

    private static class DownloadListener2Counter implements com.game.alarm.download.listener.DownloadListener2 {
        private final int[] finished;

        DownloadListener2Counter(int[] finished) {
            this.finished = finished;
        }

        public void onStart(DownloadInfo info) {
        }

        public void onError(DownloadInfo info, String error, Exception ex) {
        }

        public void onWaiting(DownloadInfo info) {
        }

        public void onPause(DownloadInfo info) {
        }

        public void onFinish(DownloadInfo info) {
            if (info.getStatus() == 4) finished[0]++;
        }

        public void onCancel(DownloadInfo info) {
        }

        public void onRemove(DownloadInfo info) {
        }
    }
}
