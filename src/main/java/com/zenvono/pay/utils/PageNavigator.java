/*
 * Static helpers that open the SDK's screens from an Activity by building an explicit Intent and
 * starting it. Web pages go to WebActivity with url and title extras taken from SdkConfig and
 * string resources. The phone and email binding screens are started for a result, so the caller's
 * onActivityResult receives request code 155. Google login opens only when the Play Store app is
 * installed; otherwise a toast is shown.
 */
package com.zenvono.pay.utils;

import android.app.Activity;
import android.content.Intent;

import com.zenvono.pay.SdkManager;
import com.zenvono.pay.activity.BindEmailActivity;
import com.zenvono.pay.activity.BoundPhoneActivity;
import com.zenvono.pay.activity.CardActivity;
import com.zenvono.pay.activity.GameGiftBagActivity;
import com.zenvono.pay.activity.GoogleLoginActivity;
import com.zenvono.pay.activity.MessageActivity;
import com.zenvono.pay.activity.RechargeActivity;
import com.zenvono.pay.activity.WebActivity;
import com.zenvono.pay.SdkConfig;

public class PageNavigator {
    /**
     * 打开客服中心
     */
    public static void openCustomerService(Activity context) {

        Intent intent = new Intent(context, WebActivity.class);
        String url = SdkConfig.getPageServiceUrl();

        intent.putExtra("url", url);
        intent.putExtra("title", context.getResources().getString(ResourceUtil.getStringResourceId(context, "af_custom_service")));
        context.startActivity(intent);
    }

    /**
     * 打开消息列表
     */
    public static void openMessages(Activity context) {
        Intent intent = new Intent(context, MessageActivity.class);
        context.startActivity(intent);
    }

    /**
     * 打开点卡列表
     */
    public static void openCards(Activity context) {
        Intent intent = new Intent(context, CardActivity.class);
        context.startActivity(intent);
    }

    /**
     * 礼包列表
     */
    public static void openGiftBags(Activity context) {
        Intent intent = new Intent(context, GameGiftBagActivity.class);
        context.startActivity(intent);
    }

    /**
     * 充值
     */
    public static void openRecharge(Activity context) {
        Intent intent = new Intent(context, RechargeActivity.class);
        context.startActivity(intent);
    }

    public static void openBindPhone(Activity context) {
        Intent intent = new Intent(context, BoundPhoneActivity.class);
        intent.putExtra("title", SdkManager.getStringByName("bind_phone"));
        // Request code 155 is shared with openBindEmail, so a caller handling results cannot tell
        // the two screens apart by the code alone.
        context.startActivityForResult(intent, 155);
    }

    /**
     * Opens the protocol page in WebActivity with a title, the protocol URL and two boolean
     * extras, finish_one and INVITE, both set true.
     */
    public static void openAgreement(Activity context) {
        Intent intent = new Intent(context, WebActivity.class);
        SdkManager.getStringByName("af_disagree_protocol");
        intent.putExtra("title", SdkManager.getStringByName("af_agreement"));
        intent.putExtra("url", SdkConfig.getProtocolUrl());
        intent.putExtra("finish_one", true);
        intent.putExtra("INVITE", true);
        context.startActivity(intent);
    }

    /**
     * Uses the same request code as openBindPhone and passes no title extra.
     */
    public static void openBindEmail(Activity context) {
        Intent intent = new Intent(context, BindEmailActivity.class);
        context.startActivityForResult(intent, 155);
    }

    public static void openGoogleLogin(Activity context) {
        String googlePlayPackage = "com.android.vending";
        // com.android.vending is the Google Play Store package; without it the login activity is
        // never started.
        if (AppLauncher.isAppInstalled(context, googlePlayPackage)) {
            Intent intent = new Intent(context, GoogleLoginActivity.class);
            intent.putExtra("curType", "google_login");
            context.startActivity(intent);
        } else {
            ToastUtil.showToast(context, SdkManager.getStringByName("google_play_not_install_tip"));
        }
    }


}
