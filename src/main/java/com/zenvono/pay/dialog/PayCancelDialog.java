/*
 * Single-button tip that reports a cancelled payment and leaves the page open.
 */
package com.zenvono.pay.dialog;

import android.content.Context;

/**
 * 支付取消提示
 */
public class PayCancelDialog extends TipDialog {

    public PayCancelDialog(Context context) {
        super(context, "af_pay_cancel", false);
    }
}
