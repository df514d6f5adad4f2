/*
 * Binds or changes the current user's phone number in two steps: request an SMS code, then submit
 * the number with the six-digit code. Numbers are sent with the selected area code prepended, and
 * the area can be changed through ChoiceAreaCodeActivity. On success the new number is written to
 * the user record and the local store, and the screen closes with result 155.
 */
package com.zenvono.pay.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvono.commonapi.ApiClient;
import com.zenvono.pay.SdkConfig;
import com.zenvono.pay.SdkManager;
import com.zenvono.pay.dao.UserDao;
import com.zenvono.pay.entity.Area;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.net.ApiResponseCallback;
import com.zenvono.pay.utils.AppUtil;
import com.zenvono.pay.utils.CodeCountDown;
import com.zenvono.pay.utils.ToastUtil;
import com.zenvono.pay.view.ClearEditText;

public class BoundPhoneActivity extends BaseActivity {
	ClearEditText phoneInput;
	Button sendCodeButton;
	Button confirmButton;
	EditText codeInput;
	RelativeLayout areaLayout;
	TextView areaText;
	TextView hintText;
	Area selectedArea;
	private CodeCountDown codeCountDown;
	private UserInfo userInfo = SdkManager.getInstance().getCurrentUser();


	@Override
	public String getAnfanTitle() {
		return SdkManager.getStringByName("bind_phone");
	}

	@Override
	public View onCreateView() {
		return inflateViewByXML("activity_bound_phone");
	}

	@SuppressLint("SetTextI18n")
	@Override
	protected void bindListener() {
		super.bindListener();

		areaLayout = (RelativeLayout) findViewByName("rl_area");
		phoneInput = (ClearEditText) findViewByName("et_phone");
		codeInput = (EditText) findViewByName("et_code");
		sendCodeButton = (Button) findViewByName("btn_code");
		confirmButton = (Button) findViewByName("btn_affirm");
		areaText = (TextView) findViewByName("tv_area");
		hintText = (TextView) findViewByName("tv_hint");

		bindViewListener(areaLayout, sendCodeButton, confirmButton);

		// Defaults to the first configured area, so SdkConfig.areaList must hold at least one
		// entry.
		selectedArea = SdkConfig.areaList.get(0);
		areaText.setText("+" + selectedArea.getCode());
		codeCountDown = new CodeCountDown(this, sendCodeButton);

		// When a phone is already bound, the hint shows it masked by AppUtil.maskTailThree and the
		// title switches to the change-phone text.
		if(userInfo != null && !TextUtils.isEmpty(userInfo.phone)){
			String info = String.format(getString("old_bind_phone_hint"), AppUtil.maskTailThree(userInfo.phone));
			hintText.setText(info);
			hintText.setVisibility(View.VISIBLE);

			setTitleText(getString("change_bind_phone"));
		}

	}

	@Override
	protected void onMyClick(View v) {
		if (v == confirmButton) {
			onConfirmClick();
		} else if (v == sendCodeButton) {
			onSendCodeClick();
		} else if (v == areaLayout) {
			Intent intent = new Intent(this, ChoiceAreaCodeActivity.class);
			// Request code 10000 is matched in onActivityResult.
			startActivityForResult(intent, 10000);
		}
	}

	private void onSendCodeClick() {
		String phone = phoneInput.getText().toString().trim();
		if (!AppUtil.isNotEmpty(phone)) {
			showShortToast(getString("need_input_phone"));
			return;
		}
		requestSmsCode(phone);
	}

	private void onConfirmClick() {
		String phone = phoneInput.getText().toString().trim();
		String code = codeInput.getText().toString().trim();
		if (!AppUtil.isNotEmpty(phone)) {
			showShortToast(getString("need_input_phone"));
			return;
		}
		// The phone only has to be non-empty here, while the code must pass AppUtil.isSixDigitCode
		// before any request is sent.
		if (!AppUtil.isSixDigitCode(code)) {
			showShortToast(getString("need_input_correct_code"));
			return;
		}
		requestBindPhone(phone, code);
	}

	private void requestSmsCode(final String phoneStr) {
		// The area code and number are joined with no separator; for example, code 86 and
		// 13800000000 become 8613800000000.
		ApiClient.getInstance().sendBindPhoneCode(this, selectedArea.getCode() + phoneStr, new ApiResponseCallback(this) {

			@Override
			public void beginOnNetWork() {
				showLoading();
				// Disabled while the request runs to block duplicate sends; every callback path
				// turns it back on.
				sendCodeButton.setClickable(false);
			}

			@Override
			public void failedOnError(int statusCode, String responseString) {
				dismissLoading();
				showShortToast(getString("code_get_fail"));
				sendCodeButton.setClickable(true);
			}

			@Override
			public void succeedOnResponse(int responseCode, String responseDesc) {
				dismissLoading();
				sendCodeButton.setClickable(true);
				try {
					if (responseCode == 1) {
						ToastUtil.show(getActivity(), AppUtil.inputCodeMessage());
						// The countdown starts only after the server accepts the send; any other
						// code shows the server's message instead.
						codeCountDown.start();
					} else {
						showShortToast(responseDesc);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// An exception while handling a response is treated as a failure, dismissing
					// loading and showing the failure toast.
					failedOnError(0, "");
				}
			}
		});
	}

	private void requestBindPhone(final String phone, final String code) {
		ApiClient.getInstance().bindPhone( this, selectedArea.getCode()+phone, code, new ApiResponseCallback(this) {

			@Override
			public void beginOnNetWork() {
				showLoading();
				confirmButton.setClickable(false);
			}

			@Override
			public void failedOnError(int statusCode, String responseString) {
				dismissLoading();
				confirmButton.setClickable(true);
			}

			@Override
			public void succeedOnResponse(int responseCode, String responseDesc) {
				dismissLoading();
				confirmButton.setClickable(true);
				if (responseCode == 1) {
					showShortToast(SdkManager.getStringByName("af_bind_succ"));
					// Stored with the same area prefix that was sent, then written through UserDao
					// before result 155 is returned to the caller.
					userInfo.setPhone(selectedArea.getCode() + phone);
					UserDao.getInstance(getActivity()).saveUser(userInfo);
					setResult(155);
					finish();
				} else {
					showShortToast(responseDesc);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// codeCountDown is created in bindListener during onCreate, so it already exists when the
		// screen is destroyed.
		codeCountDown.onFinish();
	}

	@SuppressLint("SetTextI18n")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_AREA result for request 10000 is handled; a null area keeps the previous
		// selection.
		if (requestCode == 10000 && resultCode == ChoiceAreaCodeActivity.RESULT_AREA) {
			Area area = (Area) data.getSerializableExtra("get_area");
			if (area != null) {
				selectedArea = area;
				areaText.setText("+" + selectedArea.getCode());
			}
		}
	}
}
