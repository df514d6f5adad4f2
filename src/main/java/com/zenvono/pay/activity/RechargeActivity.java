/*
 * Runs a recharge screen on which the user picks one of five preset amounts or enters a custom
 * amount through a dialog. Each choice redraws the payable total and, in landscape, the pay button
 * label. Pressing pay checks the account and amount, builds an OrderInfo and sends it through a
 * two-step server request that ends by opening a web page and closing this screen. The fields
 * rechargeAmount, selectedIndex and accountName connect the click handlers, submit and the result
 * handlers. Results arrive through onActivityResult (request codes 10 and 0) or as a Handler
 * message with what 1. Each path shows a success, fail or cancel dialog and sets result 20 when
 * the paid account is the logged-in one.
 */
package com.zenvono.pay.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zenvono.commonapi.ApiClient;
import com.zenvono.commonapi.net.RequestCallback;
import com.zenvono.pay.SdkConfig;
import com.zenvono.pay.SdkManager;
import com.zenvono.pay.PayResult;
import com.zenvono.pay.net.ApiResponseCallback;
import com.zenvono.pay.dialog.AmountInputDialog;
import com.zenvono.pay.dialog.ChargeAccountDialog;
import com.zenvono.pay.dialog.GuideChargeDialog;
import com.zenvono.pay.dialog.PayCancelDialog;
import com.zenvono.pay.dialog.PayFailDialog;
import com.zenvono.pay.dialog.PaySuccessDialog;
import com.zenvono.pay.entity.OrderInfo;
import com.zenvono.pay.entity.PayMethod;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.inter.AmountInputCallback;
import com.zenvono.pay.inter.GuideRealListener;
import com.zenvono.pay.utils.AppUtil;
import com.zenvono.pay.utils.DensityUtil;
import com.zenvono.pay.utils.LogUtil;
import com.zenvono.pay.utils.ResourceUtil;
import com.zenvono.pay.view.ClearEditText;
import com.zenvono.pay.view.LoadingDialog;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeActivity extends BaseActivity implements
		DialogInterface.OnDismissListener, TextWatcher, View.OnKeyListener, AmountInputCallback, GuideRealListener {

	/**
	 * Preset amounts in whole units; entry i belongs to button bt_amount_i, and a click appends
	 * ".00", so index 2 gives "50.00".
	 */
	private String[] amountOptions = { "10", "20", "50", "100", "300" };

	/**
	 * Filled in onCreateView with five buttons; a button's Integer tag indexes amountOptions, so
	 * the button count must not exceed the option count.
	 */
	private Button[] amountButtons;

	private TextView customAmountView;
	private TextView totalAmountView;

	// 开发者游戏账号对应的uid
	private ClearEditText uidInput;

	private Button payButton;

	private TextView tipView;

	private ViewGroup payTypeContainer;

	/**
	 * Created while the activity is constructed, so the no-argument Handler binds to that thread's
	 * Looper and handleMessage runs there.
	 */
	private MyHandler handler = new MyHandler();

	/**
	 * Read once when the activity is constructed; most methods below call it without a null check,
	 * and only startPayment tests it.
	 */
	private UserInfo userInfo = SdkManager.getInstance()
			.getCurrentUser();

	private double rate = 1.0;

	private LoadingDialog loadingDialog;

	/**
	 * Index of the preset button last selected; it starts at 0 to match the default selection, and
	 * later deselection goes through it.
	 */
	private int selectedIndex = 0;

	private int orientation;

	private OrderInfo pendingOrder;

	private int submitState;

	/**
	 * When true, pressing pay opens GuideChargeDialog for a user who has not passed the guide,
	 * instead of calling submit.
	 */
	boolean needCheck = false;

	boolean checkFlag = false;

	/**
	 * Forwards the web result to the handler as a message with what 1 and obj set to result, so
	 * MyHandler's case 1 handles it.
	 */
	private WebActivity.WebPayResult webPayResult = new WebActivity.WebPayResult() {
		@Override
		public void onPayResult(boolean success, String message, String result) {
			Message msg = handler.obtainMessage();
			msg.what = 1;
			msg.obj = result;
			handler.sendMessage(msg);
		}
	};

	@Override
	public String getAnfanTitle() {
		return SdkManager.getStringByName("af_charge");
	}

	@Override
	public View onCreateView() {
		View mainView = inflateViewByXML("activity_recharge");
		uidInput = (ClearEditText) findViewByName(mainView, "et_uid");
		// The account field cannot take focus, so it stays showing the current account set further
		// down.
		uidInput.setFocusable(false);
		uidInput.setFocusableInTouchMode(false);

		customAmountView = (TextView) findViewByName(mainView, "et_amount");
		totalAmountView = (TextView) findViewByName(mainView, "tv_amount");

		payTypeContainer = (ViewGroup) findViewByName(mainView, "ll_pay");
		
		orientation = getResources().getConfiguration().orientation;
		// Hides each pay-type row whose tag is not a key of GamePayActivity.payMethodMap; rows
		// that remain get the click listener handled at the top of onMyClick.
		int childCount =payTypeContainer.getChildCount();
		// 没有对应支付方式的隐藏
		for(int i =0;i<childCount;i++){
			View child =payTypeContainer.getChildAt(i);
			String tag =(String) child.getTag();
			PayMethod payMethod = GamePayActivity.payMethodMap.get(tag);
			if (payMethod == null) {
				child.setVisibility(View.GONE);
			}else {
				child.setOnClickListener(this);
			}
		}
		
		tipView = (TextView) findViewByName(mainView, "tv_tip");
		// 初始化选择充值金额按钮信息
		
		amountButtons = new Button[5];
		for (int i = 0; i < amountButtons.length; i++) {
			// The view name is built from the index, for example "bt_amount_3", and the tag set
			// below stores that same Integer for onMyClick.
			Button bt = (Button) findViewByName(mainView, "bt_amount_" + i);
			amountButtons[i] = bt;
			amountButtons[i].setOnClickListener(this);
			bt.setTag(i);
		}
		// 默认第一个为选择
		amountButtons[0].setSelected(true);

		// Starts as "10", without the ".00" that a preset click adds; parseDouble in submit reads
		// both forms the same way.
		rechargeAmount = amountOptions[0];

		uidInput.setText(userInfo.getAccount());
		// The literal "10.00" matches the default first option, and its first occurrence in the
		// formatted text sets the range coloured red.
		String payAmount = String.format(Locale.ENGLISH,
				SdkManager.getStringByName("af_money_need_pay"), "10.00");
		totalAmountView.setText(AppUtil.foregroundColorText(payAmount,
				Color.RED, payAmount.indexOf("10.00"), payAmount.indexOf("10.00")
						+ "10.00".length()));

		customAmountView.setOnClickListener(this);
		String tipMsg = AppUtil.payMessage(SdkConfig.getPhoneServiceUrl());
		
					SpannableStringBuilder style = new SpannableStringBuilder(tipMsg);
					// 点击客服电话拨号
					int index = tipMsg.indexOf(SdkConfig.getPhoneServiceUrl());
					style.setSpan(new URLSpan(SdkConfig.getPhoneServiceUrl()) {
						@Override
						public void onClick(View widget) {
							LogUtil.e(getTag(), "f:" + getURL());
							// 调起系统拨号界面
							Intent dialIntent = new Intent(Intent.ACTION_DIAL);
							// ACTION_DIAL only opens the dialer with the number filled in and
							// places no call.
							dialIntent.setData(Uri.parse("tel:" + getURL()));
							startActivity(dialIntent);
						}
				
						
					}, index, index + SdkConfig.getPhoneServiceUrl().length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					tipView.setText(style);
		
		// Without LinkMovementMethod the TextView would not send taps to the URLSpan.
		tipView.setMovementMethod(LinkMovementMethod.getInstance());

		payButton = (Button) findViewByName(mainView, "bt_pay");
		payButton.setOnClickListener(this);

		// The dismiss listener is this activity, so closing the loader, including a tap outside
		// it, re-enables the pay button in onDismiss.
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setMessage(SdkManager.getStringByName("af_submission"));
		loadingDialog.setCanceledOnTouchOutside(true);
		loadingDialog.setOnDismissListener(this);

		submitState=0;
		
		 if (orientation == Configuration.ORIENTATION_LANDSCAPE){
         //横屏
			 String payInfo = String.format(Locale.ENGLISH, SdkManager.getStringByName("af_quick_pay"), "10.00");
			 // In landscape the amount part of the label is passed with 12dp converted to pixels,
			 // so it is sized apart from the rest of the text.
			 payButton.setText(AppUtil.absoluteSizeText(payInfo,DensityUtil.dipToPx(this, 12f), payInfo.indexOf("10.00"), payInfo.indexOf("10.00")+"10.00".length()));
		}
		
		// Registers for guide callbacks while the screen lives; onDestroy removes the
		// registration.
		SdkManager.getInstance().setGuideRealListener(this);
		return mainView;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContainerBackgroundWhite();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 关闭后不再做充值引导的监听者（onCreateView 里登记的）
		if (SdkManager.getInstance().getGuideRealListener() == this) {
			SdkManager.getInstance().setGuideRealListener(null);
		}
	}
	

	@Override
	protected void onMyClick(View v) {
		// Branch order matters: pay-type rows first, then the pay button, the custom amount view,
		// and finally preset buttons. Preset buttons have Integer tags whose text ("0" to "4") is
		// also looked up here, so they reach their branch only while the map has no such key.
		Object tag = v.getTag();
		PayMethod payMethod = null;
		if (tag != null) {
			payMethod = GamePayActivity.payMethodMap.get(tag.toString());
		}
		if (payMethod != null) {
			// Resets the old row's background and moves GamePayActivity.selectedPayIndex to the
			// clicked row, but only when a method is already selected; the clicked row is
			// highlighted in either case.
			if(GamePayActivity.selectedPayMethod!=null){
				payTypeContainer.getChildAt(GamePayActivity.selectedPayIndex).setBackgroundResource(ResourceUtil.getDrawableId(this, "af_paytype_normal_bg"));
				GamePayActivity.selectedPayIndex = payTypeContainer.indexOfChild(v);
			}
			v.setBackgroundResource(ResourceUtil.getDrawableId(this, "ic_paytype_sel"));
			return;
		}

		if (v == payButton) {
			// 点击支付,先判断用户需要检测引导充值页面
			if (needCheck && !userInfo.hasPassedGuide()) {
				 GuideChargeDialog dialog = new GuideChargeDialog(
				 this);
				 if(activityIsAvailable()){
					 dialog.show();
				 }
				 }else{
					 submit();
				 }

		} else if (v == customAmountView) {
			customAmountView.setSelected(true);
			// 显示自定义金额dialog
			  
			inputDialog =new AmountInputDialog(this,getString("write_recharge_num"));
			inputDialog.show();
		} else {
			// 清除自定义金额的选中状态
			amountButtons[selectedIndex].setSelected(false);
			customAmountView.setSelected(false);
			customAmountView.setText(getString("other"));
			int index = (Integer) v.getTag();
			// 执行充值金额按钮的点击事件
			v.setSelected(true);
			selectedIndex = index;
			// Index 3 gives "100.00"; this string is both the stored amount and the text searched
			// for when setting the red span.
			rechargeAmount = amountOptions[index] + ".00";
			// 更新应付金额显示
			String payAmount = String.format(Locale.ENGLISH,
					SdkManager.getStringByName("af_money_need_pay"), rechargeAmount);
			SpannableStringBuilder amountStyle = new SpannableStringBuilder(payAmount);
			amountStyle.setSpan(new ForegroundColorSpan(Color.RED), payAmount.indexOf(rechargeAmount), payAmount.indexOf(rechargeAmount)
					+ rechargeAmount.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			totalAmountView.setText(amountStyle);
			
			// The landscape button label follows the same amount as the total.
			if (orientation == Configuration.ORIENTATION_LANDSCAPE){
		         //横屏
				 String payInfo = String.format(Locale.ENGLISH, SdkManager.getStringByName("af_quick_pay"), rechargeAmount);
				 payButton.setText(AppUtil.absoluteSizeText(payInfo,DensityUtil.dipToPx(this, 12f), payInfo.indexOf(rechargeAmount), payInfo.indexOf(rechargeAmount)+rechargeAmount.length()));
			}
		}
	}

	String rechargeAmount;

	private AmountInputDialog inputDialog;

	/**
	 * Checks run in order (account not empty, amount not empty, amount above zero, account match),
	 * and the first failure shows a toast or dialog and returns. A non-numeric amount makes
	 * parseDouble throw NumberFormatException.
	 */
	public void submit() {
		accountName = uidInput.getText().toString().trim();
		if (TextUtils.isEmpty(accountName)) {
			showShortToast(SdkManager.getStringByName("af_recharge_f_tip"));
			return;
		}
		if (TextUtils.isEmpty(rechargeAmount)) {
			showShortToast(SdkManager.getStringByName("af_recharge_f_tip1"));
			return;
		}
		 
		double money = Double.parseDouble(rechargeAmount);
		if (money <= 0) {
			// 充值金额不大于0
			showShortToast(SdkManager.getStringByName("af_recharge_f_tip1"));
			return;
		}
		 {
			// 充值账号 已经设置真实账号 必须与真实账号相匹配 else 与原始账号相匹配 或者已经改变
			// 并且需要检测改变和未改变的账号
			if (TextUtils.isEmpty(userInfo.getRealAccount())) {
				// 未改变的账号的情况 输入与原始账号一致
				if (!accountName.equals(userInfo.getAccount()) && activityIsAvailable()) {
					new ChargeAccountDialog(this, null,null,null,accountName).show();
					return;
				}
			} else {
				if (!accountName.equals(userInfo.getRealAccount())
						&& !accountName.equals(userInfo.getAccount()) && activityIsAvailable()) {
					new ChargeAccountDialog(this, null,null,null,accountName).show();
				     return;
				}
			}
		}
		
		String tradeNo = AppUtil.timestampWithSuffix(userInfo.getUserId());
		// "0.00" fixes two decimals: "50" becomes "50.00" and "10.5" becomes "10.50".
		String payAmount = new DecimalFormat("0.00").format(money);

		 // The order description is formatted from the raw rechargeAmount, while the amount field
		 // uses the two-decimal payAmount.
		 pendingOrder =new OrderInfo(tradeNo,
				 payAmount
				 ,String.format(Locale.ENGLISH, SdkManager.getStringByName("af_recharge_f_num"), rechargeAmount),
				 SdkManager.getStringByName("af_recharge_f"));
		 startPayment(pendingOrder);

	}

	/**
	 * Set by submit and compared with userInfo.getAccount() in every result path to decide
	 * setResult(20); a result that arrives before any submit finds it null.
	 */
	String accountName;

	/**
	 * Deselects only the button and leaves selectedIndex and rechargeAmount unchanged.
	 */
	public void clearAmountSelection() {
		// 清除已选充值金额按钮的选中状态
		amountButtons[selectedIndex].setSelected(false);
	}

	/**
	 * 不做校验，直接创建订单
	 */
	public void createOrderDirect() {
		// rechargeAmount must hold a number here, because a null or non-numeric value makes
		// parseDouble throw.
		double money = Double.parseDouble(rechargeAmount);
		String tradeNo = AppUtil.timestampWithSuffix(userInfo.getUserId());
		String payAmount = new DecimalFormat("0.00").format(money);

		 pendingOrder =new OrderInfo(tradeNo,
				 payAmount,
				 String.format(Locale.ENGLISH, SdkManager.getStringByName("af_recharge_f_num"), rechargeAmount),
				 SdkManager.getStringByName("af_recharge_f"));
		 {
			 startPayment(pendingOrder);
		}

	}

	

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// Only logs the text and its length.
		LogUtil.i(getTag(), "1:" + s);
		LogUtil.i(getTag(), "2:" + s.length());
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Skips the update when the text starting at offset 0 parses to zero, as with "0" or "00".
		// Integer.valueOf throws NumberFormatException on non-digits or values above 2147483647.
		if (start == 0 && !TextUtils.isEmpty(s)
				&& Integer.valueOf(s.toString()) == 0) {
			return;
		}
		// "25" becomes "25.00". Empty text gives ".00" here, but afterTextChanged, which runs
		// after this, replaces it with "0.00".
		String newTotal = s.toString() + ".00";
		String payAmount = String.format(Locale.ENGLISH,
				SdkManager.getStringByName("af_money_need_pay"), newTotal);
		totalAmountView.setText(AppUtil.foregroundColorText(payAmount, Color.RED, payAmount.indexOf(newTotal), payAmount.indexOf(newTotal)
				+ newTotal.length()));
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (TextUtils.isEmpty(s)) {
			String payAmount = String.format(Locale.ENGLISH,
					SdkManager.getStringByName("af_money_need_pay"), "0.00");
			totalAmountView.setText(AppUtil.foregroundColorText(payAmount, Color.RED, payAmount.indexOf("0.00"), payAmount.indexOf("0.00")
					+ "0.00".length()));
		}
	}

	/**
	 * 创建订单，成功后请求支付地址并打开支付网页
	 */
	private void startPayment(OrderInfo orderInfo) {
		// Role fields are sent only when role info exists; otherwise map stays null and
		// createOrder receives null.
		HashMap<String, String> map = null;
		if(userInfo!=null){
			if(userInfo.getRoleInfo()!=null){
				map = new HashMap<>();
				map.put("zone_id", userInfo.getRoleInfo().zoneId);
				map.put("zone_name", userInfo.getRoleInfo().zoneName);
				map.put("role_id", userInfo.getRoleInfo().roleId);
				map.put("role_name", userInfo.getRoleInfo().roleName);
				map.put("role_level", String.valueOf(userInfo.getRoleInfo().roleLevel));
			}
		}
		// This runs in two steps. createOrder returns an order_id, and that id is passed to
		// requestWapPay, whose result may contain data.url. That URL opens WebActivity and this
		// screen finishes.
		ApiClient.getInstance().createOrder(this, orderInfo.getGoodsName(), orderInfo.getGoodsDesc(), orderInfo.getPayAmount(), map, new ApiResponseCallback(this) {
			@Override
			public void succeedOnResponse(int code, String message) {
				// Closes the first loader and re-enables pay before the second request starts.
				if (activityIsAvailable()) {
					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
				}
				payButton.setClickable(true);
				try {
					JSONObject response = new JSONObject(message);
                    // A response without order_id throws JSONException, which the catch below only
                    // prints, so no payment page opens.
                    ApiClient.getInstance().requestWapPay(RechargeActivity.this, response.getString("order_id"), "2", "window.sdk.payResult", null, new RequestCallback(){
						@Override
						public void beginOnNetWork() {
							// The second request shows the loader again.
							if (activityIsAvailable()) {
								loadingDialog.show();
							}
						}

						@Override
						public void failedOnError(int code, String message) {
							if (activityIsAvailable()) {
								if (loadingDialog.isShowing()) {
									loadingDialog.dismiss();
								}
							}
						}

						@Override
						public void succeedOnResult(Object result) {
							handlePaymentResult((String) result);
						}
						// The web page opens only when the response has data.url. Otherwise the
						// loader just closes and the screen stays open for another attempt.
						public void handlePaymentResult(String result) {
							if (activityIsAvailable()) {
								if (loadingDialog.isShowing()) {
									loadingDialog.dismiss();
								}
							}
							Log.e(TAG, "succeedOnResult: " + result);
							// parse pay result
							try {
								JSONObject jsonObject = new JSONObject(result);
								if (jsonObject.has("data")) {
									jsonObject = jsonObject.getJSONObject("data");
									if (jsonObject.has("url")) {
										String url = jsonObject.getString("url");
										Intent intent = new Intent(RechargeActivity.this, WebActivity.class);
										intent.putExtra("url", url);
										startActivity(intent);
										// finish() comes after startActivity, so this screen
										// closes once the web page is launched.
										finish();
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				} catch (JSONException e) {
                    e.printStackTrace();
                }
			}

			@Override
			public void beginOnNetWork() {
				// Disables pay while the order is created so a second tap cannot send a second
				// order; success, failure and onDismiss turn it back on.
				LogUtil.i(RechargeActivity.this.getTag(), "创建订单....");
				if (activityIsAvailable()) {
					loadingDialog.show();
				}
				payButton.setClickable(false);
			}

			@Override
			public void failedOnError(int code, String message) {
				if (activityIsAvailable()) {
					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
				}
				payButton.setClickable(true);
				LogUtil.i(RechargeActivity.this.getTag(), "创建订单失败....");
			}
		});

	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Every close of the loading dialog, including cancelling it, makes pay usable again.
		if (payButton != null) {
			  
			payButton.setClickable(true);
		}
	}

	/* 充值结果回调 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.i(getTag(), "请求码:" + requestCode);
		LogUtil.i(getTag(), "响应码:" + resultCode);
		// Any result re-enables pay before the request code is checked.
		payButton.setClickable(true);
		// Request 10 reads "pay_result" with case-insensitive matching on success, fail and
		// cancel; any other value shows nothing.
		if (requestCode == 10) {
			if(data == null){
				return;
			}
			String payResult = data.getExtras().getString("pay_result"); 
			if (payResult != null) {
				if (payResult.equalsIgnoreCase("success")) {
					// 支付成功
					SdkManager.getStringByName("af_recharge_succ");
					if (accountName.equals(userInfo.getAccount())) {
						setResult(20);
					}
					if(activityIsAvailable()){
						new PaySuccessDialog(this).show();
					}
				} else if (payResult.equalsIgnoreCase("fail")) {
					// 支付失败
					if(activityIsAvailable()){
					new PayFailDialog(this).show();
					}
				} else if (payResult.equalsIgnoreCase("cancel")) {
					// 用户选择取消
					if(activityIsAvailable()){
					new PayCancelDialog(this).show();
					}
				}
			}
		}else if(requestCode == 0){
			if(data == null){
				return;
			}
			// Request 0 maps respCode "00" to success, "02" to cancel, and "01" or "03" to a fail
			// dialog that shows respMsg; other codes show nothing.
			String respCode = data.getExtras().getString("respCode");
			String errorCode = data.getExtras().getString("errorCode");
			String respMsg = data.getExtras().getString("respMsg");
			LogUtil.e("RechargeActivity", "微信支付:respCode:"+respCode+",errorCode:"+errorCode+",respMsg:"+respMsg);
			// sb is only written to the log, in the two fail branches.
			StringBuilder sb = new StringBuilder();
			if(respCode.equals("00")){
				sb.append(SdkManager.getStringByName("af_pay_succ"));
				if (accountName.equals(userInfo.getAccount())) {
					setResult(20);
				}
				if(activityIsAvailable()){
					new PaySuccessDialog(this).show();
				}
			}else if(respCode.equals("02")){
				sb.append(SdkManager.getStringByName("af_pay_cancel"));
				if(activityIsAvailable()){
					new PayCancelDialog(this).show();
				}
			}else if(respCode.equals("01")){
				sb.append(String.format(Locale.ENGLISH, SdkManager.getStringByName("af_pay_fail"), errorCode,respMsg));
				LogUtil.e(getTag(), sb.toString());
				if(activityIsAvailable()){
					new PayFailDialog(this).setMessageText(respMsg).show();
				}
			}else if(respCode.equals("03")){
				sb.append(String.format(Locale.ENGLISH, SdkManager.getStringByName("af_pay_fail"), errorCode,respMsg));
				LogUtil.e(getTag(), sb.toString());
				if(activityIsAvailable()){
					new PayFailDialog(this).setMessageText(respMsg).show();
				}
			}
		}
	}

	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		// 松开数字键时清除已选充值金额按钮的选中状态
		if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9 ) {
			  if (event.getAction() == KeyEvent.ACTION_UP) {
				amountButtons[selectedIndex].setSelected(false);
				}
			return false;
		}
		return false;
	}

	/**
	 * Stores the raw amount and shows it in the custom view, while the total uses amount + ".00",
	 * so "35" is displayed as "35.00". The preset selection is left as it is.
	 */
	public void setAmount(String amount) {
		rechargeAmount = amount;
		customAmountView.setText(rechargeAmount);
		
		String newTotal = amount + ".00";
		String payAmount = String.format(Locale.ENGLISH,
				SdkManager.getStringByName("af_money_need_pay"), newTotal);
		totalAmountView.setText(AppUtil.foregroundColorText(payAmount, Color.RED, payAmount.indexOf(newTotal), payAmount.indexOf(newTotal)
				+ newTotal.length()));
		
		if (orientation == Configuration.ORIENTATION_LANDSCAPE){
			 String payInfo = String.format(Locale.ENGLISH, SdkManager.getStringByName("af_quick_pay"), newTotal);
			 payButton.setText(AppUtil.absoluteSizeText(payInfo,DensityUtil.dipToPx(this, 12f), payInfo.indexOf(newTotal), payInfo.indexOf(newTotal)+newTotal.length()));
		}
		
	}

	// 引导页面支付成功后掉第二次充值入口
	@Override
	public void invoke() {
		LogUtil.e("RechargeActivity", "onGuideRealSuccess:进行了一次支付");
		submit();
	}

	// 引导页面支付失败后掉第二次充值入口
	@Override
	public void onGuideRealCancel() {
		LogUtil.e("RechargeActivity", "onGuideRealCancelListener:进行了一次支付");
		submit();
	}
	
	
	/**
	 * For case 1, msg.obj is cast to Map<String, String> and read through PayResult. Pay is
	 * re-enabled first, and a status of 8000 shows only a toast.
	 */
	@SuppressLint("HandlerLeak")
	private class MyHandler extends Handler {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				payButton.setClickable(true);
				PayResult payResult = new PayResult(
						(Map<String, String>) msg.obj);
				String resultInfo = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultInfo, "9000")) {
					if (accountName.equals(userInfo.getAccount())) {
						setResult(20);
					}
					if (activityIsAvailable()) {
						new PaySuccessDialog(RechargeActivity.this).show();
					}
				} else if (TextUtils.equals(resultInfo, "8000")) {
					showShortToast(SdkManager.getStringByName("af_recharging"));
				} else {
					// 判断resultStatus 为非9000则代表可能支付失败
					if (activityIsAvailable()) {
						new PayCancelDialog(RechargeActivity.this).show();
					}
				}
				break;
			}
		}
	}
}
