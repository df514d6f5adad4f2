/*
 * Confirm-exit prompt; confirming calls SdkManager's logout after the dialog closes.
 */
package com.zenvono.pay.dialog;

import android.app.Activity;

import com.zenvono.pay.SdkManager;

/**
 * 退出游戏确认框：确定时通知游戏 onLogout，取消时关闭
 */
public class LogoutDialog extends AffirmDialog {

    public LogoutDialog(Activity activity) {
        super(activity, "af_logout_title", "af_affirm", "af_logout_tip");
    }

    @Override
    protected void onAffirm() {
        SdkManager.getInstance().logout();
    }
}
