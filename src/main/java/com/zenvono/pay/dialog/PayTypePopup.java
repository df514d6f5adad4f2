/*
 * Shows a focusable popup, as wide as the anchor view, that lists the payment methods found in the
 * given map, highlights the row the user taps and shows the amount to pay for it. The constructor
 * inflates the layout and wires each row. setAmounts must be called to show a price, and
 * setPayConfirmListener must be called before the pay button is tapped. Tapping a row updates
 * selectedIndex, selectedItem and googleSelected, which the pay button then hands to
 * PayConfirmListener.onConfirm, and showAtBottom places the popup relative to the anchor.
 */
package com.zenvono.pay.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenvono.pay.SdkManager;
import com.zenvono.pay.SdkConfig;
import com.zenvono.pay.entity.PayMethod;
import com.zenvono.pay.utils.AppUtil;
import com.zenvono.pay.utils.LogUtil;
import com.zenvono.pay.utils.ResourceUtil;

import java.text.DecimalFormat;
import java.util.Map;

/**
 * 支付popupwindow
 */
public class PayTypePopup extends PopupWindow implements android.view.View.OnClickListener {
    private View contentView;
    private Button payButton;
    String[] payItemNames;
    private TextView amountView;
    private LinearLayout payTypeLayout;
    /**
     * Child index in payTypeLayout of the highlighted row; onClick only uses it to clear that
     * child's background when selectedItem is non-null.
     */
    private int selectedIndex;
    private PayMethod selectedItem;
    private PayConfirmListener payConfirmListener;
    /**
     * Keyed by the String tag set on each row in the layout; rows whose tag has no entry are
     * hidden.
     */
    private Map<String, PayMethod> payItems;
    private Context context;
    private View anchorView;
    /**
     * normalAmount is shown for every method except the one typed iap, which shows googleAmount
     * instead.
     */
    private double normalAmount;
    private double googleAmount;
    /**
     * True while the selected method's type is iap; it turns off balance use when the pay button
     * is tapped.
     */
    private boolean googleSelected;
    private boolean useBalance;
    private TextView tipView;

    @SuppressLint("InflateParams")
    public PayTypePopup(Context context,
                        Map<String, PayMethod> payItems,
                        PayMethod selectedItem,
                        int selectedIndex,
                        View anchorView,
                        boolean useBalance) {
        super(context);
        payItemNames = SdkManager.getStringArrayByName("af_pay_item");
        this.payItems = payItems;
        this.selectedItem = selectedItem;
        this.selectedIndex = selectedIndex;
        this.context = context;
        this.anchorView = anchorView;
        this.useBalance = useBalance;
        //加载支付布局
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(ResourceUtil.getLayoutId(context, "ppw_pay_type"), null);
        //初始化组件
        initViews(contentView);
        //为自定义Popwin设置View
        setContentView(contentView);
        //设置popwin高度
        setWidth(this.anchorView.getWidth());
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // With clipping off the popup window may extend past the screen bounds instead of being
        // pushed back inside them.
        setClippingEnabled(false);
        //设置window获取焦点
        setFocusable(true);
        //设置popwin的背景色
        setBackgroundDrawable(this.context.getResources().getDrawable(ResourceUtil.getDrawableId(this.context, "bg_ppw_share")));

        // A touch released above the top of pay_type_layout closes the popup; the top is looked up
        // on every touch, and returning false lets the touch still reach child views.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int top = contentView.findViewById(ResourceUtil.getId(PayTypePopup.this.context, "pay_type_layout")).getTop();
                int y = (int) motionEvent.getY();
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    if (y < top) {
                        dismiss();
                    }
                }
                return false;
            }
        });

    }

    private void initViews(View contentView) {
        payButton = (Button) ResourceUtil.findView(context, contentView, "bt_pay");
        amountView = (TextView) ResourceUtil.findView(context, contentView, "tv_pay_amount");
        tipView = (TextView) ResourceUtil.findView(context, contentView, "tv_tip");
        // The tip text embeds the service phone number, and the span covers its first occurrence,
        // so tapping that number opens the dialer instead of a browser.
        String str = AppUtil.payMessage(SdkConfig.getPhoneServiceUrl());
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder(str);
        int start = str.indexOf(SdkConfig.getPhoneServiceUrl());
        spanBuilder.setSpan(new URLSpan(SdkConfig.getPhoneServiceUrl()) {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                // getURL returns the phone number given to this URLSpan, prefixed here with tel:
                // as ACTION_DIAL expects.
                intent.setData(Uri.parse("tel:" + getURL()));
                context.startActivity(intent);
            }
        }, start, start + SdkConfig.getPhoneServiceUrl().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipView.setText(spanBuilder);
        tipView.setMovementMethod(LinkMovementMethod.getInstance());
        //设置所有支付方式布局的监听器
        payTypeLayout = (LinearLayout) ResourceUtil.findView(context, contentView, "ll_pay");
        // Each child's tag must be a String key of payItems; a row tagged with a key absent from
        // the map is set to GONE and never gets a listener, so only listed methods can be chosen.
        int count = payTypeLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View payItem = payTypeLayout.getChildAt(i);
            String tag = (String) payItem.getTag();
            PayMethod configItem = payItems.get(tag);
            if (configItem == null) {
                payItem.setVisibility(View.GONE);
            } else {
                payItem.setOnClickListener(this);
            }
        }

        payButton.setOnClickListener(this);
    }

    /**
     * Formats the amount with two decimals followed by the currency text and colours just that
     * tail red, e.g. 6 is shown as 6.00 plus the currency after the need-pay label. Zero is shown
     * as 0.00, while negative values, including -1, leave the previous text in place.
     */
    private void updateAmount(double amount) {
        if (amount != -1 && amount > 0) {
            String amountStr = new DecimalFormat("0.00").format(amount) + SdkManager.getStringByName("af_currency");
            String str = SdkManager.getStringByName("af_need_pay") + amountStr;
            amountView.setText(AppUtil.foregroundColorText(str, Color.RED, str.length() - amountStr.length(), str.length()));
        } else if(amount == 0) {
            String amountStr = new DecimalFormat("0.00").format(amount) + SdkManager.getStringByName("af_currency");
            String str = SdkManager.getStringByName("af_need_pay") + amountStr;
            amountView.setText(AppUtil.foregroundColorText(str, Color.RED, str.length() - amountStr.length(), str.length()));
        }
    }

    /**
     * Stores both prices and shows the normal one first; the Google price only appears once a row
     * typed iap is tapped.
     */
    public void setAmounts(double googleAmount, double normalAmount) {
        this.googleAmount = googleAmount;
        this.normalAmount = normalAmount;
        updateAmount(this.normalAmount);
    }

    @Override
    public void onClick(View view) {
        // Rows and the pay button share this handler: a view whose tag maps to a PayMethod is
        // treated as a row, and anything else is compared with the pay button.
        Object tag = view.getTag();
        PayMethod item = null;
        if (tag != null) {
            item = payItems.get(tag.toString());
        }
        if (item != null) {
            // The previous highlight is only cleared when a selection existed; the tapped item's
            // index is kept either way.
            if (selectedItem != null) {
                payTypeLayout.getChildAt(selectedIndex)
                             .setBackgroundResource(ResourceUtil.getDrawableId(context, "af_paytype_normal_bg"));
            }
            // Example: with row 2 highlighted, tapping row 0 resets row 2 to the normal
            // background, then marks row 0 and stores index 0.
            selectedIndex = payTypeLayout.indexOfChild(view);
            view.setBackgroundResource(ResourceUtil.getDrawableId(context,"af_paytype_next"));
            selectedItem = item;
            // Selecting the item typed "iap" switches the displayed amount to the Google price.
            googleSelected = item.getType().equals("iap");
            updateAmount(googleSelected ? googleAmount : normalAmount);
        }
        else if (payButton == view) {
            // The second argument is true only when the balance was to be used and a method other
            // than Google pay was chosen. The listener must be set before the pay button is tapped.
            payConfirmListener.onConfirm(selectedItem, useBalance && !googleSelected);
        }
    }

    public void setPayConfirmListener(PayConfirmListener listener) {
        this.payConfirmListener = listener;
    }

    public void showAtBottom(View parent) {
        LogUtil.e("ddd", anchorView.getBottom() + "bottom");
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        // The y offset from the screen bottom is the display height minus the anchor's getBottom
        // value, e.g. a display height of 1920 and an anchor bottom of 1500 give an offset of 420.
        int height = wm.getDefaultDisplay().getHeight();
        showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
                       height - anchorView.getBottom());
    }

    /**
     * Receives the chosen method, which is null if no row was tapped and none was passed to the
     * constructor, plus whether the balance should be used.
     */
    public interface PayConfirmListener {
        void onConfirm(PayMethod select, boolean useBalance);
    }
}
