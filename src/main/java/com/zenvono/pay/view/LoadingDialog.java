/*
 * A dialog whose content layout is inflated in the constructor, so setMessage works even before
 * the dialog is shown. onCreate only attaches that prepared view.
 */
package com.zenvono.pay.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenvono.pay.dialog.BaseDialog;
import com.zenvono.pay.utils.ResourceUtil;

/**
 * 加载中对话框：转圈加提示文字
 */
public class LoadingDialog extends BaseDialog {
	private View contentView;
	private TextView messageView;

	public LoadingDialog(Context context) {
		super(context);
		contentView = ResourceUtil.inflateLayout(context, "dialog_loading");
		messageView = (TextView) ResourceUtil.findView(context, contentView, "tv_loading_msg");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Attaches the view built in the constructor, so any message set earlier is kept.
		setContentView(contentView);
	}

	public void setMessage(String message) {
		messageView.setText(message);
	}
}
