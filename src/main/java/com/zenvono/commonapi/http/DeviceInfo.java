/*
 * Collects a per-device identifier and the app's version name into static fields, and offers
 * screen-size and dp-to-pixel helpers. collect must run before imei, deviceId or appVersion are
 * read; until then they are null. The identifier comes from ANDROID_ID or, failing that, from a
 * random UUID kept in shared preferences, so it stays the same across launches.
 */
package com.zenvono.commonapi.http;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.zenvono.pay.utils.SharedPrefsHelper;

import java.util.UUID;

/**
 * 设备信息
 */
public class DeviceInfo {

    public static final String sdkVersion = "5.2.0";
    /**
     * Same string as sdkVersion.
     */
    public static final String userAgentSuffix = sdkVersion;

    /** 设备标识：IMEI 已无法读取，使用 ANDROID_ID，取不到时使用本机保存的 UUID */
    public static String imei;
    public static String deviceId;
    public static String appVersion;

    public static void collect(Activity activity) {
        String id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The stored UUID is used only when ANDROID_ID is empty; the first such run creates 32 hex
        // characters (dashes removed) and saves them under device_uuid.
        if (TextUtils.isEmpty(id)) {
            id = SharedPrefsHelper.getString(activity, "device_uuid", "");
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString().replace("-", "");
                SharedPrefsHelper.putString(activity, "device_uuid", id);
            }
        }
        imei = id;
        deviceId = id;
        appVersion = getAppVersion(activity);
    }

    public static String getAppVersion(Context context) {
        // Any exception from the package lookup yields an empty string rather than null.
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static int getScreenWidth(Activity activity) {
        return getMetrics(activity).widthPixels;
    }

    public static int getScreenHeight(Activity activity) {
        return getMetrics(activity).heightPixels;
    }

    private static DisplayMetrics getMetrics(Activity activity) {
        // A fresh DisplayMetrics is filled from the activity's default display on every call;
        // nothing is cached.
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    public static int dp2px(Context context, int dp) {
        // Adding 0.5 before the int cast rounds to nearest: 10 dp at density 2.75 gives 27.5 + 0.5
        // = 28.0, so 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
