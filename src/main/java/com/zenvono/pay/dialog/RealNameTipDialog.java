package com.zenvono.pay.dialog;

import android.content.Context;

import com.zenvono.pay.SdkManager;
import com.zenvono.pay.inter.ConfirmListener;

/**
 * 未实名提示框（服务器返回 110 时弹出）：去认证打开实名认证框
 */
public class RealNameTipDialog extends CommonDialog {

    public RealNameTipDialog(final Context context) {
        super(context, SdkManager.getStringByName("real_name"),
                SdkManager.getStringByName("af_cancel"), SdkManager.getStringByName("af_go_real_name"));
        setMessageText(SdkManager.getStringByName("af_real_name_tip_content"));
        setCallback(new ConfirmListener() {
            @Override
            public void OnCancelListener() {
                dismiss();
            }

            @Override
            public void OnAffirmListener() {
                dismiss();
                new RealNameDialog(context, true, false).show();
            }
        });
    }
}
