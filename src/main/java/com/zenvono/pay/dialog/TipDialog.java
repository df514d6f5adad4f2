/*
 * Base class for the single-button tips. It builds a CommonDialog with no cancel label and hides
 * the cancel button and its divider in onCreate. Confirm closes the dialog, and when closeScreen
 * is true it also finishes the hosting activity. The cancel handler only dismisses.
 */
package com.zenvono.pay.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.zenvono.pay.SdkManager;
import com.zenvono.pay.inter.ConfirmListener;

/**
 * 只有"确定"一个按钮的提示框；closeScreen 为 true 时确定后关闭所在页面
 */
class TipDialog extends CommonDialog {

    TipDialog(final Context context, String messageName, final boolean closeScreen) {
        // A null cancel label is passed because that button is hidden later.
        super(context, SdkManager.getStringByName("af_tip"), null, SdkManager.getStringByName("af_affirm"));
        setMessageText(SdkManager.getStringByName(messageName));
        setCallback(new ConfirmListener() {
            @Override
            public void OnCancelListener() {
                dismiss();
            }

            @Override
            public void OnAffirmListener() {
                dismiss();
                // Finishing happens only when the context is an Activity; with any other context
                // the dialog just closes.
                if (closeScreen && context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hiding has to wait until onCreate, when the layout exists. Called earlier, hideView
        // finds no view and does nothing.
        hideView("af_tv_cancel");
        hideView("af_v_btn_line");
    }
}
