/*
 * Prompts for binding an email before a gift is claimed; confirming opens the bind-email page on
 * the given activity.
 */
package com.zenvono.pay.dialog;

import android.app.Activity;

import com.zenvono.pay.utils.PageNavigator;

/**
 * 领取礼包前提示绑定邮箱：去绑定打开绑定邮箱页面
 */
public class BindMailDialog extends AffirmDialog {
    /**
     * Kept so onAffirm can open the bind page from this activity.
     */
    private final Activity activity;

    public BindMailDialog(Activity activity) {
        super(activity, "bind_email", "af_go_bind", "af_gift_need_bind_email");
        this.activity = activity;
    }

    @Override
    protected void onAffirm() {
        PageNavigator.openBindEmail(activity);
    }
}
