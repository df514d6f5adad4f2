/*
 * Reusable two-button alert dialog with a title, a message and cancel/affirm buttons, inflated
 * from a named layout. The constructor inflates and binds the views at once, so the text setters
 * can be chained before the dialog is shown; onCreate only attaches the view and sets the width.
 * Both button clicks go to a single ConfirmListener that subclasses supply through setCallback,
 * and dismissing is left to that listener.
 */
package com.zenvono.pay.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvono.pay.inter.ConfirmListener;
import com.zenvono.pay.utils.AppUtil;
import com.zenvono.pay.utils.ResourceUtil;

public class CommonDialog extends BaseDialog implements View.OnClickListener{
    private Context context;
    private View contentView;
    private RelativeLayout contentLayout;
    private TextView titleView;
    private TextView messageView;
    private TextView cancelView;
    private TextView affirmView;
    private ConfirmListener callback;
    private String titleText;
    private String cancelText;
    private String affirmText;

    public CommonDialog(Context context, String title, String cancel, String affirm) {
        super(context);
        this.context=context;
        // Null or empty labels become empty strings, which applyTexts then skips, so the layout's
        // own default text stays.
        this.titleText= TextUtils.isEmpty(title)?"":title;
        this.cancelText= TextUtils.isEmpty(cancel)?"":cancel;
        this.affirmText= TextUtils.isEmpty(affirm)?"":affirm;
        contentView= ResourceUtil.inflateLayout(context,"dialog_common");
        setCanceledOnTouchOutside(false);
        bindViews(contentView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(contentView);
        AppUtil.setDialogWidth(context,this);
    }
    
    private void bindViews(View contentView){
        messageView = (TextView) ResourceUtil.findView(context, contentView, "af_tv_alert_msg");
        titleView = (TextView) ResourceUtil.findView(context, contentView, "af_tv_alert_title");
        cancelView = (TextView) ResourceUtil.findView(context, contentView, "af_tv_cancel");
        affirmView = (TextView) ResourceUtil.findView(context, contentView, "af_tv_affirm");
        contentLayout = (RelativeLayout) ResourceUtil.findView(context, contentView, "af_rl_content");
        affirmView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        applyTexts();
    }
    
    /**
     * Runs from bindViews inside the constructor, after the fields above are set; each text
     * replaces the layout text only when it is non-empty.
     */
    private CommonDialog applyTexts(){
        if(!TextUtils.isEmpty(titleText))
            titleView.setText(titleText);
        if(!TextUtils.isEmpty(cancelText))
            cancelView.setText(cancelText);
        if(!TextUtils.isEmpty(affirmText))
            affirmView.setText(affirmText);
        return this;
    }
    
    public CommonDialog setAffirmText(String text){
        if(!TextUtils.isEmpty(text))
            affirmView.setText(text);
        return this;
    }

    @Override
    public void onClick(View v) {
        // The callback must have been set before either button is clicked; the dialog does not
        // dismiss itself here.
        if(v==affirmView)
        {
            callback.OnAffirmListener();
        }else if(v==cancelView){
            callback.OnCancelListener();
        }
    }
    
    /**
     * Swaps the plain message for a custom view: the message is hidden and the child is inserted
     * at index 1 of the content layout, right after that layout's first child.
     */
    protected void addContentView(View child){
        messageView.setVisibility(View.GONE);
        contentLayout.addView(child,1);
    }
    
    public CommonDialog setCallback(ConfirmListener callback){
        this.callback=callback;
        return this;
    }
    
    public CommonDialog setMessageText(String messageText){
        if(!TextUtils.isEmpty(messageText))
            messageView.setText(messageText);
        return this;
    }
    
    public CommonDialog setMessageSpanned(Spanned messageText){
        if(!TextUtils.isEmpty(messageText))
            messageView.setText(messageText);
        return this;
    }

    /**
     * Treats the context as an Activity; true while the context is non-null and not finishing.
     */
    public boolean isActivityAlive(){
        return context != null && !((Activity) context).isFinishing();
    }
}
