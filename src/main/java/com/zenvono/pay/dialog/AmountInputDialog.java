/*
 * Lets the user type a custom top-up amount. The host context must implement AmountInputCallback
 * and may also implement TextWatcher and View.OnKeyListener to follow the typing. Confirm checks
 * that the amount is a positive integer and passes it to the host. Cancel only closes the dialog.
 */
package com.zenvono.pay.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.zenvono.pay.SdkManager;
import com.zenvono.pay.inter.AmountInputCallback;
import com.zenvono.pay.inter.ConfirmListener;
import com.zenvono.pay.utils.ResourceUtil;
import com.zenvono.pay.utils.ToastUtil;

/**
 * 自定义充值金额输入框：确定后把整数金额交给充值页面
 */
public class AmountInputDialog extends CommonDialog {
    private EditText amountInput;

    public AmountInputDialog(final Context context, final String title) {
        super(context, title, SdkManager.getStringByName("af_cancel"), SdkManager.getStringByName("af_affirm"));
        // The root of dialog_amount_input is itself the EditText, so it is cast directly and added
        // as the dialog's content.
        amountInput = (EditText) ResourceUtil.inflateLayout(context, "dialog_amount_input");
        amountInput.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
        addContentView(amountInput);
        // 充值页面随输入刷新应付金额
        if (context instanceof TextWatcher) {
            // The host is attached only when it implements these interfaces. Other contexts just
            // get a plain input box.
            amountInput.addTextChangedListener((TextWatcher) context);
        }
        if (context instanceof View.OnKeyListener) {
            amountInput.setOnKeyListener((View.OnKeyListener) context);
        }
        setCallback(new ConfirmListener() {
            @Override
            public void OnCancelListener() {
                dismiss();
            }

            @Override
            public void OnAffirmListener() {
                String amount = amountInput.getText().toString().trim();
                // An empty or non-positive amount shows the dialog title as a toast and keeps the
                // dialog open.
                if (TextUtils.isEmpty(amount) || Integer.parseInt(amount) <= 0) {
                    ToastUtil.show(context, title);
                    return;
                }
                // The context is cast without a check, so any context that can reach this point
                // must implement AmountInputCallback.
                AmountInputCallback callback = (AmountInputCallback) context;
                // The preset selection is cleared before the custom amount is set.
                callback.clearAmountSelection();
                // Parsing and re-formatting makes the number plain, so "007" is passed on as "7".
                callback.setAmount(String.valueOf(Integer.parseInt(amount)));
                dismiss();
            }
        });
    }
}
