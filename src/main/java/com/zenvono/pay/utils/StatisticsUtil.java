/*
 * Sends this SDK's analytics events to Firebase Analytics, Facebook App Events and Adjust (through
 * AdjustStats), and wraps a few ApiClient requests for invite lists, push keys and error reports.
 * Most log methods build a fresh Bundle with newEventBundle, add a few parameters and send that
 * same bundle under the same event name to both Firebase and Facebook, then call the matching
 * AdjustStats method. All state is static and shared: init stores the Application that both lazily
 * created loggers are built from, so init must run before any log method. logInitSdk also records
 * the activity passed to it.
 */
package com.zenvono.pay.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.zenvono.commonapi.ApiClient;
import com.zenvono.commonapi.net.RequestCallback;
import com.zenvono.pay.SdkManager;
import com.zenvono.pay.net.ApiResponseCallback;
import com.zenvono.pay.dao.UserDao;
import com.zenvono.pay.entity.OrderInfo;
import com.zenvono.pay.entity.ShareInviteBean;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.stats.AdjustStats;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsUtil {

    /**
     * Log tag under which most log methods write the event name they are about to send.
     */
    private static String tag = "StatisticaUtil";

    /**
     * Set only by init; both lazy logger getters read it when they first create their logger.
     */
    private static Application application;
    /**
     * Assigned by logInitSdk to the activity it receives.
     */
    private static Activity currentActivity;
    private static FirebaseAnalytics firebaseAnalytics;
    private static AppEventsLogger facebookLogger;

    /**
     * Created lazily from the stored application, so init must have run first; otherwise
     * newLogger receives a null context.
     */
    private static AppEventsLogger getFacebookLogger() {
        if (facebookLogger == null) {
            facebookLogger = AppEventsLogger.newLogger(application);
        }
        return facebookLogger;
    }

    /**
     * Lazily bound to the application set in init, so calling any log method before init passes
     * a null context here.
     */
    private static FirebaseAnalytics getFirebaseAnalytics() {
        if (firebaseAnalytics == null) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(application);
        }
        return firebaseAnalytics;
    }

    /**
     * The application is stored before Facebook activation and Adjust setup, so the lazy getters
     * can use it on the first event.
     */
    public static void init(Application application) {
        StatisticsUtil.application = application;
        AppEventsLogger.activateApp(application);
        //集成adjust数据
        AdjustStats.getInstance().init(application);
    }

    /**
     * A new bundle per event keeps one event's parameters out of the next; every event built here
     * carries a "time" entry from AppUtil.currentTimeString.
     */
    private static Bundle newEventBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("time", AppUtil.currentTimeString());
        return bundle;
    }

    /**
     * The init_sdk event carries an empty init_sdk parameter besides the time; the activity is
     * recorded only after both loggers have been called.
     */
    public static void logInitSdk(Activity activity) {
        Bundle bundle = newEventBundle();
        bundle.putString("init_sdk", "");
        getFirebaseAnalytics().logEvent("init_sdk", bundle);
        getFacebookLogger().logEvent("init_sdk", bundle);
        currentActivity = activity;
    }

    public static void logAccountEvent(@NotNull UserInfo user) {
        Bundle bundle = newEventBundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, user.getUserId());
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, user.getUsername());
        // Only types 1 and 2 produce events: type 1 sends "a2" and Adjust registration data, type
        // 2 sends "a1" and Adjust login data, any other type sends nothing.
        if (user.getType() == 1) {
            Log.e(tag, "a2");
            getFirebaseAnalytics().logEvent("a2", bundle);
            getFacebookLogger().logEvent("a2", bundle);
            //集成adjust注册数据
            AdjustStats.getInstance().RegisterStats(user);

        } else if (user.getType() == 2) {
            Log.e(tag, "a1");
            getFacebookLogger().logEvent("a1", bundle);
            getFirebaseAnalytics().logEvent("a1", bundle);
            //集成adjust登录数据
            AdjustStats.getInstance().LoginStats(user);
        }

        //获取推送token
        SdkManager.getInstance().initPushToken(SdkManager.getInstance().getCurrentActivity());

    }

    /**
     * 请求分享邀请列表
     */
    private static void requestInviteList(Activity context, final String roleId, final RequestCallback requestCallback) {
        // An empty or null roleId fails through this request's callback without touching the
        // network.
        if (TextUtils.isEmpty(roleId)) {
            if(requestCallback != null)requestCallback.failedOnError(0, "roleId is null");
            return;
        }
        ApiClient.getInstance().getInviteList(context, roleId, new ApiResponseCallback(context) {
            @Override
            public void succeedOnResponse(int statusCode, String inviteList) {
                LogUtil.e(TAG,"分享邀请："+inviteList);
                List<ShareInviteBean> infos = new ArrayList<>();
                try {
                    // Only status 1 is parsed; any other status is reported as a failure with code
                    // 0 and the response is discarded.
                    if(statusCode == 1) {

                        JSONObject json = new JSONObject(inviteList);

                        // getJSONArray and getString throw JSONException when the key is missing,
                        // which ends in the catch below and a failure with code 0.
                        JSONArray invite_list = json.getJSONArray("invite_list");

                        //分享链接
                        SdkManager.setShareUrl(json.getString("share_url"));

                        if(invite_list != null && invite_list.length() > 0) {

                            for (int i = 0; i < invite_list.length(); i++) {

                                JSONObject inviteJson = invite_list.getJSONObject(i);

                                ShareInviteBean inviteInfo = ShareInviteBean.initWithJson(inviteJson);

                                // Entries for which initWithJson returns null are skipped; for
                                // example three entries with one null result give a list of two.
                                if(inviteInfo != null) infos.add(inviteInfo);

                            }
                        }

                        // A status-1 response whose list is empty still succeeds, with an empty
                        // list.
                        if(requestCallback != null)requestCallback.succeedOnResult(infos);

                    }else {
                        if(requestCallback != null)requestCallback.failedOnError(0, "json解析错误");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if(requestCallback != null)requestCallback.failedOnError(0, "json解析错误");
                }
            }

            @Override
            public void beginOnNetWork() {
                LogUtil.i(TAG,"开始分享邀请....");
                // Network start and errors are passed straight through to the caller's callback
                // when one was given.
                if(requestCallback != null)requestCallback.beginOnNetWork();
            }

            @Override
            public void failedOnError(int errorCode, String message) {
                LogUtil.e(TAG,"分享邀请error.... " + message);
                if(requestCallback != null)requestCallback.failedOnError(errorCode, message);
            }
        });
    }

    /**
     * Each fetch answers its own callback, even when a second fetch starts before the first answers.
     */
    public static void fetchInviteList(Activity context, final String roleId, RequestCallback cb) {
        requestInviteList(context, roleId, cb);
    }

    /**
     * Same as logPurchaseWithCategory with the category fixed to "googlePay".
     */
    public static void logPurchase(OrderInfo orderInfo, UserInfo user) {
        logPurchaseWithCategory(orderInfo, user, "googlePay");
    }

    /**
     * When it fires, the first-pay event "a8" is sent before the purchase event "a3"; "a3" is sent
     * on every call.
     */
    public static void logPurchaseWithCategory(OrderInfo orderInfo, UserInfo user, String category) {
        // First-pay logging runs only when isFirstPay returns false for this user, and
        // markFirstPay is then called for the same user.
        if (!UserDao.getInstance(SdkManager.getContext()).isFirstPay(user)) {
            logFirstPay(orderInfo, user);
            UserDao.getInstance(SdkManager.getContext()).markFirstPay(user);
        }
        Bundle bundle = newEventBundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, orderInfo.getGenerateOrderId());
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, orderInfo.getGoodsName());
        // The amount is passed as the string from getPayAmount, and the currency is fixed rather
        // than taken from the order.
        bundle.putString(FirebaseAnalytics.Param.PRICE, orderInfo.getPayAmount());
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, "TWD");
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, category);
        // The success flag is an int 1, the only non-string value these bundles carry.
        bundle.putInt(AppEventsConstants.EVENT_PARAM_SUCCESS, 1);
        Log.e(tag, "a3");
        getFirebaseAnalytics().logEvent("a3", bundle);
        getFacebookLogger().logEvent("a3", bundle);
        //集成adjust充值数据
        AdjustStats.getInstance().payStats(orderInfo, user);

    }

    /**
     * Resume and pause reach Adjust only; nothing is sent to Firebase or Facebook.
     */
    public static void trackResume(@NonNull Activity activity) {
        //集成adjust数据
        AdjustStats.getInstance().onResume(activity);

    }

    public static void trackPause(@NonNull Activity activity) {
        //集成adjust数据
        AdjustStats.getInstance().onPause(activity);
    }


    /**
     * The user is reported ("a4") only when its uid is not yet among the stored users, so callers
     * call this before saveUser and it fires on an account's first login on this device. Every
     * stored user must have a non-null uid.
     */
    public static void logRemoveLogin(@NonNull UserInfo user) {
        // A null user or empty uid returns quietly with no event.
        if (user == null || TextUtils.isEmpty(user.getUid())) {
            return;
        }
        List<UserInfo> list = UserDao.getInstance(SdkManager.getContext()).getUsers();
        Boolean isExist = false;
        // The scan does not stop at a match; for stored uids u1 and u2, user u3 fires "a4" while
        // user u2 fires nothing.
        for (UserInfo storedUser : list) {
            if (storedUser.getUid().equals(user.getUid())) {
                isExist = true;
            }
        }
        if (!isExist) {
            Bundle bundle = newEventBundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, user.getUserId());
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, user.getUsername());
            Log.e(tag, "a4");
            getFirebaseAnalytics().logEvent("a4", bundle);
            getFacebookLogger().logEvent("a4", bundle);
            //集成adjust移除数据
            AdjustStats.getInstance().removalogin(user);

        }
    }

    /**
     * The uid is stored under a key equal to the event name, the pattern shared by the three
     * methods below.
     */
    public static void logFacebookRegister(String uid) {
        Bundle bundle = newEventBundle();
        bundle.putString("a5", uid);
        Log.e(tag, "a5");
        getFirebaseAnalytics().logEvent("a5", bundle);
        getFacebookLogger().logEvent("a5", bundle);
        //集成adjust facebook数据
        AdjustStats.getInstance().facebookRegis(uid);

    }

    /**
     * Same shape as logFacebookRegister under its own event name, ending in Adjust's googleRegis.
     */
    public static void logGoogleRegister(String uid) {
        Bundle bundle = newEventBundle();
        bundle.putString("a22", uid);
        Log.e(tag, "a22");
        getFirebaseAnalytics().logEvent("a22", bundle);
        getFacebookLogger().logEvent("a22", bundle);

        //集成adjust google数据
        AdjustStats.getInstance().googleRegis(uid);
    }


    /**
     * Same shape again, ending in Adjust's fbBind.
     */
    public static void logFbBind(String uid) {
        Bundle bundle = newEventBundle();
        bundle.putString("a23", uid);
        Log.e(tag, "a23");
        getFirebaseAnalytics().logEvent("a23", bundle);
        getFacebookLogger().logEvent("a23", bundle);

        //集成adjust fb bind数据
        AdjustStats.getInstance().fbBind(uid);
    }

    /**
     * Same shape again, ending in Adjust's gpBind.
     */
    public static void logGpBind(String uid) {
        Bundle bundle = newEventBundle();
        bundle.putString("a24", uid);
        Log.e(tag, "a24");
        getFirebaseAnalytics().logEvent("a24", bundle);
        getFacebookLogger().logEvent("a24", bundle);

        //集成adjust gp bind数据
        AdjustStats.getInstance().gpBind(uid);
    }



    /**
     * Only type 1 users produce "a6" and the Adjust call; other types are ignored.
     */
    public static void logOneKeyRegister(UserInfo user) {
        if (user.getType() == 1) {
            Bundle bundle = newEventBundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, user.getUserId());
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, user.getUsername());
            Log.e(tag, "a6");
            getFirebaseAnalytics().logEvent("a6", bundle);
            getFacebookLogger().logEvent("a6", bundle);
            //集成adjust一键注册数据
            AdjustStats.getInstance().onekeyRegis(user);

        }
    }

    /**
     * Same type 1 filter as logOneKeyRegister, sending "a7" and Adjust's accountRegister.
     */
    public static void logAccountRegister(UserInfo user) {
        if (user.getType() == 1) {
            Bundle bundle = newEventBundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, user.getUserId());
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, user.getUsername());
            Log.e(tag, "a7");
            getFirebaseAnalytics().logEvent("a7", bundle);
            getFacebookLogger().logEvent("a7", bundle);
            //集成adjust账号注册数据
            AdjustStats.getInstance().accountRegister(user);
        }
    }

    /**
     * Carries the same order fields as the purchase event but no category; logPurchaseWithCategory
     * calls it when its first-pay check passes.
     */
    public static void logFirstPay(OrderInfo orderInfo, UserInfo user) {
        Bundle bundle = newEventBundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, orderInfo.getGenerateOrderId());
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, orderInfo.getGoodsName());
        bundle.putString(FirebaseAnalytics.Param.PRICE, orderInfo.getPayAmount());
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, "TWD");
        bundle.putInt(AppEventsConstants.EVENT_PARAM_SUCCESS, 1);
        Log.e(tag, "a8");
        getFirebaseAnalytics().logEvent("a8", bundle);
        getFacebookLogger().logEvent("a8", bundle);
        //集成adjust首次充值数据
        AdjustStats.getInstance().firstPay(orderInfo, user);
    }

    /**
     * The four stay methods differ only in event name and the AdjustStats method they call; each
     * sends the user's id and name.
     */
    public static void logStayFiveMinutes(UserInfo user) {
        Bundle bundle = newEventBundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, user.getUserId());
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, user.getUsername());
        Log.e(tag, "a9");
        getFirebaseAnalytics().logEvent("a9", bundle);
        getFacebookLogger().logEvent("a9", bundle);
        //集成adjust 停留5分钟
        AdjustStats.getInstance().stayFiveMinute(user);
    }

    public static void logStayOneMinute(UserInfo user) {
        Bundle bundle = newEventBundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, user.getUserId());
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, user.getUsername());
        Log.e(tag, "a10");
        getFirebaseAnalytics().logEvent("a10", bundle);
        getFacebookLogger().logEvent("a10", bundle);
        //集成adjust 停留1分钟
        AdjustStats.getInstance().stayOneMinute(user);
    }

    public static void logStayTenMinutes(UserInfo user) {
        Bundle bundle = newEventBundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, user.getUserId());
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, user.getUsername());
        Log.e(tag, "a11");
        getFirebaseAnalytics().logEvent("a11", bundle);
        getFacebookLogger().logEvent("a11", bundle);
        //集成adjust 停留10分钟
        AdjustStats.getInstance().stayTenMinute(user);
    }

    public static void logStayThirtyMinutes(UserInfo user) {
        Bundle bundle = newEventBundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, user.getUserId());
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, user.getUsername());
        Log.e(tag, "a12");
        getFirebaseAnalytics().logEvent("a12", bundle);
        getFacebookLogger().logEvent("a12", bundle);
        //集成adjust 停留30分钟
        AdjustStats.getInstance().stayThirtyMinute(user);
    }

    /**
     * The caller picks the event name; time goes only to Adjust and is not added to the bundle.
     */
    public static void logStayTotalMinutes(UserInfo user, String actionName, String time) {
        Bundle bundle = newEventBundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, user.getUserId());
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, user.getUsername());
        Log.e(tag, actionName);
        getFirebaseAnalytics().logEvent(actionName, bundle);
        getFacebookLogger().logEvent(actionName, bundle);
        //集成adjust 总停留时间
        AdjustStats.getInstance().stayTotalMinute(user,time);
    }

    /**
     * Sends only the time entry to Firebase and Facebook, and only the name to Adjust.
     */
    public static void logCpEvent(String eventName) {
        Bundle bundle = newEventBundle();
        Log.e(tag, eventName);
        getFirebaseAnalytics().logEvent(eventName, bundle);
        getFacebookLogger().logEvent(eventName, bundle);
        AdjustStats.getInstance().CpEvent(eventName);
    }

    /**
     * 游戏事件及其参数
     */
    public static void logCpEvent(String eventName, Map<String, String> params) {
        // Params are copied after the time entry, so a "time" key in params replaces the
        // timestamp; a null map sends the time alone.
        Bundle bundle = newEventBundle();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }
        }
        Log.e(tag, eventName);
        getFirebaseAnalytics().logEvent(eventName, bundle);
        getFacebookLogger().logEvent(eventName, bundle);
        // Adjust receives only the event name; the caller's params are not passed to it.
        AdjustStats.getInstance().CpEvent(eventName);
    }

    /**
     * 请求fire push key
     *
     * @param context app context
     */
    public static void fetchFirePushKey(Context context, String fireEnv) {
        // The key is only logged on success and failure; nothing is stored or returned to the
        // caller.
        ApiClient.getInstance().getFirePushKey(context, fireEnv, new RequestCallback() {
            @Override
            public void succeedOnResult(Object firePushKey) {
                handlePushKey((String)firePushKey);
            }

            @Override
            public void beginOnNetWork() {
            }

            @Override
            public void failedOnError(int errorCode, String message) {
                Log.d(tag, "getFirePushKey ---fail");
            }

            public void handlePushKey(String firePushKey) {
                Log.d(tag, "getFirePushKey ---succeed" + firePushKey);
            }
        });
    }

    public static void reportError(Context context, int roleId, String remark) {
        // As with the push key, both outcomes are only logged, so the caller cannot learn whether
        // the report arrived.
        ApiClient.getInstance().reportError(context, roleId, remark, new RequestCallback() {
            @Override
            public void succeedOnResult(Object result) {
                handleReportResult((String)result);
            }

            @Override
            public void beginOnNetWork() {
            }

            @Override
            public void failedOnError(int errorCode, String message) {
                LogUtil.e(tag, "errorReporting ---fail");
            }

            public void handleReportResult(String result) {
                LogUtil.d(tag, "errorReporting ---succeed" + result);
            }
        });
    }

    /**
     * Both activity hooks are empty and have no effect when called.
     */
    public static void onActivityStarted(@NonNull Activity activity) {
    }

    public static void onActivityStopped(@NonNull Activity activity) {
    }
}
