/*
 * Static paths for the SDK's folders on external storage, set when the class loads from a fixed
 * root folder. The fields include aliases: dir shares rootDir's value and cacheDirectory shares
 * cacheDir's value. initDirs repoints every field and then creates the folders, while createDirs
 * alone only makes the folders the fields currently name.
 */
package com.zenvono.pay.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * SDK 在外部存储上的目录。字段在类加载时即有值（不需要 Context），SdkManager 的静态块会用到。
 */
public class AppDirs {

    // 根目录：旧数据库（首次打开时复制到应用私有目录）与 log.en / debug.en 标记文件
    public static File rootDir = new File(Environment.getExternalStorageDirectory(), "anfengdatabase");
    public static File dir = rootDir;
    public static File downloadDir = new File(rootDir, "download");
    // cacheDir 与 cacheDirectory 是同一个缓存目录
    public static File cacheDir = new File(rootDir, "cache");
    public static File cacheDirectory = cacheDir;
    public static File imageDir = new File(rootDir, "image");

    public static void createDirs() {
        rootDir.mkdirs();
        downloadDir.mkdirs();
        cacheDir.mkdirs();
        imageDir.mkdirs();
    }

    public static void initDirs(File root, File download, File cache) {
        rootDir = root;
        dir = root;
        downloadDir = download;
        cacheDir = cache;
        cacheDirectory = cache;
        // imageDir always follows the new root, whereas the caller chooses the download and cache
        // folders.
        imageDir = new File(root, "image");
        createDirs();
    }

    public static boolean deleteFile(Context context, String path) {
        File file = new File(path);
        boolean deleted = file.delete();
        LogUtil.i("AppDirs", "删除文件 " + path + ":" + deleted);
        return deleted;
    }
}
