package com.zenvono.pay.dialog;

import android.content.Context;
import android.os.Bundle;

import com.zenvono.pay.SdkManager;
import com.zenvono.pay.inter.ConfirmListener;

/**
 * 支付失败提示，可用 setMessageText 显示失败原因
 */
public class PayFailDialog extends CommonDialog {

    public PayFailDialog(Context context) {
        super(context, SdkManager.getStringByName("af_tip"), null, SdkManager.getStringByName("af_affirm"));
        setMessageText(SdkManager.getStringByName("af_pay_fail_tip"));
        setCallback(new ConfirmListener() {
            @Override
            public void OnCancelListener() {
                dismiss();
            }

            @Override
            public void OnAffirmListener() {
                dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideView("af_tv_cancel");
        hideView("af_v_btn_line");
    }
}
