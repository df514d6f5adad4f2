package com.zenvono.pay.dialog;

import android.app.Activity;

import com.zenvono.pay.SdkManager;
import com.zenvono.pay.inter.ConfirmListener;
import com.zenvono.pay.utils.PageNavigator;

/**
 * 领取礼包前提示绑定邮箱：去绑定打开绑定邮箱页面
 */
public class BindMailDialog extends CommonDialog {

    public BindMailDialog(final Activity activity) {
        super(activity, SdkManager.getStringByName("bind_email"),
                SdkManager.getStringByName("af_cancel"), SdkManager.getStringByName("af_go_bind"));
        setMessageText(SdkManager.getStringByName("af_gift_need_bind_email"));
        setCallback(new ConfirmListener() {
            @Override
            public void OnCancelListener() {
                dismiss();
            }

            @Override
            public void OnAffirmListener() {
                dismiss();
                PageNavigator.openBindEmail(activity);
            }
        });
    }
}
