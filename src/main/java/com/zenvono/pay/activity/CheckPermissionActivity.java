/*
 * Bridges SDK init across a runtime-permission prompt. The names arrive in the permissions extra,
 * and once the user answers (or right away when there is nothing to ask, or the platform is below
 * Android M), resumeInit collects device info from the game activity and completes SdkManager's
 * init. Grant results are only logged, so a refusal does not stop init.
 */
package com.zenvono.pay.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.zenvono.commonapi.http.DeviceInfo;
import com.zenvono.pay.SdkManager;
import com.zenvono.pay.utils.LogUtil;

/**
 * 透明界面：申请传入的权限，无论是否授予都继续SDK初始化，然后关闭
 */
public class CheckPermissionActivity extends Activity {

    private static final String TAG = "CheckPermissionActivity";
    /**
     * Request code matched in onRequestPermissionsResult; results for other codes are ignored.
     */
    private static final int REQUEST_PERMISSIONS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] permissions = getIntent().getStringArrayExtra("permissions");
        // requestPermissions exists only from API 23, so older platforms go straight to
        // resumeInit.
        if (permissions == null || permissions.length == 0 || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            resumeInit();
            return;
        }
        requestPermissions(permissions, REQUEST_PERMISSIONS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_PERMISSIONS) {
            return;
        }
        // Bounding by both arrays avoids indexing past either one; both can be empty when the
        // request is interrupted.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            LogUtil.i(TAG, permissions[i] + (grantResults[i] == PackageManager.PERMISSION_GRANTED ? " 已授予" : " 被拒绝"));
        }
        resumeInit();
    }

    /**
     * 继续初始化(与权限已授予时SdkManager.initSdk的后续步骤相同)
     */
    private void resumeInit() {
        SdkManager sdkManager = SdkManager.getInstance();
        // Device info and init use the game activity held by SdkManager, not this transparent one.
        Activity gameActivity = sdkManager.getCurrentActivity();
        DeviceInfo.collect(gameActivity);
        sdkManager.completeInit(gameActivity, sdkManager.getListener());
        // finish comes last, so this screen closes only after init has been handed on.
        finish();
    }
}
