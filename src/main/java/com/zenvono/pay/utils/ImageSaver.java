/*
 * Writes a bitmap as a JPEG at quality 80 on a new background thread, creating the parent folders
 * first. It then posts the callback to the Activity's UI thread, whether or not the write
 * succeeded.
 */
package com.zenvono.pay.utils;

import android.app.Activity;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 在后台线程把图片以 JPEG 写到指定路径，完成后（无论成败）在主线程回调 onFinish。
 */
public class ImageSaver {

    public interface ImageSaveCallback {
        void onFinish();
    }

    public static void save(final Activity activity, final String path, final Bitmap bitmap,
                            final ImageSaveCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(path);
                // The result of mkdirs is not checked. If the folders cannot be made, opening the
                // stream throws, the catch logs the error, and the callback still runs.
                file.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                } catch (IOException e) {
                    LogUtil.e("ImageSaver", e);
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFinish();
                    }
                });
            }
        }).start();
    }
}
