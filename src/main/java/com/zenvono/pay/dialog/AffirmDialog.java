/*
 * Base class for the cancel-or-confirm prompts. The constructor looks up the title, confirm label
 * and message by resource name and always uses af_cancel for the other button. Cancel only closes
 * the dialog. Confirm closes it and then calls onAffirm, which each subclass supplies.
 */
package com.zenvono.pay.dialog;

import android.content.Context;

import com.zenvono.pay.SdkManager;
import com.zenvono.pay.inter.ConfirmListener;

/**
 * "取消"与一个确定按钮的提示框：取消只关闭，确定关闭后执行 onAffirm
 */
abstract class AffirmDialog extends CommonDialog {

    AffirmDialog(Context context, String titleName, String affirmName, String messageName) {
        super(context, SdkManager.getStringByName(titleName),
                SdkManager.getStringByName("af_cancel"), SdkManager.getStringByName(affirmName));
        setMessageText(SdkManager.getStringByName(messageName));
        setCallback(new ConfirmListener() {
            @Override
            public void OnCancelListener() {
                dismiss();
            }

            @Override
            public void OnAffirmListener() {
                // The dialog is dismissed before onAffirm, so any page or dialog the subclass
                // opens appears without this one left on top.
                dismiss();
                onAffirm();
            }
        });
    }

    protected abstract void onAffirm();
}
