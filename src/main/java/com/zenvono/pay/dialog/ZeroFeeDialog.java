/*
 * Single-button tip for a payment whose amount due is zero; confirm finishes the hosting activity.
 */
package com.zenvono.pay.dialog;

import android.content.Context;

/**
 * 实付金额为 0 的提示：订单已完成，确定后关闭支付页面
 */
public class ZeroFeeDialog extends TipDialog {

    public ZeroFeeDialog(Context context) {
        super(context, "af_zero_fee_tip", true);
    }
}
