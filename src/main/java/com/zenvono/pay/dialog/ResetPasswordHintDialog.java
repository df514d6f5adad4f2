/*
 * Shows a one-button hint dialog about resetting the password, and any click it receives dismisses
 * it.
 */
package com.zenvono.pay.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zenvono.pay.SdkManager;
import com.zenvono.pay.utils.AppUtil;
import com.zenvono.pay.utils.ResourceUtil;

public class ResetPasswordHintDialog extends BaseDialog implements View.OnClickListener {

    private Button confirmButton;
    private ViewGroup contentView;
    private Activity activity;

    public ResetPasswordHintDialog(Context context) {
        super(context);
        // The context must be an Activity: it is cast here and later used to set the dialog width.
        activity = (Activity) context;
        // Content is built in the constructor, so onCreate only has to attach it.
        initContent();
    }

    private void initContent() {
        contentView = (ViewGroup) getLayoutInflater().inflate(ResourceUtil.getLayoutId(getContext(), "dialog_resetting_password_hint"), null);
        confirmButton = (Button) ResourceUtil.findView(activity, contentView, "anfan_btn_confirm");
        confirmButton.setOnClickListener(this);
        confirmButton.setText(SdkManager.getStringByName("af_user_know"));
        confirmButton.setTextColor(Color.parseColor("#3792e3"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the default window background so that only the inflated layout is drawn.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(contentView);
        setCanceledOnTouchOutside(false);
        setCancelable(true);
        AppUtil.setDialogWidth(activity, this);
    }

    @Override
    public void onClick(View v) {
       dismiss();
    }

}
