/*
 * Holds the SDK's process-wide settings in static fields, filled from the server's initialize
 * response and read through getters that fall back to the Defaults constants when a server value
 * is empty. init sends the request through ApiClient, and its callback parses the JSON into those
 * fields. The callback may also open the update dialog, then passes afLogin to an optional
 * LoginCallback, or false on a network or parse failure. loadAreas fetches the phone-area list the
 * same way into areaList and falls back to a fixed list when the request or the parsing fails.
 * Until init's response has been parsed, most getters return defaults and getShareUrl returns
 * null.
 */
package com.zenvono.pay;

import android.app.Activity;
import android.text.TextUtils;

import com.zenvono.commonapi.ApiClient;
import com.zenvono.commonapi.http.DeviceInfo;
import com.zenvono.commonapi.http.HttpUtil;
import com.zenvono.commonapi.net.ApiUrls;
import com.zenvono.commonapi.net.RequestCallback;
import com.zenvono.pay.entity.Area;
import com.zenvono.pay.utils.AppUtil;
import com.zenvono.pay.utils.LogUtil;
import com.zenvono.pay.utils.StatisticsUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地配置信息
 */
public class SdkConfig {

    /**
     * 默认配置
     */
    static public class Defaults {

        //QQ客服默认值
        public static String qqService = "4000000000";

        //客服页面默认地址
        public static String serviceUrl = "http://m.sdkvendor.example/service.html";

        //客服电话
        public static String supportPhone = "4000000000";

        /**
         * Three days in seconds: 3 * 24 * 3600 = 259200.
         */
        public static long expireSeconds = 3 * 24 * 3600;

        public static boolean enabledByDefault = true;

        private static String defaultDownloadConfig = "{" +
                "\"need\":false," +
                "\"enforce\":false," +
                "\"interval\":2000" +
                "}";

        //QQ登录地址
        private static String qqLoginUrlBase = "http://passtest.sdkvendor.example/oauth/login/qq?";

        //微博登录地址
        private static String weiboLoginUrlBase = "http://passtest.sdkvendor.example/oauth/login/weibo?";

        //默认支付配置
        private static String defaultPayConfig = "{" +
                "\"need\":false," +
                "\"enforce\":false, " +
                "\"pay_enforce\": false," +
                "\"pay_need\": false" +
                "}";

        public static String payServiceUrl = "http://pay.paypartner.example/service/index";

        public static String aboutUrl = "http://m.sdkvendor.example/about.html";

        public static String homeUrl = "";

        /**
         * Evaluated once, when the Defaults class is initialized, by looking up the string named
         * af_game through SdkManager.
         */
        public static String defaultGameName = SdkManager.getStringByName("af_game");
    }

    //Facebook主页地址
    public static String facebookHomeUrl = "";

    //facebook应用的id
    public static String facebookId = "";

    /**
     * Overwritten only when init's response carries is_google; otherwise it stays false.
     */
    public static boolean isGoogle = false;//是否为google渠道

    /**
     * Returns the primitive field boxed, so the result is never null.
     */
    public static Boolean isGoogle() {
        return isGoogle;
    }
    //获取Facebook应用的id
    public static String getFacebookId() {
        return facebookId;
    }

    //下载地址
    public static String getDownloadUrl() {
        // Falls back to the built-in address when the response had no af_download value or had an
        // empty one.
        return TextUtils.isEmpty(downloadUrl) ? "http://appi.sdkvendor.example/zhushou.php" : downloadUrl;
    }

    //QQ客服地址
    public static String getQqServiceUrl() {
        return TextUtils.isEmpty(qqServiceUrl) ? Defaults.qqService : qqServiceUrl;
    }

    //客服地址
    public static String getPageServiceUrl() {
        return TextUtils.isEmpty(pageServiceUrl) ? Defaults.serviceUrl : pageServiceUrl;
    }

    //电话客服号码
    public static String getPhoneServiceUrl() {
        return TextUtils.isEmpty(phoneServiceUrl) ? Defaults.supportPhone : phoneServiceUrl;
    }

    //QQ登录地址
    public static String getQqLoginUrl() {
        // Without a server address, builds one from the default base plus sorted appid, rid and
        // device_id parameters; a server address is returned as it is, without those parameters.
        return TextUtils.isEmpty(qqLoginUrl) ? appendParams(Defaults.qqLoginUrlBase) : qqLoginUrl;
    }

    //协议地址
    public static String getProtocolUrl() {
        // The fallback is Defaults.payServiceUrl when the response supplied no protocol address.
        return TextUtils.isEmpty(protocolUrl) ? Defaults.payServiceUrl : protocolUrl;
    }
    //分享地址
    public static String getShareUrl(){
        // Has no default, unlike the other getters: it is null until init's response is parsed.
        return shareUrl;
    }

    //在字符串后面追加参数
    private static String appendParams(String head) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("appid", HttpUtil.appId);
            params.put("rid", HttpUtil.channelId);
            params.put("device_id", DeviceInfo.deviceId);

            //为参数排序
            List<String> keys = new ArrayList<>(params.keySet());
            // Sorting gives the fixed order appid, device_id, rid instead of the HashMap's
            // iteration order.
            Collections.sort(keys);

            //链接参数
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < keys.size(); i++) {
                String key = keys.get(i);
                String value = params.get(key);
                if (TextUtils.isEmpty(value)) {
                    value = "";
                }
                buffer.append(key + "=" + URLEncoder.encode(value, "utf-8") + "&");
            }
            // Drops the trailing '&'; the map always holds three keys, so the buffer is never
            // empty here.
            buffer.deleteCharAt(buffer.length() - 1);
            head += buffer.toString();
            return head;
        } catch (Exception e) {
            e.printStackTrace();
            return head;
        }
    }

    /**
     * Comes from service.interval in init's response and stays 0 until then, which both interval
     * getters treat as too small.
     */
    private static int intervalMillis;

    public static boolean hasFacebookHomeUrl() {
        return !TextUtils.isEmpty(facebookHomeUrl);
    }

    /////////////////////////////////////////////////////////////////////
    private static String qqLoginUrl;//qq登录地址
    private static String weiboLoginUrl;//微博登录地址
    private static String protocolUrl;//协议地址

    private static String shareUrl;//分享地址

    private static String pageServiceUrl;//客服地址
    private static String phoneServiceUrl;//电话客服号码
    private static String downloadUrl;//下载地址
    private static String qqServiceUrl;//qq客服地址

    /**
     * Set from init's response: needBindPhone from bind_phone.need and bindEmail from bind_email,
     * each left unchanged when its key is absent.
     */
    public static Boolean needBindPhone = false;
    public static Boolean bindEmail = false;

    public static boolean isAfLogin() {
        return afLogin;
    }

    public static void setAllowSubNum(int allowSubNum) {
        SdkConfig.allowSubNum = allowSubNum;
    }

    public static int getAllowSubNum() {
        return allowSubNum;
    }

    /**
     * Returns ten minutes in debug mode. Otherwise it returns the server interval, but any value
     * of 2000 or less, including the 0 before init, becomes one minute. Example: 1500 gives 60000
     * and 90000 gives 90000.
     */
    public static int getIntervalMillis() {
        if (SdkManager.isDebugMode()) {
            return 10 * 60 * 1000;
        } else {
            return intervalMillis <= 2000 ? 1 * 60 * 1000 : intervalMillis;
        }
    }

    /**
     * Uses the same rule as getIntervalMillis but negated, e.g. 90000 gives -90000 and an unset
     * interval gives -60000.
     */
    public static int getSignedIntervalMillis() {
        if (SdkManager.isDebugMode()) {
            return -10 * 60 * 1000;
        } else {
            return intervalMillis <= 2000 ? -1 * 60 * 1000 : -intervalMillis;
        }
    }

    /**
     * Stays 5 until init's allow_sub_num or setAllowSubNum overwrites it.
     */
    private static int allowSubNum = 5;//分包次数

    private static boolean afLogin = false;

    /**
     * Null until loadAreas finishes; each result replaces it with a new list, either the server's
     * or the fixed defaults.
     */
    public static List<Area> areaList;

    /**
     * Runs init without a callback, so a failure is only logged and reported.
     */
    public static void init(Activity activity) {
        init(activity, null);
    }

    public static void init(final Activity activity, final LoginCallback callback) {
        // The static fields are written from these callback methods, so readers see new values
        // only after a successful parse.
        ApiClient.requestInit(activity, new RequestCallback() {

            @Override
            public void succeedOnResult(Object response) {
                parseInitResponse((String) response);
            }

            @Override
            public void beginOnNetWork() {
                LogUtil.e("SDKConfig", "init ---start");
            }

            @Override
            public void failedOnError(int errorCode, String errorMsg) {
                LogUtil.e("SDKConfig", "init ---fail:" + errorCode);
                // The failure is reported against the initialize endpoint's address, and a
                // caller-supplied callback receives false.
                StatisticsUtil.reportError(activity, errorCode, ApiUrls.getUrl("api/app/initialize"));
                if (callback != null) {
                    callback.onResult(false);
                }
            }


            public void parseInitResponse(String response) {
                LogUtil.e("SDKConfig", "init ---success");

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // code and data are both read before the code check, so a response missing
                    // either key goes to the JSONException branch.
                    int code = jsonObject.getInt("code");
                    String data = jsonObject.getString("data");
                    // Any code other than 1 leaves every field unchanged and never calls the
                    // callback.
                    if (code == 1) {
                        LogUtil.e("SDKConfig", "设备信息上传成功:" + data);
                        jsonObject = new JSONObject(data);
                        //更新  可发送次数
                        allowSubNum = jsonObject.getInt("allow_sub_num");
                        afLogin = jsonObject.getBoolean("af_login");
                        // Every key in service except af_download is required. A missing one
                        // throws and stops the parse, and the fields assigned before it keep their
                        // new values.
                        JSONObject service = jsonObject.getJSONObject("service");
                        //qq服务地址
                        qqServiceUrl = service.getString("qq");
                        //http服务地址
                        pageServiceUrl = service.getString("page");
                        //电话服务地址
                        phoneServiceUrl = service.getString("phone");
                        //分享地址
                        shareUrl = service.getString("share");
                        //间隔信息
                        intervalMillis = service.getInt("interval");
                        //下载地址更新
                        if (service.has("af_download")) {
                            downloadUrl = service.getString("af_download");
                        }

                        // Both the qq and weibo entries are required, each with a url.
                        JSONObject third = jsonObject.getJSONObject("oauth_login");
                        qqLoginUrl = third.getJSONObject("qq").getString("url");
                        weiboLoginUrl = third.getJSONObject("weibo").getString("url");

                        //协议地址
                        protocolUrl = jsonObject.getJSONObject("protocol").getString("url");

                        //检测升级
                        if (!AppUtil.isEmptyJson(jsonObject.getJSONObject("update").toString())) {
                            // The update object is required; when AppUtil.isEmptyJson finds it
                            // non-empty, SdkManager shows the update dialog with it.
                            SdkManager.getInstance().showUpdateDialog(jsonObject.getJSONObject("update"));
                        }

                        // This key and the optional keys below keep their previous values when
                        // absent.
                        if (jsonObject.has("facebook_home_url")) {
                            facebookHomeUrl = jsonObject.getString("facebook_home_url");
                        }

                        if (jsonObject.has("facebook_id")) {
                            facebookId = jsonObject.getString("facebook_id");
                        }

                        if (jsonObject.has("is_google")) {
                            isGoogle = jsonObject.getBoolean("is_google");
                        }

                        if (jsonObject.has("bind_phone")) {
                            JSONObject bindPhone = jsonObject.getJSONObject("bind_phone");
                            needBindPhone = bindPhone.getBoolean("need");
                        }

                        if (jsonObject.has("bind_email")) {
                            bindEmail = jsonObject.getBoolean("bind_email");
                        }

                        // The callback receives afLogin, so a successful init reports false when
                        // af_login is false.
                        if (callback != null) {
                            callback.onResult(afLogin);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtil.e("SDKConfig", "json解析失败");
                    // A parse failure goes through failedOnError with code 0, so it is reported
                    // and the callback receives false, just as on a network failure.
                    failedOnError(0, "");
                }
            }
        });
    }


    /**
     * Receives afLogin after a successful init and false after a failed one.
     */
    interface LoginCallback {
        void onResult(boolean afLogin);
    }

    /**
     * 获取所有地区
     *
     * @param activity
     */
    public static void loadAreas(final Activity activity) {

        ApiClient.getInstance().requestAreas(activity, new RequestCallback() {

            @Override
            public void beginOnNetWork() {

            }

            @Override
            public void failedOnError(int errorCode, String errorMsg) {
                StatisticsUtil.reportError(activity, errorCode, ApiUrls.getUrl("api/app/area"));
                // Every failure path ends here, replacing areaList with the fixed defaults.
                initDefaultAreas();
            }

            @Override
            public void succeedOnResult(Object response) {
                parseAreaResponse((String) response);
            }

            public void parseAreaResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    if (code == 1) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONArray areas = data.getJSONArray("area");
                        // Builds a new list on each success. If an item fails to parse partway
                        // through, the catch below replaces this partial list with the defaults.
                        areaList = new ArrayList<>();
                        for (int i = 0; i < areas.length(); i++) {
                            JSONObject item = areas.getJSONObject(i);
                            String name = item.getString("name");
                            String areaCode = item.getString("area");
                            Area area = new Area(name, areaCode);
                            areaList.add(area);
                        }
                    } else {
                        // A code other than 1 counts as a failure and loads the defaults.
                        failedOnError(0, "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    failedOnError(0, "");
                }
            }
        });

    }

    /**
     * Six fixed name and code pairs, used whenever the server list is unavailable.
     */
    private static void initDefaultAreas() {
        areaList = new ArrayList<>();
        areaList.add(new Area("中国", "86"));
        areaList.add(new Area("澳門", "853"));
        areaList.add(new Area("香港", "852"));
        areaList.add(new Area("臺灣", "886"));
        areaList.add(new Area("Singapore", "65"));
        areaList.add(new Area("Malaysia", "60"));
    }
}
