/*
 * Loads the host app's manifest meta-data once and returns entries as strings. If init has not
 * run, it loads lazily from SdkManager's context.
 */
package com.zenvono.commonapi.http;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.zenvono.pay.SdkManager;
import com.zenvono.pay.utils.LogUtil;

/**
 * SDK 配置：宿主应用 manifest 中的 meta-data（AF_APPID、AF_APPKEY、AF_CHANNELID、AF_API_URL、platform 等）
 */
public class AppConfig {

    private static Bundle metaData;

    public static void init(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest has no meta-data, and getValue then retries init
            // on each call.
            metaData = info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e("AppConfig", e);
        }
    }

    /**
     * 以字符串返回配置值（数字转为字符串），未配置时返回 null
     */
    public static String getValue(String key) {
        // init 之前发起的请求也能读到配置
        if (metaData == null && SdkManager.getContext() != null) {
            init(SdkManager.getContext());
        }
        if (metaData == null) {
            return null;
        }
        Object value = metaData.get(key);
        // Non-string entries such as integers become their String.valueOf form, so 123 comes back
        // as "123".
        return value == null ? null : String.valueOf(value);
    }
}
