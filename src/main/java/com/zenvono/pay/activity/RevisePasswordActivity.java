/*
 * Password-change screen with two pages in a ViewPager: page 0 resets the password with an SMS
 * code for the current user's phone, page 1 changes it using the old password. onCreateView builds
 * both pages, hides the tab strip, locks swiping and opens page 1; when the user has a phone
 * number, showStep(0) restores tabs and swiping so page 0 can be reached. Page 0 runs in order:
 * request a code whose server hash is kept in verificationCode, check the typed code locally
 * against it and reveal the new-password section, then submit. Either successful change finishes
 * the activity and calls SdkManager.changeAccount.
 */
package com.zenvono.pay.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvono.commonapi.ApiClient;
import com.zenvono.pay.SdkManager;
import com.zenvono.pay.adapter.PagerTabAdapter;
import com.zenvono.pay.crypto.Md5;
import com.zenvono.pay.dialog.ResetPasswordHintDialog;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.net.ApiResponseCallback;
import com.zenvono.pay.utils.AppUtil;
import com.zenvono.pay.utils.CodeCountDown;
import com.zenvono.pay.utils.LogUtil;
import com.zenvono.pay.utils.PageNavigator;
import com.zenvono.pay.view.ClearEditText;
import com.zenvono.pay.view.LoadingDialog;
import com.game.alarm.widget.MyViewPager;
import com.game.alarm.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RevisePasswordActivity extends BaseActivity {

    private MyViewPager viewPager;
    private PagerTabAdapter pagerAdapter;

    LinearLayout resetPasswordLayout;
    LinearLayout getCodeLayout;

    Button getCodeButton;

    ClearEditText phoneInput;

    /************************ 忘记密码页面的一些控件 ***********************/
    Button confirmButton;
    EditText phoneNewPasswordInput;
    EditText phoneConfirmPasswordInput;

    /************************ 原密码修改密码页面控件声明 ***********************/
    private EditText oldPasswordInput;
    private EditText newPasswordInput;
    private EditText confirmPasswordInput;
    private TextView bindPhoneText;
    private Button updatePasswordButton;

    private TextView accountNameText;
    EditText codeInput;
    Button nextButton;

    private String verificationCode;//服务器下发的加密验证码
    /**
     * Created in initResetPhoneView with getCodeButton; showStep and onDestroy call its onFinish,
     * so it must exist before the first showStep call.
     */
    private CodeCountDown countDownTimer;

    TextView notReceiveCodeText;

    PagerSlidingTabStrip tabStrip;
    View dividerView;

    /**
     * Built in initResetPhoneView but also used by the old-password request, so that page relies
     * on the phone page being initialised first.
     */
    private LoadingDialog submitDialog;

    /**
     * Stays empty until initResetPhoneView copies the current user's mobile; the phone-page
     * actions check it before doing anything.
     */
    private String phoneNumber = "";//电话号码

    /**
     * Page order is index 0 for the phone-reset view and index 1 for the old-password view, as
     * added by the two init methods.
     */
    private List<View> pageViews = null;

    /**
     * Captured when the activity is constructed; a null user leaves phoneNumber empty.
     */
    UserInfo currentUser = SdkManager.getInstance().getCurrentUser();

    /**
     * Created on the thread that constructs the activity; used to post the delayed hint dialog.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContainerBackgroundWhite();
        // After 500 ms the reset hint dialog is shown, but only if the activity is still
        // available, so a quickly closed screen gets no dialog.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtil.e("RePasswordActivity", "修改密码弹窗提示");
                if (activityIsAvailable()) {

                    new ResetPasswordHintDialog(RevisePasswordActivity.this).show();
                }
            }
        }, 500);
    }

    @Override
    protected void onMyClick(View v) {
        // Checks run in order: both new fields non-empty, then equal, then isValidResetInput; the
        // phone number is the stored one, not text read from phoneInput.
        if (v == confirmButton) {
            // 用户手机找回密码修改密码框
            String codeTemp = codeInput.getText().toString().trim();
            String newPasTemp = phoneNewPasswordInput.getText().toString().trim();
            String newAgainPasTemp = phoneConfirmPasswordInput.getText().toString().trim();
            if (TextUtils.isEmpty(newPasTemp) || TextUtils.isEmpty(newAgainPasTemp)) {
                showShortToast(SdkManager.getStringByName("af_new_passwd_empty_tip"));
            } else if (!newPasTemp.equals(newAgainPasTemp)) {
                showShortToast(SdkManager.getStringByName("af_new_passwd_diff_tip"));
            } else if (isValidResetInput(phoneNumber, codeTemp, newPasTemp)) {
                submitPhonePasswordReset(phoneNumber, codeTemp, newPasTemp);
            }
        } else if (v == getCodeButton) {//发送验证码
            // A code is requested only when the account has a stored phone number.
            if (AppUtil.isNotEmpty(phoneNumber)) {
                requestVerificationCode(phoneNumber);
            } else {
                showShortToast(getString("need_input_phone"));
            }
        } else if (v == nextButton) {//验证通过，进行下一步，修改密码
            String codeTemp = codeInput.getText().toString().trim();
            // Only local checks happen before verifyCode; this step sends no request.
            if (isValidCodeInput(phoneNumber, codeTemp)) {
                verifyCode(phoneNumber, codeTemp);
            }
        } else if (v == updatePasswordButton) {//通过原密码改密码
            String oldPassword = oldPasswordInput.getText().toString().trim();
            String newPassword = newPasswordInput.getText().toString().trim();
            String againPasTemp = confirmPasswordInput.getText().toString().trim();
            // Checks run in order: old non-empty, new and confirm non-empty, new length 6–20, new
            // differs from old, confirm matches; e.g. old "abc123" with new "abc123" passes the
            // length check and is rejected as unchanged.
            if (TextUtils.isEmpty(oldPassword)) {
                showShortToast(SdkManager.getStringByName("af_old_passwd_empty_tip"));
            } else if (TextUtils.isEmpty(againPasTemp) || TextUtils.isEmpty(newPassword)) {
                showShortToast(SdkManager.getStringByName("af_new_passwd_empty_tip"));
            } else if (newPassword.length() < 6 || newPassword.length() > 20) {
                showShortToast(getString("anfan_pwd_len"));
            } else if (newPassword.equals(oldPassword)) {
                showShortToast(SdkManager.getStringByName("af_new_old_passwd_diff_tip"));
            } else if (!newPassword.equals(againPasTemp)) {
                showShortToast(SdkManager.getStringByName("af_new_passwd_diff_tip"));
            } else {
                submitOldPasswordChange(oldPassword, newPassword);
            }
        } else if (bindPhoneText == v) {//修改为绑定手机跳转
            // Opens the bind-phone screen with its title and closes this one in the same step.
            Intent intent = new Intent();
            intent.setClass(this, BoundPhoneActivity.class);
            intent.putExtra("title", SdkManager.getStringByName("bind_phone"));
            startActivityForResult(intent, 1);
            finish();
        } else if (v == notReceiveCodeText) {//客服
            PageNavigator.openCustomerService(this);
        }
    }

    /**
     * 验证用户输入的新密码等
     *
     * @param phone       绑定手机
     * @param verifyCode  手机验证码
     * @param newPassword 新密码
     * @return
     */
    private boolean isValidResetInput(String phone, String verifyCode, String newPassword) {
        // Each failing check shows its own toast and returns false; the code must pass
        // AppUtil.isSixDigitCode and the password must be 6–20 characters, so "abc12" (5) is
        // rejected.
        if (!AppUtil.isNotEmpty(phone)) {
            showShortToast(getString("need_input_phone"));
            return false;
        } else if (!AppUtil.isSixDigitCode(verifyCode)) {
            showShortToast(getString("need_input_correct_code"));
            return false;
        } else if (newPassword.length() < 6 || newPassword.length() > 20) {
            showShortToast(getString("anfan_pwd_len"));
            return false;
        } else {
            return true;
        }
    }

    /**
     * Same phone and code checks as isValidResetInput without the password rule; used before the
     * local code comparison.
     */
    private boolean isValidCodeInput(String phone, String verifyCode) {
        if (!AppUtil.isNotEmpty(phone)) {
            showShortToast(getString("need_input_phone"));
            return false;
        } else if (!AppUtil.isSixDigitCode(verifyCode)) {
            showShortToast(getString("need_input_correct_code"));
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs the countdown's onFinish when the screen is destroyed, if the countdown was
        // created.
        if (countDownTimer != null)
            countDownTimer.onFinish();
    }

    @Override
    public String getAnfanTitle() {
        return SdkManager.getStringByName("af_miss_pass");
    }

    @Override
    public View onCreateView() {
        // The strip, pager and divider are looked up first because initResetPhoneView calls
        // showStep(0), which touches all three.
        View mainView = inflateViewByXML("activity_tab");
        tabStrip = (PagerSlidingTabStrip) findViewByName(mainView, "tabs");
        viewPager = (MyViewPager) findViewByName(mainView, "mvp");
        dividerView = findViewByName(mainView, "view_line");
        pageViews = new ArrayList<>();

        // The array's titles label the pages in the order they are added to pageViews.
        String[] titles = SdkManager.getStringArrayByName("af_modify_passwd");

        pagerAdapter = new PagerTabAdapter(pageViews, titles);
        initResetPhoneView();
        initOldPasswordView();
        // The adapter is set only after both init methods have filled pageViews.
        viewPager.setAdapter(pagerAdapter);

        tabStrip.setViewPager(viewPager);
        // A limit of 2 keeps both pages alive, so the hidden page's fields keep their input.
        viewPager.setOffscreenPageLimit(2);

        //隐藏Tab选项栏
        tabStrip.setVisibility(View.GONE);
        viewPager.setNoScroll(true);
        dividerView.setVisibility(View.GONE);
        // Starts on page 1, the old-password page, without animation, after the tabs and swiping
        // enabled by showStep(0) in initResetPhoneView were undone just above.
        viewPager.setCurrentItem(1, false);
        // With a known phone number, showStep(0) shows the tabs and enables swiping again so the
        // phone page becomes reachable.
        if (AppUtil.isNotEmpty(phoneNumber)) showStep(0);

        return mainView;
    }

    private void initResetPhoneView() {
        View resetPhoneView = inflateViewByXML("activity_revise_pwd_use_phone");
        resetPasswordLayout = (LinearLayout) findViewByName(resetPhoneView, "ll_resetting_pwd");
        getCodeLayout = (LinearLayout) findViewByName(resetPhoneView, "ll_get_code");

        confirmButton = (Button) findViewByName(resetPhoneView, "anfan_btn_confirm");

        getCodeButton = (Button) findViewByName(resetPhoneView, "btn_get_code");
        notReceiveCodeText = (TextView) findViewByName(resetPhoneView, "tv_not_receive_code");
        notReceiveCodeText.getPaint( ).setFlags (Paint. UNDERLINE_TEXT_FLAG ); //下划线
        notReceiveCodeText.getPaint().setAntiAlias(true);//抗锯齿
        nextButton = (Button) findViewByName(resetPhoneView, "anfan_btn_next");

        phoneInput = (ClearEditText) findViewByName(resetPhoneView, "et_phone");
        // The phone field is display-only: no clear icon, disabled and unfocusable.
        phoneInput.setClearIconVisible(false);
        phoneInput.setEnabled(false);
        phoneInput.setFocusable(false);
        // phoneNumber comes from the current user here, not from this field.
        phoneNumber = currentUser == null ? "" : currentUser.getMobile();
        codeInput = (EditText) findViewByName(resetPhoneView, "et_code");

        phoneNewPasswordInput = (EditText) findViewByName(resetPhoneView, "et_pwd");
        phoneConfirmPasswordInput = (EditText) findViewByName(resetPhoneView, "et_again_pwd");
        accountNameText = (TextView) findViewByName(resetPhoneView, "tv_account_name");

        submitDialog = new LoadingDialog(this);
        submitDialog.setMessage(SdkManager.getStringByName("af_submission"));
        // Unlike the register screen's dialog, this one closes on a touch outside it.
        submitDialog.setCanceledOnTouchOutside(true);

        confirmButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        notReceiveCodeText.setOnClickListener(this);
        // The countdown must exist before showStep(0) below, which calls its onFinish.
        countDownTimer = new CodeCountDown(this, getCodeButton);

        //默认隐藏重设密码布局
        showStep(0);
        pageViews.add(resetPhoneView);
    }

    private void initOldPasswordView() {
        View oldPasswordView = inflateViewByXML("activity_revise_pwd_use_oldpwd");
        updatePasswordButton = (Button) findViewByName(oldPasswordView, "anfan_uppass_updatebtn");
        oldPasswordInput = (EditText) findViewByName(oldPasswordView, "et_pwd1");
        newPasswordInput = (EditText) findViewByName(oldPasswordView, "et_pwd2");
        confirmPasswordInput = (EditText) findViewByName(oldPasswordView, "et_pwd3");
        bindPhoneText = (TextView) findViewByName(oldPasswordView, "tv_bind");
        bindPhoneText.getPaint( ).setFlags (Paint. UNDERLINE_TEXT_FLAG ); //下划线
        bindPhoneText.getPaint().setAntiAlias(true);//抗锯齿
        bindPhoneText.setOnClickListener(this);
        updatePasswordButton.setOnClickListener(this);
        pageViews.add(oldPasswordView);
    }

    /************************************************
     *************** 部分网络请求 ********************
     ************************************************/

    /**
     * 网络请求，获取验证码
     *
     * @param phone 手机号码
     */
    private void requestVerificationCode(String phone) {
        // The button is disabled while the request runs and re-enabled on either outcome; on code
        // 1 msg is parsed as JSON and its code field, the server's hash, is stored for verifyCode
        // before the countdown starts.
        ApiClient.getInstance().sendVerifyCode(this,
                new ApiResponseCallback(this) {
                    @Override
                    public void succeedOnResponse(int code, String msg) {
                        getCodeButton.setClickable(true);
                        try {
                            if (code == 1) {
                                JSONObject jsonObject = new JSONObject(msg);
                                verificationCode = jsonObject.getString("code");
                                LogUtil.e(TAG, "获取短信验证加密为：");
                                showShortToast(AppUtil.inputCodeMessage());
                                countDownTimer.start();
                            } else {
                                showShortToast(msg);
                            }

                        } catch (Exception e) {
                            // Any exception here, such as msg not being JSON, is only printed;
                            // verificationCode keeps its earlier value and the countdown does not
                            // start.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void beginOnNetWork() {
                        getCodeButton.setClickable(false);
                    }

                    @Override
                    public void failedOnError(int errorCode, String msg) {
                        getCodeButton.setClickable(true);
                    }
                });
    }

    /**
     * 请求，验证码、新密码
     *
     * @param phone       绑定手机
     * @param newPassword 新密码
     */
    private void submitPhonePasswordReset(String phone, String verifyCode, String newPassword) {
        // Sends the code and new password; the confirm button is disabled and the dialog shown
        // until a reply, and both are reset on every outcome.
        ApiClient.getInstance().resetPasswordByCode(this, verifyCode, newPassword,
                new ApiResponseCallback(this) {
                    @Override
                    public void succeedOnResponse(int code, String msg) {
                        confirmButton.setClickable(true);
                        if (activityIsAvailable() && submitDialog.isShowing()) {
                            submitDialog.dismiss();
                        }
                        // On success the activity finishes and changeAccount is called; any other
                        // code shows the server message and returns to step 0, hiding the password
                        // fields so the code must be verified again.
                        if (code == 1) {
                            showShortToast(SdkManager.getStringByName("af_modify_passwd_relogin"));
                            finish();
                            SdkManager.getInstance().changeAccount(getActivity());
                        } else {
                            showToast(msg);
                            showStep(0);
                        }

                    }

                    @Override
                    public void beginOnNetWork() {
                        confirmButton.setClickable(false);
                        if (activityIsAvailable()) {
                            submitDialog.show();
                        }
                    }

                    @Override
                    public void failedOnError(int errorCode, String errorMessage) {
                        confirmButton.setClickable(true);
                        if (activityIsAvailable() && submitDialog.isShowing()) {
                            submitDialog.dismiss();
                        }
                    }
                });
    }

    /**
     * 请求，修改旧密码
     *
     * @param oldPassword
     * @param newPassword
     */
    private void submitOldPasswordChange(String oldPassword, String newPassword) {
        // Same disable-and-dialog pattern as the phone reset; a failure code only shows msg and
        // leaves the entered passwords in place.
        ApiClient.getInstance().changePassword(this, oldPassword, newPassword,
                new ApiResponseCallback(this) {
                    @Override
                    public void succeedOnResponse(int code, String msg) {
                        updatePasswordButton.setClickable(true);
                        if (activityIsAvailable() && submitDialog.isShowing()) {
                            submitDialog.dismiss();
                        }
                        if (code == 1) {
                            showShortToast(SdkManager.getStringByName("af_modify_passwd_relogin"));
                            finish();
                            SdkManager.getInstance().changeAccount(getActivity());
                        } else {
                            showToast(msg);
                        }

                    }

                    @Override
                    public void beginOnNetWork() {
                        if (activityIsAvailable()) {
                            submitDialog.show();
                        }
                        updatePasswordButton.setClickable(false);
                    }

                    @Override
                    public void failedOnError(int errorCode, String errorMessage) {
                        updatePasswordButton.setClickable(true);
                        if (activityIsAvailable() && submitDialog.isShowing()) {
                            submitDialog.dismiss();
                        }
                    }

                });
    }

    /**
     * 验证用户输入的验证码正确性
     */
    private void verifyCode(String phone, String verifyCodeInput) {
        // Hashes the typed code followed by the app key with Md5.hash and compares the result with
        // the stored server value; e.g. code "123456" is hashed as "123456" plus appKey. No
        // request is made, and a null verificationCode, before any code was requested, fails the
        // comparison.
        String appKey = SdkManager.getInstance().getAppConfig().getAppKey();
        String sourceKey = verifyCodeInput + appKey;
        String encryptKey = Md5.hash(sourceKey);
        LogUtil.e("RePasswordActivity", "用户的验证码MD5密文：");
        if (encryptKey.equals(verificationCode)) {
            showStep(1);
        } else {
            showToast(getString("need_input_correct_code"));
        }
    }

    /**
     * 显示步骤页面
     *
     * @param step 步骤
     */
    @SuppressWarnings("deprecation")
    private void showStep(int step) {
        // Step 0 shows the code section with tabs and swiping, step 1 shows the new-password
        // section with tabs hidden and swiping locked; both call the countdown's onFinish, and
        // other values change nothing.
        switch (step) {
            case 0: // next button 之前
                tabStrip.setVisibility(View.VISIBLE);
                dividerView.setVisibility(View.VISIBLE);
                viewPager.setNoScroll(false);
                getCodeLayout.setVisibility(View.VISIBLE);
                notReceiveCodeText.setVisibility(View.VISIBLE);
                resetPasswordLayout.setVisibility(View.GONE);
                countDownTimer.onFinish();
                break;
            case 1: // next button 之后
                tabStrip.setVisibility(View.GONE);
                dividerView.setVisibility(View.GONE);
                viewPager.setNoScroll(true);
                getCodeLayout.setVisibility(View.GONE);
                notReceiveCodeText.setVisibility(View.GONE);
                resetPasswordLayout.setVisibility(View.VISIBLE);
                // accountNameText is hidden only here; step 0 does not show it again.
                accountNameText.setVisibility(View.GONE);
                // The new-password fields are cleared each time step 1 is entered.
                phoneNewPasswordInput.setText("");
                phoneConfirmPasswordInput.setText("");
                countDownTimer.onFinish();
                break;
        }
    }
}
