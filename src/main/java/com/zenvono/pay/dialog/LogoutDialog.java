package com.zenvono.pay.dialog;

import android.app.Activity;

import com.zenvono.pay.SdkManager;
import com.zenvono.pay.inter.ConfirmListener;

/**
 * 退出游戏确认框：确定时通知游戏 onLogout，取消时关闭
 */
public class LogoutDialog extends CommonDialog {

    public LogoutDialog(Activity activity) {
        super(activity, SdkManager.getStringByName("af_logout_title"),
                SdkManager.getStringByName("af_cancel"), SdkManager.getStringByName("af_affirm"));
        setMessageText(SdkManager.getStringByName("af_logout_tip"));
        setCallback(new ConfirmListener() {
            @Override
            public void OnCancelListener() {
                dismiss();
            }

            @Override
            public void OnAffirmListener() {
                dismiss();
                SdkManager.getInstance().logout();
            }
        });
    }
}
