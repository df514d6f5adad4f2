/*
 * Runs Facebook sign-in through LoginManager and then either logs the user into this SDK with the
 * Facebook user id or binds that id to the current account. loginWithFacebook and bindFacebook
 * both go through startFacebookLogin, and onActivityResult forwards the returned result to the
 * shared CallbackManager so that the callback fires. When a bind comes back false, a dialog offers
 * to repeat it with the forced flag set. Network errors are logged and close the loading view, but
 * are not passed to the game listener.
 */
package com.zenvono.pay.activity;

import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.zenvono.commonapi.ApiClient;
import com.zenvono.pay.SdkManager;
import com.zenvono.pay.dao.UserDao;
import com.zenvono.pay.dialog.CommonDialog;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.inter.ConfirmListener;
import com.zenvono.pay.inter.ZenvoNoSDKListener;
import com.zenvono.pay.net.ApiResponseCallback;
import com.zenvono.pay.utils.LogUtil;
import com.zenvono.pay.utils.StatisticsUtil;

import org.json.JSONObject;

import java.util.Arrays;

/**
 * 带Facebook登录/绑定的界面基类，流程与GoogleLoginActivity相同
 */
public abstract class BaseFacebookLoginActivity extends BaseActivity {

    private static final String TAG = "BaseFacebookLogin";
    /**
     * Created on the first sign-in and kept for the activity's life; onActivityResult forwards
     * results only once it exists.
     */
    private CallbackManager callbackManager;

    /**
     * Facebook登录，成功后用Facebook账号登录SDK
     */
    protected void loginWithFacebook() {
        startFacebookLogin(new FacebookResult() {
            @Override
            public void onSuccess(LoginResult result) {
                // Only the Facebook user id from the access token is passed on.
                facebookLogin(result.getAccessToken().getUserId());
            }
        });
    }

    /**
     * Facebook登录，成功后把Facebook账号绑定到当前用户
     */
    protected void bindFacebook(final FacebookLoginCallback callback) {
        startFacebookLogin(new FacebookResult() {
            @Override
            public void onSuccess(LoginResult result) {
                // A first bind attempt always goes out unforced with "0".
                facebookBind(result.getAccessToken().getUserId(), "0", callback);
            }
        });
    }

    private void startFacebookLogin(FacebookCallback<LoginResult> facebookCallback) {
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }
        // The callback is registered again on every start, so the one from the most recent call
        // handles the result.
        LoginManager.getInstance().registerCallback(callbackManager, facebookCallback);
        // Asks only for public_profile and email; the outcome comes back through onActivityResult.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding the Facebook callbacks would never run; the null check skips it
        // when no sign-in was started here.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 登录接口(facebook登陆)
     */
    private void facebookLogin(String facebookId) {
        ApiClient.accountApi().facebookLogin(this, facebookId, "", new ApiResponseCallback(this) {
            @Override
            public void succeedOnResponse(int code, String data) {
                dismissLoading();
                // Code 1 is the only success path; any other code shows the server's data text as
                // a toast and does not call failedOnError.
                if (code == 1) {
                    UserInfo user = UserInfo.fromJson(data);
                    if (user != null) {
                        SdkManager.getInstance().setCurrentUser(user);
                        if (user.getState() == 1) {
                            // 上报facebook注册
                            StatisticsUtil.logFacebookRegister(user.getUserId());
                        }
                        // The user is saved locally even when no game listener is set; only the
                        // close-and-notify steps depend on the listener.
                        UserDao.getInstance(getActivity()).saveUser(user);
                        ZenvoNoSDKListener listener = SdkManager.getInstance().getListener();
                        if (listener != null) {
                            // Closes the SDK screens, starts the SDK, logs the account event and
                            // only then hands user id and token to the game.
                            finishAll();
                            SdkManager.getInstance().startSdk();
                            StatisticsUtil.logAccountEvent(user);
                            listener.onLoginSuccess(user.getUserId(), user.getToken());
                        }
                    } else {
                        // A body that UserInfo cannot parse goes through failedOnError, which only
                        // dismisses loading and logs.
                        failedOnError(code, data);
                    }
                } else {
                    showShortToast(data);
                }
            }

            @Override
            public void beginOnNetWork() {
                showLoading();
                LogUtil.i(TAG, "开始使用facebook login");
            }

            @Override
            public void failedOnError(int errCode, String errMsg) {
                // Failures are only logged; the game listener hears nothing.
                dismissLoading();
                LogUtil.e(TAG, "facebook login 异常:" + errMsg);
            }
        });
    }

    /**
     * facebook账号的绑定
     *
     * @param forced 首次绑定传"0"，确认换绑传"1"
     */
    private void facebookBind(final String facebookId, String forced, final FacebookLoginCallback callback) {
        // forced is sent as given, "0" on the first attempt and "1" after the user confirms
        // replacing the link.
        ApiClient.getAccountService().bindAccount(this, "facebook", facebookId, "", forced, new ApiResponseCallback(this) {
            @Override
            public void succeedOnResponse(int code, String data) {
                dismissLoading();
                if (code == 1) {
                    try {
                        // A true result means the bind is done; a missing result key or a non-JSON
                        // body throws and is routed to failedOnError.
                        if (new JSONObject(data).getBoolean("result")) {
                            StatisticsUtil.logFbBind(facebookId);
                            ZenvoNoSDKListener listener = SdkManager.getInstance().getListener();
                            if (listener != null) {
                                listener.onBindAccountSuccess("facebook");
                            }
                            // callback runs after the game listener, and only on a true result.
                            callback.onLoginSuccess();
                        } else {
                            //账号已经被绑定，询问是否换绑
                            showLinkTipDialog(facebookId, callback);
                        }
                    } catch (Exception e) {
                        failedOnError(code, data);
                    }
                } else {
                    showShortToast(data);
                }
            }

            @Override
            public void beginOnNetWork() {
                showLoading();
                LogUtil.i(TAG, "开始请求绑定facebook账号");
            }

            @Override
            public void failedOnError(int errCode, String errMsg) {
                dismissLoading();
                LogUtil.e(TAG, "facebook账号绑定失败:" + errMsg);
            }
        });
    }

    private void showLinkTipDialog(final String facebookId, final FacebookLoginCallback callback) {
        // No title; the cancel and affirm labels come from the SDK string table.
        final CommonDialog commonDialog = new CommonDialog(this, null, SdkManager.getStringByName("af_cancel"), SdkManager.getStringByName("af_affirm"));
        commonDialog.setMessageText(getString("link_account_tips"));
        commonDialog.setCallback(new ConfirmListener() {
            @Override
            public void OnCancelListener() {
                commonDialog.dismiss();
            }

            @Override
            public void OnAffirmListener() {
                commonDialog.dismiss();
                // Confirming repeats the bind with "1"; if that also returns false, the dialog
                // appears again.
                facebookBind(facebookId, "1", callback);
            }
        });
        // The dialog is shown only while the activity is usable; otherwise the bind ends without a
        // prompt.
        if (activityIsAvailable()) {
            commonDialog.show();
        }
    }

    /**
     * 取消或失败只记日志
     */
    private abstract static class FacebookResult implements FacebookCallback<LoginResult> {
        @Override
        public void onCancel() {
            // Subclasses supply only onSuccess; cancel and error stop here after logging.
            LogUtil.i(TAG, "facebook登录取消");
        }

        @Override
        public void onError(FacebookException error) {
            LogUtil.e(TAG, "facebook登录失败:" + error.getMessage());
        }
    }
}
