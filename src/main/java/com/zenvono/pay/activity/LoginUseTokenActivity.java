/*
 * Shows a remembered account and lets it sign in with a stored token instead of a password.
 * onCreate reads the username and token from the launching intent and loads the saved users from
 * UserDao. Tapping the account row opens a drop-down AccountListView, whose click and delete
 * callbacks overwrite the username, token and password fields that loginWithToken and
 * gotoLoginActivity later read. A missing token or a non-1 response code sends the user to
 * LoginActivity with the chosen name. Success stores the user, finishes all screens and notifies
 * the SDK listener, unless the backPressed flag was set first.
 */
package com.zenvono.pay.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenvono.commonapi.ApiClient;
import com.zenvono.commonapi.net.ApiUrls;
import com.zenvono.pay.SdkManager;
import com.zenvono.pay.dao.UserDao;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.inter.ZenvoNoSDKListener;
import com.zenvono.pay.net.ApiResponseCallback;
import com.zenvono.pay.utils.DensityUtil;
import com.zenvono.pay.utils.LogUtil;
import com.zenvono.pay.utils.ResourceUtil;
import com.zenvono.pay.utils.StatisticsUtil;
import com.zenvono.pay.view.AccountListView;
import com.zenvono.pay.view.LoadingDialog;

import java.util.List;

/**
 * 可以用Token登陆的界面，可选择其他已登陆过的用户
 */
public class LoginUseTokenActivity extends BaseActivity implements AccountListView.OnDataEmptyListener, AccountListView.OnDeleteListener, AccountListView.OnItemClickListener {

    static String TAG = "LoginUseTokenActivity";
    LinearLayout loginLayout;
    /**
     * Current selection. username and token start from the intent extras; password stays null
     * until an account is picked in the popup or promoted by onDelete.
     */
    String username, token, password;
    TextView usernameText, forgetPwdText, changeAccountText;
    ImageView loginButton, arrowImage;
    PopupWindow accountPopup;
    /**
     * Read once in onCreate and handed to the popup when it is first built; later deletions arrive
     * through onDelete.
     */
    List<UserInfo> accountList;
    /**
     * Set in onBackPressed; once true, the network callbacks no longer call the login listener.
     */
    private boolean backPressed = false;
    /**
     * Captured when the activity object is constructed, so a listener set on SdkManager afterwards
     * is not seen here; when null, no login callbacks are sent.
     */
    ZenvoNoSDKListener loginListener = SdkManager.getInstance().getListener();
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.e(TAG, "onCreate");
        View v = inflateViewByXML("activity_login_use_token");
        setContentView(v);
        // The dialog must exist before any click, because the loginWithToken callbacks show and
        // dismiss it.
        initLoadingDialog();
        loginLayout = (LinearLayout) findViewByName(v, "ll_login");
        usernameText = (TextView) findViewByName(v, "tv_username");
        forgetPwdText = (TextView) findViewByName(v, "tv_miss_pass");
        username = getIntent().getStringExtra("username");
        token = getIntent().getStringExtra("token");
        usernameText.setText(username);
        loginButton = (ImageView) findViewByName(v, "af_btn_login");
        arrowImage = (ImageView) findViewByName(v, "iv_select_user");
        changeAccountText = (TextView) findViewByName(v, "tv_change_account");
        accountList = UserDao.getInstance(this).getUsers();
        // The activity is registered as the click listener for all four views; onMyClick tells
        // them apart by comparing references.
        loginButton.setOnClickListener(this);
        changeAccountText.setOnClickListener(this);
        forgetPwdText.setOnClickListener(this);
        loginLayout.setOnClickListener(this);
    }

    private void initLoadingDialog() {
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage(SdkManager.getStringByName("af_submission"));
        loadingDialog.setCanceledOnTouchOutside(false);
        // Back can cancel the dialog but outside taps cannot; cancelling re-enables the login
        // button that beginOnNetWork disabled, even though the request itself is not stopped.
        loadingDialog.setCancelable(true);
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                loginButton.setClickable(true);
            }
        });
    }

    private void showAccountPopup() {
        // The popup is built once and reused. Its width is taken from loginLayout at first
        // display, and its height is a fixed 110 dp converted to pixels.
        if (accountPopup == null){
            AccountListView contentView = (AccountListView) inflateViewByXML("ppw_account");
            contentView.setAccountData(accountList, usernameText.getCompoundPaddingLeft());
            contentView.setOnItemClickListener(this);
            contentView.setListener(this);
            contentView.setOnDeleteListener(this);
            // The final true makes the popup focusable, so it receives touch and key events while
            // shown.
            accountPopup = new PopupWindow(contentView, loginLayout.getWidth(), DensityUtil.dip2px(this, 110.0F), true);
            accountPopup.setOutsideTouchable(true);
            // A transparent background is set alongside outside-touchable, which lets a touch
            // outside the popup dismiss it.
            accountPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // When a current uid is stored, the list is refreshed against it on every opening, not
        // only when the popup is created.
        if (!TextUtils.isEmpty(UserDao.getInstance(this).getCurrentUid())){
            AccountListView accountListView = (AccountListView) accountPopup.getContentView();
            accountListView.refreshUserData(UserDao.getInstance(this).getCurrentUid());
        }
        // Shown 1 dp below the account row. The arrow flips up here and back down in the dismiss
        // listener, which is reassigned on each show.
        accountPopup.showAsDropDown(loginLayout,0, DensityUtil.dip2px(this, 1.0F));
        arrowImage.setImageResource(ResourceUtil.getDrawableId(getActivity(), "ic_arrows_up"));
        accountPopup.setOnDismissListener(new PopupWindow.OnDismissListener(){

            @Override
            public void onDismiss() {
                arrowImage.setImageResource(ResourceUtil.getDrawableId(getActivity(), "ic_arrows_down"));
            }
        });
    }

    /**
     * Passes the given name plus the password field. The screen is hidden rather than finished, so
     * onResume makes it visible again when the user returns.
     */
    private void gotoLoginActivity(String username) {
        Intent it = new Intent(LoginUseTokenActivity.this, LoginActivity.class);
        it.putExtra("username", username);
        it.putExtra("password", password);
        startActivity(it);
        setVisible(false);
    }


    @Override
    public void onMyClick(View v) {
        if (v == loginLayout){
            showAccountPopup();
        } else if (v == loginButton) {
            // Uses the username and token fields as they are now, which the popup may have changed
            // since onCreate.
            loginWithToken(username, token);
        } else if (v == changeAccountText) {
            // Unlike gotoLoginActivity, this opens LoginActivity with no extras.
            Intent it = new Intent(this, LoginActivity.class);
            startActivity(it);
            setVisible(false);
        } else if (v == forgetPwdText) {
            Intent intent = new Intent(this, RevisePasswordActivity.class);
            intent.putExtra("UserName", username);
            startActivity(intent);
            setVisible(false);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.i(getTag(), "可见");
        setVisible(true);
    }

    @Override
    public void onBackPressed() {
        // super runs first, then the flag is set, so a token request still in flight will not
        // report success or failure to the listener.
        super.onBackPressed();
        backPressed = true;
        if (loginListener != null) {
            loginListener.onLoginCancel();
        }
    }

    @Override
    public void onItemClick(UserInfo user) {
        LogUtil.i(TAG, "触发了点击事件2");
        // Display name wins when present. For example, an empty display name with username "a1"
        // shows "a1". Token and password come from the picked record.
        username = !TextUtils.isEmpty(user.getDisplayName())? user.getDisplayName(): user.getUsername();
        token = user.token;
        password = user.getPassword();
        usernameText.setText(username);
        accountPopup.dismiss();
    }

    private void loginWithToken(final String username, String token) {
        // A null or empty token skips the request entirely and falls back to the password screen.
        if (TextUtils.isEmpty(token)) {
            showShortToast(SdkManager.getStringByName("session_time_out"));
            gotoLoginActivity(username);
            return;
        }
        // beginOnNetWork disables the button and shows the dialog. Both end callbacks dismiss it
        // only if the activity is still available, and always re-enable the button.
        ApiClient.getAccountApi().loginByToken(LoginUseTokenActivity.this, token, new ApiResponseCallback(this) {
            @Override
            public void succeedOnResponse(int code, String json) {
                if (activityIsAvailable() && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                loginButton.setClickable(true);
                LogUtil.i(getTag(), "登录成功");
                // Only code 1 parses the body as a user; any other code shows the body text as a
                // toast and falls back to the password screen.
                if (code == 1) {
                    UserInfo user = UserInfo.fromJson(json);
                    if (user != null) {
                        SdkManager.getInstance().setCurrentUser(user);
                        StatisticsUtil.logRemoveLogin(user);
                        UserDao.getInstance(getActivity()).saveUser(user);
                        // The user is saved even after back was pressed. Only finishing screens,
                        // starting the SDK and calling the listener are skipped, and finishAll
                        // runs before the success callback.
                        if (!backPressed && loginListener != null) {
                            finishAll();
                            SdkManager.getInstance().startSdk();
                            StatisticsUtil.logAccountEvent(user);
                            loginListener.onLoginSuccess(user.getUid(), user.getAccessToken());
                        }
                    } else {
                        // A body that does not parse is routed into failedOnError, so the error is
                        // reported and the listener gets a failure message.
                        failedOnError(code, "json" + SdkManager.getStringByName("af_parse_exception"));
                    }
                } else {
                    showShortToast(json);
                    gotoLoginActivity(username);
                }
            }

            @Override
            public void failedOnError(int errorCode, String msg) {
                if (activityIsAvailable() && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                loginButton.setClickable(true);
                LogUtil.i(getTag(), "登录失败");
                // Every failure is reported against the token-login URL, including parse failures
                // passed in from succeedOnResponse.
                StatisticsUtil.reportError(LoginUseTokenActivity.this, errorCode, ApiUrls.buildUrl("api/account/token/login"));
                if (!backPressed && loginListener != null) {
                    loginListener.onLoginFailure(msg);
                }
            }

            @Override
            public void beginOnNetWork() {
                loginButton.setClickable(false);
                if (activityIsAvailable()) {
                    loadingDialog.show();
                }
                LogUtil.i(getTag(), "开始登录");
            }
        });

    }

    @Override
    public View onCreateView() {
        return null;
    }

    @Override
    public String getAnfanTitle() {
        return null;
    }

    @Override
    public void onDataEmpty() {
        arrowImage.setVisibility(View.GONE);
        if (accountPopup != null)
            accountPopup.dismiss();
        Intent intent = new Intent(LoginUseTokenActivity.this, LoginActivity.class);
        intent.putExtra("isGoOneKey", true);
        startActivity(intent);
        finish();
    }

    @Override
    public void onDelete(List<UserInfo> list, UserInfo deleteUser) {
        String deletedName = !TextUtils.isEmpty(deleteUser.getDisplayName())? deleteUser.getDisplayName(): deleteUser.getUsername();
        // The selection moves to the first remaining entry only when the deleted account is the
        // one shown and others remain. Matching uses the same display-name-first rule as
        // onItemClick.
        if (username.equals(deletedName) && !list.isEmpty()){
            UserInfo userInfo = list.get(0);
            username = !TextUtils.isEmpty(userInfo.getDisplayName())? userInfo.getDisplayName(): userInfo.getUsername();
            token = userInfo.token;
            password = userInfo.getPassword();
            usernameText.setText(username);
        }
    }
}
