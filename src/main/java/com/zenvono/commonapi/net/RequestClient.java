/*
 * Runs HTTP requests off the main thread and hands the outcome to a RequestCallback. Each public
 * method checks its inputs, builds a DataRequestTask with the full URL, parameters, callback and
 * headers, then starts it. The task notifies the callback before the request starts, fetches the
 * body on a worker thread, and on the main thread either passes the body to succeedOnResult or
 * reports a failure through failedOnError.
 */
package com.zenvono.commonapi.net;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.zenvono.commonapi.http.ApiLog;
import com.zenvono.commonapi.http.HttpUtil;
import com.zenvono.pay.SdkManager;
import com.zenvono.pay.utils.AppUtil;
import com.zenvono.pay.utils.LogUtil;

import java.util.Map;

/**
 * 异步请求数据
 */
public class RequestClient {

    /**
     * 以 base + path 为地址发起请求
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static boolean postWithBase(Context context, String base, String path, Map<String, String> params, int signParams, RequestCallback callback, String... headers) {
        // If path is empty or callback or context is null, nothing is started, no callback method
        // runs, and false is returned.
        if (!TextUtils.isEmpty(path) && callback != null && context != null) {
            // Uses the constructor that takes signParams, so reportErrors keeps its default of
            // true.
            DataRequestTask task = new DataRequestTask<String>(
                    context, base + path, params, callback,signParams);
            task.setHeaders(headers);
            ApiLog.debug("GetDataTask", "excute4Post: " + base + path);
            // With the pool, tasks may run in parallel; AsyncTask.execute on HONEYCOMB and later
            // runs tasks one at a time on a single background thread. executeOnExecutor needs API
            // 11, which is why the method is marked with TargetApi.
            if (NetworkConfig.useThreadPool()) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                task.execute();
            }
            // True only means the task was started; the request's outcome arrives later through
            // the callback.
            return true;
        }
        return false;
    }

    /**
     * Unlike postWithBase, the URL comes from ApiUrls.resolve(path), and signParams stays at its
     * default of 0.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static boolean get(Context context, String path, Map<String, String> params, RequestCallback callback, String... headers) {
        if (!TextUtils.isEmpty(path) && callback != null && context != null) {
            DataRequestTask task = new DataRequestTask<String>(
                    context, ApiUrls.resolve(path), params, callback);
            task.setHeaders(headers);
            if (NetworkConfig.useThreadPool()) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                task.execute();
            }
            return true;
        }
        return false;
    }

    /**
     * reportErrors only decides whether failures are logged; the callback still gets failedOnError
     * either way.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static boolean getWithErrorLogging(Context context, String path, Map<String, String> params, RequestCallback callback, boolean reportErrors, String... headers) {
        if (!TextUtils.isEmpty(path) && callback != null && context != null) {
            DataRequestTask task = new DataRequestTask<String>(
                    context, ApiUrls.resolve(path), params, callback, reportErrors);
            task.setHeaders(headers);
            if (NetworkConfig.useThreadPool()) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                task.execute();
            }
            return true;
        }
        return false;
    }

    private static class DataRequestTask<T> extends AsyncTask<T, Void, String[]> {
        /**
         * When null, handleResult passes the raw body string to succeedOnResult instead of a
         * parsed T.
         */
        private JsonParser<T> parser;
        String url;
        Map<String, String> params;
        private RequestCallback callback;
        private Context context;

        /**
         * Defaults to true for every constructor except the boolean one.
         */
        private boolean reportErrors = true;

        /**
         * Handed to HttpUtil.post: 0 adds the common parameters and signs with _sign, any other
         * value signs with the request's own key parameter. Only postWithBase sets it.
         */
        private int signParams;

        /**
         * The varargs array from the public methods; only the POST branch uses it.
         */
        private String[] headers;

        public DataRequestTask(Context context, String url,
                               Map<String, String> params, RequestCallback callback) {
            super();
            this.url = url;
            this.params = params;
            this.context = context;
            this.callback = callback;
        }

        /**
         * Must be called before execute so the headers are set when doRequest reads them on the
         * worker thread.
         */
        public void setHeaders(String[] headers) {
            this.headers = headers;
        }

        public DataRequestTask(Context context, String url,
                               Map<String, String> params, RequestCallback callback, int signParams) {
            this(context, url, params, callback);
            this.signParams = signParams;
        }

        /**
         * @param reportErrors 是否输出错误日志
         */
        public DataRequestTask(Context context, String url,
                               Map<String, String> params, RequestCallback callback,
                               boolean reportErrors) {
            this(context, url, params, callback);
            this.reportErrors = reportErrors;
        }


        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so the callback is told first.
            callback.beginOnNetWork();
            super.onPreExecute();
        }

        @Override
        protected String[] doInBackground(T... values) {
            return doRequest(values);
        }

        @Override
        protected void onPostExecute(String[] result) {
            handleResult(result);
        }

        /**
         * Returns null when the network check fails or the HTTP call throws, and handleResult
         * treats null as a failure.
         */
        protected String[] doRequest(T... values) {
            String[] result = null;
            if (!AppUtil.isNetworkAvailable(context)) {
                LogUtil.e("GetDataTask", "网络不可用....");
                return result;
            }
            try {
                // A non-null params map selects POST with signParams and headers; a null map
                // sends a plain GET to the URL alone, ignoring signParams and headers.
                if (params != null) {
                    result = HttpUtil.post(url, params, signParams,headers);
                } else {
                    result = HttpUtil.get(url);
                }
            } catch (Exception e) {
                LogUtil.e("GetDataTask", "请求数据异常：srcUrl" + url
                        + "  " + "Exception "
                        + e.getMessage());
                e.printStackTrace();

            }
            return result;
        }

        protected void handleResult(String[] result) {
            // Index 1 holds the body; index 0 is only used as a log prefix. For example, {"x",
            // null} logs "x:" followed by the server_exception string.
            if (result == null || result[1] == null) {
                if (reportErrors) {
                    // Network availability is checked again here, when the result arrives, only to
                    // pick which message is logged.
                    if (!AppUtil.isNetworkAvailable(context)) {
                        LogUtil.e("GetDataTask", "网络不可用....");
                    } else {
                        LogUtil.e(
                                "GetDataTask",
                                (result != null ? result[0] + ":" : "")
                                        + SdkManager.getStringByName("server_exception"));
                    }
                }
                // Failures always reach the callback with code 0 and a localized message, whether
                // or not they were logged.
                callback.failedOnError(0,SdkManager
                        .getStringByName("af_msg_download_error"));
            } else {
                if (parser != null) {
                    try {
                        // A parse exception is caught below, so succeedOnResult is skipped and
                        // failedOnError is called with the json error string.
                        T t = parser.parse(result[1]);
                        callback.succeedOnResult(t);
                    } catch (Exception e) {
                        LogUtil.i("GetDataTask", "转json异常：srcUrl" + url + "  "
                                + "Exception " + e.getMessage());
                        if (context != null) {
                            callback.failedOnError(0,SdkManager.getStringByName("af_json_error"));
                        }

                    }
                } else {
                    // Without a parser the callback receives the body as a String.
                    callback.succeedOnResult(result[1]);
                }
            }
        }

    }
}
