/*
 * Base screen for the SDK's activities: onCreate inflates a shared container with a title bar
 * (back and close icons), inserts the subclass's onCreateView result into it, then calls the
 * bindListener and requestData hooks in that order. Each instance adds itself to a static list on
 * creation and leaves it on destroy, so finishAll can close the whole stack from the close icon.
 * Any view bound to this listener reaches onClick, which handles the two title icons and passes
 * every other view to onMyClick. It also offers name-based resource lookup, toasts, a loading
 * dialog and navigation without transition animations.
 */
package com.zenvono.pay.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvono.pay.FloatBallManager;
import com.zenvono.pay.SdkManager;
import com.zenvono.pay.utils.LogUtil;
import com.zenvono.pay.utils.ResourceUtil;
import com.zenvono.pay.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity的基类
 */

public abstract class BaseActivity extends Activity implements View.OnClickListener {
	/**
	 * 所有活动的栈
	 */
	public static List<BaseActivity> sListActivitys = new ArrayList<BaseActivity>();

	private RelativeLayout mainView;
	private View mAnfanTitle;
	private LinearLayout container;
	private TextView mTvTitle;
	private ImageView leftView, mIvClose;
	private LoadingDialog loadingDialog;
	private Toast mToast;

	/** 关闭所有的activity */
	public static void finishAll() {
		// finish() only schedules destruction, so onDestroy's removal has not run yet and indexes
		// stay stable during this loop; the list is then emptied directly by clear().
		for (int i = 0; i < sListActivitys.size(); i++) {
			Activity activity = sListActivitys.get(i);
			if (activity != null) {
				// If a UserCenterActivity is among the closed screens, the float ball's red point
				// is refreshed before that activity finishes.
				if (activity instanceof UserCenterActivity) {

					FloatBallManager.getInstance().updateRedPoint();
				}
				activity.finish();
			}
		}
		sListActivitys.clear();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, which happens further down in
		// this method.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		sListActivitys.add(this);
		// Layout and view ids are looked up by name through ResourceUtil rather than through
		// generated R constants.
		mainView = (RelativeLayout) View.inflate(this,
				ResourceUtil.getLayoutId(this, "activity_container"), null);
		mAnfanTitle = mainView
				.findViewById(ResourceUtil.getId(this, "anfan_title"));
		mTvTitle = (TextView) mAnfanTitle.findViewById(ResourceUtil.getId(this,
				"anfan_title_tv"));
		leftView = (ImageView) mAnfanTitle.findViewById(ResourceUtil.getId(this,
				"iv_back"));
		leftView.setOnClickListener(this);
		mIvClose = (ImageView) mAnfanTitle.findViewById(ResourceUtil.getId(
				BaseActivity.this, "iv_close"));
		mIvClose.setOnClickListener(this);
		mTvTitle.setText(getAnfanTitle());
		container = (LinearLayout) mainView.findViewById(ResourceUtil.getId(this,
				"anfan_container"));
		// The subclass view goes in at index 1 of the container, the slot
		// setContainerBackgroundWhite later addresses. If onCreateView returns null,
		// setContentView is skipped and the title bar is never shown, so the subclass must set its
		// own layout; the title fields still exist but stay detached.
		View view = onCreateView();
		if (view != null) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.weight = 1;
			container.addView(view, 1, lp);
			setContentView(mainView);
		}
		// The dialog is built before the hooks below, so showLoading and dismissLoading can be
		// called from inside them.
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setMessage(SdkManager.getStringByName("af_submission"));
		loadingDialog.setCanceledOnTouchOutside(true);

		// Both hooks run after the content view is set, so subclasses can find their views by id
		// inside them.
		bindListener();
		requestData();
	}

	public void setContainerBackgroundWhite() {
		// Index 1 is where onCreate placed the subclass view; nothing happens when onCreateView
		// returned null.
		if(container.getChildAt(1)!=null){
			container.getChildAt(1).setBackgroundResource(
					ResourceUtil.getDrawableId(this, "af_charge_bg"));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		sListActivitys.remove(this);
	}

	@Override
	public void onClick(View v) {
		// The back icon goes through onBackPressed so the toast is cancelled first; the close icon
		// ends every tracked activity, not just this one.
		if (v == leftView) {
			onBackPressed();
		} else if (v == mIvClose) {
			BaseActivity.finishAll();
		} else {
			onMyClick(v);
		}
	}

	// 栏空间添加主要显示布局
	public abstract View onCreateView();
	
	public abstract String getAnfanTitle();

	protected void requestData() {

	}

	protected void bindListener() {

	}

	protected void onMyClick(View v) {

	}

	public LinearLayout getContainer() {
		return container;
	}

	/**
	 * 获取左侧按钮
	 */
	protected ImageView getLeftView() {
		return leftView;
	}

	/**
	 * 获取右侧按钮
	 */
	protected ImageView getIvClose() {
		return mIvClose;
	}

	/**
	 * 设置Button 的点击事件
	 * 
	 * @param views
	 */
	protected void bindViewListener(View... views) {
		for (View v : views) {
			if (v != null) {
				v.setOnClickListener(this);
			}
		}
	}

	public void setAnfanTitleVisibility(boolean visibility) {
		mAnfanTitle.setVisibility(visibility ? View.VISIBLE : View.GONE);
	}

	public void setAnfanBackGameVisibility(boolean visibility) {
		mIvClose.setVisibility(visibility ? View.VISIBLE : View.GONE);
	}

	/**
	 * 在XMl中找View
	 * 
	 * @param target
	 * @param idName
	 * @return
	 */
	public View findViewByName(View target, String idName) {
		// Looks the id up by name and searches under the given view, unlike
		// findViewByName(String), which searches this activity's content using SdkManager's id
		// lookup.
		return target.findViewById(ResourceUtil.getId(getActivity(), idName));
	}

	/**
	 * 根据布局名称加载View
	 * 
	 * @param xmlName
	 * @return
	 */
	public View inflateViewByXML(String xmlName) {
		return View.inflate(getActivity(),
				ResourceUtil.getLayoutId(getActivity(), xmlName), null);
	}

	/**
	 * 把字符串id转化成int id
	 * 
	 * @param idName
	 * @return
	 */
	public int getStringId(String idName) {
		return ResourceUtil.getStringId(getActivity(), idName);
	}

	public String getString(String idName) {
		// Overloads Activity.getString(int) with a lookup by resource name.
		return getResources().getString(getStringId(idName));
	}

	public void setTitleText(String text) {
		// Empty text or a null title view leaves the current title unchanged; the int overload
		// likewise ignores id 0.
		if (!TextUtils.isEmpty(text) && mTvTitle != null) {
			mTvTitle.setText(text);
		}
	}

	public void setTitleText(int resId) {
		if (resId != 0 && mTvTitle != null) {
			mTvTitle.setText(getString(resId));
		}
	}

	/**
	 * 获取TAG
	 */
	public String getTag() {
		return getClass().getSimpleName();
	}

	/**
	 * 提示框
	 */
	public void showToast(String msg) {
		if (TextUtils.isEmpty(msg))
			return;
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	public void showShortToast(String msg){
		if(TextUtils.isEmpty(msg))
			return;

		// One Toast is kept and its text reset, so repeated calls reuse it and cancelToast can
		// hide the one on screen.
		if(mToast==null){
			mToast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
		}else {
			mToast.setText(msg);
			mToast.setDuration(Toast.LENGTH_SHORT);
		}
		mToast.show();
	}

	public void cancelToast(){
		if(mToast!=null){
			mToast.cancel();
		}
	}

	@Override
	public void onBackPressed() {
		cancelToast();
		super.onBackPressed();
	}

	/***
	 * 可以适应所有手机横竖屏的设置
	 */
	protected void adjustWindowSize() {

		Configuration configuration = getResources().getConfiguration(); // 获取设置的配置信息
		int ori = configuration.orientation; // 获取屏幕方向

		// Portrait uses 90% of the screen width and landscape 55%; for example 1080 px in portrait
		// gives 972, and 1920 px in landscape gives 1056. Height wraps the content, and any other
		// orientation value leaves the window untouched.
		if (ori == Configuration.ORIENTATION_PORTRAIT) {
			int width = getResources().getDisplayMetrics().widthPixels;
			LogUtil.i(getTag(),"竖屏");

			WindowManager.LayoutParams attributes = getWindow().getAttributes();
			attributes.height = WindowManager.LayoutParams.WRAP_CONTENT ;
			attributes.width = (int) (width * 0.9);
			getWindow().setAttributes(attributes);
		} else if (ori == Configuration.ORIENTATION_LANDSCAPE) {
			//横
			int width = getResources().getDisplayMetrics().widthPixels;
			LogUtil.i(getTag(),"横屏");
			WindowManager.LayoutParams attributes = getWindow().getAttributes();
			attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
			attributes.width = (int) (width * 0.55);
			getWindow().setAttributes(attributes);

		}
	}

	@Override
	public void finish() {
		// Passing 0, 0 to overridePendingTransition turns off the enter and exit animations;
		// startActivity and startActivityForResult do the same.
		super.finish();
		// 设置界面跳转动画
		overridePendingTransition(0, 0);
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(0, 0);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode,
			Bundle options) {
		super.startActivityForResult(intent, requestCode, options);
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 暂停
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	public boolean activityIsAvailable() {
		// getActivity returns this, so the result comes down to whether the activity is finishing.
		return (getActivity() != null) && !(getActivity().isFinishing());
	}

	public BaseActivity getActivity() {
		return this;
	}

	public View findViewByName(String id) {
		return findViewById(SdkManager.getResourceId(id));
	}

	public void showLoading() {
		// Does nothing once the activity is finishing.
		if (activityIsAvailable() && loadingDialog != null) {
			loadingDialog.show();
		}
	}

	public void dismissLoading() {
		if (activityIsAvailable() && loadingDialog.isShowing()
				&& loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}
}
