/*
 * Runs Google Sign-In behind a screen that shows only a background, then either logs the account
 * into the SDK or binds it to the current account, depending on the curType extra. onCreate sets
 * the layout and loading dialog, builds a sign-in client that also requests email, shows the
 * dialog and starts the sign-in intent. onActivityResult hides the dialog, extracts the signed-in
 * account and sends it to googleLogin when curType is google_login, otherwise to googleBind. A
 * successful login stores the user, starts SDK services and calls onLoginSuccess. A successful
 * bind returns RESULT_OK, or, when the account is already bound elsewhere, asks the user to
 * confirm and retries with is_change 1.
 */
package com.zenvono.pay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.zenvono.commonapi.ApiClient;
import com.zenvono.pay.SdkManager;
import com.zenvono.pay.net.ApiResponseCallback;
import com.zenvono.pay.dao.UserDao;
import com.zenvono.pay.dialog.CommonDialog;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.inter.ZenvoNoSDKListener;
import com.zenvono.pay.inter.ConfirmListener;
import com.zenvono.pay.utils.LogUtil;
import com.zenvono.pay.utils.ResourceUtil;
import com.zenvono.pay.utils.StatisticsUtil;
import com.zenvono.pay.view.LoadingDialog;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * google play的透明activity 用于调用登录api
 */
public class GoogleLoginActivity extends BaseActivity {

    private static final String TAG = "GoogleLoginActivity";
    private static final String GOOGLE_PACKAGE_NAME = "com.android.vending";
    /**
     * Empty unless the intent carries curType; any value other than GOOGLE_LOGIN, including empty,
     * selects the bind path.
     */
    private String curType = "";
    /**
     * Fetched once at construction; login and bind success are reported to it only when it is not
     * null.
     */
    ZenvoNoSDKListener loginCallback = SdkManager.getInstance().getListener(); //SDK监听
    public final static String GOOGLE_LOGIN = "google_login";
    /**
     * Besides naming the bind mode, it is the key of the boolean extra set to true in the result
     * intent after a successful bind.
     */
    public final static String GOOGLE_BIND = "google_bind";
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Links startActivityForResult in signIn to the request-code check in onActivityResult.
     */
    private static final int RC_SIGN_IN = 9001;
    /**
     * Created in initView, which onCreate runs before initGooglePlay, so the dialog exists by the
     * time showDialog is called.
     */
    private LoadingDialog dialog;

    @Override
    public View onCreateView() {
        return null;
    }

    @Override
    public String getAnfanTitle() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent.hasExtra("curType")) {
            curType = intent.getStringExtra("curType");
        }
        // 初始化view
        initView();
        // 初始化google play
        initGooglePlay();
    }

    /**
     * 初始化谷歌登录
     */
    private void initGooglePlay() {
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        // Shown before the sign-in activity starts and dismissed at the top of onActivityResult.
        showDialog();
        signIn();
    }

    private void initView() {
        setContentView(ResourceUtil.getLayoutId(this, "activity_noscreen_background"));
        dialog = new LoadingDialog(this);
        dialog.setMessage(getString(ResourceUtil.getStringId(this, "af_loading")));
        // The user cannot dismiss the loading dialog by tapping outside it.
        dialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dismissed before the request code is checked, so any returning activity result hides it.
        dismissDialog();
        if (requestCode == RC_SIGN_IN) {
            try {

                // Any non-OK result, such as the user backing out of sign-in, closes this screen
                // without calling the listener.
                if (resultCode == RESULT_OK) {
                    try {
                        // getResult(ApiException.class) rethrows a sign-in failure as
                        // ApiException; the outer catch handles other runtime exceptions from the
                        // task.
                        servicAuthWithGoogle(GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class));
                    } catch (ApiException e) {
                        LogUtil.e(TAG, "Google sign in failed", e);
                        finish();
                    }
                } else {
                    finish();
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception Occured");
                e.printStackTrace();
                finish();
            }
        }
    }

    /**
     * 通知后台谷歌账号是否登录成功
     *
     * @param acct 通过google登录成功之后返回的对象
     */
    private void servicAuthWithGoogle(final GoogleSignInAccount acct) {
        LogUtil.e(TAG, "servicAuthWithGoogle:" + acct.getId());
        LogUtil.e(TAG, "servicAuthWithGoogle:" + acct.getDisplayName());
        LogUtil.e(TAG, "servicAuthWithGoogle:" + acct.getEmail());
        if (curType.equals(GOOGLE_LOGIN)) {
            googleLogin(acct);
        } else {
            // A bind always starts with is_change "0"; only the confirmation dialog resends it
            // with "1".
            googleBind(acct, "0");
        }
    }

    /**
     * google账号的绑定
     *
     * @param is_change 首次绑定传"0"，确认换绑传"1"
     */
    private void googleBind(final GoogleSignInAccount acct, String is_change) {
        // Sends the bind request with the type google, the Google account id and the email.
        ApiClient.getAccountService().bindAccount(this, "google", acct.getId(), acct.getEmail(), is_change, new ApiResponseCallback(this) {
            @Override
            public void succeedOnResponse(int code, String data) {
                LogUtil.e(TAG, "response:" + data);
                GoogleLoginActivity.this.dismissLoading();

                // Code 1 means the server accepted the request, and the boolean result field then
                // decides the outcome. For example, data {"result":true} completes the bind, while
                // {"result":false} means the account is tied to another user and opens the
                // confirmation dialog.
                if (code == 1) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        if (jsonObject.has("result")) {
                            if (jsonObject.getBoolean("result")) {

                                // 上报绑定google账号
                                StatisticsUtil.logGoogleRegister(acct.getId());
                                StatisticsUtil.logGpBind(acct.getId());

                                Intent intent = new Intent();
                                intent.putExtra(GOOGLE_BIND, true);
                                // The result is set before finish, so the calling activity
                                // receives RESULT_OK with google_bind=true.
                                GoogleLoginActivity.this.setResult(RESULT_OK, intent);
                                if (loginCallback != null) {
                                    loginCallback.onBindAccountSuccess("google");
                                }
                                GoogleLoginActivity.this.finish();
                            } else {
                                //账号已经被绑定,弹出弹出框
                                GoogleLoginActivity.this.showLinkTipDialog(acct);
                            }
                        } else {
                            // Data without a result field is handled as an error, which closes
                            // this screen.
                            failedOnError(code, data);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // For any other code, the data string is shown to the user as a toast before
                    // closing.
                    GoogleLoginActivity.this.showShortToast(data);
                    GoogleLoginActivity.this.finish();
                }
            }

            @Override
            public void beginOnNetWork() {
                GoogleLoginActivity.this.showLoading();
                LogUtil.i(TAG, "开始请求绑定google账号");
            }

            @Override
            public void failedOnError(int errCode, String errMsg) {
                LogUtil.e(TAG, "errMsg:" + errMsg);
                GoogleLoginActivity.this.dismissLoading();

                GoogleLoginActivity.this.finish();
                LogUtil.e(TAG, "google账号绑定失败");
            }
        });
    }

    /**
     * 登录接口(google登陆)
     */
    private void googleLogin(GoogleSignInAccount account) {
        // Logs in with only the Google account id and email.
        ApiClient.getAccountService().googleLogin(this, account.getId(), account.getEmail(), new ApiResponseCallback(this) {
            @Override
            public void succeedOnResponse(int code, String data) {
                GoogleLoginActivity.this.dismissLoading();
                LogUtil.e(GoogleLoginActivity.this.getTag(), " google登录成功");
                if (code == 1) {
                    // A null user from fromJson is handled as an error, which closes this screen.
                    final UserInfo user = UserInfo.fromJson(data);
                    if (user != null) {
                        // The user becomes the current SDK user and is saved to the database
                        // before the listener check below.
                        SdkManager.getInstance().setCurrentUser(user);

                        // Only users with state 1 are reported to statistics as a Google
                        // registration.
                        if (user.getState() == 1) {
                            // 上报游戏账号
                            StatisticsUtil.logGoogleRegister(user.getUserId());
                        }

                        //存取数据库
                        UserDao.getInstance(GoogleLoginActivity.this.getActivity()).saveUser(user);

                        // finishAll, startSdk, the account statistics and onLoginSuccess all run
                        // only when an SDK listener is registered.
                        if (loginCallback != null) {
                            // 关闭所有activity
                            finishAll();
                            // 开启sdk服务
                            SdkManager.getInstance().startSdk();

                            StatisticsUtil.logAccountEvent(user);//统计用户信息
                            loginCallback.onLoginSuccess(user.getUserId(), user.getToken());
                        }
                    } else {
                        failedOnError(code, data);
                    }
                } else {
                    GoogleLoginActivity.this.showShortToast(data);
                    GoogleLoginActivity.this.finish();
                }
            }

            @Override
            public void beginOnNetWork() {
                GoogleLoginActivity.this.showLoading();
                LogUtil.i(TAG, "开始使用google login");
            }

            @Override
            public void failedOnError(int errCode, String errMsg) {
                GoogleLoginActivity.this.dismissLoading();
                GoogleLoginActivity.this.finish();

                LogUtil.e(TAG, "google login 异常");
            }
        });

    }

    private void signIn() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    private void signOut() {
        mGoogleSignInClient.signOut()
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                    }
                });
    }

    private void revokeAccess() {
        mGoogleSignInClient.revokeAccess()
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                    }
                });
    }

    /**
     * 显示平台账号已经被其他账号绑定的提示
     */
    public void showLinkTipDialog(final GoogleSignInAccount acct) {
        LogUtil.d("GoogleLoginActivity", "showLinkTipDialog:--");
        // The dialog has no title. Cancel closes this screen, and affirm sends a second bind
        // request with is_change "1", whose response goes through the same callbacks.
        final CommonDialog commonDialog = new CommonDialog(getActivity(), null, SdkManager.getStringByName("af_cancel"), SdkManager.getStringByName("af_affirm"));
        commonDialog.setMessageText(getString("link_account_tips"));
        commonDialog.setCallback(new ConfirmListener() {
            @Override
            public void OnCancelListener() {
                commonDialog.dismiss();
                GoogleLoginActivity.this.finish();
            }

            @Override
            public void OnAffirmListener() {
                commonDialog.dismiss();
                googleBind(acct, "1");
            }
        });
        // Shown only while the activity is still usable, because the bind response arrives
        // asynchronously.
        if (getActivity().activityIsAvailable()) {
            commonDialog.show();
        }
    }

    private void showDialog() {
        // Shows only while the activity is usable and the dialog has been created.
        if (activityIsAvailable() && dialog != null) {
            dialog.show();
        }
    }

    private void dismissDialog() {
        if (activityIsAvailable() && dialog.isShowing() && dialog != null) {
            dialog.dismiss();
        }
    }
}
