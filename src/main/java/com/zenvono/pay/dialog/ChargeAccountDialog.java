/*
 * Confirmation dialog built on the shared two-button dialog that asks the user to confirm charging
 * the given account name, with that name shown in green inside the message. Confirming asks the
 * owning recharge activity to create its order directly and then closes the dialog; cancelling
 * only closes it.
 */
package com.zenvono.pay.dialog;

import android.graphics.Color;
import android.text.Spanned;

import com.zenvono.pay.activity.RechargeActivity;
import com.zenvono.pay.inter.ConfirmListener;
import com.zenvono.pay.utils.AppUtil;

public class ChargeAccountDialog extends CommonDialog{
    private RechargeActivity activity;

    public ChargeAccountDialog(final RechargeActivity activity, String title, String cancel, String affirm, String username) {
        super(activity, title, cancel, affirm);
        this.activity=activity;
        String messageText=String.format(activity.getString("af_charge_acccount_tip"),username);
        // The colour span covers the first place the username appears in the formatted message.
        Spanned text= AppUtil.foregroundColorText(messageText, Color.parseColor("#06be77"), messageText.indexOf(username), messageText.indexOf(username)+username.length());
        setMessageSpanned(text);
        setCallback(new ConfirmListener() {
            @Override
            public void OnCancelListener() {
                dismiss();
            }

            @Override
            public void OnAffirmListener() {
                activity.createOrderDirect();
                dismiss();
            }
        });
    }
}
