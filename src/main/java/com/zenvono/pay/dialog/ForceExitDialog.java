/*
 * Blocking dialog that forces the user out of the current session: once shown it cannot be closed
 * by back, an outside touch or cancel. Showing it also finishes every tracked activity, removes
 * the floating ball, calls BaseDialog.dismissAll and sets the current user's status to 0. Its only
 * button dismisses it and asks the SdkManager to change account from the hosting activity.
 */
package com.zenvono.pay.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zenvono.pay.SdkManager;
import com.zenvono.pay.FloatBallManager;
import com.zenvono.pay.activity.BaseActivity;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.utils.DensityUtil;
import com.zenvono.pay.utils.ResourceUtil;

public class ForceExitDialog extends Dialog implements View.OnClickListener{
    private ViewGroup contentView;
    private Activity activity;
    private TextView messageView;
    private Button confirmButton;
    private String message;
    /**
     *
     * @param context
     * @param message    tip message
     */
    public ForceExitDialog(Context context, int message){
        // The message is a string resource id resolved through the activity, so the context must
        // be an Activity.
        super(context);
        activity=(Activity)context;
        this.message=activity.getString(message);
        initViews();
    }

    public ForceExitDialog(Context context, String message){
        super(context);
        activity=(Activity)context;
        this.message=message;
        initViews();
    }

    /**
     * Inflated in the constructor, not in onCreate, so the message is already set before the
     * dialog is first shown.
     */
    private void initViews(){
        contentView= (ViewGroup) getLayoutInflater().inflate(ResourceUtil.getLayoutId(getContext(),"dialog_forced_exit"),null);
        messageView = (TextView) ResourceUtil.findView(activity,contentView,"tv_msg");
        confirmButton = (Button) ResourceUtil.findView(activity,contentView,"anfan_btn_confirm");
        confirmButton.setOnClickListener(this);
        if(!TextUtils.isEmpty(message))
            messageView.setText(message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(contentView);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
        // Fixed width of 287dp, converted to pixels for the device density.
        p.width = DensityUtil.dp2px(activity.getBaseContext(), 287);
        getWindow().setAttributes(p);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        SdkManager.getInstance().changeAccount(activity);
    }

    @Override
    public void onBackPressed() {
        // Back presses are swallowed, so the confirm button is the only way out.
        return;
    }

    @Override
    public void show() {
        // The teardown runs only after the window is up; a null current user skips the status
        // reset.
        super.show();
        BaseActivity.finishAll();
        SdkManager.getInstance().removeFloatingBall();
        FloatBallManager.getInstance().destroy();
        BaseDialog.dismissAll();

        UserInfo currentUser = SdkManager.getInstance().getCurrentUser();
        if(currentUser != null){
            currentUser.setStatus(0);
        }
    }
}
