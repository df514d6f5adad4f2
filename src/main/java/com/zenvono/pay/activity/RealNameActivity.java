/*
 * Lets the user submit a real name and ID number for verification, or shows already verified
 * values masked and read-only. setConditionState switches between three states. Unverified and
 * re-verify both clear and enable the inputs, while verified fills them from userInfo and swaps
 * the confirm button for a re-verify link. Confirm checks the inputs locally and submits them. On
 * success it updates userInfo, sets result code 21 and finishes.
 */
package com.zenvono.pay.activity;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvono.commonapi.ApiClient;
import com.zenvono.pay.SdkManager;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.net.ApiResponseCallback;
import com.zenvono.pay.utils.AppUtil;
import com.zenvono.pay.utils.InputUtil;
import com.zenvono.pay.view.LoadingDialog;

/**
 * 实名认证
 *
 */
public class RealNameActivity extends BaseActivity {

    private EditText nameInput;
    private EditText idInput;
    private Button confirmButton;
    private TextView conditionView;
    private TextView anewConditionView;

    private LoadingDialog loadingDialog;

    private String realName;
    private String idNumber;
    private View rootView;
    /**
     * Read once when the activity is created and may be null, in which case refreshCondition
     * treats the user as unverified.
     */
    private UserInfo userInfo = SdkManager.getInstance().getCurrentUser();

    @Override
    public String getAnfanTitle() {
        return getString("real_name");
    }

    @Override
    public View onCreateView() {
        rootView = inflateViewByXML("activity_real_name");
        bindViews();
        refreshCondition();
        return rootView;
    }

    private void bindViews() {
        nameInput = (EditText) findViewByName(rootView, "et_real_name");
        idInput = (EditText) findViewByName(rootView, "et_id_number");
        confirmButton = (Button) findViewByName(rootView, "btn_affirm");
        anewConditionView = (TextView) findViewByName(rootView, "tv_anew_condition");
        conditionView = (TextView) findViewByName(rootView, "tv_condition");
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage(SdkManager.getStringByName("af_submission"));
        // Touching outside dismisses the loading dialog, but the request keeps running and its
        // callbacks still handle the result.
        loadingDialog.setCanceledOnTouchOutside(true);

        anewConditionView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    private void refreshCondition() {
        // Only a non-null user already marked verified gets state 3, the one state that reads
        // userInfo's fields.
        if (userInfo != null && userInfo.realNameVerified) {
            setConditionState(3);
        } else {
            setConditionState(1);
        }
    }

    @Override
    protected void onMyClick(View v) {
        if (v == confirmButton) {
            realName = nameInput.getText().toString().trim();
            if (TextUtils.isEmpty(realName)) {
                showShortToast(SdkManager.getStringByName("af_input_name"));
                return;
            }
            // The length check runs after trimming, so " A " becomes "A" and is rejected. The ID
            // format check is left to AppUtil.isValidIdCard.
            if (realName.length() < 2) {
                showShortToast(SdkManager.getStringByName("af_input_real_name"));
                return;
            }

            idNumber = idInput.getText().toString().trim();
            if (TextUtils.isEmpty(idNumber)) {
                showShortToast(SdkManager.getStringByName("af_input_id_card"));
                return;
            }
            if (!AppUtil.isValidIdCard(idNumber)) {
                showShortToast(SdkManager.getStringByName("af_input_real_id_card"));
                return;
            }
            // realName and idNumber are each set before their own checks, so a failed check leaves
            // the typed value in the field; only input that passes every check is submitted.
            submitRealName(realName, idNumber);
        } else if (v == anewConditionView) {
            // Clears and unlocks the inputs without any request. userInfo stays marked verified
            // until a new submission succeeds.
            setConditionState(2);
        }
    }

    /**
     * beginOnNetWork shows the loading dialog only while the activity is available, and both
     * success and failure close it again.
     */
    private void submitRealName(final String realName, final String idNumber) {
        ApiClient.getAccountApi().submitRealName(this, realName, idNumber, new ApiResponseCallback(this) {

            @Override
            public void succeedOnResponse(int code, String response) {
                if (activityIsAvailable()) {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
                try {
                    if (code == 1) {
                        showShortToast(getString("commit_succeed"));
                        if (userInfo != null) {
                            // Updates the userInfo object this activity read at creation, and only
                            // after code 1.
                            userInfo.setRealName(realName);
                            userInfo.setIdNumber(idNumber);
                            userInfo.setRealNameVerified(true);
                        }
                        // Result code 21 is set only on this success path before finishing. Other
                        // outcomes keep the screen open.
                        setResult(21);
                        finish();
                    } else {
                        // On a non-success code, the raw response string becomes the toast text.
                        showShortToast(response);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void beginOnNetWork() {
                if (activityIsAvailable()) {
                    loadingDialog.show();
                }
            }

            @Override
            public void failedOnError(int errorCode, String errorMessage) {
                // A failed request only closes the loading dialog; no message is shown and the
                // inputs keep their values.
                if (activityIsAvailable()) {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * @param state 1:未认证
     *          2：重新认证
     *          3：已实名认证
     */
    private void setConditionState(int state) {
        // Codes outside 1 to 3 change nothing. State 3 reads userInfo's name and ID, so it must
        // only be used when userInfo is non-null, as refreshCondition ensures.
        switch (state) {
            case 1:
                conditionView.setText(getString("no_condition"));
                resetInputs();
                break;
            case 2:
                conditionView.setText(getString("anew_condition"));
                resetInputs();
                break;
            case 3:
                conditionView.setText(getString("already_condition"));
                // State 3 sets green text and resetInputs sets red, so for codes 1 to 3 the colour
                // follows the last state applied.
                conditionView.setTextColor(Color.parseColor("#31b960"));
                nameInput.setText(AppUtil.maskName(userInfo.getRealName()));
                idInput.setText(AppUtil.maskIdCard(userInfo.getIdNumber()));
                InputUtil.setInputEnabled(nameInput, false);
                InputUtil.setInputEnabled(idInput, false);
                confirmButton.setVisibility(View.GONE);
                anewConditionView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Undoes everything state 3 changes (text colour, input contents, enabled flags and button
     * visibility), so the states can switch in either order.
     */
    private void resetInputs() {
        conditionView.setTextColor(Color.parseColor("#ff3600"));
        nameInput.setText("");
        idInput.setText("");
        InputUtil.setInputEnabled(idInput, true);
        InputUtil.setInputEnabled(nameInput, true);
        confirmButton.setVisibility(View.VISIBLE);
        anewConditionView.setVisibility(View.GONE);
    }

}
