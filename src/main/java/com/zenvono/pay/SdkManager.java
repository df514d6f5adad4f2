/*
 * Acts as the single entry point that game code calls to set up the payment and account SDK, log
 * users in, create orders, report roles, handle push topics and start Facebook sharing. initSdk
 * reads the app id, key and channel into HttpUtil statics, taken either from a JSON comment
 * embedded in the APK or from manifest meta-data. It then checks storage permission and calls
 * completeInit, which loads server config and reports success through a ListenerDelegate that
 * wraps the game's listener. After init has succeeded, silentLogin chooses token login, the
 * account page or guest login from the local user database; each successful login stores the user,
 * calls startSdk and notifies the listener. A dispatcher loaded by reflection takes over login,
 * pay, role reporting, logout and account switching whenever isFusionSdkEnabled is true. State is
 * shared through static fields and the fields of the one eagerly created instance.
 */
package com.zenvono.pay;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.zenvono.commonapi.ApiClient;
import com.zenvono.commonapi.account.AccountApi;
import com.zenvono.commonapi.http.DeviceInfo;
import com.zenvono.commonapi.http.HttpUtil;
import com.zenvono.commonapi.net.ApiUrls;
import com.zenvono.commonapi.net.RequestCallback;
import com.zenvono.commonapi.net.RequestClient;
import com.zenvono.pay.activity.BaseActivity;
import com.zenvono.pay.activity.CheckPermissionActivity;
import com.zenvono.pay.activity.FacebookShareActivity;
import com.zenvono.pay.activity.GamePayActivity;
import com.zenvono.pay.activity.GamePayNoScreenActivity;
import com.zenvono.pay.activity.BindAccountActivity;
import com.zenvono.pay.activity.LoginUseTokenActivity;
import com.zenvono.pay.activity.KefuActivity;
import com.zenvono.pay.activity.UserCenterActivity;
import com.zenvono.pay.dao.UserDao;
import com.zenvono.pay.dialog.BaseDialog;
import com.zenvono.pay.dialog.GameUpdateDialog;
import com.zenvono.pay.dialog.LogoutDialog;
import com.zenvono.pay.entity.AppConfig;
import com.zenvono.pay.entity.OrderInfo;
import com.zenvono.pay.entity.PayMethod;
import com.zenvono.pay.entity.RoleInfo;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.inter.ZenvoNoSDKListener;
import com.zenvono.pay.inter.GuideRealListener;
import com.zenvono.pay.inter.LifecycleCallback;
import com.zenvono.pay.inter.SdkCallback;
import com.zenvono.pay.inter.SimpleCallback;
import com.zenvono.pay.lifecycle.ActivityLifecycleListener;
import com.zenvono.pay.lifecycle.PayParams;
import com.zenvono.pay.net.ApiResponseCallback;
import com.zenvono.pay.utils.ActivityHolder;
import com.zenvono.pay.utils.AppDirs;
import com.zenvono.pay.utils.AppUtil;
import com.zenvono.pay.utils.LogUtil;
import com.zenvono.pay.utils.ResourceUtil;
import com.zenvono.pay.utils.SharedPrefsHelper;
import com.zenvono.pay.utils.StatisticsUtil;
import com.zenvono.pay.utils.ToastUtil;
import com.zenvono.pay.view.LoadingDialog;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.File;
import java.io.FileOutputStream;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkManager {

    /**
     * Set to true only inside ListenerDelegate.onInitSuccess and never reset here; silentLogin
     * does nothing while it is false.
     */
    public static boolean initSucceeded;
    /**
     * Read by startSdk and the onResume and onPause callbacks to decide whether to show or hide
     * the floating ball; the onDestroy callback clears it.
     */
    public static boolean floatingBallShown;
    private static boolean debugMode;

    /**
     * Written by init(Application) and returned by getContext; every resource lookup in this class
     * depends on it being set first.
     */
    private static Application application;
    /**
     * Filled by parseComment or loadMetaData during initSdk; while it is null, payWithNotifyUrl
     * returns without doing anything.
     */
    private AppConfig appConfig;
    /**
     * Holds the logged-in user. A login state of 1 means logged in and 0 means logged out, as
     * isLoggedIn reads it; reportRole caches role data here for later orders.
     */
    private UserInfo currentUser;

    /**
     * Null until initSdk runs and a ListenerDelegate from then on, so the null checks elsewhere
     * only matter for calls made before init.
     */
    private ZenvoNoSDKListener listener;

    private SimpleCallback extraListener;
    private GuideRealListener guideRealListener;
    private SdkCallback callback;
    /**
     * Static initialisers run in source order, so this constructor runs before the static block
     * below; the marker-file settings for logging and debug mode are applied only after the
     * dispatcher lookup.
     */
    private static SdkManager instance = new SdkManager();

    /**
     * Static and overwritten by initSdk and silentLogin; startSdk, the floating ball, the update
     * dialog and the push-message handling all use whichever activity was stored last.
     */
    private static Activity currentActivity;

    /**
     * Null when the reflective lookup in the constructor fails, and each fusion branch then stays
     * off because isFusionSdkEnabled needs a non-null dispatcher.
     */
    private ActivityLifecycleListener dispatcher;
    /**
     * Starts out empty; shareFacebookUrl parses whatever setShareUrl stored, so an unset value
     * gives an empty Uri.
     */
    private static String shareUrl = "";

    public static String getShareUrl() {
        return shareUrl;
    }

    public static void setShareUrl(String url) {
        shareUrl = url;
    }

    static {
        // Creates the SDK directory if it is missing and then checks it again, so both flags stay
        // false whenever the directory cannot be created.
        if (!AppDirs.dir.exists()) {
            AppDirs.createDirs();
        }
        boolean logEnabled = false;
        boolean debugEnabled = false;
        if (AppDirs.dir.exists()) {
            // Logging and debug mode are enabled only when the marker files log.en and debug.en
            // exist inside that directory; their contents are never read.
            logEnabled = new File(AppDirs.dir, "log.en").exists();
            debugEnabled = new File(AppDirs.dir, "debug.en").exists();
        }

        //初始化DebugMode以及Log
        LogUtil.setLogEnabled(logEnabled);
        setDebugMode(debugEnabled);
    }

    /**
     * Loads the optional fusion implementation by class name with its no-argument constructor. Any
     * failure (class absent, not an ActivityLifecycleListener, not instantiable) is caught and
     * logged, and dispatcher stays null.
     */
    private SdkManager() {
        try {
            Class aClass = Class.forName("com.zenvono.sdk.Sdk");
            dispatcher = (ActivityLifecycleListener) aClass.newInstance();
        } catch (Exception e) {
            LogUtil.e("ZenvoNoPaySDK", "当前没有是用聚合功能");
            e.printStackTrace();
        }
    }

    public static SdkManager getInstance() {
        return instance;
    }

    /**
     * Precondition: init(Application) must have run, because getContext returns null before that
     * and this dereference would then fail.
     */
    public static Resources getResources() {
        return getContext().getResources();
    }

    /**
     * Only logs when application is unset and still returns the null value, so callers get no
     * exception from here itself.
     */
    public static Context getContext() {
        if (application == null) {
            LogUtil.e("ZenvoNoSdk", "please complete sdk_plugin  initialization first");
        }
        return application;
    }

    /**
     * Turns a resource name such as af_parse_exception into an id through ResourceUtil and then
     * reads the localised string, so the SDK's messages follow the host app's resources.
     */
    public static String getStringByName(String name) {
        return getResources().getString(ResourceUtil.stringId(getContext(), name));
    }


    public static String[] getStringArrayByName(String name){
        return getResources().getStringArray(ResourceUtil.arrayId(getContext(),name));
    }


    public static boolean isDebugMode() {
        return debugMode;
    }

    public static void setDebugMode(boolean debugMode) {
        SdkManager.debugMode = debugMode;
    }

    /**
     * Registers an application-wide callback but forwards only events whose activity is the very
     * same object as targetActivity (reference equality). Each call adds a separate registration
     * and nothing in this class removes one. Without an application it only logs and registers
     * nothing.
     */
    public static void registerLifecycleCallbacks(final Activity targetActivity, final LifecycleCallback callback) {
        if (application == null) {
            LogUtil.e("ZenvoNoSdk", "please complete sdk_plugin  initialization first");
            return;
        }
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                if (targetActivity == activity) {
                    callback.onCreate(bundle);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                if (targetActivity == activity) {
                    callback.onStart();
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                if (targetActivity == activity) {
                    callback.onResume();
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (targetActivity == activity) {
                    callback.onPause();
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (targetActivity == activity) {
                    callback.onStop();
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                if (targetActivity == activity) {
                    callback.onSaveInstanceState(bundle);
                }
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (targetActivity == activity) {
                    callback.onDestroy();
                }
            }
        });
    }

    public static int getResourceId(String resId) {
        return ResourceUtil.resourceId(getContext(), resId);
    }

    public UserInfo getCurrentUser() {
        return currentUser;
    }

    /**
     * Marks the user as logged in before storing it, so isLoggedIn returns true at once. It writes
     * through instance (the same singleton) and hands the token to AccountApi so later requests
     * carry it. The user must not be null.
     */
    public void setCurrentUser(UserInfo user) {
        user.setLoginState(1);
        instance.currentUser = user;
        AccountApi.getInstance().setToken(user.getToken());
    }

    /**
     * True only when the reflective dispatcher loaded and SdkConfig reports that the built-in
     * login is off; every branch that hands work to the third-party SDK tests this.
     */
    private boolean isFusionSdkEnabled() {
        return dispatcher != null && !SdkConfig.isAfLogin();
    }

    /**
     * Stores the Application so resource lookups and lifecycle registration work, and starts
     * statistics. In fusion mode it forwards the Application to the dispatcher, but only if
     * feature code 245 is supported; otherwise it just logs.
     */
    public void init(Application application) {

        SdkManager.application = application;

        StatisticsUtil.init(application);

        LogUtil.d("ZenvoNoPaySDK", "_initFB:" + isFusionSdkEnabled());
        if (isFusionSdkEnabled()) {
            // 245: 第三方init
            if (dispatcher.isFeatureSupported(245)) {
                dispatcher.attachApplication(application);
            } else {
                LogUtil.e("ZenvoNoPaySDK", "没有实现第三方init方法");
            }
        }
    }

    /**
     * 初始化Sdk
     */
    public void initSdk(final Activity activity, final ZenvoNoSDKListener sdkListener) {

        // Turns logging on for every initSdk call, whether or not the log.en marker file exists.
        LogUtil.setLogEnabled(true);
        currentActivity = activity;

        // Wraps the game listener so that onInitSuccess also sets initSucceeded. Because the field
        // now always holds a delegate, the listener != null checks below always pass even if
        // sdkListener is null.
        setListener(new ListenerDelegate(sdkListener));

        com.zenvono.commonapi.http.AppConfig.init(activity);
        StatisticsUtil.logInitSdk(activity);

        // A non-empty comment string from the APK is treated as JSON config; an empty one means
        // the values come from manifest meta-data instead.
        String comment = AppUtil.readChannelFromApk(activity);

        // A missing or empty google_app_id is reported through onInitFailure but does not stop
        // init. If the lookup itself throws, the catch reports the same failure.
        try {
            if (TextUtils.isEmpty(SdkManager.getStringByName("google_app_id")) && listener != null) {
                listener.onInitFailure("google_appid_missing");
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onInitFailure("google_appid_missing");
            }
        }
        // Picks the config source: meta-data when there is no APK comment, otherwise the comment,
        // with meta-data as the fallback when the comment is not valid JSON.
        if (TextUtils.isEmpty(comment)) {
            try {
                loadMetaData(currentActivity);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.onInitFailure("metaData" + SdkManager.getStringByName("af_msg_exception"));
                }
            }
        } else {
            try {
                LogUtil.e(getClass().getSimpleName(), "comment:" + comment);
                parseComment(comment);
            } catch (JSONException e1) {
                // parseComment may already have set some HttpUtil fields before the JSONException;
                // loadMetaData overwrites them, but only when the manifest has a meta-data bundle.
                try {
                    loadMetaData(currentActivity);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onInitFailure("metaData" + SdkManager.getStringByName("af_msg_exception"));
                    }
                }
                LogUtil.e(getClass().getSimpleName(), "json" + SdkManager.getStringByName("af_parse_exception"));
            }
        }

        if (listener != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // On Android M and later, device info is collected only when storage permission is
                // granted. Otherwise checkPermission shows a toast, CheckPermissionActivity is
                // started with the permission array, and initSdk returns before completeInit,
                // which is public and is not called on this path.
                if (checkPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE",
                        activity.getString(ResourceUtil.stringId(activity, "missing_sd_permssion")))
                        ) {
                    DeviceInfo.collect(activity);
                } else {
                    String[] permissions = {"android.permission.WRITE_EXTERNAL_STORAGE"};

                    Intent intent = new Intent(activity, CheckPermissionActivity.class);
                    intent.putExtra("permissions", permissions);
                    activity.startActivity(intent);
                    return;
                }
            } else {
                DeviceInfo.collect(activity);
            }
            completeInit(activity, sdkListener);
        }
    }

    /**
     * Loads server config. With a dispatcher present, its callback initialises the third-party SDK
     * only when the built-in login is off. Without one, the plain SdkConfig.init is used. Area
     * data and push-message handling then run in either case.
     */
    public void completeInit(final Activity activity, final ZenvoNoSDKListener sdkListener){
        if (dispatcher != null) {
            SdkConfig.init(activity, new SdkConfig.LoginCallback() {
                @Override
                public void onResult(boolean afLogin) {
                    LogUtil.d("ZenvoNoPaySDK", "UserThirdListener:" + !afLogin);
                    if (!afLogin) {
                        // The third-party SDK is initialised only when the server turns the
                        // built-in login (af_login) off. A fresh delegate wraps the same game
                        // listener.
                        dispatcher.init(activity, new ListenerDelegate(sdkListener));
                    }
                }
            });
        } else {
            SdkConfig.init(activity);
        }
        SdkConfig.loadAreas(currentActivity);

        // In fusion mode success is not reported here; initSucceeded becomes true only when some
        // delegate's onInitSuccess is called, such as the one handed to dispatcher.init.
        if (!isFusionSdkEnabled()) {
            LogUtil.e(getClass().getSimpleName(), "初始化成功");
            // Goes through ListenerDelegate, so initSucceeded is set before the game's callback
            // runs and silentLogin can be called from inside that callback.
            listener.onInitSuccess();
        }

        // Runs on every completed init, reading extras from the intent that launched the stored
        // activity.
        handlePushMessage(currentActivity);
    }

    /**
     * Example: {"AF_APPID":123,"AF_APPKEY":"k","AF_CHANNELID":7} gives appId "123" and channelId
     * "7". AF_APPID must be numeric, while get(...).toString() accepts a number or a string
     * channel. A missing key throws JSONException, and initSdk then falls back to meta-data.
     */
    private void parseComment(String comment) throws JSONException {
        JSONObject object = new JSONObject(comment);
        HttpUtil.appId = String.valueOf(object.getInt("AF_APPID"));
        String appKey = object.getString("AF_APPKEY");
        HttpUtil.signKey = appKey;
        HttpUtil.channelId = object.get("AF_CHANNELID").toString();

        AppConfig config = new AppConfig();
        config.setAppId(HttpUtil.appId);
        config.setAppKey(appKey);
        this.setAppConfig(config);
        LogUtil.e("ZenvoNoPaySDK", "Comment:productid:" + HttpUtil.appId);
        // The app key is never logged; a non-empty key appears only as asterisks.
        LogUtil.e("ZenvoNoPaySDK", "Comment:appkey:" + (TextUtils.isEmpty(appKey) ? "" : "******"));
        LogUtil.e("ZenvoNoPaySDK", "Comment:retailer::" + HttpUtil.channelId);
    }

    /**
     * Reads the same three keys from manifest meta-data. Bundle.getInt returns 0 for a missing or
     * non-integer AF_APPID, so appId becomes "0". AF_CHANNELID must be present for the toString
     * call to work. With no meta-data bundle nothing is set and appConfig stays null.
     */
    private void loadMetaData(Activity activity) throws PackageManager.NameNotFoundException {
        ApplicationInfo applicationInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
        Bundle bundle = applicationInfo.metaData;
        if (bundle != null) {
            HttpUtil.appId = String.valueOf(bundle.getInt("AF_APPID"));
            String appKey = bundle.getString("AF_APPKEY");
            HttpUtil.signKey = appKey;
            LogUtil.e("ZenvoNoPaySDK", "meta:id" + HttpUtil.appId);
            LogUtil.e("ZenvoNoPaySDK", "meta:appKey" + (TextUtils.isEmpty(appKey) ? "" : "******"));
            HttpUtil.channelId = bundle.get("AF_CHANNELID").toString();
            LogUtil.e("ZenvoNoPaySDK", "meta:channelId::" + HttpUtil.channelId);
            AppConfig config = new AppConfig(HttpUtil.appId, appKey);
            this.setAppConfig(config);
        }
    }

    /**
     * Called after each successful login. It starts the floating-ball heartbeat, records the
     * current activity and hooks that activity's lifecycle. In fusion mode it stops there, so no
     * floating ball is shown and no notices are fetched.
     */
    public void startSdk() {
        FloatBallManager.getInstance().startHeartbeat();

        ActivityHolder.getInstance().setActivity(currentActivity);

        registerLifecycleCallbacks(currentActivity, new LifecycleCallback() {
            @Override
            public void onCreate(Bundle savedInstanceState) {
                LogUtil.e("ZenvoNoPaySDK", "cece--activityOnCreate");
            }

            @Override
            public void onStart() {
                LogUtil.e("ZenvoNoPaySDK", "cece--activityOnStart");
                FloatBallManager.getInstance().startHeartbeat();
            }

            @Override
            public void onResume() {
                LogUtil.e("ZenvoNoPaySDK", "cece--activityOnResume");
                // The ball is shown again on resume only when it is not already shown, a user is
                // logged in, and fusion mode is off.
                if (!floatingBallShown && isLoggedIn() && !isFusionSdkEnabled()) {
                    LogUtil.e("ZenvoNoPaySDK", "增加浮动球");
                    FloatBallManager.getInstance().show(currentActivity);
                }
                StatisticsUtil.trackResume(currentActivity);
                ActivityHolder.getInstance().setActivity(currentActivity);
            }

            @Override
            public void onPause() {
                LogUtil.e("ZenvoNoPaySDK", "cece--activityOnPause");
                // In fusion mode this returns before trackPause, so pause statistics are skipped
                // whenever the ball flag is set.
                if (floatingBallShown) {
                    LogUtil.e("ZenvoNoPaySDK", "移除浮动球");
                    if (isFusionSdkEnabled()) {
                        return;
                    }
                    FloatBallManager.getInstance().hide(currentActivity);
                }
                StatisticsUtil.trackPause(currentActivity);
            }

            @Override
            public void onStop() {
                LogUtil.e("ZenvoNoPaySDK", "cece--activityOnStop");
                StatisticsUtil.onActivityStarted(currentActivity);
                // Clearing the holder on stop means ActivityHolder gives no activity until the
                // next onResume stores it again.
                ActivityHolder.getInstance().setActivity(null);
            }

            @Override
            public void onDestroy() {
                LogUtil.e("ZenvoNoPaySDK", "cece--activityOnDestroy");
                floatingBallShown = false;
                StatisticsUtil.onActivityStopped(currentActivity);
            }

            @Override
            public void onSaveInstanceState(Bundle outState) {
                LogUtil.e("ZenvoNoPaySDK", "cece--activitySaveInstance");
                // Destroys the floating-ball manager when the activity saves state; onStart
                // restarts its heartbeat.
                FloatBallManager.getInstance().destroy();
            }
        });

        if (isFusionSdkEnabled()) {
            return;
        }


        if (!floatingBallShown) {
            FloatBallManager.getInstance().show(currentActivity);
        }
        // Failures while fetching notices are only printed, so login completion is not affected.
        try {
            NoticeManager.getInstance().fetchNotices(currentActivity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a string of random decimal digits; length 8 gives values such as "04719253", keeping
     * leading zeros because the digits are concatenated as text.
     */
    private String randomDigits(int length) {
        SecureRandom random = new SecureRandom();
        String s = "";
        for (int i = 0; i < length; i++) {
            int digit = random.nextInt(10);
            s += digit;
        }
        return s;
    }

    /**
     * 静默登录
     */
    public void silentLogin(final Activity activity) {
        // Does nothing until init has reported success through the delegate.
        if (!initSucceeded) {
            return;
        }

        LogUtil.e("ZenvoNoPaySDK", "silentLogin--isUseFusionSdk:" + isFusionSdkEnabled());
        // In fusion mode the dispatcher handles login through onCreate when feature code 247 is
        // supported; if not, the code falls through to the built-in login below.
        if (isFusionSdkEnabled()) {
            //执行第三方登录方法
            if (dispatcher.isFeatureSupported(247)) {
                dispatcher.onCreate(activity);
                return;
            } else {
                LogUtil.e("ZenvoNoPaySDK", "没有实现第三方login方法");
            }
        }
        // Stored before the database lookup so the token, guest and account-page paths all use
        // this activity as currentActivity.
        currentActivity = activity;
        UserDao dao = UserDao.getInstance(currentActivity);
        List<UserInfo> users = dao.getUsers();
        if (!users.isEmpty()) {
            //存在在线用户
            UserInfo user = users.get(0);
            if (user != null) {
                LogUtil.e("ZenvoNoPaySDK", "user--from database:" + user.toString());
                if (!TextUtils.isEmpty(user.username)) {
                    // Automatic token login needs a non-empty account, the isMemory preference
                    // (true by default) and a stored login state of 1. Otherwise the account login
                    // page opens, pre-filled with this user.
                    if (!TextUtils.isEmpty(user.account) && SharedPrefsHelper.getBoolean(currentActivity, "isMemory", true) && user.getLoginState() == 1) {
                        tokenLogin(activity, user);
                    } else {
                        //跳转到账号登录页面
                        openTokenLoginActivity(activity, user);
                    }
                } else {
                    //跳到游客登录
                    LogUtil.e("ZenvoNoPaySDK", "找到在线用户但username为空");
                    guestLogin(activity);
                }
            } else {
                //跳到游客登录
                guestLogin(activity);
            }
        } else {
            //游客登录
            LogUtil.e("ZenvoNoPaySDK", "没找到在线用2");
            guestLogin(activity);
        }
    }

    //游客登录
    public void guestLogin(final Activity activity) {
        // Each guest login sends a fresh 8-digit random password with the request.
        String oneKeyUserPwd = randomDigits(8);
        ApiClient.getInstance().touristLogin(activity, oneKeyUserPwd, new ApiResponseCallback(activity) {
            @Override
            public void beginOnNetWork() {
                LogUtil.i(TAG, "touristLogin---开始登录");
            }

            @Override
            public void succeedOnResponse(int code, String result) {
                LogUtil.i(TAG, "touristLogin---登录成功");

                // A code of 1 means success. A null parse result or any other code goes to
                // failedOnError with the raw result text as the message.
                if (code == 1) {
                    // The parsed user is assigned to the field directly and then through
                    // setCurrentUser, which also sets login state 1 and the API token.
                    currentUser = UserInfo.fromJson(result);
                    if (null != currentUser) {
                        SdkManager.getInstance().setCurrentUser(currentUser);
                        StatisticsUtil.logRemoveLogin(currentUser);
                        UserDao.getInstance(activity).saveUser(currentUser);
                        // Always true after initSdk, so startSdk and the success callback run
                        // together after the user has been saved.
                        if (listener != null) {
                            SdkManager.getInstance().startSdk();
                            StatisticsUtil.logOneKeyRegister(currentUser);
                            StatisticsUtil.logAccountEvent(currentUser);
                            listener.onLoginSuccess(currentUser.getId(), currentUser.getToken());
                        }
                    } else {
                        failedOnError(code, result);
                    }

                } else {
                    failedOnError(code, result);
                }
            }

            @Override
            public void failedOnError(int errCode, String error) {
                LogUtil.i(TAG, "touristLogin---failedOnError:" + error + ";errCode:" + errCode);
                // Every failure is reported with the guest-login URL and then passed to the
                // listener as onLoginFailure.
                StatisticsUtil.reportError(activity, errCode, ApiUrls.buildUrl("api/account/guest/login"));
                if (listener != null) {
                    listener.onLoginFailure(error);
                }
            }
        });

    }

    // 使用已保存的token自动登录
    private void tokenLogin(final Activity activity, final UserInfo info) {
        // Logs in again with the token stored in the database. Success follows the same steps as
        // guest login, without the one-key-register event.
        ApiClient.getInstance().tokenLogin(activity, info.getToken(), new ApiResponseCallback(activity) {

                    @Override
                    public void beginOnNetWork() {
                        LogUtil.e(TAG, "autoLogin---beginOnNetWork");
                    }

                    @Override
                    public void succeedOnResponse(int code, String result) {
                        LogUtil.e(TAG, "autoLogin---succeedOnResponse");
                        if (code == 1) {
                            UserInfo user = UserInfo.fromJson(result);
                            if (user != null) {
                                SdkManager.getInstance().setCurrentUser(user);
                                StatisticsUtil.logRemoveLogin(user);
                                UserDao.getInstance(activity).saveUser(user);
                                if (listener != null) {
                                    SdkManager.getInstance().startSdk();
                                    StatisticsUtil.logAccountEvent(user);
                                    listener.onLoginSuccess(user.getId(), user.getToken());
                                }
                            } else {
                                //解析异常
                                String error = "json" + SdkManager.getStringByName("af_parse_exception");
                                // A code of 1 with an unparsable body is reported with a localised
                                // parse-error message instead of the raw result.
                                failedOnError(code, error);
                            }
                        } else {
                            failedOnError(code, result);
                        }
                    }

                    @Override
                    public void failedOnError(int errCode, String error) {
                        LogUtil.e(TAG, "autoLogin---登录失败code：" + errCode + ";msg:" + error);
                        StatisticsUtil.reportError(activity, errCode, ApiUrls.buildUrl("api/account/token/login"));
                        if (listener != null) {
                            listener.onLoginFailure(error);
                        }
                        // After any token-login failure the account login page opens for the same
                        // user, using currentActivity rather than the activity passed in.
                        openTokenLoginActivity(currentActivity, info);
                    }
                }
        );
    }

    /**
     * The display name is preferred for the username field and the account is used only when the
     * display name is empty; the stored token goes along with it.
     */
    private void openTokenLoginActivity(Activity activity, UserInfo info) {
        //跳到特定账号登录
        Intent intent = new Intent(activity, LoginUseTokenActivity.class);
        if (TextUtils.isEmpty(info.displayName)) {
            intent.putExtra("username", info.getAccount());
        } else {
            intent.putExtra("username", info.getDisplayName());
        }
        intent.putExtra("token", info.getToken());
        activity.startActivity(intent);
    }

    /**
     * 游戏调用登录界面
     */
    public void openLoginPage(Activity activity) {
        // Only works after a user is held in memory; otherwise it just logs and no page opens.
        if (currentUser != null) {
            openTokenLoginActivity(activity, currentUser);
        } else {
            LogUtil.e("ZenvoNoPaySDK", "goClickLogin--用户信息为空");
        }
    }

    /**
     * 切换用户
     */
    public void changeAccount(Activity activity) {
        // In fusion mode the dispatcher handles account switching through onPause when feature
        // code 251 is supported; if not, the built-in switch below runs.
        if (isFusionSdkEnabled()) {
            if (dispatcher.isFeatureSupported(251)) {
                dispatcher.onPause(activity);
                return;
            } else {
                LogUtil.e("ZenvoNoPaySDK", "没有实现第三方changeAccount方法");
            }
        }
        // Marks the user logged out in memory and in the database by uid, so the next silentLogin
        // finds that user stored with a changed state.
        if (currentUser != null) {
            currentUser.setLoginState(0);
            UserDao.getInstance(activity).logout(currentUser.getUid());
        }
        // Clearing the token, destroying the floating ball, finishing every BaseActivity and
        // dismissing every BaseDialog all happen before onChangeUser, so the game gets the
        // callback with no SDK UI left.
        AccountApi.getInstance().setToken(null);
        removeFloatingBall();
        FloatBallManager.getInstance().destroy();
        BaseActivity.finishAll();
        BaseDialog.dismissAll();
        if (listener != null) {
            listener.onChangeUser();
        }
    }

    public void pay(Activity activity, OrderInfo info) {
        // An empty notify URL means no notify_url parameter is added.
        payWithNotifyUrl(activity, info, "");
    }

    public void payWithNotifyUrl(Activity activity, OrderInfo info, String notifyUrl) {
        // Returns silently when config has not loaded or the order is null; the listener is not
        // called.
        if (appConfig == null || info == null) {
            return;
        }

        HashMap<String, String> mapParams = new HashMap<>();

        // Without a logged-in user no order is submitted at all. Without role info, the order is
        // sent with an empty parameter map, and notify_url is dropped even if it was given.
        if (currentUser != null) {
            if (currentUser.getRoleInfo() != null) {
                mapParams.put("zone_id", currentUser.getRoleInfo().zoneId);

                mapParams.put("zone_name", currentUser.getRoleInfo().zoneName);
                mapParams.put("role_id", currentUser.getRoleInfo().roleId);

                mapParams.put("role_name", currentUser.getRoleInfo().roleName);
                mapParams.put("role_level", String.valueOf(currentUser.getRoleInfo().roleLevel));
                if (!TextUtils.isEmpty(notifyUrl)) {
                    mapParams.put("notify_url", notifyUrl);
                }
            }
            submitOrder(activity, mapParams, info);
        }
    }

    /**
     * Creates a server order and then routes payment. The loading dialog is shown and dismissed
     * only while the activity is not finishing.
     */
    private void submitOrder(final Activity activity, HashMap<String, String> params, final OrderInfo payInfo) {
        final LoadingDialog loadingDialog = new LoadingDialog(activity);
        loadingDialog.setMessage(SdkManager.getStringByName("commit"));
        ApiClient.payApi().createOrder(activity, payInfo, params,
                new ApiResponseCallback(activity) {
                    @Override
                    public void beginOnNetWork() {
                        LogUtil.i(TAG, "创建订单....");
                        if (!activity.isFinishing()) {
                            loadingDialog.show();
                        }
                    }

                    @Override
                    public void succeedOnResponse(int code, String result) {
                        if (!activity.isFinishing()) {
                            if (loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        }
                        try {
                            LogUtil.e(TAG, "订单内容：" + result);
                            if (code == 1) {
                                // payMethodMap and the selected method are static fields of
                                // GamePayActivity, so they are cleared and refilled here before
                                // that screen opens.
                                GamePayActivity.payMethodMap.clear();
                                JSONObject data = new JSONObject(result);
                                JSONArray payMethods = data.getJSONArray("pay_methods");

                                for (int i = 0; i < payMethods.length(); i++) {
                                    JSONObject payMethod = (JSONObject) payMethods.get(i);
                                    String type = payMethod.getString("type");
                                    String api = payMethod.getString("api");
                                    int payType = payMethod.getInt("pay_type");
                                    PayMethod pmd = new PayMethod(type, api, payType);
                                    // Entries are keyed by type, so a repeated type replaces the
                                    // earlier entry. The first method in the array becomes the
                                    // default selection; an empty array leaves the previous
                                    // selection in place.
                                    GamePayActivity.payMethodMap.put(type, pmd);

                                    if (i == 0) {
                                        GamePayActivity.selectedPayMethod = pmd;
                                        GamePayActivity.selectedPayIndex = 0;
                                    }
                                }

                                // iap must be present; a missing key, like any other missing
                                // field, throws JSONException, which the catch below only prints,
                                // so the listener gets no callback.
                                boolean iap = data.getBoolean("iap");

                                // The server's order id, name and fee are written into payInfo,
                                // which the intents and pay-failure callbacks then carry.
                                payInfo.setGenerateOrderId(data.getString("order_id"));
                                payInfo.setGoodsName(data.getString("order_name"));
                                payInfo.setPayAmount(data.getString("fee"));

                                // In fusion mode with iap, payment goes to the dispatcher's login
                                // method with both the server order id and the game's order id,
                                // only if feature code 250 is supported; either way no payment
                                // screen opens.
                                if (isFusionSdkEnabled() && iap) {
                                    PayParams map = new PayParams();
                                    map.put("pay_amount", data.getString("fee"));
                                    map.put("goods_name", data.getString("order_name"));
                                    map.put("order_id", data.getString("order_id"));
                                    map.put("goods_desc", data.getString("order_desc"));
                                    map.put("product_id", data.getString("product_id"));
                                    map.put("cp_order_id", payInfo.getOrderId());
                                    if (dispatcher.isFeatureSupported(250)) {
                                        dispatcher.login(activity, map);
                                    } else {
                                        LogUtil.e(TAG, "没有实现第三方pay方法");
                                    }
                                    return;
                                }


                                // Without fusion, iap orders open the screenless pay activity and
                                // the others open GamePayActivity with the full order response.
                                // isSimplePayMode is set from iap, which is false on that branch.
                                if (iap) {
                                    Intent intent = new Intent(activity
                                            , GamePayNoScreenActivity.class);
                                    intent.putExtra("order_siap", iap);
                                    intent.putExtra("orderInfo", payInfo);
                                    intent.putExtra("orderResponse", result);
                                    activity.startActivity(intent);
                                } else {
                                    GamePayActivity.isSimplePayMode = iap;
                                    Intent intent = new Intent(activity
                                            , GamePayActivity.class);
                                    intent.putExtra("orderInfo", payInfo);
                                    intent.putExtra("orderResponse", result);
                                    activity.startActivity(intent);
                                }
                                LogUtil.i(TAG, "创建订单成功");
                            } else {
                                // A non-success code shows the server text as a toast and reports
                                // failure with whatever order id payInfo already held, since the
                                // server id is set only on success.
                                ToastUtil.show(activity, result);
                                listener.onPayFailure(payInfo.getGenerateOrderId(), result);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void failedOnError(int errCode, String error) {
                        LogUtil.i(TAG, "error.... " + error);
                        LogUtil.e("huangtao", "failedOnError: " + error);
                        StatisticsUtil.reportError(activity, errCode, ApiUrls.buildUrl("api/pay/order/new"));
                        if (!activity.isFinishing() && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        // Network failures also report the order id payInfo held before this
                        // request.
                        listener.onPayFailure(payInfo.getGenerateOrderId(), error);
                    }
                });
    }

    public static void prefetch(Activity activity, RequestCallback callback) {
    }

    public ZenvoNoSDKListener getListener() {
        return listener;
    }

    /**
     * Private so that only initSdk can install a listener, always wrapped in a ListenerDelegate.
     */
    private void setListener(ZenvoNoSDKListener listener) {
        this.listener = listener;
    }

    public SimpleCallback getExtraListener() {
        return extraListener;
    }

    public void setExtraListener(SimpleCallback listener) {
        this.extraListener = listener;
    }

    public GuideRealListener getGuideRealListener() {
        return guideRealListener;
    }

    public void setGuideRealListener(GuideRealListener listener) {
        this.guideRealListener = listener;
    }

    public SdkCallback getCallback() {
        return callback;
    }

    public AppConfig getAppConfig() {
        return appConfig;
    }

    /**
     * Writes through instance, so the singleton's field is the one that changes whichever
     * reference is used.
     */
    public void setAppConfig(AppConfig config) {
        instance.appConfig = config;
    }

    public void trackEvent(Activity activity, String eventName, Map<String, String> data) {
        StatisticsUtil.logCpEvent(eventName, data);
    }

    public boolean isLoggedIn() {
        // Only a state of exactly 1 counts as logged in; null users, state 0 and any other value
        // all give false.
        if (currentUser == null || currentUser.getLoginState() == 0) {
            return false;
        }else if (currentUser.getLoginState() == 1){
            return true;
        }
        return false;
    }

    /**
     * Only called under the Android M version check in initSdk. It checks the permission without
     * requesting it, shows the rationale as a toast when denied, and returns whether it is
     * granted.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean checkPermission(Activity activity, String permission, String rationale) {
        int permissionState = activity.checkSelfPermission(permission);
        LogUtil.e("ZenvoNoPaySDK", "Permission---" + permissionState);
        if (permissionState != PackageManager.PERMISSION_GRANTED) {
            if (!TextUtils.isEmpty(rationale)) {
                LogUtil.e("ZenvoNoPaySDK", rationale);
                Toast.makeText(activity, rationale, Toast.LENGTH_SHORT).show();
            }
            return false;
        }
        return true;
    }


    /**
     * Unlike changeAccount, this keeps the database entry, the floating-ball manager and open
     * dialogs, and only hides the ball, finishes BaseActivity screens and reports onLogout.
     */
    public void logout() {
        if (currentUser != null) {
            currentUser.setLoginState(0);
        }
        AccountApi.getInstance().setToken(null);
        removeFloatingBall();
        BaseActivity.finishAll();
        if (listener != null) {
            listener.onLogout();
        }
    }


    public void removeFloatingBall() {
        // In fusion mode the floating ball is left alone, matching startSdk, which never shows it
        // in that mode.
        if (isFusionSdkEnabled()) {
            return;
        }
        FloatBallManager.getInstance().hide(currentActivity);

    }

    public void showLogoutDialog(Activity activity) {
        // In fusion mode the dispatcher's onResume replaces the logout dialog when feature code
        // 248 is supported; otherwise the built-in dialog is shown if the activity is still alive.
        if (isFusionSdkEnabled()) {
            if (dispatcher.isFeatureSupported(248)) {
                dispatcher.onResume(activity);
                return;
            } else {
                LogUtil.e("ZenvoNoPaySDK", "没有实现第三方logout方法");
            }
        }
        if (activity != null && !activity.isFinishing()) {
            new LogoutDialog(activity).show();
        }
    }

    /**
     * Sends role data to the server. In fusion mode it also forwards the data to the dispatcher's
     * pay method when feature code 249 is supported, without returning, so the server report
     * always happens.
     */
    public void reportRole(final Activity activity, final String roleId, final String roleName, final int level, final String zoneId, final String zoneName) {
        HashMap<String, String> params = new HashMap<>();
        params.put("zone_id", zoneId);
        params.put("zone_name", zoneName);
        params.put("role_id", roleId);
        params.put("role_level", String.valueOf(level));
        params.put("role_name", roleName);
        if (isFusionSdkEnabled()) {
            if (dispatcher.isFeatureSupported(249)) {
                dispatcher.pay(activity, roleId, roleName, level, zoneId, zoneName);
            } else {
                LogUtil.e("ZenvoNoPaySDK", "没有实现第三方setRoleData方法");
            }
        }


        RequestClient.get(activity, "api/user/report_role", params, new ApiResponseCallback(currentActivity) {
            @Override
            public void beginOnNetWork() {

            }

            @Override
            public void succeedOnResponse(int code, String result) {
                // Only on success is the role cached on the current user; payWithNotifyUrl and
                // reportLevelUp read that cache later.
                if (code == 1) {
                    RoleInfo roleInfo = new RoleInfo();
                    roleInfo.zoneId = zoneId;
                    roleInfo.zoneName = zoneName;
                    roleInfo.roleId = roleId;
                    roleInfo.roleName = roleName;
                    roleInfo.roleLevel = level;
                    if (currentUser != null) {
                        currentUser.setRoleInfo(roleInfo);
                    }
                    LogUtil.e(TAG, "角色上传成功");
                }
            }

            @Override
            public void failedOnError(int errCode, String error) {
                StatisticsUtil.reportError(activity, errCode, ApiUrls.buildUrl("api/user/report_role"));
            }
        });
    }

    /**
     * Needs down_url, version and force_update in the JSON. A missing key is caught and no dialog
     * appears, and nothing is shown when the stored activity is null or finishing.
     */
    void showUpdateDialog(JSONObject jsObj) {
        try {
            LogUtil.e("ZenvoNoPaySDK", "UPDATE");
            if (currentActivity != null && !currentActivity.isFinishing()) {
                LogUtil.e("ZenvoNoPaySDK", "UPDATE:" + jsObj);
                GameUpdateDialog dialog = new GameUpdateDialog(currentActivity,
                        jsObj.getString("down_url"), jsObj.getString("version"),
                        jsObj.getBoolean("force_update"));
                dialog.show();
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }

    }

    /**
     * Re-reports the cached role with only the level changed; levelName is only logged. Nothing is
     * sent until a reportRole call has succeeded and cached a role.
     */
    public void reportLevelUp(Activity activity, int newestLevel, String levelName) {
        LogUtil.e("ZenvoNoPaySDK", "newest_level:" + newestLevel + ",level_name:" + levelName);
        if (null != currentUser && null != currentUser.getRoleInfo()) {
            RoleInfo roleInfo = currentUser.getRoleInfo();
            reportRole(activity, roleInfo.roleId, roleInfo.roleName, newestLevel, roleInfo.zoneId, roleInfo.zoneName);
        }
    }

    public String getUserId() {
        // Returns an empty string whenever isLoggedIn is false, so a logged-out user's id is not
        // exposed.
        return isLoggedIn() ? currentUser.getId() : "";
    }

    public String getSdkVersion() {
        return "5.2.0";
    }

    public void logCpEvent(String eventName) {
        StatisticsUtil.logCpEvent(eventName);
    }

    public static void fetchInviteList(Activity activity, String roleId, RequestCallback requestCallback) {
        StatisticsUtil.fetchInviteList(activity, roleId, requestCallback);
    }

    public void openUserCenter(Activity activity) {
        // Opens the user centre only for a logged-in user; otherwise it just logs.
        if (isLoggedIn()) {//login
            Intent intent = new Intent();
            intent.setClass(activity, UserCenterActivity.class);
            activity.startActivity(intent);
        } else {
            LogUtil.e("ZenvoNoPaySDK", "no login");
        }
    }

    public void openSupportCenter(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, KefuActivity.class);
        activity.startActivity(intent);
    }

    public void onAppResume(Activity activity) {
    }

    public void onDestroy() {
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }


    /**
     * Fetches the Firebase instance token. On success it passes the token to the listener's
     * onRealNameRegister and to StatisticsUtil, then subscribes to topics. A failed task is only
     * logged and no topics are subscribed.
     */
    public void initPushToken(final Activity activity) {
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(@NonNull Task<InstanceIdResult> task) {
                if (!task.isSuccessful()) {
                    LogUtil.w("ZenvoNoPaySDK", "getInstanceId failed", task.getException());
                    return;
                }
                if (task.getResult() != null) {
                    // Get new Instance ID token
                    String token = task.getResult().getToken();
                    if (listener != null) {
                        listener.onRealNameRegister(token);
                    }
                    StatisticsUtil.fetchFirePushKey(activity, token);
                    LogUtil.d("ZenvoNoPaySDK", "getInstanceId----token--" + token);
                    subscribeTopics();
                }

            }
        });
    }

    private void subscribeTopics() {
        // Every device subscribes to the all topic; the result is only logged.
        FirebaseMessaging.getInstance().subscribeToTopic("all").addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                String msg = "msg all subscribed";
                if (!task.isSuccessful()) {
                    msg = "msg all subscribe_failed";
                }
                LogUtil.d("ZenvoNoPaySDK", "subscribe all Topic---msg:" + msg);
            }
        });
        //default locale

        Locale locale = Resources.getSystem().getConfiguration().locale;
        // Examples: zh-CN maps to zh-cn, zh-TW maps to zh-tw, en-GB maps to zh-us, and fr-FR keeps
        // the default zh-cn. The zh checks come first and contains is case-sensitive.
        String countryCodeValue = locale.getLanguage() + "-" + locale.getCountry();
        String countryCode = "zh-cn";
        if (countryCodeValue.equals("zh-CN")) {
            countryCode = "zh-cn";
        } else if (countryCodeValue.contains("zh")) {
            countryCode = "zh-tw";
        } else if (countryCodeValue.contains("en")) {
            countryCode = "zh-us";
        }
        FirebaseMessaging.getInstance().subscribeToTopic(countryCode).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                String msg = "msg language subscribed";
                if (!task.isSuccessful()) {
                    msg = "msg language subscribe_failed";
                }
                LogUtil.d("ZenvoNoPaySDK", "subscribe language Topic---msg:" + msg);
            }
        });
    }

    /**
     * Logs every launch-intent extra, then shows a message dialog when type is "1" and msg is not
     * empty. Both extras are cast to String, so a non-string value under either key throws
     * ClassCastException.
     */
    private void handlePushMessage(Activity activity) {
        //处理推送
        StringBuilder sb = new StringBuilder();
        if (activity.getIntent().getExtras() != null) {
            for (String key : activity.getIntent().getExtras().keySet()) {
                sb.append("键：" + key + "-值：" + activity.getIntent().getExtras().get(key) + "\n");
            }
            LogUtil.d("ZenvoNoPaySDK", "toastPushMsg:--" + sb.toString());
            String type = (String) activity.getIntent().getExtras().get("type");
            String msg = (String) activity.getIntent().getExtras().get("msg");
            if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(msg) && type.equals("1")) {
                showMessageDialog(msg, activity);
            }
        }
    }

    /**
     * 提示消息弹窗
     */
    private void showMessageDialog(String messageString, Activity context) {
        if (null == messageString) {
            return;
        }
        // The dialog cannot be cancelled by back or outside touch; only its confirm button closes
        // it.
        new AlertDialog.Builder(context).setMessage(messageString)
                .setCancelable(false)
                .setPositiveButton(getStringByName("anfan_confirm"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .create()
                .show();
    }

    /**
     * The quote travels under the extra key topic, the same key shareFacebookUrl uses.
     */
    public void shareFacebookUri(Activity activity, Uri uri, String quote) {
        Intent intent = new Intent(activity, FacebookShareActivity.class);
        intent.setData(uri);
        intent.putExtra("topic", quote);
        activity.startActivity(intent);
    }


    public void shareFacebookImage(Activity activity, Bitmap bitmap) {
        Intent intent = new Intent(activity, FacebookShareActivity.class);
        // If saving the bitmap fails, the intent carries a null Uri.
        intent.setData(saveBitmapToCache(activity, bitmap));
        activity.startActivity(intent);
    }


    public void shareFacebookUrl(Activity activity, String quote) {
        Intent intent = new Intent(activity, FacebookShareActivity.class);
        Uri uri = Uri.parse(getShareUrl());
        intent.setData(uri);
        intent.putExtra("topic", quote);
        activity.startActivity(intent);
    }


    /**
     * Writes a JPEG at quality 100 to the app cache, named by the current time in milliseconds. It
     * returns a file Uri, or null on any exception.
     */
    private Uri saveBitmapToCache(Context context, Bitmap bitmap) {
        File cacheDir = context.getCacheDir();
        File targetFile = new File(cacheDir + File.separator + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream fos = new FileOutputStream(targetFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
            return Uri.fromFile(targetFile);
        } catch (Exception e) {
            return null;
        }
    }

    public void openLinkAccount(Activity activity) {
        Intent linkIntent = new Intent(activity, BindAccountActivity.class);
        activity.startActivity(linkIntent);
    }

    /**
     * Forwards every activity result to the dispatcher whenever one is loaded, even when fusion
     * mode is off.
     */
    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        if (dispatcher != null) {
            dispatcher.onActivityResult(requestCode, resultCode, data);
        } else {
            LogUtil.e(getClass().getSimpleName(), "mDispatch is null");
        }
    }

    /**
     * Forwards each callback unchanged to the game's listener; onInitSuccess is the only one that
     * also updates SDK state.
     */
    private class ListenerDelegate implements ZenvoNoSDKListener {
        ZenvoNoSDKListener delegate;

        ListenerDelegate(ZenvoNoSDKListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onInitSuccess() {
            // The flag is set before forwarding so that code running inside the game's
            // onInitSuccess can already call silentLogin.
            initSucceeded = true;
            delegate.onInitSuccess();
        }

        @Override
        public void onInitFailure(String msg) {
            delegate.onInitFailure(msg);
        }

        @Override
        public void onLoginSuccess(String userId, String token) {
            delegate.onLoginSuccess(userId, token);
        }

        @Override
        public void onLoginFailure(String msg) {
            delegate.onLoginFailure(msg);
        }

        @Override
        public void onLoginCancel() {
            delegate.onLoginCancel();
        }

        @Override
        public void onChangeUser() {
            delegate.onChangeUser();
        }

        @Override
        public void onLogout() {
            delegate.onLogout();
        }

        @Override
        public void onBindAccountSuccess(String account) {
            delegate.onBindAccountSuccess(account);
        }

        @Override
        public void onRealNameRegister(String token) {
            delegate.onRealNameRegister(token);
        }

        @Override
        public void onPaySuccess(String orderId, String productId) {
            delegate.onPaySuccess(orderId, productId);
        }

        @Override
        public void onPayFailure(String orderId, String msg) {
            delegate.onPayFailure(orderId, msg);
        }

        @Override
        public void onPayCancel() {
            delegate.onPayCancel();
        }

        @Override
        public void onPayUnderway(String orderId) {
            delegate.onPayUnderway(orderId);
        }
    }
}
