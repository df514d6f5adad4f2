/*
 * Joins a relative path onto the configured API base, adding a slash only when the base does not
 * already end in one.
 */
package com.zenvono.commonapi.net;

import android.text.TextUtils;

import com.zenvono.commonapi.http.ApiLog;
import com.zenvono.commonapi.http.AppConfig;

/**
 * 接口地址：配置 AF_API_URL + 相对路径，每次调用时读取配置
 */
public class ApiUrls {

    public static String resolve(String path) {
        String base = AppConfig.getValue("AF_API_URL");
        if (TextUtils.isEmpty(base)) {
            // 未配置时原样返回，请求会以失败回调结束
            ApiLog.info("ApiUrls", "AF_API_URL 未配置");
            return path;
        }
        // Example: base "api" and path "x" give "api/x", while base "api/" gives the same "api/x"
        // without a second slash.
        return base.endsWith("/") ? base + path : base + "/" + path;
    }

    /**
     * getUrl and buildUrl both just delegate to resolve.
     */
    public static String getUrl(String path) {
        return resolve(path);
    }

    public static String buildUrl(String path) {
        return resolve(path);
    }
}
