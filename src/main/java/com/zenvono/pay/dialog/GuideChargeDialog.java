/*
 * Offers to continue a top-up. Both buttons close the dialog and then tell the guide listener held
 * by SdkManager which button was chosen: cancel calls onGuideRealCancel and continue calls invoke.
 */
package com.zenvono.pay.dialog;

import android.content.Context;

import com.zenvono.pay.SdkManager;
import com.zenvono.pay.inter.ConfirmListener;

/**
 * 充值引导框：继续充值回调 invoke，取消回调 onGuideRealCancel（监听者由充值页面注册到 SdkManager）
 */
public class GuideChargeDialog extends CommonDialog {

    public GuideChargeDialog(Context context) {
        super(context, SdkManager.getStringByName("af_tip"),
                SdkManager.getStringByName("af_cancel"), SdkManager.getStringByName("af_continue_charge"));
        setMessageText(SdkManager.getStringByName("af_guide_charge_tip"));
        setCallback(new ConfirmListener() {
            @Override
            public void OnCancelListener() {
                dismiss();
                // The listener is fetched from SdkManager at tap time, not at construction, so the
                // one registered last is used.
                SdkManager.getInstance().getGuideRealListener().onGuideRealCancel();
            }

            @Override
            public void OnAffirmListener() {
                dismiss();
                SdkManager.getInstance().getGuideRealListener().invoke();
            }
        });
    }
}
