/*
 * Reports app events to Adjust through a single shared instance. Creating that instance reads
 * every event token from the application's manifest meta-data into the static fields of
 * ParamEvent, so SdkManager.getContext() must already return a usable context when AdjustStats is
 * first loaded. init starts the Adjust SDK with the app token and sets isInitOk. onResume and
 * onPause forward activity lifecycle to Adjust, and every other method does nothing until init has
 * succeeded. Most tracking methods wrap one token in an AdjustEvent, attach callback parameters
 * named in Key, and hand it to Adjust.trackEvent. CpEvent instead resolves tokens at call time
 * through EventMapping.
 */
package com.zenvono.stats;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.zenvono.commonapi.http.HttpUtil;
import com.zenvono.pay.SdkManager;
import com.zenvono.pay.entity.OrderInfo;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.utils.EventMapping;
import com.zenvono.pay.utils.LogUtil;
import com.zenvono.pay.utils.ToastUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Singleton created eagerly. The event-token table lives in static fields of ParamEvent, and the
 * only per-instance state is isInitOk.
 */
public class AdjustStats {
    /**
     * Holds Adjust event tokens, one per static field. The AdjustStats constructor fills each one
     * from the manifest meta-data key with the same name. A key missing from the manifest leaves
     * its field as an empty string. Fields the constructor never reached, because reading failed
     * earlier, stay null.
     */
    public static class ParamEvent {
        static String ADJUST_APPTOKEN;
        static String ADJUST_LOGINTOKEN;
        static String ADJUST_REGISTERTOKEN;
        static String ADJUST_PAYTOKEN;
        static String ADJUST_REMOVALOGINTOKEN;
        static String ADJUST_FACEBOOKREGISTERTOKEN;
        static String ADJUST_ONEKEYREGISTERTOKEN;
        static String ADJUST_ACCOUNTREGISTERTOKEN;
        static String ADJUST_FIRSTPAYTOKEN;
        static String ADJUST_REWARDRECLICKCOUNT;
        static String ADJUST_STAYFIVEMINUTETOKEN;
        static String ADJUST_STAYONEMINUTETOKEN;
        static String ADJUST_STAYTENMINUTETOKEN;
        static String ADJUST_STAYTHIRTYMINUTETOKEN;
        static String ADJUST_ADMOBREWARDREQUESTCOUNT;
        static String ADJUST_FACEBOOKREWARDREQUESTCOUNT;
        static String ADJUST_GOOGLEREGISTERTOKEN;
        static String ADJUST_FB_BD;
        static String ADJUST_GP_BD;
        /**
         * These and the RVCLICK fields are public, so outside code can read a token and pass it to
         * stayTotalMinute or rvclick, which take the token as a plain string. Reading them before
         * AdjustStats itself is initialized returns null. This nested class is initialized
         * separately, and only the AdjustStats constructor assigns these fields.
         */
        static public String ADJUST_TT_01_MIN;
        static public String ADJUST_TT_02_MIN;
        static public String ADJUST_TT_03_MIN;
        static public String ADJUST_TT_05_MIN;
        static public String ADJUST_TT_10_MIN;
        static public String ADJUST_TT_15_MIN;
        static public String ADJUST_TT_20_MIN;
        static public String ADJUST_TT_30_MIN;
        static public String ADJUST_TT_60_MIN;

        static String ADJUST_ADMOBREQUESTERRORCODE;//admob请求失败次数
        static String ADJUST_RVCLICKTOTAL;//奖励视频点击总次数
        static String ADJUST_RVIMPRESSIONSTOTAL;//奖励视频展示总次数
        static String ADJUST_ADFAILURE;     //请求广告失败次数

        static public String ADJUST_RVCLICK3;//奖励视频点击次数
        static public String ADJUST_RVCLICK5;//奖励视频点击次数
        static public String ADJUST_RVCLICK7;//奖励视频点击次数
        static public String ADJUST_RVCLICK10;//奖励视频点击次数
        static public String ADJUST_RVCLICK15;//奖励视频点击次数
        static public String ADJUST_RVCLICK1;//奖励视频点击次数

        static String ADJUST_SDKINITIALIZEFAIL; //SDK初始化失败
        static String ADJUST_OPENTOTAL; //开屏广告总展示次数
        static String ADJUST_INTEROPEN; //智能开屏 -- 弹窗开屏广告总展示次数
        static String ADJUST_NORMALINTERFAILURE; // 弹窗广告 加载 失败


        static String ADJUST_INTERTOTAL; //插屏广告总展示次数
        static String ADJUST_INTERSPARETOTAL;//插屏广告备用总次数
        static String ADJUST_SUBSCRIBED;//已订阅
        static String ADJUST_SUBSCRIPTIONWINDOW;//页面打开
        static String ADJUST_SUBSCRIPTIONCLOSED;//页面关闭
        static String ADJUST_SUBSCRIPTIONFREETRIAL;//点击免费试用
        static String ADJUST_SUBSCRIPTIONACCEPTADS;//点击接受广告

        static String ADJUST_FBREQUESTERRORCODE;//fb激励请求错误
        static String ADJUST_FBRVIMPRESSIONS; //fb激励展示
        static String ADJUST_ADMOBRVIMPRESSIONS; //admob激励展示
        static String ADJUST_ISMOBRVIMPRESSIONS; //iron激励展示

        static String ADJUST_FBINTERERRORCODE;//fb插屏请求错误
        static String ADJUST_ADMOBINTERERRORCODE;//admob插屏请求错误
        static String ADJUST_FBINTERREQUESTS;//fb插屏请求
        static String ADJUST_ADMOBINTERREQUESTS;//admob插屏请求
        static String ADJUST_FBINTERIMPRESSIONS; //fb插屏展示
        static String ADJUST_ADMOBINTERIMPRESSIONS;//admob插屏展示
        static String ADJUST_ISINTERIMPRESSIONS; //iron插屏展示
    }

    /**
     * Returns the one instance built when AdjustStats is first initialized, so the first call
     * triggers the manifest read in the constructor.
     */
    public static AdjustStats getInstance() {
        return ourInstance;
    }

    /**
     * Built during class initialization, so the constructor runs exactly once, on whichever thread
     * first touches AdjustStats.
     */
    private static final AdjustStats ourInstance = new AdjustStats();

    private static String TAG = "AdjustStats";

    /**
     * Becomes true only after a successful init and is never reset. Every method here except init
     * and getInstance checks it and silently does nothing while it is false.
     */
    private boolean isInitOk;



    /**
     * Copies all event tokens from the application's manifest meta-data into ParamEvent, assigning
     * them in the order written below.
     */
    private AdjustStats() {
        try {
            // The GET_META_DATA flag is required. Without it, the returned ApplicationInfo carries
            // no meta-data Bundle.
            ApplicationInfo appInfo = SdkManager.getContext().getPackageManager()
                    .getApplicationInfo(SdkManager.getContext().getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data at all. The next getString
            // then throws and lands in the catch below, which leaves every token null.
            Bundle metaData = appInfo.metaData;
            // getString with a default returns "" for a missing key. It also returns "" for a
            // value the manifest parser stored as a number or boolean, because only String values
            // are returned. init treats an empty app token the same way as a null one.
            ParamEvent.ADJUST_APPTOKEN = metaData.getString("ADJUST_APPTOKEN", "");
            ParamEvent.ADJUST_LOGINTOKEN = metaData.getString("ADJUST_LOGINTOKEN", "");
            ParamEvent.ADJUST_REGISTERTOKEN = metaData.getString("ADJUST_REGISTERTOKEN", "");
            ParamEvent.ADJUST_PAYTOKEN = metaData.getString("ADJUST_PAYTOKEN", "");
            ParamEvent.ADJUST_REMOVALOGINTOKEN = metaData.getString("ADJUST_REMOVALOGINTOKEN", "");
            ParamEvent.ADJUST_FACEBOOKREGISTERTOKEN = metaData.getString("ADJUST_FACEBOOKREGISTERTOKEN", "");
            ParamEvent.ADJUST_ONEKEYREGISTERTOKEN = metaData.getString("ADJUST_ONEKEYREGISTERTOKEN", "");
            ParamEvent.ADJUST_ACCOUNTREGISTERTOKEN = metaData.getString("ADJUST_ACCOUNTREGISTERTOKEN", "");
            ParamEvent.ADJUST_FIRSTPAYTOKEN = metaData.getString("ADJUST_FIRSTPAYTOKEN", "");
            ParamEvent.ADJUST_STAYFIVEMINUTETOKEN = metaData.getString("ADJUST_STAYFIVEMINUTETOKEN", "");
            ParamEvent.ADJUST_STAYONEMINUTETOKEN = metaData.getString("ADJUST_STAYONEMINUTETOKEN", "");
            ParamEvent.ADJUST_STAYTENMINUTETOKEN = metaData.getString("ADJUST_STAYTENMINUTETOKEN", "");
            ParamEvent.ADJUST_STAYTHIRTYMINUTETOKEN = metaData.getString("ADJUST_STAYTHIRTYMINUTETOKEN", "");
            ParamEvent.ADJUST_GOOGLEREGISTERTOKEN = metaData.getString("ADJUST_GOOGLEREGISTERTOKEN", "");
            ParamEvent.ADJUST_FB_BD = metaData.getString("ADJUST_FB_BD", "");
            ParamEvent.ADJUST_GP_BD = metaData.getString("ADJUST_GP_BD", "");
            ParamEvent.ADJUST_TT_01_MIN = metaData.getString("ADJUST_TT_01_MIN", "");
            ParamEvent.ADJUST_TT_02_MIN = metaData.getString("ADJUST_TT_02_MIN", "");
            ParamEvent.ADJUST_TT_03_MIN = metaData.getString("ADJUST_TT_03_MIN", "");
            ParamEvent.ADJUST_TT_05_MIN = metaData.getString("ADJUST_TT_05_MIN", "");
            ParamEvent.ADJUST_TT_10_MIN = metaData.getString("ADJUST_TT_10_MIN", "");
            ParamEvent.ADJUST_TT_15_MIN = metaData.getString("ADJUST_TT_15_MIN", "");
            ParamEvent.ADJUST_TT_20_MIN = metaData.getString("ADJUST_TT_20_MIN", "");
            ParamEvent.ADJUST_TT_30_MIN = metaData.getString("ADJUST_TT_30_MIN", "");
            ParamEvent.ADJUST_TT_60_MIN = metaData.getString("ADJUST_TT_60_MIN", "");
            ParamEvent.ADJUST_ADMOBREWARDREQUESTCOUNT = metaData.getString("ADJUST_ADMOBREWARDREQUESTCOUNT", "");
            ParamEvent.ADJUST_FACEBOOKREWARDREQUESTCOUNT = metaData.getString("ADJUST_FACEBOOKREWARDREQUESTCOUNT", "");

            ParamEvent.ADJUST_REWARDRECLICKCOUNT = metaData.getString("ADJUST_REWARDRECLICKCOUNT", "");

            ParamEvent.ADJUST_ADMOBREQUESTERRORCODE = metaData.getString("ADJUST_ADMOBREQUESTERRORCODE", "");
            ParamEvent.ADJUST_RVCLICKTOTAL = metaData.getString("ADJUST_RVCLICKTOTAL","");
            ParamEvent.ADJUST_RVIMPRESSIONSTOTAL = metaData.getString("ADJUST_RVIMPRESSIONSTOTAL","");
            ParamEvent.ADJUST_INTERSPARETOTAL = metaData.getString("ADJUST_INTERSPARETOTAL","");
            ParamEvent.ADJUST_ADFAILURE = metaData.getString("ADJUST_ADFAILURE", "");

            ParamEvent.ADJUST_SDKINITIALIZEFAIL = metaData.getString("ADJUST_SDKINITIALIZEFAIL", "");
            ParamEvent.ADJUST_OPENTOTAL = metaData.getString("ADJUST_OPENTOTAL", "");
            ParamEvent.ADJUST_INTEROPEN = metaData.getString("ADJUST_INTEROPEN", "");
            ParamEvent.ADJUST_INTERTOTAL = metaData.getString("ADJUST_INTERTOTAL", "");
            ParamEvent.ADJUST_NORMALINTERFAILURE = metaData.getString("ADJUST_NORMALINTERFAILURE", "");

            ParamEvent.ADJUST_RVCLICK1 = metaData.getString("ADJUST_RVCLICK1", "");
            ParamEvent.ADJUST_RVCLICK3 = metaData.getString("ADJUST_RVCLICK3", "");
            ParamEvent.ADJUST_RVCLICK5 = metaData.getString("ADJUST_RVCLICK5", "");
            ParamEvent.ADJUST_RVCLICK7 = metaData.getString("ADJUST_RVCLICK7", "");
            ParamEvent.ADJUST_RVCLICK10 = metaData.getString("ADJUST_RVCLICK10", "");
            ParamEvent.ADJUST_RVCLICK15 = metaData.getString("ADJUST_RVCLICK15", "");

            ParamEvent.ADJUST_SUBSCRIBED = metaData.getString("ADJUST_SUBSCRIBED", "");
            ParamEvent.ADJUST_SUBSCRIPTIONWINDOW = metaData.getString("ADJUST_SUBSCRIPTIONWINDOW", "");
            ParamEvent.ADJUST_SUBSCRIPTIONCLOSED = metaData.getString("ADJUST_SUBSCRIPTIONCLOSED", "");
            ParamEvent.ADJUST_SUBSCRIPTIONFREETRIAL = metaData.getString("ADJUST_SUBSCRIPTIONFREETRIAL", "");
            ParamEvent.ADJUST_SUBSCRIPTIONACCEPTADS = metaData.getString("ADJUST_SUBSCRIPTIONACCEPTADS", "");


            ParamEvent.ADJUST_FBREQUESTERRORCODE = metaData.getString("ADJUST_FBREQUESTERRORCODE", "");
            ParamEvent.ADJUST_FBRVIMPRESSIONS = metaData.getString("ADJUST_FBRVIMPRESSIONS", "");
            ParamEvent.ADJUST_ADMOBRVIMPRESSIONS = metaData.getString("ADJUST_ADMOBRVIMPRESSIONS", "");
            ParamEvent.ADJUST_ISMOBRVIMPRESSIONS = metaData.getString("ADJUST_ISMOBRVIMPRESSIONS", "");

            ParamEvent.ADJUST_FBINTERERRORCODE = metaData.getString("ADJUST_FBINTERERRORCODE", "");
            ParamEvent.ADJUST_ADMOBINTERERRORCODE = metaData.getString("ADJUST_ADMOBINTERERRORCODE", "");
            ParamEvent.ADJUST_FBINTERREQUESTS = metaData.getString("ADJUST_FBINTERREQUESTS", "");
            ParamEvent.ADJUST_ADMOBINTERREQUESTS = metaData.getString("ADJUST_ADMOBINTERREQUESTS", "");

            ParamEvent.ADJUST_FBINTERIMPRESSIONS = metaData.getString("ADJUST_FBINTERIMPRESSIONS", "");
            ParamEvent.ADJUST_ADMOBINTERIMPRESSIONS = metaData.getString("ADJUST_ADMOBINTERIMPRESSIONS", "");
            ParamEvent.ADJUST_ISINTERIMPRESSIONS = metaData.getString("ADJUST_ISINTERIMPRESSIONS", "");
        } catch (Exception e) {
            // Failures are only printed, and the instance is still created. Fields assigned before
            // the failure keep their values and later ones stay null. A null or empty app token
            // then makes init refuse to start Adjust.
            e.printStackTrace();
        }
    }

    /**
     * Starts the Adjust SDK with the app token read by the constructor. This must run before any
     * tracking call, because earlier calls are dropped, not queued.
     */
    public void init(@NonNull Context context) {

        // Covers both a missing manifest key ("") and a constructor that failed before reaching
        // this field (null). In either case a toast is shown and isInitOk stays false, so all
        // later tracking calls do nothing.
        if (TextUtils.isEmpty(ParamEvent.ADJUST_APPTOKEN)) {
            ToastUtil.show(context, "Adjust init fail!!!");
            return;
        }

        // ENVIRONMENT_PRODUCTION sends events as live data, and nothing here switches to the
        // sandbox environment.
        AdjustConfig config = new AdjustConfig(context, ParamEvent.ADJUST_APPTOKEN, AdjustConfig.ENVIRONMENT_PRODUCTION);
        // Sets SDK logging to INFO. setSendInBackground lets the SDK keep sending queued events
        // while the app is in the background.
        config.setLogLevel(LogLevel.INFO);
        config.setSendInBackground(true);
        Adjust.onCreate(config);
        // Set only after Adjust.onCreate returns, so an exception thrown by onCreate leaves
        // tracking disabled.
        isInitOk = true;
    }

    /**
     * Forwards activity resume to Adjust for session tracking; the activity argument is not passed
     * on. Adjust expects onResume and onPause to be called from each activity's matching lifecycle
     * callbacks.
     */
    public void onResume(@NonNull Activity activity) {
        if (isInitOk) {
            Adjust.onResume();
        }
    }

    /**
     * Counterpart of onResume, telling Adjust the activity has left the foreground.
     */
    public void onPause(@NonNull Activity activity) {
        if (isInitOk) {
            Adjust.onPause();
        }
    }

    /**
     * Tracks a login. Unlike most methods here, the open id and username are attached only when
     * non-empty, so an event may carry neither. No app id is attached, and userInfo must be
     * non-null.
     */
    public void LoginStats(@NotNull UserInfo userInfo) {
        if (isInitOk) {
            Log.e(TAG, "ADJUST_LOGINTOKEN");
            // No method here checks its own event token for emptiness before tracking. Only the
            // app token is checked, in init.
            AdjustEvent event = new AdjustEvent(ParamEvent.ADJUST_LOGINTOKEN);
            if (!TextUtils.isEmpty(userInfo.getOpenId())) {
                event.addCallbackParameter(Key.OPEN_ID, userInfo.getOpenId());
            }
            if (!TextUtils.isEmpty(userInfo.getUsername())) {
                event.addCallbackParameter(Key.USERNAME_ID, userInfo.getUsername());
            }
            Adjust.trackEvent(event);
        }
    }

    /**
     * Same parameter rules as LoginStats, sent under the register token.
     */
    public void RegisterStats(@NotNull UserInfo userInfo) {
        if (isInitOk) {
            Log.e(TAG, "ADJUST_REGISTERTOKEN");
            AdjustEvent event = new AdjustEvent(ParamEvent.ADJUST_REGISTERTOKEN);
            if (!TextUtils.isEmpty(userInfo.getOpenId())) {
                event.addCallbackParameter(Key.OPEN_ID, userInfo.getOpenId());
            }
            if (!TextUtils.isEmpty(userInfo.getUsername())) {
                event.addCallbackParameter(Key.USERNAME_ID, userInfo.getUsername());
            }
            Adjust.trackEvent(event);
        }
    }


    /**
     * Tracks a purchase with revenue, always in TWD. The amount is sent twice: once as the raw
     * price string parameter and once parsed as revenue. For example, a pay amount of "150" gives
     * a price parameter "150" and revenue 150.0 TWD.
     */
    public void payStats(@NotNull OrderInfo orderInfo, @NotNull UserInfo userInfo) {
        if (isInitOk) {
            Log.e(TAG, "ADJUST_PAYTOKEN");
            AdjustEvent event = new AdjustEvent(ParamEvent.ADJUST_PAYTOKEN);
            // HttpUtil.appId is read at call time, so whatever value it holds at that moment is
            // what is sent.
            event.addCallbackParameter(Key.APP_ID, HttpUtil.appId);
            event.addCallbackParameter(Key.OPEN_ID, userInfo.getOpenId());
            event.addCallbackParameter(Key.PRICE, orderInfo.getPayAmount());
            event.addCallbackParameter(Key.CURRENCY, "TWD");
            event.addCallbackParameter(Key.ORDER_ID, orderInfo.getGenerateOrderId());
            // An empty or null amount falls back to zero revenue. A non-numeric string such as
            // "15,0" makes Double.valueOf throw NumberFormatException. This method does not catch
            // it, so the exception reaches the caller before trackEvent runs.
            if (!TextUtils.isEmpty(orderInfo.getPayAmount())) {
                event.setRevenue(Double.valueOf(orderInfo.getPayAmount()), "TWD");
            } else {
                event.setRevenue(0.0, "TWD");
            }
            Adjust.trackEvent(event);
        }
    }

    /**
     * Same as the OrderInfo overload, but the amount and order id are passed directly. The
     * empty-amount and parse rules for revenue are identical.
     */
    public void payStats(@NotNull String payAmount, String orderId, @NotNull UserInfo userInfo) {
        if (isInitOk) {
            Log.e(TAG, "ADJUST_PAYTOKEN");
            AdjustEvent event = new AdjustEvent(ParamEvent.ADJUST_PAYTOKEN);
            event.addCallbackParameter(Key.APP_ID, HttpUtil.appId);
            event.addCallbackParameter(Key.OPEN_ID, userInfo.getOpenId());
            event.addCallbackParameter(Key.PRICE, payAmount);
            event.addCallbackParameter(Key.CURRENCY, "TWD");
            event.addCallbackParameter(Key.ORDER_ID, orderId);
            if (!TextUtils.isEmpty(payAmount)) {
                event.setRevenue(Double.valueOf(payAmount), "TWD");
            } else {
                event.setRevenue(0.0, "TWD");
            }
            Adjust.trackEvent(event);
        }
    }

    /**
     * Sends the removal-login token with app id, open id and username. Unlike LoginStats, none of
     * them is checked for emptiness first.
     */
    public void removalogin(@NotNull UserInfo userInfo) {
        if (isInitOk) {
            Log.e(TAG, "ADJUST_REMOVALOGINTOKEN");
            AdjustEvent event = new AdjustEvent(ParamEvent.ADJUST_REMOVALOGINTOKEN);
            event.addCallbackParameter(Key.APP_ID, HttpUtil.appId);
            event.addCallbackParameter(Key.OPEN_ID, userInfo.getOpenId());
            event.addCallbackParameter(Key.USERNAME_ID, userInfo.getUsername());
            Adjust.trackEvent(event);
        }
    }

    /**
     * Tracks a Facebook registration with the given id under the userid parameter. No app id or
     * open id is attached.
     */
    public void facebookRegis(String id) {
        if (isInitOk) {
            Log.e(TAG, "ADJUST_FACEBOOKREGISTERTOKEN");
            AdjustEvent event = new AdjustEvent(ParamEvent.ADJUST_FACEBOOKREGISTERTOKEN);
            event.addCallbackParameter(Key.USER_ID, id);
            Adjust.trackEvent(event);
        }
    }
    /**
     * Same shape as facebookRegis, using the Google registration token.
     */
    public void googleRegis(String id) {
        if (isInitOk) {
            Log.e(TAG, "ADJUST_GOOGLEREGISTERTOKEN");
            AdjustEvent event = new AdjustEvent(ParamEvent.ADJUST_GOOGLEREGISTERTOKEN);
            event.addCallbackParameter(Key.USER_ID, id);
            Adjust.trackEvent(event);
        }
    }

    /**
     * Sends the ADJUST_FB_BD token with only the userid parameter. gpBind below does the same with
     * ADJUST_GP_BD.
     */
    public void fbBind(String id) {
        if (isInitOk) {
            Log.e(TAG, "ADJUST_FB_BD");
            AdjustEvent event = new AdjustEvent(ParamEvent.ADJUST_FB_BD);
            event.addCallbackParameter(Key.USER_ID, id);
            Adjust.trackEvent(event);
        }
    }
    public void gpBind(String id) {
        if (isInitOk) {
            Log.e(TAG, "ADJUST_GP_BD");
            AdjustEvent event = new AdjustEvent(ParamEvent.ADJUST_GP_BD);
            event.addCallbackParameter(Key.USER_ID, id);
            Adjust.trackEvent(event);
        }
    }

    /**
     * Tracks the one-key registration token with app id, open id and username. userInfo is
     * dereferenced without a null check, so it must be non-null.
     */
    public void onekeyRegis(UserInfo userInfo) {
        if (isInitOk) {
            Log.e(TAG, "ADJUST_ONEKEYREGISTERTOKEN");
            AdjustEvent event = new AdjustEvent(ParamEvent.ADJUST_ONEKEYREGISTERTOKEN);
            event.addCallbackParameter(Key.APP_ID, HttpUtil.appId);
            event.addCallbackParameter(Key.OPEN_ID, userInfo.getOpenId());
            event.addCallbackParameter(Key.USERNAME_ID, userInfo.getUsername());
            Adjust.trackEvent(event);
        }
    }

    /**
     * Same parameters as onekeyRegis, under the account-register token.
     */
    public void accountRegister(UserInfo userInfo) {
        if (isInitOk) {
            Log.e(TAG, "ADJUST_ACCOUNTREGISTERTOKEN");
            AdjustEvent event = new AdjustEvent(ParamEvent.ADJUST_ACCOUNTREGISTERTOKEN);
            event.addCallbackParameter(Key.APP_ID, HttpUtil.appId);
            event.addCallbackParameter(Key.OPEN_ID, userInfo.getOpenId());
            event.addCallbackParameter(Key.USERNAME_ID, userInfo.getUsername());
            Adjust.trackEvent(event);
        }
    }

    /**
     * Sends the first-pay token with the same callback parameters as payStats but sets no revenue.
     * The amount reaches Adjust only as the price string.
     */
    public void firstPay(OrderInfo orderInfo, UserInfo userInfo) {
        if (isInitOk) {
            Log.e(TAG, "ADJUST_FIRSTPAYTOKEN");
            AdjustEvent event = new AdjustEvent(ParamEvent.ADJUST_FIRSTPAYTOKEN);
            event.addCallbackParameter(Key.APP_ID, HttpUtil.appId);
            event.addCallbackParameter(Key.OPEN_ID, userInfo.getOpenId());
            event.addCallbackParameter(Key.PRICE, orderInfo.getPayAmount());
            event.addCallbackParameter(Key.CURRENCY, "TWD");
            event.addCallbackParameter(Key.ORDER_ID, orderInfo.getGenerateOrderId());
            Adjust.trackEvent(event);
        }
    }

    /**
     * The four fixed stay methods differ only in their token. Each attaches app id, open id and
     * username and needs a non-null userInfo.
     */
    public void stayFiveMinute(UserInfo userInfo) {
        if (isInitOk) {
            Log.e(TAG, "ADJUST_STAYFIVEMINUTETOKEN");
            AdjustEvent event = new AdjustEvent(ParamEvent.ADJUST_STAYFIVEMINUTETOKEN);
            event.addCallbackParameter(Key.APP_ID, HttpUtil.appId);
            event.addCallbackParameter(Key.OPEN_ID, userInfo.getOpenId());
            event.addCallbackParameter(Key.USERNAME_ID, userInfo.getUsername());
            Adjust.trackEvent(event);
        }
    }

    public void stayOneMinute(UserInfo userInfo) {
        if (isInitOk) {
            Log.e(TAG, "ADJUST_STAYONEMINUTETOKEN");
            AdjustEvent event = new AdjustEvent(ParamEvent.ADJUST_STAYONEMINUTETOKEN);
            event.addCallbackParameter(Key.APP_ID, HttpUtil.appId);
            event.addCallbackParameter(Key.OPEN_ID, userInfo.getOpenId());
            event.addCallbackParameter(Key.USERNAME_ID, userInfo.getUsername());
            Adjust.trackEvent(event);
        }
    }

    public void stayTenMinute(UserInfo userInfo) {
        if (isInitOk) {
            Log.e(TAG, "ADJUST_STAYTENMINUTETOKEN");
            AdjustEvent event = new AdjustEvent(ParamEvent.ADJUST_STAYTENMINUTETOKEN);
            event.addCallbackParameter(Key.APP_ID, HttpUtil.appId);
            event.addCallbackParameter(Key.OPEN_ID, userInfo.getOpenId());
            event.addCallbackParameter(Key.USERNAME_ID, userInfo.getUsername());
            Adjust.trackEvent(event);
        }
    }

    public void stayThirtyMinute(UserInfo userInfo) {
        if (isInitOk) {
            Log.e(TAG, "ADJUST_STAYTHIRTYMINUTETOKEN");
            AdjustEvent event = new AdjustEvent(ParamEvent.ADJUST_STAYTHIRTYMINUTETOKEN);
            event.addCallbackParameter(Key.APP_ID, HttpUtil.appId);
            event.addCallbackParameter(Key.OPEN_ID, userInfo.getOpenId());
            event.addCallbackParameter(Key.USERNAME_ID, userInfo.getUsername());
            Adjust.trackEvent(event);
        }
    }

    /**
     * Generic stay event where the caller supplies the token, for example one of the public
     * ADJUST_TT_* fields. It attaches the same parameters as the fixed stay methods. The log line
     * does not show which token was sent.
     */
    public void stayTotalMinute(UserInfo userInfo, String event) {
        if (isInitOk) {
            Log.e(TAG, "adjutEvent");
            AdjustEvent adjustEvent = new AdjustEvent(event);
            adjustEvent.addCallbackParameter(Key.APP_ID, HttpUtil.appId);
            adjustEvent.addCallbackParameter(Key.OPEN_ID, userInfo.getOpenId());
            adjustEvent.addCallbackParameter(Key.USERNAME_ID, userInfo.getUsername());
            Adjust.trackEvent(adjustEvent);
        }
    }

    // 根据事件映射的meta-data键查找事件token并上报
    public void CpEvent(String event) {
        if (!isInitOk) {
            return;
        }
        try {
            // Scans every mapping instead of stopping at the first match. If several entries share
            // the event name, each one with a non-empty token is tracked, so one call can send
            // several Adjust events. A name with no matching entry sends nothing.
            for (EventMapping map : EventMapping.mappings) {
                // A null event name throws NullPointerException here, inside the try. The catch
                // below absorbs it, so nothing is sent.
                if (event.equals(map.getEventName())) {
                    // Meta-data is read again on each match rather than taken from ParamEvent, so
                    // keys that have no field there still resolve.
                    ApplicationInfo appInfo = SdkManager.getContext().getPackageManager()
                            .getApplicationInfo(SdkManager.getContext().getPackageName(), PackageManager.GET_META_DATA);
                    Bundle metaData = appInfo.metaData;
                    String eventToken = metaData.getString(map.getMetaKey(), "");
                    // A missing key or non-string value yields "" and is skipped, so no event is
                    // built for it.
                    if (!TextUtils.isEmpty(eventToken)) {
                        Log.e(TAG, event);
                        AdjustEvent adjustEvent = new AdjustEvent(eventToken);
                        Adjust.trackEvent(adjustEvent);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure is printed and ignored, including a missing package entry, null
            // meta-data or a null event name. Events already tracked earlier in the loop stay
            // sent.
            e.printStackTrace();
        }
    }

    //admob激励广告请求次数
    public void admobRequestCount(UserInfo userInfo) {
        // userInfo may be null here: the app id is always attached, and the open id only when a
        // user is present. The ad and subscription methods below follow the same pattern,
        // differing in token and, for the error methods, one extra error string.
        if (isInitOk) {
            LogUtil.e(TAG, "ADJUST_ADMOBREWARDREQUESTCOUNT");
            AdjustEvent event = new AdjustEvent(ParamEvent.ADJUST_ADMOBREWARDREQUESTCOUNT);
            event.addCallbackParameter(Key.APP_ID, HttpUtil.appId);
            if (userInfo != null) event.addCallbackParameter(Key.OPEN_ID, userInfo.getOpenId());
            Adjust.trackEvent(event);
        }
    }

    //facebook激励广告请求次数
    public void facebookRequestCount(UserInfo userInfo) {
        if (isInitOk) {
            LogUtil.e(TAG, "ADJUST_FACEBOOKREWARDREQUESTCOUNT");
            AdjustEvent event = new AdjustEvent(ParamEvent.ADJUST_FACEBOOKREWARDREQUESTCOUNT);
            event.addCallbackParameter(Key.APP_ID, HttpUtil.appId);
            if (userInfo != null) event.addCallbackParameter(Key.OPEN_ID, userInfo.getOpenId());
            Adjust.trackEvent(event);
        }
    }

    //admob请求失败次数
    public void admobRequestErrorCode(UserInfo userInfo, String error) {
        if (isInitOk) {
            LogUtil.e(TAG, "ADJUST_ADMOBREQUESTERRORCODE");
            AdjustEvent event = new AdjustEvent(ParamEvent.ADJUST_ADMOBREQUESTERRORCODE);
            event.addCallbackParameter(Key.APP_ID, HttpUtil.appId);
            if (userInfo != null) event.addCallbackParameter(Key.OPEN_ID, userInfo.getOpenId());
            // The error text is attached exactly as given, without any null or empty check.
            event.addCallbackParameter(Key.ADMOB_ERROR_CODE, error);
            Adjust.trackEvent(event);
        }
    }

    //奖励视频点击总次数
    public void rewardCickTotal(UserInfo userInfo) {
        if (isInitOk) {
            LogUtil.e(TAG, "ADJUST_RVCLICKTOTAL");
            AdjustEvent event = new AdjustEvent(ParamEvent.ADJUST_RVCLICKTOTAL);
            event.addCallbackParameter(Key.APP_ID, HttpUtil.appId);
            if (userInfo != null) event.addCallbackParameter(Key.OPEN_ID, userInfo.getOpenId());
            Adjust.trackEvent(event);
        }
    }

    //奖励视频展示总次数
    public void rewardShowTotal(UserInfo userInfo) {
        if (isInitOk) {
            LogUtil.e(TAG, "ADJUST_RVIMPRESSIONSTOTAL");
            AdjustEvent event = new AdjustEvent(ParamEvent.ADJUST_RVIMPRESSIONSTOTAL);
            event.addCallbackParameter(Key.APP_ID, HttpUtil.appId);
            if (userInfo != null) event.addCallbackParameter(Key.OPEN_ID, userInfo.getOpenId());
            Adjust.trackEvent(event);
        }
    }

    //插屏广告备用总次数
    public void intersparetotal(UserInfo userInfo) {
        if (isInitOk) {
            LogUtil.e(TAG, "ADJUST_INTERSPARETOTAL");
            AdjustEvent event = new AdjustEvent(ParamEvent.ADJUST_INTERSPARETOTAL);
            event.addCallbackParameter(Key.APP_ID, HttpUtil.appId);
            if (userInfo != null) event.addCallbackParameter(Key.OPEN_ID, userInfo.getOpenId());
            Adjust.trackEvent(event);
        }
    }

    //请求广告失败次数
    public void adfailure(UserInfo userInfo) {
        if (isInitOk) {
            LogUtil.e(TAG, "ADJUST_ADFAILURE");
            AdjustEvent event = new AdjustEvent(ParamEvent.ADJUST_ADFAILURE);
            event.addCallbackParameter(Key.APP_ID, HttpUtil.appId);
            if (userInfo != null) event.addCallbackParameter(Key.OPEN_ID, userInfo.getOpenId());
            Adjust.trackEvent(event);
        }
    }

    //SDK初始化失败
    public void sdkInitFail() {
        // Takes no user, so only the app id is attached. openTotal below sends the same single
        // parameter.
        if (isInitOk) {
            LogUtil.e(TAG, "ADJUST_SDKINITIALIZEFAIL");
            AdjustEvent event = new AdjustEvent(ParamEvent.ADJUST_SDKINITIALIZEFAIL);
            event.addCallbackParameter(Key.APP_ID, HttpUtil.appId);
            Adjust.trackEvent(event);
        }
    }

    //开屏广告总展示次数
    public void openTotal() {
        if (isInitOk) {
            LogUtil.e(TAG, "ADJUST_OPENTOTAL");
            AdjustEvent event = new AdjustEvent(ParamEvent.ADJUST_OPENTOTAL);
            event.addCallbackParameter(Key.APP_ID, HttpUtil.appId);
            Adjust.trackEvent(event);
        }
    }

    //智能开屏 -- 弹窗开屏广告总展示次数
    public void interopen(UserInfo userInfo) {
        if (isInitOk) {
            LogUtil.e(TAG, "ADJUST_INTEROPEN");
            AdjustEvent event = new AdjustEvent(ParamEvent.ADJUST_INTEROPEN);
            event.addCallbackParameter(Key.APP_ID, HttpUtil.appId);
            if (userInfo != null) event.addCallbackParameter(Key.OPEN_ID, userInfo.getOpenId());
            Adjust.trackEvent(event);
        }
    }

    //插屏广告总展示次数
    public void intertotal(UserInfo userInfo) {
        if (isInitOk) {
            LogUtil.e(TAG, "ADJUST_INTERTOTAL");
            AdjustEvent event = new AdjustEvent(ParamEvent.ADJUST_INTERTOTAL);
            event.addCallbackParameter(Key.APP_ID, HttpUtil.appId);
            if (userInfo != null) event.addCallbackParameter(Key.OPEN_ID, userInfo.getOpenId());
            Adjust.trackEvent(event);
        }
    }

    // 弹窗广告 加载 失败
    public void normalInterFailure(UserInfo userInfo) {
        if (isInitOk) {
            LogUtil.e(TAG, "ADJUST_NORMALINTERFAILURE");
            AdjustEvent event = new AdjustEvent(ParamEvent.ADJUST_NORMALINTERFAILURE);
            event.addCallbackParameter(Key.APP_ID, HttpUtil.appId);
            if (userInfo != null) event.addCallbackParameter(Key.OPEN_ID, userInfo.getOpenId());
            Adjust.trackEvent(event);
        }
    }

    // fb激励广告 请求错误
    public void fb_error(UserInfo userInfo, String msg) {
        if (isInitOk) {
            LogUtil.e(TAG, "ADJUST_FBREQUESTERRORCODE");
            AdjustEvent event = new AdjustEvent(ParamEvent.ADJUST_FBREQUESTERRORCODE);
            event.addCallbackParameter(Key.APP_ID, HttpUtil.appId);
            if (userInfo != null) event.addCallbackParameter(Key.OPEN_ID, userInfo.getOpenId());
            // Facebook rewarded and interstitial errors both use the facebook_error parameter
            // name, so only the token tells them apart.
            event.addCallbackParameter(Key.FB_ERROR_CODE, msg);
            Adjust.trackEvent(event);
        }
    }
    // fb激励广告 展示
    public void fb_rv_impress(UserInfo userInfo) {
        if (isInitOk) {
            LogUtil.e(TAG, "ADJUST_FBRVIMPRESSIONS");
            AdjustEvent event = new AdjustEvent(ParamEvent.ADJUST_FBRVIMPRESSIONS);
            event.addCallbackParameter(Key.APP_ID, HttpUtil.appId);
            if (userInfo != null) event.addCallbackParameter(Key.OPEN_ID, userInfo.getOpenId());
            Adjust.trackEvent(event);
        }
    }
    // admob激励广告 展示
    public void adm_rv_impress(UserInfo userInfo) {
        if (isInitOk) {
            LogUtil.e(TAG, "ADJUST_ADMOBRVIMPRESSIONS");
            AdjustEvent event = new AdjustEvent(ParamEvent.ADJUST_ADMOBRVIMPRESSIONS);
            event.addCallbackParameter(Key.APP_ID, HttpUtil.appId);
            if (userInfo != null) event.addCallbackParameter(Key.OPEN_ID, userInfo.getOpenId());
            Adjust.trackEvent(event);
        }
    }
    // iron激励广告 展示
    public void is_rv_impress(UserInfo userInfo) {
        if (isInitOk) {
            LogUtil.e(TAG, "ADJUST_ISMOBRVIMPRESSIONS");
            AdjustEvent event = new AdjustEvent(ParamEvent.ADJUST_ISMOBRVIMPRESSIONS);
            event.addCallbackParameter(Key.APP_ID, HttpUtil.appId);
            if (userInfo != null) event.addCallbackParameter(Key.OPEN_ID, userInfo.getOpenId());
            Adjust.trackEvent(event);
        }
    }
    // fb插屏广告 错误
    public void fb_iner_error(UserInfo userInfo, String msg) {
        if (isInitOk) {
            LogUtil.e(TAG, "ADJUST_FBINTERERRORCODE");
            AdjustEvent event = new AdjustEvent(ParamEvent.ADJUST_FBINTERERRORCODE);
            event.addCallbackParameter(Key.APP_ID, HttpUtil.appId);
            if (userInfo != null) event.addCallbackParameter(Key.OPEN_ID, userInfo.getOpenId());
            event.addCallbackParameter(Key.FB_ERROR_CODE, msg);
            Adjust.trackEvent(event);
        }
    }
    // admob插屏原生广告 错误
    public void adm_iner_error(UserInfo userInfo, String msg) {
        if (isInitOk) {
            LogUtil.e(TAG, "ADJUST_ADMOBINTERERRORCODE");
            AdjustEvent event = new AdjustEvent(ParamEvent.ADJUST_ADMOBINTERERRORCODE);
            event.addCallbackParameter(Key.APP_ID, HttpUtil.appId);
            if (userInfo != null) event.addCallbackParameter(Key.OPEN_ID, userInfo.getOpenId());
            // Reuses the admob_error parameter name from admobRequestErrorCode; the interstitial
            // token tells the two apart.
            event.addCallbackParameter(Key.ADMOB_ERROR_CODE, msg);
            Adjust.trackEvent(event);
        }
    }
    // fb插屏广告 请求
    public void fb_iner_rquset(UserInfo userInfo) {
        if (isInitOk) {
            LogUtil.e(TAG, "ADJUST_FBINTERREQUESTS");
            AdjustEvent event = new AdjustEvent(ParamEvent.ADJUST_FBINTERREQUESTS);
            event.addCallbackParameter(Key.APP_ID, HttpUtil.appId);
            if (userInfo != null) event.addCallbackParameter(Key.OPEN_ID, userInfo.getOpenId());
            Adjust.trackEvent(event);
        }
    }
    // admob插屏原生广告 请求
    public void adm_iner_rquset(UserInfo userInfo) {
        if (isInitOk) {
            LogUtil.e(TAG, "ADJUST_ADMOBINTERREQUESTS");
            AdjustEvent event = new AdjustEvent(ParamEvent.ADJUST_ADMOBINTERREQUESTS);
            event.addCallbackParameter(Key.APP_ID, HttpUtil.appId);
            if (userInfo != null) event.addCallbackParameter(Key.OPEN_ID, userInfo.getOpenId());
            Adjust.trackEvent(event);
        }
    }
    // fb插屏广告 展示
    public void fb_iner_impress(UserInfo userInfo) {
        if (isInitOk) {
            LogUtil.e(TAG, "ADJUST_FBINTERIMPRESSIONS");
            AdjustEvent event = new AdjustEvent(ParamEvent.ADJUST_FBINTERIMPRESSIONS);
            event.addCallbackParameter(Key.APP_ID, HttpUtil.appId);
            if (userInfo != null) event.addCallbackParameter(Key.OPEN_ID, userInfo.getOpenId());
            Adjust.trackEvent(event);
        }
    }
    // admob插屏原生广告 展示
    public void adm_iner_impress(UserInfo userInfo) {
        if (isInitOk) {
            LogUtil.e(TAG, "ADJUST_ADMOBINTERIMPRESSIONS");
            AdjustEvent event = new AdjustEvent(ParamEvent.ADJUST_ADMOBINTERIMPRESSIONS);
            event.addCallbackParameter(Key.APP_ID, HttpUtil.appId);
            if (userInfo != null) event.addCallbackParameter(Key.OPEN_ID, userInfo.getOpenId());
            Adjust.trackEvent(event);
        }
    }
    // iron插屏广告 展示
    public void is_iner_impress(UserInfo userInfo) {
        if (isInitOk) {
            LogUtil.e(TAG, "ADJUST_ISINTERIMPRESSIONS");
            AdjustEvent event = new AdjustEvent(ParamEvent.ADJUST_ISINTERIMPRESSIONS);
            event.addCallbackParameter(Key.APP_ID, HttpUtil.appId);
            if (userInfo != null) event.addCallbackParameter(Key.OPEN_ID, userInfo.getOpenId());
            Adjust.trackEvent(event);
        }
    }

    /**
     * Tracks a caller-supplied token, such as one of the public ADJUST_RVCLICK fields. Unlike the
     * other ad methods, it also attaches the username when userInfo is present. The token itself
     * is written to the log.
     */
    public void rvclick(UserInfo userInfo, String event) {
        if (isInitOk) {
            LogUtil.e(TAG, "rvclick:" + event);
            AdjustEvent adjustEvent = new AdjustEvent(event);
            adjustEvent.addCallbackParameter(Key.APP_ID, HttpUtil.appId);
            if (userInfo != null) {
                adjustEvent.addCallbackParameter(Key.OPEN_ID, userInfo.getOpenId());
                adjustEvent.addCallbackParameter(Key.USERNAME_ID, userInfo.getUsername());
            }
            Adjust.trackEvent(adjustEvent);
        }
    }

    /**
     * Subscription events carry the app id and, when userInfo is non-null, the open id. The four
     * methods after this one use the same form with their own tokens.
     */
    public void hasSubscribed(UserInfo userInfo) {
        if (isInitOk) {
            LogUtil.e(TAG, "ADJUST_SUBSCRIBED");
            AdjustEvent event = new AdjustEvent(ParamEvent.ADJUST_SUBSCRIBED);
            event.addCallbackParameter(Key.APP_ID, HttpUtil.appId);
            if (userInfo != null) event.addCallbackParameter(Key.OPEN_ID, userInfo.getOpenId());
            Adjust.trackEvent(event);
        }
    }

    public void subscriptionWindow(UserInfo userInfo) {
        if (isInitOk) {
            LogUtil.e(TAG, "ADJUST_SUBSCRIPTIONWINDOW");
            AdjustEvent event = new AdjustEvent(ParamEvent.ADJUST_SUBSCRIPTIONWINDOW);
            event.addCallbackParameter(Key.APP_ID, HttpUtil.appId);
            if (userInfo != null) event.addCallbackParameter(Key.OPEN_ID, userInfo.getOpenId());
            Adjust.trackEvent(event);
        }
    }

    public void subscriptionClosed(UserInfo userInfo) {
        if (isInitOk) {
            LogUtil.e(TAG, "ADJUST_SUBSCRIPTIONCLOSED");
            AdjustEvent event = new AdjustEvent(ParamEvent.ADJUST_SUBSCRIPTIONCLOSED);
            event.addCallbackParameter(Key.APP_ID, HttpUtil.appId);
            if (userInfo != null) event.addCallbackParameter(Key.OPEN_ID, userInfo.getOpenId());
            Adjust.trackEvent(event);
        }
    }

    public void subscriptionFreetrial(UserInfo userInfo) {
        if (isInitOk) {
            LogUtil.e(TAG, "ADJUST_SUBSCRIPTIONFREETRIAL");
            AdjustEvent event = new AdjustEvent(ParamEvent.ADJUST_SUBSCRIPTIONFREETRIAL);
            event.addCallbackParameter(Key.APP_ID, HttpUtil.appId);
            if (userInfo != null) event.addCallbackParameter(Key.OPEN_ID, userInfo.getOpenId());
            Adjust.trackEvent(event);
        }
    }

    public void subscriptionAcceptads(UserInfo userInfo) {
        if (isInitOk) {
            LogUtil.e(TAG, "ADJUST_SUBSCRIPTIONACCEPTADS");
            AdjustEvent event = new AdjustEvent(ParamEvent.ADJUST_SUBSCRIPTIONACCEPTADS);
            event.addCallbackParameter(Key.APP_ID, HttpUtil.appId);
            if (userInfo != null) event.addCallbackParameter(Key.OPEN_ID, userInfo.getOpenId());
            Adjust.trackEvent(event);
        }
    }

    /**
     * Callback parameter names attached to events. Changing a value changes the name under which
     * that parameter is reported for every event that uses it.
     */
    private static class Key {

        // 玩家账号相关
        // 平台ID
        static final String APP_ID = "appid";
        /**
         * openid is sent by most user-related methods. userid below is used only by facebookRegis,
         * googleRegis, fbBind and gpBind, which take a plain id.
         */
        static final String OPEN_ID = "openid";
        static final String USERNAME_ID = "username";

        static final String USER_ID = "userid";

        // 订单信息相关
        static final String PRICE = "price";
        /**
         * orderid and price are set only by payStats and firstPay, and currency always carries the
         * fixed string TWD.
         */
        static final String ORDER_ID = "orderid";
        static final String CURRENCY = "currency";

        // 广告错误码
        static final String ADMOB_ERROR_CODE = "admob_error";
        static final String FB_ERROR_CODE = "facebook_error";
    }

}
