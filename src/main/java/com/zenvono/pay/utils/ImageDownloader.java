/*
 * Shows remote images in ImageView widgets through three tiers: a process-wide soft-reference map
 * keyed by URL, a file in the app cache directory, and a download on a three-thread pool.
 * displayScaled tries memory, then disk, and otherwise sets the placeholder and calls loadAsync,
 * whose Handler delivers the bitmap on the calling thread and then fills both caches. pendingUrls
 * records the latest URL asked for each view so a late result for an older request is dropped. The
 * constructor sets the static cacheDir that saveToDisk reads, so it must run before any save.
 */
package com.zenvono.pay.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片加载工具类
 */
public class ImageDownloader {

    /**
     * Created lazily by getInstance; the first caller's Context supplies the placeholder and later
     * contexts are ignored.
     */
    public static ImageDownloader instance;

    /**
     * Values are soft references, so the runtime may clear a bitmap under memory pressure;
     * getFromMemory then yields null and the image is reloaded from disk or network.
     */
    private static HashMap<String, SoftReference<Bitmap>> memoryCache = new HashMap<String, SoftReference<Bitmap>>();

    /**
     * Static and shared by all instances; at most three downloads run at once and the rest wait in
     * the pool's queue.
     */
    private static ExecutorService executor = Executors.newFixedThreadPool(3);

    /**
     * Weak keys let a discarded ImageView drop out of the map; each new request for a view
     * overwrites its URL, which the Handler compares against.
     */
    private static Map<ImageView, String> pendingUrls = Collections
            .synchronizedMap(new WeakHashMap<ImageView, String>());

    private Drawable placeholder;
    /**
     * Starts true; when false, displayScaled skips both caches and the Handler stores nothing, so
     * every call downloads.
     */
    private boolean useCache = true;
    private static String cacheDir;
    public ImageLoadListener listener;

    @SuppressLint("NewApi")
    public ImageDownloader(Context context) {
        cacheDir = AppDirs.cacheDirectory.getAbsolutePath();
        LogUtil.e("ImageDownloader","cacheDir"+cacheDir);
        placeholder = context.getResources().getDrawable(ResourceUtil.getDrawableId(context, "af_default_img"));
    }

    public static ImageDownloader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageDownloader(context);
        }
        return instance;
    }

    public void display(final String url, final ImageView imageView) {
        displayScaled(url, imageView, 0, 0);
    }

    public void displayScaled(final String url, final ImageView imageView,
                              final int scaledW, final int scaledH) {
        // Registered before any lookup so that a download still running for this view from an
        // earlier URL is ignored when it completes.
        pendingUrls.put(imageView, url);
        if (useCache) {
            Bitmap bitmap = getFromMemory(url);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
                if (null != listener) {
                    listener.onLoadSuccess();
                }
            } else {
                String fileName = Uri.parse(url).getLastPathSegment();
                LogUtil.e("ImageDownloader", "fileName--->" + fileName);
                if (TextUtils.isEmpty(fileName)) {
                    return;
                }
                // 使用fileName的hashCode值作为缓存文件名
                String formatFile = String.valueOf(fileName.hashCode());
                // The name a.png hashes to 91063068, so the file is cacheDir/91063068; URLs on
                // different paths that end in the same segment map to this same file.
                File file = new File(cacheDir, formatFile);
                if (file.exists()) {
                    LogUtil.e("ImageDownloader", formatFile + "加载从SD卡中...");
                    // The disk copy is shown at its stored size; scaledW and scaledH are not
                    // applied on this path.
                    Bitmap fileBitmap = decodeFile(file);
                    imageView.setImageBitmap(fileBitmap);
                    if (null != listener) {
                        listener.onLoadSuccess();
                    }
                    memoryCache.put(url, new SoftReference<Bitmap>(fileBitmap));
                } else {
                    imageView.setImageDrawable(placeholder);
                    loadAsync(url, imageView, scaledW, scaledH);
                }
            }
        } else {
            imageView.setImageDrawable(placeholder);
            loadAsync(url, imageView, scaledW, scaledH);
        }
    }

    @SuppressLint("HandlerLeak")
    private void loadAsync(final String url, final ImageView imageView,
                           final int w, final int h) {


        // Created on the calling thread, so that thread needs a Looper, normally the main thread;
        // handleMessage then runs there and may touch the view.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Bitmap bitmap = (Bitmap) msg.obj;
                // If the view has since been given another URL, this result is neither shown,
                // cached nor saved, and no listener is called.
                String pendingUrl = pendingUrls.get(imageView);
                // 检查ImageView是否仍对应此url
                if (pendingUrl != null && pendingUrl.equals(url)) {
                    if (bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                        // The listener is read from the field at delivery time, so one set after
                        // the request started receives this callback.
                        if (null != listener) {
                            listener.onLoadSuccess();
                        }

                        // 保存到SD卡
                        try {
                            // The disk write runs on the Handler's thread and uses the same hashed
                            // name that displayScaled looks up.
                            if (useCache && AppUtil.isSdCardMounted()) {
                                saveToDisk(Uri.parse(url).getLastPathSegment(),
                                        bitmap);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (useCache) {
                            memoryCache.put(url,
                                    new SoftReference<Bitmap>(bitmap));
                        }
                    } else {
                        // A null bitmap comes from an empty URL, a non-200 response, an
                        // IOException or undecodable data in downloadBitmap.
                        if (null != listener) {
                            listener.onLoadFailed();
                        }
                    }
                }
            }
        };
        // 在线程池中下载，结果通过handler回到主线程
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // If this throws, for example from createScaledBitmap, no message is sent and
                    // neither listener callback fires.
                    Bitmap bitmap = downloadScaled(url, w, h);
                    Message msg = Message.obtain();
                    msg.obj = bitmap;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private Bitmap getFromMemory(String url) {
        return memoryCache.containsKey(url) ? memoryCache.get(url).get() : null;
    }

    /**
     * Returns null when the file cannot be opened or its bytes are not a decodable image.
     */
    public static Bitmap decodeFile(File f) {
        Bitmap bitmap = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(f);
            bitmap = BitmapFactory.decodeStream(fis);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    private Bitmap downloadScaled(String url, int w, int h) throws Exception {
        Bitmap bitmap = downloadBitmap(url);
        // Both sizes must be positive; for example 120 x 0 keeps the original bitmap. The scale
        // sets exactly w by h, ignoring aspect ratio.
        if (w > 0 && h > 0 && bitmap != null) {
            bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
        }
        return bitmap;
    }

    /**
     * 写到内存卡
     *
     * @param fileName
     * @param bitmap
     * @throws IOException
     */
    private static void saveToDisk(String fileName, Bitmap bitmap) throws IOException {
        if (fileName == null || bitmap == null) {
            return;
        }
        // 使用hashCode值作为文件名
        String formatFile = String.valueOf(fileName.hashCode());
        File file = new File(cacheDir, formatFile);
        FileOutputStream fos = new FileOutputStream(file);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality 100 has no effect; the whole image is buffered in memory
        // first, and an existing file with the same name is overwritten.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        try {
            fos.write(baos.toByteArray());
        } finally {
            fos.close();
        }
    }

    /**
     * 单独使用的下载方式
     *
     * @param url
     * @return Bitmap
     */
    private static Bitmap downloadBitmap(String url) {
        Bitmap bitmap = null;
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        InputStream in = null;
        HttpURLConnection con = null;
        try {
            // Wrapped by Firebase Performance Monitoring so the request is recorded as a network
            // trace.
            con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(url).openConnection());
            // Only an HTTP 200 response is decoded; any other status returns null.
            if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                in = con.getInputStream();
                bitmap = BitmapFactory.decodeStream(in);
                if (in != null) {
                    in.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
        return bitmap;
    }

    public interface ImageLoadListener {
        void onLoadSuccess();
        void onLoadFailed();
    }
}
