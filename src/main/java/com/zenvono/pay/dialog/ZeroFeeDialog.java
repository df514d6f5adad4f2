package com.zenvono.pay.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.zenvono.pay.SdkManager;
import com.zenvono.pay.inter.ConfirmListener;

/**
 * 实付金额为 0 的提示：订单已完成，确定后关闭支付页面
 */
public class ZeroFeeDialog extends CommonDialog {

    public ZeroFeeDialog(final Context context) {
        super(context, SdkManager.getStringByName("af_tip"), null, SdkManager.getStringByName("af_affirm"));
        setMessageText(SdkManager.getStringByName("af_zero_fee_tip"));
        setCallback(new ConfirmListener() {
            @Override
            public void OnCancelListener() {
                dismiss();
            }

            @Override
            public void OnAffirmListener() {
                dismiss();
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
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
