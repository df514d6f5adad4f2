/*
 * Prompts for binding a phone before a gift is claimed; confirming opens the bind-phone page on
 * the given activity.
 */
package com.zenvono.pay.dialog;

import android.app.Activity;

import com.zenvono.pay.utils.PageNavigator;

/**
 * 领取礼包前提示绑定手机：去绑定打开绑定手机页面
 */
public class BindPhoneDialog extends AffirmDialog {
    /**
     * Kept so onAffirm can open the bind page from this activity.
     */
    private final Activity activity;

    public BindPhoneDialog(Activity activity) {
        super(activity, "bind_phone", "af_go_bind", "af_gift_need_bind_phone");
        this.activity = activity;
    }

    @Override
    protected void onAffirm() {
        PageNavigator.openBindPhone(activity);
    }
}
