/*
 * Dialog showing the details of one claimed gift: title, content, redemption code, validity dates
 * and usage, each after a localized label. All text is assembled in the constructor from the
 * GiftEntity, while onCreate only attaches the view and sets the width. Cancel and affirm clicks
 * go to a ConfirmListener that must be set with setCallback, and the dialog does not dismiss
 * itself.
 */
package com.zenvono.pay.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zenvono.pay.SdkManager;
import com.zenvono.pay.entity.GiftEntity;
import com.zenvono.pay.inter.ConfirmListener;
import com.zenvono.pay.utils.AppUtil;
import com.zenvono.pay.utils.ResourceUtil;

import java.util.Locale;

public class GiftDrawDialog extends BaseDialog implements View.OnClickListener{
    private Activity activity;
    private View contentView;
    private ConfirmListener callback;
    private TextView titleView;
    private TextView cancelView;
    private TextView affirmView;
    private TextView codeView;
    private TextView methodView;
    private TextView giftContentView;
    private TextView dateView;

    public GiftDrawDialog(Context context, GiftEntity giftEntity, String title) {
        super(context);
        // The context is cast to Activity, so it must be one.
        activity=(Activity) context;
        setCanceledOnTouchOutside(false);
        contentView= ResourceUtil.inflateLayout(activity,"dialog_gift_draw");
        initViews();
        String contentText  = SdkManager.getStringByName("af_gift_content")+giftEntity.content;
        String codeText	= SdkManager.getStringByName("af_gift_code")+giftEntity.code;
        // The grey span covers only the code after the label: for a 5-character label and the code
        // AB12, codeText has length 9 and the span runs from 5 to 9.
        SpannableStringBuilder codeSpan = AppUtil.foregroundColorText(codeText, Color.parseColor("#666666"),codeText.length()-giftEntity.code.length(), codeText.length());
        // Locale.ENGLISH fixes the locale the format uses; both times are given in seconds and are
        // turned into date strings first.
        String dateText = String.format(Locale.ENGLISH, SdkManager.getStringByName("af_date_used"), AppUtil.formatSecondsToDate(giftEntity.startTime), AppUtil.formatSecondsToDate(giftEntity.endTime));
        String methodText = SdkManager.getStringByName("af_usage") +giftEntity.usage;
        // An empty title keeps the layout default; the code and usage lines hold their labels, so
        // they are non-empty whenever a label is, and content and date are always set.
        if(!TextUtils.isEmpty(title))
            titleView.setText(title);
        if(!TextUtils.isEmpty(codeSpan))
            codeView.setText(codeSpan);
        if(!TextUtils.isEmpty(methodText))
            methodView.setText(methodText);
        giftContentView.setText(contentText);
        dateView.setText(dateText);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(contentView);
        AppUtil.setDialogWidth(activity, this);
    }

    private void initViews(){
        codeView = (TextView) ResourceUtil.findView(activity, contentView, "af_tv_gift_code");
        titleView = (TextView) ResourceUtil.findView(activity, contentView, "af_tv_alert_title");
        methodView = (TextView) ResourceUtil.findView(activity, contentView, "af_tv_gift_method");
        giftContentView = (TextView) ResourceUtil.findView(activity, contentView, "af_tv_gift_content");
        dateView = (TextView) ResourceUtil.findView(activity, contentView, "af_tv_gift_date");
        cancelView = (TextView) ResourceUtil.findView(activity, contentView, "af_tv_cancel");
        affirmView = (TextView) ResourceUtil.findView(activity, contentView, "af_tv_affirm");
        affirmView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    public GiftDrawDialog setCallback(ConfirmListener callback){
        this.callback=callback;
        return this;
    }

    /**
     * Each click only forwards to the callback, which decides whether to dismiss.
     */
    @Override
    public void onClick(View v) {
        if(v==affirmView)
        {
            callback.OnAffirmListener();
        }else if(v==cancelView){
            callback.OnCancelListener();
        }
    }
}
