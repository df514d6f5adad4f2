/*
 * Request callback with a start notice, then either a typed result or an error code with message.
 */
package com.zenvono.commonapi.net;

/**
 * 网络请求回调，均在主线程执行
 */
public interface RequestCallback<T> {

    void beginOnNetWork();

    void succeedOnResult(T result);

    void failedOnError(int code, String msg);
}
