/*
 * Returns a fixed true for the thread-pool setting, so it cannot change at run time.
 */
package com.zenvono.commonapi.net;

/**
 * 网络请求配置
 */
public class NetworkConfig {

    /**
     * 请求并行执行（线程池）
     */
    public static boolean useThreadPool() {
        return true;
    }
}
