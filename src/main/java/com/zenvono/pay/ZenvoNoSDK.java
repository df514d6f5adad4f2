/*
 * Gives a static entry point for game code, with no state of its own. Most methods look up the
 * SdkManager singleton through getInstance and forward their arguments, sometimes to a method with
 * a different name, such as Login to silentLogin or roleUpgrade to reportLevelUp. showADRequest,
 * showShareInviteRequest and both debug-mode methods call static SdkManager methods instead.
 * Return values come straight from SdkManager.
 */
package com.zenvono.pay;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.zenvono.commonapi.net.RequestCallback;
import com.zenvono.pay.entity.OrderInfo;
import com.zenvono.pay.inter.ZenvoNoSDKListener;

import java.util.Map;

public class ZenvoNoSDK {
    static String TAG = "ZenvoNoSDK";

    /**
     * Takes the Application, unlike sdkInit, which takes an Activity and the listener that will
     * receive SDK events.
     */
    public static void init(Application application) {
        SdkManager.getInstance().init(application);
    }

    public static void sdkInit(Activity activity, ZenvoNoSDKListener listener) {
        SdkManager.getInstance().initSdk(activity, listener);
    }

    /**
     * Forwards to silentLogin rather than opening a login page; goClickLogin opens the page.
     */
    public static void Login(Activity activity) {
        SdkManager.getInstance().silentLogin(activity);
    }

    /**
     * Only asks SdkManager to show the logout dialog; the logout itself is left to that dialog.
     */
    public static void Logout(Activity activity) {
        SdkManager.getInstance().showLogoutDialog(activity);
    }

    public static void pay(Activity activity, OrderInfo orderInfo) {
        SdkManager.getInstance().pay(activity, orderInfo);
    }

    /**
     * Same as pay, but also hands notifyUrl to payWithNotifyUrl.
     */
    public static void pay(Activity activity, OrderInfo orderInfo, String notifyUrl) {
        SdkManager.getInstance().payWithNotifyUrl(activity, orderInfo, notifyUrl);
    }

    public static void setRoleData(Activity activity, String roleId, String roleName, int roleLevel, String zoneId, String zoneName) {
        SdkManager.getInstance().reportRole(activity, roleId, roleName, roleLevel, zoneId, zoneName);
    }

    public static void roleUpgrade(Activity activity, int level, String levelName) {
        SdkManager.getInstance().reportLevelUp(activity, level, levelName);
    }

    /**
     * The open id returned here is SdkManager's user id.
     */
    public static String getOpenId() {
        return SdkManager.getInstance().getUserId();
    }

    public static void onEvent(Activity activity, String eventId, Map<String, String> parameters) {
        SdkManager.getInstance().trackEvent(activity, eventId, parameters);
    }

    /**
     * Forwards the event name to logCpEvent.
     */
    public static void CPEvent(String eventName) {
        SdkManager.getInstance().logCpEvent(eventName);
    }

    public static void showUserCenter(Activity mActivity) {
        SdkManager.getInstance().openUserCenter(mActivity);
    }

    public static void changeAccount(Activity mActivity) {
        SdkManager.getInstance().changeAccount(mActivity);
    }

    public static void goClickLogin(Activity mActivity) {
        SdkManager.getInstance().openLoginPage(mActivity);
    }

    public static boolean isLogin() {
        return SdkManager.getInstance().isLoggedIn();
    }

    /**
     * Despite its name, this forwards to onAppResume.
     */
    public static void validateIntegration(Activity activity) {
        SdkManager.getInstance().onAppResume(activity);
    }

    /**
     * Forwards to SdkManager's onDestroy.
     */
    public static void destoryBanner() {
        SdkManager.getInstance().onDestroy();
    }

    /**
     * Uses the static prefetch, so it does not go through getInstance; prefetch has no body yet,
     * so requestCallback is not called.
     */
    public static void showADRequest(Activity mActivity, RequestCallback requestCallback) {
        SdkManager.prefetch(mActivity, requestCallback);
    }

    /**
     * A static call like showADRequest; the results go to requestCallback.
     */
    public static void showShareInviteRequest(Activity mActivity, String roleId, RequestCallback requestCallback) {
        SdkManager.fetchInviteList(mActivity, roleId, requestCallback);
    }

    public static void showFacebookShare(Activity activity, String url) {
        SdkManager.getInstance().shareFacebookUrl(activity, url);
    }

    public static void showFacebookShare(Activity activity, Uri shareVideo, String message) {
        SdkManager.getInstance().shareFacebookUri(activity, shareVideo, message);
    }

    public static void showFacebookShare(Activity activity, Bitmap imageBitmap) {
        SdkManager.getInstance().shareFacebookImage(activity, imageBitmap);
    }

    public static void showBindAccount(Activity mActivity) {
        SdkManager.getInstance().openLinkAccount(mActivity);
    }


    public static void showKefuSupport(Activity mActivity) {
        SdkManager.getInstance().openSupportCenter(mActivity);
    }

    /**
     * Passes request code, result code and data unchanged to dispatchActivityResult.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        SdkManager.getInstance().dispatchActivityResult(requestCode, resultCode, data);
    }

    public static String getSdkVersion() {
        return SdkManager.getInstance().getSdkVersion();
    }

    public static boolean isDebugMode() {
        return SdkManager.isDebugMode();
    }

    /**
     * Static, so it works without an SdkManager instance.
     */
    public static void setDebugMode(boolean isdebugmode) {
        SdkManager.setDebugMode(isdebugmode);
    }
}
