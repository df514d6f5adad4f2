/*
 * Single-button tip for a successful top-up; confirm finishes the hosting activity.
 */
package com.zenvono.pay.dialog;

import android.content.Context;

/**
 * 充值成功提示：确定后关闭充值页面
 */
public class PaySuccessDialog extends TipDialog {

    public PaySuccessDialog(Context context) {
        super(context, "af_recharge_succ", true);
    }
}
