/*
 * All four methods show the same short Toast and differ only by name. Toast.makeText needs a
 * thread with a Looper, normally the main thread.
 */
package com.zenvono.pay.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 短提示。show、showToast、showTip、showError 是调用方对同一提示的不同叫法。
 */
public class ToastUtil {

    public static void show(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String msg) {
        show(context, msg);
    }

    public static void showTip(Context context, String msg) {
        show(context, msg);
    }

    public static void showError(Context context, String msg) {
        show(context, msg);
    }
}
