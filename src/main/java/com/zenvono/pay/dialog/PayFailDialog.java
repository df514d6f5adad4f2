/*
 * Single-button tip for a failed payment; the page stays open after confirm.
 */
package com.zenvono.pay.dialog;

import android.content.Context;

/**
 * 支付失败提示，可用 setMessageText 显示失败原因
 */
public class PayFailDialog extends TipDialog {

    public PayFailDialog(Context context) {
        super(context, "af_pay_fail_tip", false);
    }
}
