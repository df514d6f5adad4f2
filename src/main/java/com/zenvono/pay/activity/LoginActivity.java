/*
 * Account-and-password login screen that also leads to registration, password recovery, the
 * agreement, guest login and Google or Facebook sign-in. Every click other than agreement,
 * register and forgot password is held back behind the agreement checkbox. Account and guest
 * logins share LoginCallback, which stores the user, runs a per-call hook and, unless back was
 * pressed, closes the SDK screens and reports success or failure to the game listener captured
 * when the activity was created.
 */
package com.zenvono.pay.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvono.commonapi.ApiClient;
import com.zenvono.commonapi.net.ApiUrls;
import com.zenvono.pay.SdkConfig;
import com.zenvono.pay.SdkManager;
import com.zenvono.pay.dao.UserDao;
import com.zenvono.pay.dialog.AgreementDialog;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.inter.ZenvoNoSDKListener;
import com.zenvono.pay.net.ApiResponseCallback;
import com.zenvono.pay.utils.LogUtil;
import com.zenvono.pay.utils.PageNavigator;
import com.zenvono.pay.utils.SharedPrefsHelper;
import com.zenvono.pay.utils.StatisticsUtil;

import java.security.SecureRandom;

/**
 * 账号密码登录界面，可进入游客登录、注册、找回密码、Google/Facebook登录
 */
public class LoginActivity extends BaseFacebookLoginActivity implements CompoundButton.OnCheckedChangeListener {

    EditText usernameInput, passwordInput;
    CheckBox rememberCheckBox, agreeCheckBox;
    Button loginButton;
    TextView guestText, registerText, forgetPwdText, agreementText;
    View facebookButton, googleButton;
    /**
     * Mirrors the agreement checkbox; seeded true but overwritten from the checkbox in
     * bindListener.
     */
    private boolean agreed = true;
    /**
     * Set once back is pressed, so a late login result no longer reaches the game listener.
     */
    private boolean backPressed = false;
    /**
     * Captured once at construction; a listener set later is not seen by this screen.
     */
    ZenvoNoSDKListener loginListener = SdkManager.getInstance().getListener();

    @Override
    public String getAnfanTitle() {
        return getString("af_login");
    }

    @Override
    public View onCreateView() {
        View view = inflateViewByXML("activity_login");
        usernameInput = (EditText) findViewByName(view, "et_name");
        passwordInput = (EditText) findViewByName(view, "et_pwd");
        rememberCheckBox = (CheckBox) findViewByName(view, "cb_remember");
        agreeCheckBox = (CheckBox) findViewByName(view, "af_cb_user_agree");
        loginButton = (Button) findViewByName(view, "btn_login");
        guestText = (TextView) findViewByName(view, "tv_guest_login");
        registerText = (TextView) findViewByName(view, "tv_register");
        forgetPwdText = (TextView) findViewByName(view, "tv_miss_pass");
        agreementText = (TextView) findViewByName(view, "af_tv_user_agreement");
        facebookButton = findViewByName(view, "ll_facebook");
        googleButton = findViewByName(view, "ll_google");
        return view;
    }

    @Override
    protected void bindListener() {
        // 关闭按钮会结束所有界面而不回调游戏，登录界面只保留返回
        setAnfanBackGameVisibility(false);
        bindViewListener(loginButton, guestText, registerText, forgetPwdText, agreementText, facebookButton, googleButton);
        agreeCheckBox.setOnCheckedChangeListener(this);
        // Read after the listener is attached, so agreed starts equal to the layout's checked
        // state.
        agreed = agreeCheckBox.isChecked();
        // Remember defaults to checked when nothing has been saved.
        rememberCheckBox.setChecked(SharedPrefsHelper.getBoolean(this, "isMemory", true));
        // The Facebook button depends on a configured home URL, the Google button on the SDK's
        // Google flag.
        facebookButton.setVisibility(SdkConfig.hasFacebookHomeUrl() ? View.VISIBLE : View.GONE);
        googleButton.setVisibility(SdkConfig.isGoogle() ? View.VISIBLE : View.GONE);

        Intent intent = getIntent();
        if (!TextUtils.isEmpty(intent.getStringExtra("username"))) {
            usernameInput.setText(intent.getStringExtra("username"));
        }
        if (!TextUtils.isEmpty(intent.getStringExtra("password"))) {
            passwordInput.setText(intent.getStringExtra("password"));
        }
        // 已无保存的账号：直接一键(游客)登录
        if (intent.getBooleanExtra("isGoOneKey", false)) {
            // Runs once views and listeners are ready, and bypasses the agreement check that
            // onMyClick applies.
            guestLogin();
        }
    }

    @Override
    protected void onMyClick(View v) {
        // Agreement, register and forgot password come before the agreement gate, so they work
        // while it is unticked; every later branch needs it.
        if (v == agreementText) {
            PageNavigator.openAgreement(this);
        } else if (v == registerText) {
            startActivity(new Intent(this, RegisterActivity.class));
        } else if (v == forgetPwdText) {
            Intent intent = new Intent(this, RevisePasswordActivity.class);
            // Passes the trimmed user name so the recovery screen can prefill it.
            intent.putExtra("UserName", usernameInput.getText().toString().trim());
            startActivity(intent);
        } else if (!agreed) {
            //未勾选协议
            new AgreementDialog(this).setCallback(new AgreementDialog.Callback() {
                @Override
                public void onAgree() {
                    agreeCheckBox.setChecked(true);
                }
            }).show();
        } else if (v == loginButton) {
            accountLogin();
        } else if (v == guestText) {
            guestLogin();
        } else if (v == facebookButton) {
            loginWithFacebook();
        } else if (v == googleButton) {
            PageNavigator.openGoogleLogin(this);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        agreed = isChecked;
    }

    private void accountLogin() {
        String username = usernameInput.getText().toString().trim();
        // The password is trimmed too, so leading or trailing spaces are never sent.
        String password = passwordInput.getText().toString().trim();
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            showShortToast(getString("need_username_and_password"));
            return;
        }
        ApiClient.accountApi().login(this, username, password, new LoginCallback("api/account/login", loginButton) {
            @Override
            void onLogin(UserInfo user) {
                // The remember flag is stored only after a successful login, with a synchronous
                // commit.
                getSharedPreferences("config", Context.MODE_PRIVATE).edit()
                        .putBoolean("isMemory", rememberCheckBox.isChecked()).commit();
            }
        });
    }

    private void guestLogin() {
        // 与SdkManager.guestLogin一样，每次生成8位数字密码
        SecureRandom random = new SecureRandom();
        StringBuilder password = new StringBuilder();
        // Eight digits of 0 to 9 each from SecureRandom, for example "04718293", giving 10^8
        // possible passwords.
        for (int i = 0; i < 8; i++) {
            password.append(random.nextInt(10));
        }
        ApiClient.getInstance().touristLogin(this, password.toString(), new LoginCallback("api/account/guest/login", guestText) {
            @Override
            void onLogin(UserInfo user) {
                StatisticsUtil.logOneKeyRegister(user);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super closes the activity first; then the flag is set and the game is told the login was
        // cancelled.
        super.onBackPressed();
        backPressed = true;
        if (loginListener != null) {
            loginListener.onLoginCancel();
        }
    }

    /**
     * 账号登录与游客登录共用的结果处理
     */
    private abstract class LoginCallback extends ApiResponseCallback {
        /**
         * Used only to build the URL for error reports.
         */
        private final String path;
        /**
         * The button that started the request; it is made unclickable while the request runs, to
         * block repeat taps.
         */
        private final View button;

        LoginCallback(String path, View button) {
            super(LoginActivity.this);
            this.path = path;
            this.button = button;
        }

        abstract void onLogin(UserInfo user);

        @Override
        public void beginOnNetWork() {
            button.setClickable(false);
            showLoading();
            LogUtil.i(getTag(), "开始登录");
        }

        @Override
        public void succeedOnResponse(int code, String json) {
            dismissLoading();
            button.setClickable(true);
            // Code 1 with a parsable user is the success path; any other code shows the body as a
            // toast and does not notify the game.
            if (code == 1) {
                UserInfo user = UserInfo.fromJson(json);
                if (user != null) {
                    SdkManager.getInstance().setCurrentUser(user);
                    StatisticsUtil.logRemoveLogin(user);
                    UserDao.getInstance(getActivity()).saveUser(user);
                    // The subclass hook runs after the user is saved and before the game is
                    // notified.
                    onLogin(user);
                    // Skipped after back was pressed, since the game already got onLoginCancel.
                    if (!backPressed && loginListener != null) {
                        finishAll();
                        SdkManager.getInstance().startSdk();
                        StatisticsUtil.logAccountEvent(user);
                        loginListener.onLoginSuccess(user.getUserId(), user.getToken());
                    }
                } else {
                    // An unparsable body is turned into a failure, so the game hears
                    // onLoginFailure.
                    failedOnError(code, "json" + SdkManager.getStringByName("af_parse_exception"));
                }
            } else {
                showShortToast(json);
            }
        }

        @Override
        public void failedOnError(int errorCode, String msg) {
            dismissLoading();
            button.setClickable(true);
            LogUtil.i(getTag(), "登录失败");
            // Each failure is reported with the full URL built from path.
            StatisticsUtil.reportError(LoginActivity.this, errorCode, ApiUrls.buildUrl(path));
            if (!backPressed && loginListener != null) {
                loginListener.onLoginFailure(msg);
            }
        }
    }
}
