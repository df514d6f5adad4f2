/*
 * Shows Facebook and Google account-binding rows, each visible only when SdkConfig enables that
 * provider, and loads the current user's bind status from the server to label them. Tapping an
 * unbound row starts binding: Facebook through the inherited bindFacebook callback, and Google
 * through GoogleLoginActivity for a result. Each success updates both the row label and the shared
 * UserInfo flag.
 */
package com.zenvono.pay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvono.commonapi.ApiClient;
import com.zenvono.pay.R;
import com.zenvono.pay.SdkConfig;
import com.zenvono.pay.SdkManager;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.net.ApiResponseCallback;
import com.zenvono.pay.utils.LogUtil;

import org.json.JSONObject;

public class BindAccountActivity extends BaseFacebookLoginActivity {

	private TextView fbBindText;
	private TextView googleBindText;
	private RelativeLayout fbBindLayout;
	private View countLine;
	private RelativeLayout googleBindLayout;
	/**
	 * Captured when the object is constructed; the click handlers and requestBindStatus return
	 * early when it is null.
	 */
	private UserInfo userInfo = SdkManager.getInstance().getCurrentUser();
	private ImageView mIvClose;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This screen's onCreateView returns null, so it supplies its own layout here. The base
		// title bar is not attached.
		setContentView(R.layout.activity_bind_account);

		initViews();
	}

	private void initViews() {
		fbBindText = (TextView) findViewById(R.id.fb_tv_bind);
		fbBindLayout = (RelativeLayout) findViewById(R.id.fb_bind);
		countLine = findViewById(R.id.ll_count_line);
		googleBindText = (TextView) findViewById(R.id.gp_tv_bind);
		googleBindLayout = (RelativeLayout) findViewById(R.id.gp_bind);

		// This close button comes from this screen's own layout. The base onClick checks only its
		// own title icons, so taps here reach onMyClick and close just this screen.
		mIvClose = (ImageView) findViewById(R.id.af_btn_close);

		fbBindLayout.setOnClickListener(this);
		googleBindLayout.setOnClickListener(this);
		mIvClose.setOnClickListener(this);

		fbBindLayout.setVisibility(SdkConfig.hasFacebookHomeUrl() ? View.VISIBLE : View.GONE);
		googleBindLayout.setVisibility(SdkConfig.isGoogle() ? View.VISIBLE : View.GONE);

		// The status request is skipped when neither provider row is shown.
		if (SdkConfig.hasFacebookHomeUrl() || SdkConfig.isGoogle()) {
			requestBindStatus();
		}

	}

	@Override
	public void onMyClick(View v) {
		if (v == fbBindLayout) {
			if (userInfo == null) {
				return;
			}

			boolean isBindFacebook = userInfo.isBindFacebook();
			// An already-bound account ignores taps; no unbinding is offered here.
			if (isBindFacebook) {
				return;
			}

			bindFacebook(new FacebookLoginCallback() {
				@Override
				public void onLoginSuccess() {
					fbBindText.setText(SdkManager.getStringByName("af_bind"));
					userInfo.setBindFacebook(true);
				}
			});

		} else if (v == googleBindLayout) {
			if (userInfo == null) {
				return;
			}

			boolean isBindGoogle = userInfo.isBindGoogle();
			if (isBindGoogle) {
				return;
			}

			Intent intent = new Intent(this, GoogleLoginActivity.class);
			// The "curType" extra asks GoogleLoginActivity to bind, and onActivityResult matches
			// the same request code 156.
			intent.putExtra("curType", "google_bind");
			startActivityForResult(intent, 156);
		} else if (v == mIvClose) {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Binding counts only when the result is OK, the code is 156 and the returned intent
		// carries google_bind set to true.
		if (resultCode == RESULT_OK && requestCode == 156 && data.getBooleanExtra("google_bind", false)) {
			googleBindText.setText(SdkManager.getStringByName("af_bind"));
			userInfo.setBindGoogle(true);
		}
	}

	private void requestBindStatus() {
		if (userInfo == null) {
			return;
		}
		ApiClient.getInstance().requestBindStatus(this, new ApiResponseCallback(this) {

			@Override
			public void beginOnNetWork() {

			}

			@Override
			public void failedOnError(int statusCode, String responseString) {
				LogUtil.e(TAG, "请求账号绑定状态失败");
			}

			@Override
			public void succeedOnResponse(int responseCode, String responseDesc) {
				LogUtil.e(TAG, "请求账号绑定成功" + responseDesc);
				// Expects a body like {"facebook":{"is_bind":true},"google":{"is_bind":false}};
				// both labels are set whether or not their rows are visible. Any other response
				// code is ignored.
				if (responseCode == 1) {
					try {
						JSONObject jsonObject = new JSONObject(responseDesc);
						JSONObject fbJsonObject = jsonObject.getJSONObject("facebook");
						JSONObject google = jsonObject.getJSONObject("google");

						boolean fbStatus = fbJsonObject.getBoolean("is_bind");
						boolean googleStatus = google.getBoolean("is_bind");
						if (fbStatus) {
							fbBindText.setText(SdkManager.getStringByName("af_bind"));
							userInfo.setBindFacebook(true);
						} else {
							fbBindText.setText(SdkManager.getStringByName("af_unbind"));
							userInfo.setBindFacebook(false);
						}

						if (googleStatus) {
							googleBindText.setText(SdkManager.getStringByName("af_bind"));
							userInfo.setBindGoogle(true);

						} else {
							googleBindText.setText(SdkManager.getStringByName("af_unbind"));
							userInfo.setBindGoogle(false);
						}

					} catch (Exception e) {
						// A missing key or malformed body lands here and is passed on to
						// failedOnError, which only logs.
						e.printStackTrace();
						failedOnError(0, "json解析异常");
					}
				}
			}
		});
	}

	@Override
	public String getAnfanTitle() {
		// A null title and a null content view make the base skip its container; the layout comes
		// from onCreate instead.
		return null;
	}

	@Override
	public View onCreateView() {
		return null;
	}
}
