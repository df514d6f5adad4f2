/*
 * Customer service screen with two entries: the SDK's own customer service page and a chat in the
 * messenger app with package com.facebook.orca. onCreateView inflates activity_kefu and registers
 * this activity as the click listener of both frames. onMyClick then chooses an action by
 * comparing the clicked view with the two stored frames.
 */
package com.zenvono.pay.activity;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.zenvono.pay.SdkConfig;
import com.zenvono.pay.SdkManager;
import com.zenvono.pay.utils.AppLauncher;
import com.zenvono.pay.utils.LogUtil;
import com.zenvono.pay.utils.PageNavigator;
import com.zenvono.pay.utils.ResourceUtil;
import com.zenvono.pay.utils.ToastUtil;

/**
 * 客服中转界面
 *
 */
public class KefuActivity extends BaseActivity {

    private FrameLayout serviceButton; //客服入口
    private FrameLayout messengerButton; //facebook messenger入口

    @Override
    public String getAnfanTitle() {
        return SdkManager.getStringByName("af_custom_service");
    }

    @Override
    public View onCreateView() {
        View contentView = inflateViewByXML("activity_kefu");
        LogUtil.e("KefuActivity", "onCreateView: "+SdkManager.getInstance().getUserId());
        bindViews(contentView);
        return contentView;
    }

    private void bindViews(View contentView) {
        serviceButton = (FrameLayout) findViewByName(contentView, "fl_ss");
        messengerButton = (FrameLayout) findViewByName(contentView, "fl_rg");

        serviceButton.setOnClickListener(this);
        messengerButton.setOnClickListener(this);
    }

    @Override
    protected void onMyClick(View v) {
        super.onMyClick(v);

        if (v == serviceButton) {
            PageNavigator.openCustomerService(this);
        } else if (v == messengerButton) {
            // The chat opens only when that app is installed and a page id is configured;
            // otherwise a tip asks the user to install the app.
            if (AppLauncher.isAppInstalled(this, "com.facebook.orca") && !TextUtils.isEmpty(SdkConfig.getFacebookId())) {
                Uri uri = Uri.parse("fb-messenger://user/" + SdkConfig.getFacebookId() + "/");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setPackage("com.facebook.orca");
                startActivity(intent);
            } else {
                ToastUtil.showTip(this, getString(ResourceUtil.getStringId(this, "please_install_message")));
            }
        }
    }
}
