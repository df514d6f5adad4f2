/*
 * Asks the user to accept the agreement with disagree and agree buttons. The agreement name inside
 * the message is a tappable link that opens the agreement page. Disagree only closes the dialog.
 * Agree closes it and then calls the optional Callback set through setCallback.
 */
package com.zenvono.pay.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.zenvono.pay.SdkManager;
import com.zenvono.pay.inter.ConfirmListener;
import com.zenvono.pay.utils.PageNavigator;
import com.zenvono.pay.utils.ResourceUtil;

/**
 * 用户协议确认框：同意时回调 onAgree，协议名可点击查看
 */
public class AgreementDialog extends CommonDialog {
    /**
     * The callback is read when agree is tapped, so it may be set at any time after construction.
     */
    private Callback callback;

    public AgreementDialog(final Activity activity) {
        super(activity, SdkManager.getStringByName("af_agreement"),
                SdkManager.getStringByName("af_disagree"), SdkManager.getStringByName("af_agree"));
        String name = SdkManager.getStringByName("af_agreement_name");
        // The tip string is a format whose placeholder is replaced by the agreement name.
        String text = String.format(SdkManager.getStringByName("af_agreement_tip"), name);
        SpannableString span = new SpannableString(text);
        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                PageNavigator.openAgreement(activity);
            }
        }, text.indexOf(name), text.indexOf(name) + name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setMessageSpanned(span);
        setCallback(new ConfirmListener() {
            @Override
            public void OnCancelListener() {
                dismiss();
            }

            @Override
            public void OnAffirmListener() {
                dismiss();
                // With no callback, agreeing only closes the dialog.
                if (callback != null) {
                    callback.onAgree();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView messageView = (TextView) findViewById(ResourceUtil.getId(getContext(), "af_tv_alert_msg"));
        // A ClickableSpan receives taps only when the TextView has a LinkMovementMethod. That is
        // set here in onCreate because the message view exists only once the content is in place.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
        messageView.setLinkTextColor(Color.parseColor("#3792e3"));
    }

    /**
     * Returns this so the call can be chained onto the constructor.
     */
    public AgreementDialog setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    public interface Callback {
        void onAgree();
    }
}
