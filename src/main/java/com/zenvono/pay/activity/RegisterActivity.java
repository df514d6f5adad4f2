/*
 * Account-registration screen: on creation it inflates the register layout, binds its controls and
 * asks the server for a random username to pre-fill the name field. The register, Facebook and
 * Google actions each require the agreement box to be ticked, tracked in agreed through
 * onCheckedChanged. Registration validates the trimmed input and posts it. A code of 1 runs a
 * LoginProgressHelper animation whose completion passes the data to handleLoginResult, which
 * stores the user and reports success to the SDK listener. The network callbacks share the submit
 * dialog and the register button's clickability, and cancelled, set on back press, suppresses the
 * success report.
 */
package com.zenvono.pay.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvono.commonapi.ApiClient;
import com.zenvono.commonapi.net.ApiUrls;
import com.zenvono.commonapi.net.RequestCallback;
import com.zenvono.pay.SdkConfig;
import com.zenvono.pay.SdkManager;
import com.zenvono.pay.dao.UserDao;
import com.zenvono.pay.dialog.AgreementDialog;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.inter.ZenvoNoSDKListener;
import com.zenvono.pay.utils.AppUtil;
import com.zenvono.pay.utils.InputUtil;
import com.zenvono.pay.utils.LogUtil;
import com.zenvono.pay.utils.LoginProgressHelper;
import com.zenvono.pay.utils.PageNavigator;
import com.zenvono.pay.utils.ResourceUtil;
import com.zenvono.pay.utils.StatisticsUtil;
import com.zenvono.pay.view.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseFacebookLoginActivity implements CompoundButton.OnCheckedChangeListener {

    EditText usernameInput;
    EditText passwordInput;
    ImageView registerButton;
    private LoadingDialog submitDialog;

    private LoadingDialog createDialog;

    private ImageView facebookButton;
    private ImageView googleButton;

    private CheckBox agreeCheckBox;
    private TextView agreementText;
    /**
     * Starts true whatever the checkbox's initial state is, so the agreement gate passes until the
     * box is first toggled; from then on it mirrors the box.
     */
    private boolean agreed = true;
    /**
     * Set by onBackPressed; once true, a registration that completes later still saves the user
     * but no longer closes the screens or calls onLoginSuccess.
     */
    private boolean cancelled = false;
    private LoginProgressHelper mainLayoutHelper;

    /**
     * Read once when the activity is constructed; each use checks it for null, so a missing
     * listener only skips the callbacks.
     */
    ZenvoNoSDKListener loginListener = SdkManager.getInstance().getListener();//通过SDK进行回调

    private ImageView backButton;
    View usernameLayout; //存放输入用户名密码的框的布局
    View getCodeLayout;  //存放验证码的布局

    public static int maxRetryCount = 5;

    /**
     * Dispatches taps by identity against the views bound in bindViews, which registers them
     * through bindViewListener.
     */
    @Override
    public void onMyClick(View v) {
        if (registerButton == v) { //普通注册，需要输入用户名和密码
            registerClick();
        } else if (v == agreementText) {
            // The agreement page is opened only while the activity is still available.
            if (!activityIsAvailable()) {
                return;
            }
            PageNavigator.openAgreement(this);
        } else if (v == facebookButton) {
            facebookLoginClick();
        } else if (v == googleButton) {
            googleLoginClick();
        } else if (v == backButton) {
            onBackPressed();
        }
    }

    /**
     * With the agreement unticked, AgreementDialog's onAgree only ticks the box, which sets agreed
     * through onCheckedChanged; the Facebook login starts on the next tap, not from the dialog.
     */
    private void facebookLoginClick() {
        if (!agreed) {
            //未勾选协议
            new AgreementDialog(this).setCallback(new AgreementDialog.Callback() {
                @Override
                public void onAgree() {
                    agreeCheckBox.setChecked(true);
                }
            }).show();
        } else {
            loginWithFacebook();
        }
    }

    /**
     * Same agreement gate as facebookLoginClick; after agreeing, the Google login page opens on
     * the next tap.
     */
    private void googleLoginClick() {
        if (!agreed) {
            //未勾选协议
            new AgreementDialog(this).setCallback(new AgreementDialog.Callback() {
                @Override
                public void onAgree() {
                    agreeCheckBox.setChecked(true);
                }
            }).show();
        } else {
            PageNavigator.openGoogleLogin(this);
        }
    }

    /**
     * Same agreement gate; once agreed, the tap goes on to input validation.
     */
    private void registerClick() {
        if (!agreed) {
            //未勾选协议
            new AgreementDialog(this).setCallback(new AgreementDialog.Callback() {
                @Override
                public void onAgree() {
                    agreeCheckBox.setChecked(true);
                }
            }).show();
        } else {
            validateAndRegister();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.i(getTag(), "可见");
        setVisible(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        createDialog = new LoadingDialog(this);
        createDialog.setMessage(SdkManager.getStringByName("af_submission"));
        createDialog.setCanceledOnTouchOutside(false);
        createDialog.setCancelable(true);

        // The private no-argument overload below does the inflation, binding and random-name
        // request, not the framework method.
        setContentView();
    }

    /**
     * Order matters: the submit dialog and views must exist before fetchRandomAccount, whose
     * callback writes into usernameInput.
     */
    private void setContentView() {
        setAnfanTitleVisibility(false);
        View mainView = inflateViewByXML("activity_register");
        setContentView(mainView);
        initSubmitDialog();
        bindViews(mainView);
        //加载随机用户名
        fetchRandomAccount();

    }

    /**
     * The dialog can be cancelled with back, so its cancel listener re-enables the register button
     * that beginOnNetWork disables; otherwise the button would stay disabled until a callback
     * arrives.
     */
    private void initSubmitDialog() {
        submitDialog = new LoadingDialog(this);
        submitDialog.setMessage(SdkManager.getStringByName("af_submission"));
        submitDialog.setCanceledOnTouchOutside(false);
        submitDialog.setCancelable(true);
        submitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                registerButton.setClickable(true);
            }
        });
    }


    /**
     * 绑定控件
     */
    private void bindViews(View view) {
        registerButton = (ImageView) findViewByName(view, "btn_register");
        agreeCheckBox = (CheckBox) findViewByName(view, "af_cb_user_agree");
        agreementText = (TextView) findViewByName(view, "af_tv_user_agreement");
        facebookButton = (ImageView) findViewByName("ll_facebook");
        googleButton = (ImageView) findViewByName("ll_google");

        usernameLayout = findViewByName(view, "include_get_username");
        usernameInput = (EditText) findViewByName(view, "et_name");
        passwordInput = (EditText) findViewByName(view, "et_pwd");
        backButton = (ImageView) findViewByName(view, "back_img");

        InputUtil.setupPasswordInput(passwordInput);


        getCodeLayout = findViewByName(view, "include_get_code");

        agreeCheckBox.setOnCheckedChangeListener(this);
        bindViewListener(agreementText, registerButton, facebookButton, googleButton, backButton);
        // INVISIBLE rather than GONE keeps each hidden button's space, so the remaining layout
        // does not shift.
        if (SdkConfig.hasFacebookHomeUrl()) {
            facebookButton.setVisibility(View.VISIBLE);
        } else {
            facebookButton.setVisibility(View.INVISIBLE);
        }
        if (SdkConfig.isGoogle()) {
            googleButton.setVisibility(View.VISIBLE);
        } else {
            googleButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Builds a fresh LoginProgressHelper over the ll_main view on each successful registration;
     * the Runnable passed is empty, and completion is handled through the Callback given to
     * start() in requestRegister.
     */
    private void showLayoutHelper() {
        mainLayoutHelper = new LoginProgressHelper(this);
        mainLayoutHelper.show(getWindow().findViewById(ResourceUtil.getResourceId(this, "ll_main")),
                new Runnable() {
                    @Override
                    public void run() {
                    }
                }, true, true);
    }

    @Override
    public void onBackPressed() {
        // super runs first, then the screen is marked cancelled and the listener is told the login
        // was cancelled; the back image reaches this path too.
        super.onBackPressed();
        cancelled = true;
        if (loginListener != null) {
            loginListener.onLoginCancel();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        agreed = isChecked;
    }

    /**
     * 验证输入并注册
     */
    private void validateAndRegister() {
        // Checks run in order on trimmed text: both non-empty, name not all digits, name 6–15
        // chars, password 6–20 chars; e.g. name "123456" fails the digit check before its length
        // is looked at, and "abc12" (5 chars) fails the length check.
        String accountNameText = usernameInput.getText().toString().trim();
        String passwordText = passwordInput.getText().toString().trim();
        if (TextUtils.isEmpty(accountNameText) || TextUtils.isEmpty(passwordText)) {
            showShortToast(getString("need_username_and_password"));
        } else {
            if (AppUtil.isDigits(accountNameText)) {
                showShortToast(getString("username_not_all_num"));
                return;
            }
            if (accountNameText.length() < 6 || accountNameText.length() > 15) {
                showShortToast(getString("username_len"));
                return;
            }
            if (passwordText.length() < 6 || passwordText.length() > 20) {
                showShortToast(getString("anfan_pwd_len"));
                return;
            }
            requestRegister(accountNameText, passwordText);//正常注册
        }
    }

    /**
     * 注册成功后的回调
     **/
    private void handleLoginResult(String data) {
        // A null from UserInfo.fromJson is treated as a parse failure and goes to the else branch.
        UserInfo userInfo = UserInfo.fromJson(data);
        if (userInfo != null) {
            // The user becomes current and is persisted through UserDao before the cancelled
            // check, so a cancelled screen still keeps the new account.
            SdkManager.getInstance().setCurrentUser(userInfo);

            StatisticsUtil.logAccountRegister(userInfo);
            StatisticsUtil.logRemoveLogin(userInfo);

            UserDao dao = UserDao.getInstance(getActivity());
            dao.saveUser(userInfo);
            if (!cancelled && loginListener != null) {
                // finishAll runs before startSdk and onLoginSuccess, so the register screens are
                // closed by the time the listener receives the user id and token.
                finishAll();
                SdkManager.getInstance().startSdk();
                StatisticsUtil.logAccountEvent(userInfo);
                loginListener.onLoginSuccess(userInfo.getUserId(), userInfo.getToken());
            }
        } else {
            if (activityIsAvailable() && submitDialog.isShowing()) {
                submitDialog.dismiss();
            }
            registerButton.setClickable(true);

            LogUtil.i(getTag(), "登录失败");
            if (loginListener != null) {
                // The "user:json" prefix separates this parse failure from the "json" prefix sent
                // by handleResponse.
                loginListener.onLoginFailure("user:json" + SdkManager.getStringByName("af_parse_exception"));
            }
        }
    }

    /**
     * 注册请求
     */
    private void requestRegister(final String username, final String password) {
        // beginOnNetWork shows the submit dialog and disables the register button; every outcome
        // path dismisses the dialog when the activity is available and re-enables the button.
        ApiClient.getInstance().register(this, username, password,
                new RequestCallback() {

                    @Override
                    public void succeedOnResult(Object result) {
                        handleResponse((String) result);
                    }

                    @Override
                    public void beginOnNetWork() {
                        if (activityIsAvailable()) {
                            submitDialog.show();
                        }
                        registerButton.setClickable(false);
                        LogUtil.i(getTag(), "开始进行快速注册");
                    }

                    @Override
                    public void failedOnError(int errorCode, String errorMessage) {
                        if (activityIsAvailable() && submitDialog.isShowing()) {
                            submitDialog.dismiss();
                        }
                        registerButton.setClickable(true);

                        LogUtil.i(getTag(), "登录失败");
                        // Error stats go against the register endpoint URL with the callback's
                        // code, which is 0 when reached from a JSON parse failure.
                        StatisticsUtil.reportError(RegisterActivity.this, errorCode, ApiUrls.getUrl("api/account/register"));
                        if (loginListener != null) {
                            loginListener.onLoginFailure(errorMessage);
                        }
                    }

                    public void handleResponse(String response) {
                        // Dialog and button are reset before parsing, so the UI is usable again
                        // whatever the reply contains.
                        if (activityIsAvailable() && submitDialog.isShowing()) {
                            submitDialog.dismiss();
                        }
                        registerButton.setClickable(true);
                        try {
                            // msg and data are read before code is checked, so a reply lacking any
                            // of the three keys takes the JSONException path even when code is not
                            // 1.
                            JSONObject jsonObject = new JSONObject(response);
                            final int code = jsonObject.getInt("code"); //code 1 成功
                            String msg = jsonObject.getString("msg");
                            final String data = jsonObject.getString("data");
                            if (code == 1) {
                                try { //如果异常，那么立即走下面的流程
                                    showLayoutHelper();
                                    mainLayoutHelper.start(new LoginProgressHelper.Callback() {
                                        @Override
                                        public void onComplete() {
                                            handleLoginResult(data);
                                        }
                                    });
                                } catch (Exception e) {
                                    // If building or starting the progress helper throws,
                                    // handleLoginResult runs at once with the same data so the
                                    // registration result is still handled.
                                    e.printStackTrace();
                                    handleLoginResult(data);
                                }
                            } else {
                                // A code other than 1 only shows the server's msg; the listener is
                                // not told.
                                showShortToast(msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            LogUtil.e(getTag(), e.getMessage().toString());
                            // Reuses the network-failure handling, so stats are reported and the
                            // listener receives the parse-failure text as an error message.
                            failedOnError(0, "json" + SdkManager.getStringByName("af_parse_exception"));
                        }
                    }
                });
    }

    /**
     * 请求随机账号
     */
    private void fetchRandomAccount() {
        // beginOnNetWork is empty, so the username request runs without a dialog and without
        // disabling any button.
        ApiClient.getInstance().getRandomAccount(this,
                new RequestCallback() {
                    @Override
                    public void beginOnNetWork() {

                    }

                    @Override
                    public void succeedOnResult(Object result) {
                        handleResponse((String) result);
                    }

                    @Override
                    public void failedOnError(int errorCode, String errorMessage) {
                        showShortToast(getString("random_account_fail"));
                    }

                    public void handleResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.getInt("code");
                            String msg = jsonObject.getString("msg");
                            // On code 1 the name from data.username replaces whatever is in the
                            // name field; a parse error calls failedOnError, which shows the
                            // generic failure toast.
                            if (code == 1) {
                                JSONObject dataObject = jsonObject.getJSONObject("data");
                                String username = dataObject.getString("username");
                                usernameInput.setText(username);
                            } else {
                                showShortToast(msg);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            failedOnError(0, "");
                        }
                    }
                });
    }

    @Override
    public View onCreateView() {
        // Returns null because the layout is attached directly through setContentView in onCreate.
        return null;
    }

    @Override
    public String getAnfanTitle() {
        return null;
    }
}
