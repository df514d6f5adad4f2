/*
 * Puts every Android Log call behind one static flag that starts false, so nothing is written
 * until setLogEnabled(true) is called.
 */
package com.zenvono.pay.utils;

import android.util.Log;

/**
 * SDK 日志：默认关闭，由 setLogEnabled 打开（SdkManager 按 log.en 标记文件或初始化时设置）。
 */
public class LogUtil {

    private static boolean logEnabled = false;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void d(String tag, String msg) {
        // String.valueOf lets a null message be logged as the text "null" instead of passing null
        // on to Log.
        if (logEnabled) Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        if (logEnabled) Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (logEnabled) Log.w(tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        if (logEnabled) Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, Throwable tr) {
        // Uses the throwable's toString as the message and also passes the throwable itself so its
        // stack trace is printed.
        if (logEnabled) Log.e(tag, String.valueOf(tr), tr);
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (logEnabled) Log.e(tag, msg, tr);
    }
}
