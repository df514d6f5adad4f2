/*
 * Compound title bar that inflates the view_title layout into itself and then lets callers set the
 * centred title text or hide the back icon; both child views are found by resource name through
 * ResourceUtil.
 */
package com.zenvono.pay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvono.pay.utils.ResourceUtil;

/**
 * 对话框标题栏：居中标题，左侧返回图标可隐藏
 */
public class TitleView extends RelativeLayout {
	private TextView titleText;
	private ImageView backView;

	public TitleView(Context context) {
		this(context, null);
	}

	public TitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflation must come first, because the lookups below search only the children it adds.
		View.inflate(context, ResourceUtil.getLayoutId(context, "view_title"), this);
		titleText = (TextView) findViewById(ResourceUtil.getId(context, "tv_title"));
		backView = (ImageView) findViewById(ResourceUtil.getId(context, "iv_title_back"));
	}

	public void setTitleText(int resId) {
		titleText.setText(resId);
	}

	public void setTitleText(String text) {
		titleText.setText(text);
	}

	/**
	 * GONE rather than INVISIBLE, so a hidden icon frees its space.
	 */
	public void setIvBackGone(boolean gone) {
		backView.setVisibility(gone ? View.GONE : View.VISIBLE);
	}
}
