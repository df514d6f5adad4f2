/*
 * Static HTTP helpers that open connections wrapped by Firebase performance instrumentation with
 * 10-second timeouts, and return {status code as string, body or null}. post adds locale, platform
 * and version keys to the caller's map, then buildSignedQuery merges common parameters, sorts
 * keys, URL-encodes them and appends an MD5 signature, sending the result as the form body.
 * downloadFile streams a URL into a temporary file in the public Downloads folder on an AsyncTask,
 * renames it when done and reports to a DownloadListener. appId, channelId and signKey are shared
 * mutable statics read on each signed request.
 */
package com.zenvono.commonapi.http;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;

import com.zenvono.commonapi.account.AccountApi;
import com.zenvono.commonapi.net.UrlCodec;
import com.zenvono.pay.SdkManager;
import com.zenvono.pay.crypto.Md5;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class HttpUtil {
    /**
     * Sent as _appid and _rid by commonParams; appId is also reused as pid by
     * AccountApi.errorParams.
     */
    public static String appId = "2";
    public static String channelId = "1";
    /**
     * Appended after "key=" when signing standard requests; it is never sent as a parameter
     * itself.
     */
    public static String signKey = "";

    public static String[] get(String url) throws Exception {
        //发送请求
        // 创建url资源
        URL urlRes = new URL(url);
        // 建立http连接;
        HttpURLConnection conn = (HttpURLConnection) FirebasePerfUrlConnection
                .instrument(urlRes.openConnection());
        // 设置传递方式
        conn.setRequestMethod("GET");

        // Both timeouts are in milliseconds, so each is 10 seconds.
        conn.setReadTimeout(10000);
        conn.setConnectTimeout(10000);
        conn.setDoOutput(false);
        conn.setDoInput(true);
        // 请求返回的状态
        int code = conn.getResponseCode();
        // Only 200 gets a body; any other status returns null as the body, while readResponse
        // handles disconnecting on the success path.
        if (HttpURLConnection.HTTP_OK == code) {
            String ret = readResponse(conn);
            return new String[]{String.valueOf(code), ret};
        } else {
            conn.disconnect();
            return new String[]{String.valueOf(code), null};
        }
    }

    /**
     * header is a flat name/value array; signParams 0 means standard signing with common params
     * and signKey, while any other value signs with the params' own "key" entry and emits "sign".
     * The caller's map is modified, so it must be mutable.
     */
    public static String[] post(String urlStr, Map<String, String> params, int signParams,String[] header) throws Exception {
        ApiLog.debug("HttpUtil", "请求网址" + (urlStr));
        //发送请求
        URL url = new URL(urlStr);
        // 建立http连接;
        HttpURLConnection conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
        // 设置 header
        setHeaders(conn, header);
        // 设置传递方式
        conn.setRequestMethod("POST");
        conn.setReadTimeout(10000);
        conn.setConnectTimeout(10000);
        // 设置允许输出;
        conn.setDoOutput(true);
        conn.setDoInput(true);
        conn.setInstanceFollowRedirects(true);

        ApiLog.debug("HttpUtil", "加密前" + (params.toString()));

        // Uses the system configuration's locale, not the app's. For example, "zh-CN" maps to
        // zh-cn, "zh-TW" or "zh-HK" to zh-tw, "en-GB" to en-us, and "fr-FR" adds no _locale at
        // all.
        Configuration config = Resources.getSystem().getConfiguration();
        Locale sysLocale = config.locale;
        String systemLanguage = sysLocale.getLanguage()+"-"+sysLocale.getCountry();
        //国际化，根据系统语言设置
        if (systemLanguage.equals("zh-CN")){
            params.put("_locale", "zh-cn");
        }else if (systemLanguage.contains("zh")){
            params.put("_locale", "zh-tw");
        }else if (systemLanguage.contains("en")){
            params.put("_locale", "en-us");
        }
        params.put("platform", AppConfig.getValue("platform"));
        params.put("_version", "5.2.0");
        params.put("_app_version", DeviceInfo.getAppVersion(SdkManager.getContext()));

        // Built only after the locale and version keys are added, so they are covered by the
        // signature.
        final String paramStr = buildSignedQuery(params, signParams);

        ApiLog.debug("HttpUtil", "加密后" +paramStr);

        conn.getOutputStream().write(paramStr.getBytes());
        conn.getOutputStream().flush();
        conn.getOutputStream().close();
        // 请求返回的状态
        int code = conn.getResponseCode();
        ApiLog.debug("HttpUtil", "code="+(code));
        // The code comes back as a string, e.g. "200", so callers compare text rather than ints.
        if (HttpURLConnection.HTTP_OK == code) {
            String ret = readResponse(conn);
            ApiLog.debug("HttpUtil", "返回结果res:" + (ret));
            return new String[]{String.valueOf(code), ret};
        } else {
            conn.disconnect();
            return new String[]{String.valueOf(code), null};
        }
    }

    /**
     * A null or odd-length array sets no headers at all; e.g. {"A","1","B"} is ignored completely
     * rather than setting A.
     */
    private static void setHeaders(HttpURLConnection conn,String[] headers){
        if(headers==null){
            return;
        }
        final int len=headers.length;
        if(len%2!=0){
            return;
        }
        for(int i=0;i<len;i+=2){
            conn.setRequestProperty(headers[i],headers[i+1]);
        }
    }


    /**
     * Built fresh per request, so _timestamp is the current epoch milliseconds; _token is added
     * only when a non-empty token is stored.
     */
    private static Map<String, String> commonParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("_appid", appId);
        params.put("_type", "json");

        params.put("_timestamp", "" + System.currentTimeMillis());
        params.put("_rid", channelId);
        params.put("_sign_type", "md5");
        params.put("_device_id", DeviceInfo.imei);

        params.put("_imei",DeviceInfo.imei);
        params.put("_os","0");

        if (!TextUtils.isEmpty(AccountApi.getInstance().getToken())) {
            ApiLog.debug("HttpUtil", "用户token数据：***");
            params.put("_token", AccountApi.getInstance().getToken());
        }
        return params;
    }

    /**
     * For signParams 0 and params {b=2,a=1}, keys are sorted by String order ('_' sorts before
     * lowercase letters), giving "_appid=2&...&a=1&b=2&_sign=" plus the lowercased Md5 of that
     * same list followed by "key=" and signKey.
     */
    private static String buildSignedQuery(Map<String, String> params, int signParams) throws Exception {
        StringBuilder query = new StringBuilder();

        Map<String, String> lparams = new HashMap<>();
        // For non-standard requests the map starts empty, so no common parameters are sent or
        // signed.
        if (signParams == 0) {
            lparams = commonParams();
        }
        // Merged after the common params, so a caller key such as _token overrides the common
        // value.
        lparams.putAll(params);

        List<String> keys = new ArrayList<>(lparams.keySet());
        Collections.sort(keys);

        StringBuilder signSb = new StringBuilder();

        String keySign = "";

        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            // 非常规请求：key 字段作为签名密钥，不参与拼接
            if (key.equals("key") && signParams != 0) {
                keySign = lparams.get(key);
            } else {
                String value;
                value = lparams.get(key);
                // A null or empty value is still sent and signed, as "name=".
                if (TextUtils.isEmpty(value)) {
                    value = "";
                }
                query.append(key + "=" + UrlCodec.encode(value, "utf-8") + "&");
                signSb.append(key + "=" + UrlCodec.encode(value, "utf-8") + "&");
            }
        }
        // Each pair already ends with "&", so the signature key attaches directly, and the
        // signature itself is never part of the signed string.
        if(signParams == 0){
            //加密数据
            String tmpSign = Md5.hash(signSb.append("key=").append(signKey).toString()).toLowerCase();
            query.append("_sign=");
            query.append(tmpSign);
        }else{
            // ****************    非常规请求接口加密算法

            String str =  signSb.append("key=" + keySign).toString();
            ApiLog.debug("HttpUtil", "签名前sign: " + (str));
            String tmpSign = Md5.hash(str).toLowerCase();
            ApiLog.debug("HttpUtil", "签名后sign: " + (tmpSign));
            query.append("sign=");
            query.append(tmpSign);
        }
        return  query.toString();
    }

    /**
     * Lines are joined without separators, so "a\nb" becomes "ab". An IOException while reading
     * returns null even though the status was 200, and the connection is always disconnected.
     */
    private static String readResponse(HttpURLConnection conn) throws IOException {
        String result = null;
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuffer buffer = new StringBuffer();
            String str;
            while ((str = in.readLine()) != null) {
                buffer.append(str);
            }
            result = buffer.toString();
            return result;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                in.close();
            }
            conn.disconnect();
        }
    }

    // 下载文件
    public static void downloadFile(String downUrl, DownloadListener listener) {
        // Uri path segments exclude the query, so ".../app.apk?v=1" gives "app.apk" and "app.tmp";
        // a name without ".apk" gives the same name for both files.
        String filename = Uri.parse(downUrl).getLastPathSegment();
        String tmpFileName = filename.replace(".apk", ".tmp");

        File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // mkdirs runs only when the path exists as a non-directory or is missing, and its result
        // is not checked.
        if (downloadDir != null && !downloadDir.isDirectory()) {
            downloadDir.mkdirs();
        }

        File tmpFile = new File(downloadDir, tmpFileName);
        File saveFile = new File(downloadDir, filename);

        new AsyncTask<Void, Integer, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                boolean success = false;

                InputStream in = null;
                FileOutputStream out = null;
                try {
                    URL url = new URL(downUrl);
                    HttpURLConnection conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    in = conn.getInputStream();
                    // -1 when the server sends no length, which disables percentage tracking
                    // below.
                    long totalLenth = conn.getContentLength();
                    out = new FileOutputStream(tmpFile);

                    byte[] buf = new byte[8192];
                    int len;
                    long transferred = 0;
                    int percent = 0;
                    int lastPercent = 0;
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                        transferred += len;
                        // 没有长度（分块传输或空内容）时不算进度，读完即下载完成
                        if (totalLenth > 0) {
                            // Integer division, e.g. 4096 of 8192 bytes gives 50; progress is
                            // published only when the value changes, so at most one update per
                            // percent.
                            percent = (int) (transferred * 100 / totalLenth);
                        }
                        if (percent != lastPercent) {
                            publishProgress(percent);
                            ApiLog.info("HttpUtil", "下载进度：" + percent);
                            lastPercent = percent;
                        }
                    }
                    // With a known length the rename happens only when every byte arrived; with an
                    // unknown length, reaching end of stream counts as complete.
                    if (percent >= 100 || totalLenth <= 0) {
                        ApiLog.info("HttpUtil", "重新命名");
                        tmpFile.renameTo(saveFile);
                        success = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Only exceptions remove the partial file; a stream that ends early with a
                    // known length leaves it in place.
                    tmpFile.delete();
                    ApiLog.info("HttpUtil", "下载失败删除临时文件");
                } finally {
                    try {
                        if (out != null) {
                            out.close();
                        }
                        if (in != null) {
                            in.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return success;
            }

            @Override
            protected void onPreExecute() {
                // AsyncTask runs this, onProgressUpdate and onPostExecute on the main thread, so
                // listener callbacks can touch UI.
                listener.onStart();
            }

            protected void onProgressUpdate(Integer... values) {
                listener.onProgress(values[0]);
            }

            protected void onPostExecute(Boolean result) {
                if (result) {
                    // Receives the final file, not the temporary one.
                    listener.onSuccess(saveFile);
                } else {
                    listener.onFailure();
                }
            }
        }.execute();
    }

    /**
     * Callbacks for downloadFile: onStart is called once, then onProgress with 0 to 100, and
     * finally exactly one of onSuccess or onFailure.
     */
    public interface DownloadListener {
        void onStart();

        void onProgress(int progress);

        void onSuccess(File apkFile);

        void onFailure();
    }
}
