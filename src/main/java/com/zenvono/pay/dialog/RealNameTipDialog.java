/*
 * Tells the user real-name verification is missing; confirming opens a new RealNameDialog.
 */
package com.zenvono.pay.dialog;

import android.content.Context;

/**
 * 未实名提示框（服务器返回 110 时弹出）：去认证打开实名认证框
 */
public class RealNameTipDialog extends AffirmDialog {
    private final Context context;

    public RealNameTipDialog(Context context) {
        super(context, "real_name", "af_go_real_name", "af_real_name_tip_content");
        this.context = context;
    }

    @Override
    protected void onAffirm() {
        // The new form gets this dialog's context and the flags true and false.
        new RealNameDialog(context, true, false).show();
    }
}
