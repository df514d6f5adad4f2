/*
 * Thin wrappers that send network-layer messages to LogUtil at debug or info level.
 */
package com.zenvono.commonapi.http;

import com.zenvono.pay.utils.LogUtil;

/**
 * 网络层日志
 */
public class ApiLog {

    public static void debug(String tag, String msg) {
        LogUtil.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        LogUtil.i(tag, msg);
    }
}
