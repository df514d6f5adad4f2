/*
 * Parses each server response as JSON with code, msg and data fields and routes it to a subclass.
 * Codes 101 and 102 show a ForceExitDialog on SdkManager's current Activity and code 110 shows
 * RealNameTipDialog, and each of these then reports failedOnError. Code 1 passes data to
 * succeedOnResponse, and any other code passes msg instead, so subclasses must check the code
 * there.
 */
package com.zenvono.pay.net;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.zenvono.commonapi.ApiClient;
import com.zenvono.commonapi.net.RequestCallback;
import com.zenvono.pay.SdkManager;
import com.zenvono.pay.dialog.ForceExitDialog;
import com.zenvono.pay.dialog.RealNameTipDialog;
import com.zenvono.pay.utils.LogUtil;
import com.zenvono.pay.utils.ResourceUtil;

import org.json.JSONObject;

/**
 * Sdk的ApiRequestCallback
 */
public abstract class ApiResponseCallback implements RequestCallback<String> {

    public final String TAG = getClass().getSimpleName();
    private Context mContext ;


    public ApiResponseCallback(Context context) {
        this.mContext = context ;
    }

    @Override
    public abstract void beginOnNetWork();

    @Override
    public abstract void failedOnError(int errorCode, String error);

    @Override
    public void succeedOnResult(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            // All three keys are required: a response missing any of them, even an error response,
            // throws and ends in failedOnError with code 0.
            int code = jsonObject.getInt("code");
            String msg = jsonObject.getString("msg");
            String data = jsonObject.getString("data");
            if (code == 101) {
                // 账号异常
                Activity activity = SdkManager.getInstance().getCurrentActivity();
                // failedOnError is reported whether or not the dialog could be shown.
                ForceExitDialog forceExitDialog = new ForceExitDialog(activity, ResourceUtil.getString(activity,"account_freeze"));
                if(activity != null && !activity.isFinishing()){
                    forceExitDialog.show();
                }
                failedOnError(code, SdkManager.getStringByName("af_account_frost"));
            } else if (code == 102) {
                // 登录超时
                Activity activity = SdkManager.getInstance().getCurrentActivity();
                ForceExitDialog forceExitDialog = null;
                // The server's msg is preferred, and an empty one falls back to the
                // session_time_out string.
                if(!TextUtils.isEmpty(msg)){
                    forceExitDialog = new ForceExitDialog(activity, msg);
                }else{
                    forceExitDialog = new ForceExitDialog(activity, ResourceUtil.getString(activity,"session_time_out"));
                }
                if (activity != null && !activity.isFinishing()) {
                    forceExitDialog.show();
                }

                failedOnError(code, msg);
            } else if (code == 110) {
            //未进行实名认证
               RealNameTipDialog dialog = new RealNameTipDialog(mContext);
               // For code 110 the context passed to the constructor is used, and it must be an
               // Activity.
               Activity activity = (Activity) mContext;
               if (activity != null && !activity.isFinishing()) {
                   dialog.show();
               }
               failedOnError(code, SdkManager.getStringByName("pay_fail_real_name_tip"));
             } else if (code == 1) {
                succeedOnResponse(code, data);
            } else {
                // Example: a response with code 0, msg "bad" and empty data reaches the subclass
                // as succeedOnResponse(0, "bad").
                succeedOnResponse(code, msg);
            }

        } catch (Exception e) {
            e.printStackTrace();
            failedOnError(0, SdkManager.getStringByName("af_json_error"));
        }
    }

    /**
     * Returns true when the response's _token differs from ApiClient's stored token; the log
     * records only whether the token is empty, not its value.
     */
    private boolean isTokenChanged(String result) throws Exception {
        JSONObject jsonObject = new JSONObject(result);
        String dataToken = jsonObject.getString("_token");
        LogUtil.e(TAG, "code=102,返回的token：" + (TextUtils.isEmpty(dataToken) ? "empty" : "present"));
        boolean equals = dataToken.equals(ApiClient.getInstance().getToken());
        return !equals;
    }

    /**
     * 开始请求成功
     *
     * @param code
     * @param msg
     */
    public abstract void succeedOnResponse(int code, String msg);
}
