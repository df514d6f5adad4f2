/*
 * Asks the user to confirm an under-age identity before the real-name form is submitted. Showing
 * this dialog hides the given RealNameDialog. The caller's ConfirmListener decides what each
 * button does.
 */
package com.zenvono.pay.dialog;

import android.content.Context;

import com.zenvono.pay.SdkManager;
import com.zenvono.pay.inter.ConfirmListener;

/**
 * 未成年身份确认框：显示时先隐藏实名认证框，由调用方决定重新显示或提交
 */
public class AuthConfirmDialog extends CommonDialog {
    private RealNameDialog realNameDialog;

    public AuthConfirmDialog(Context context, RealNameDialog realNameDialog) {
        super(context, SdkManager.getStringByName("real_name"),
                SdkManager.getStringByName("af_back_modify"), SdkManager.getStringByName("af_confirm_submit"));
        this.realNameDialog = realNameDialog;
        setMessageText(SdkManager.getStringByName("af_auth_under_age_tip"));
        // The dialog cannot be closed by back or an outside tap, so the user must choose one of
        // the two buttons.
        setCancelable(false);
    }

    /**
     * Both buttons are handled by the caller's listener. This class adds no behaviour of its own
     * to them.
     */
    public AuthConfirmDialog setConfirmListener(ConfirmListener listener) {
        setCallback(listener);
        return this;
    }

    @Override
    public void show() {
        if (realNameDialog != null) {
            // The form is hidden, not dismissed, so it keeps its entered data and can be shown
            // again.
            realNameDialog.hide();
        }
        super.show();
    }
}
