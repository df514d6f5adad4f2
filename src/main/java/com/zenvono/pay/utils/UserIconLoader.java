/*
 * Loads user avatars into ImageView widgets with a memory-only cache: display checks a
 * soft-reference map keyed by URL and target size, and on a miss shows the placeholder and hands
 * off to loadAsync. loadAsync downloads on a three-thread pool and posts the bitmap to a Handler
 * on the calling thread, which shows and caches it only if the view still wants that URL. There is
 * no disk cache, so once a soft reference is cleared or the process ends the image is fetched
 * again.
 */
package com.zenvono.pay.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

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
 * 下载用户头像
 */
public class UserIconLoader {
    public static UserIconLoader instance;

    /**
     * Keys combine URL and size, so one URL requested at two sizes occupies two entries.
     */
    private static HashMap<String, SoftReference<Bitmap>> memoryCache = new HashMap<String, SoftReference<Bitmap>>();

    private static ExecutorService executor = Executors.newFixedThreadPool(3);

    /**
     * Holds each view's latest requested URL; weak keys let discarded views drop out.
     */
    private static Map<ImageView, String> pendingUrls = Collections
            .synchronizedMap(new WeakHashMap<ImageView, String>());

    private Drawable placeholder;
    private static String cacheDir;
    public UserIconLoadListener listener;

    @SuppressLint("NewApi")
    public UserIconLoader(Context context) {
        cacheDir = AppDirs.cacheDirectory.getAbsolutePath();
        LogUtil.e("ImageDownloader", "cacheDir" + cacheDir);
        placeholder = context.getResources().getDrawable(ResourceUtil.getDrawableId(context, "af_def_user_icon"));
    }

    public static UserIconLoader getInstance(Context context) {
        if (instance == null) {
            instance = new UserIconLoader(context);
        }
        return instance;
    }

    public void displayWithListener(final String url, final ImageView imageView,
                                    final int scaledW, final int scaledH, UserIconLoadListener listener) {
        // Replaces the shared listener; a load already under way keeps the listener it started with.
        setListener(listener);
        display(url, imageView, scaledW, scaledH);
    }

    public void display(final String url, final ImageView imageView,
                        final int scaledW, final int scaledH) {
        pendingUrls.put(imageView, url);

        Bitmap bitmap = getFromMemory(url + "@" + scaledW + "x" + scaledH);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            if (null != listener) {
                // On a hit the current listener field is called synchronously on the caller's
                // thread.
                listener.onLoadSuccess();
            }
        } else {
            imageView.setImageDrawable(placeholder);
            loadAsync(url, imageView, scaledW, scaledH);
        }
    }

    @SuppressLint("HandlerLeak")
    private void loadAsync(final String url, final ImageView imageView,
                           final int w, final int h) {

        // Captured now so that a later setListener call, such as from displayWithListener for
        // another view, does not redirect this request's callbacks.
        final UserIconLoadListener listener = this.listener;
        // Bound to the calling thread's Looper, so display must be called from a thread that has
        // one, usually the main thread.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Bitmap bitmap = (Bitmap) msg.obj;
                String pendingUrl = pendingUrls.get(imageView);
                // 检查ImageView是否仍对应此url
                if (pendingUrl != null && pendingUrl.equals(url)) {
                    if (bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                        if (null != listener) {
                            listener.onLoadSuccess();
                        }
                        // Stored under the same url@WxH key that display builds, so the next
                        // identical request is a memory hit.
                        memoryCache.put(url + "@" + w + "x" + h, new SoftReference<Bitmap>(bitmap));
                    } else {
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
                    // An exception here means no message is posted and neither callback fires.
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

    private Bitmap getFromMemory(String key) {
        return memoryCache.containsKey(key) ? memoryCache.get(key).get() : null;
    }

    public void setListener(UserIconLoadListener listener) {
        this.listener = listener;
    }

    private Bitmap downloadScaled(String url, int w, int h) throws Exception {
        Bitmap bitmap = downloadBitmap(url);
        if (w > 0 && h > 0 && bitmap != null) {
            // Scaled to an exact size that ignores aspect ratio; the cache holds this scaled bitmap
            // under the url and the size, so a request at another size downloads again.
            bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
        }
        return bitmap;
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
            con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(url).openConnection());
            // Only HTTP 200 is decoded; another status, an IOException or undecodable data returns
            // null, which the Handler reports through onLoadFailed.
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

    public interface UserIconLoadListener {
        public void onLoadSuccess();
        public void onLoadFailed();
    }
}
