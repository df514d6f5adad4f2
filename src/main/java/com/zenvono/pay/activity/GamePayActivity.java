/*
 * Runs the payment screen for one order. The launching intent passes in the order and the server's
 * order-creation JSON, and the user can apply a coupon and account balance before paying through
 * the server's pay API or Google Play in-app billing. onCreateView parses pay_methods into the
 * static payMethodMap, builds the views and ends with loadOrderInfo, which fills the labels and
 * coupon list and attaches the check-box listeners that drive calculatePayAmount. The pay button
 * calls startGooglePay in simple mode and submitPay otherwise; submitPay opens the pay-type popup
 * in landscape and calls requestPayment directly in portrait. Billing is set up in onCreate; after
 * that, each of inventory query, purchase, consume and server verification starts the next step
 * from its listener, and results reach the game's listener through notifyPaySuccess,
 * notifyPayFailure or notifyPayCancel.
 */
package com.zenvono.pay.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvono.commonapi.ApiClient;
import com.zenvono.commonapi.http.ToastUtil;
import com.zenvono.commonapi.net.RequestCallback;
import com.zenvono.pay.SdkConfig;
import com.zenvono.pay.SdkManager;
import com.zenvono.pay.google.billing.IabHelper;
import com.zenvono.pay.google.billing.IabResult;
import com.zenvono.pay.google.billing.Inventory;
import com.zenvono.pay.google.billing.Purchase;
import com.zenvono.pay.dialog.PayTypePopup;
import com.zenvono.pay.dialog.TicketDialog;
import com.zenvono.pay.dialog.ZeroFeeDialog;
import com.zenvono.pay.entity.AppConfig;
import com.zenvono.pay.entity.TicketEntity;
import com.zenvono.pay.entity.OrderInfo;
import com.zenvono.pay.entity.PayMethod;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.inter.ZenvoNoSDKListener;
import com.zenvono.pay.net.ApiResponseCallback;
import com.zenvono.pay.utils.AppLauncher;
import com.zenvono.pay.utils.AppUtil;
import com.zenvono.pay.utils.LogUtil;
import com.zenvono.pay.utils.ObjectStore;
import com.zenvono.pay.utils.ResourceUtil;
import com.zenvono.pay.utils.StatisticsUtil;
import com.zenvono.pay.view.LoadingDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付页面
 */

public class GamePayActivity extends BaseActivity implements TicketDialog.TicketSelectListener {
    private RelativeLayout rootLayout;
    private TextView goodsNameText;
    private TextView amountText;
    private RelativeLayout balanceLayout;
    private TextView balanceText;
    private Button payButton;
    private RelativeLayout couponLayout;
    TextView payAmountText;
    private CheckBox ticketCheckBox;
    private CheckBox balanceCheckBox;

    /**
     * Keyed by each pay method's type string from pay_methods. The pay-type child views carry the
     * same strings as tags, which is how onMyClick and initPayTypeViews find the method for a
     * view. Being static, it is shared across instances, so onCreateView clears it before
     * refilling it.
     */
    public static Map<String, PayMethod> payMethodMap = new HashMap<>();
    /**
     * onCreateView sets this and selectedPayIndex to the first listed method and index 0.
     * onMyClick and the landscape popup's confirm change the method. selectedPayIndex is a child
     * index in payTypeContainer and is used to reset the old row's background.
     */
    public static PayMethod selectedPayMethod;
    public static int selectedPayIndex;

    private TextView tipText;
    private TextView ticketText;
    private ImageView selectTicketIcon;
    private PayTypePopup payMethodDialog;
    private TextView payTypeTitle;
    private ViewGroup payTypeContainer;
    private TicketDialog couponSelectDialog;


    private String notifyUrl;
    private OrderInfo orderInfo;
    /**
     * Raw order-creation JSON from the intent. It is parsed again wherever order_id, product_id,
     * fee, balance, coupons or pay_methods are needed.
     */
    private String orderResponse;
    private LoadingDialog loadingDialog;
    /**
     * An empty string means no coupon. calculatePayAmount sets it, and requestPayment sends it
     * unchanged to the pay API.
     */
    private String couponId = "";
    /**
     * balance comes from the order JSON. balanceUsed is the whole balance when the balance box is
     * checked and 0 otherwise. balanceDeducted is the part of it this order would consume.
     * couponValue is the applied coupon's value, or 0 when none is applied.
     */
    private double balance = 0;
    private double balanceUsed = 0;
    private double balanceDeducted = 0;
    private double couponValue = 0;
    /**
     * Read once in onCreateView. It decides which path submitPay takes, whether the pay-type rows
     * are built, and whether the need-pay label is drawn.
     */
    private int orientation;
    private TicketEntity selectedCoupon;
    private List<TicketEntity> couponList;
    /**
     * These initializers run when the activity object is constructed, so the user, config and
     * listener are taken as they stand at that moment.
     */
    private UserInfo currentUser = SdkManager.getInstance().getCurrentUser();
    private AppConfig appConfig = SdkManager.getInstance().getAppConfig();
    /**
     * Stays -1 until calculatePayAmount first runs from loadOrderInfo. The landscape popup
     * receives it together with the order fee.
     */
    double needPayAmount = -1;
    String[] payItems = SdkManager.getStringArrayByName("af_pay_item");
    ZenvoNoSDKListener payListener = SdkManager.getInstance().getListener();
    /**
     * When true, the pay button goes straight to Google Play billing, and the balance row,
     * pay-type title and pay-type list are hidden.
     */
    public static boolean isSimplePayMode = false;
    private IabHelper iabHelper;
    /**
     * Becomes true only when billing setup reports success. It stays false when the store app is
     * absent, because setup is then never started, and startGooglePay stops with a tip while it is
     * false.
     */
    private boolean googlePlayInstalled = false;
    /**
     * Filled from the order's product_id in startGooglePay. The inventory listener needs it, and
     * notifyPaySuccess passes it to the game, so it is still empty for payments that never went
     * through billing.
     */
    private String productId = "";
    /**
     * Posted from onTicketSelected. Checking the coupon box fires the box's listener, which
     * recalculates the amount with the new coupon. If the box was already checked,
     * setChecked(true) fires nothing, and onTicketSelected has recalculated already.
     */
    Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            if (couponSelectDialog.isShowing()) {
                ticketCheckBox.setChecked(true);
                couponSelectDialog.dismiss();
            }
        }
    };
    /**
     * Created while the activity is constructed on the main thread, so posted tasks run on the UI
     * thread.
     */
    private Handler handler = new Handler();
    /**
     * 第三方支付Wap的回调接口
     */
    private WebActivity.WebPayResult webPayResultCallback = new WebActivity.WebPayResult() {

        public void onPayResult(boolean success, String orderStr, String ext) {
            // 把单击支付按钮设置为可用
            payButton.setEnabled(true);
            // Without a listener, nothing after the button reset runs, not even the purchase
            // statistic.
            if (payListener == null) {
                return;
            }
            if (success) {
                // The category "web" separates these purchases from the billing purchases logged
                // in verifyGooglePurchase.
                StatisticsUtil.logPurchaseWithCategory(orderInfo, SdkManager.getInstance().getCurrentUser(), "web");
                notifyPaySuccess();
                // This screen already finished when it opened the web pay page, so finish() here
                // has no further effect; a failure is only reported to the game.
                GamePayActivity.this.finish();
            } else {
                notifyPayFailure("web payResult failed");
            }
        }
    };

    /**
     * For non-subscription items, consuming is the step before server verification. A failed
     * consume shows only a toast, and the game listener is not told.
     */
    private IabHelper.OnConsumeFinishedListener consumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.e("GamePayActivity", "onConsumeFinished: 消耗完成" + result.getMessage());
            if (result.isSuccess()) {
                verifyGooglePurchase(purchase);
            } else {
                Log.d("GamePayActivity", result.getMessage());
                ToastUtil.show(GamePayActivity.this, SdkManager.getStringByName("af_pay_failed"));
            }
        }
    };


    /**
     * Started by startGooglePay, and again when a purchase reports that the item is already owned.
     * If a non-subscription purchase of productId is already held, it is consumed, which leads on
     * to verification instead of a new purchase; otherwise the purchase flow is launched.
     */
    private IabHelper.OnInventoryQueryListener inventoryListener = new IabHelper.OnInventoryQueryListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
            Log.d("GamePayActivity", "Query inventory finished." + result.toString());
            if (result.isFailure()) {
                Log.d("GamePayActivity", "Failed to query inventory: " + result);
                return;
            }
            // TextUtils.isEmpty already covers a zero length. An empty productId stops the chain
            // with nothing but a log entry.
            if (TextUtils.isEmpty(productId) || productId.length() <= 0) {
                Log.d("GamePayActivity", "sku is empty " + result);
                return;
            }

            Log.d("GamePayActivity", "Query inventory was successful.");
            if (inv != null && inv.hasPurchase(productId)) {
                // 已持有的非订阅商品先消耗掉
                Purchase purchase = inv.getPurchase(productId);
                // Subscription purchases are never consumed, so an owned subscription falls
                // through to a new launch below.
                if (purchase != null && !purchase.getItemType().equals("subs")) {
                    Log.d("GamePayActivity", "We have 商品.来消费掉它 Consuming it." + purchase.toString());
                    iabHelper.consumeAsync(purchase, consumeFinishedListener);
                    return;
                }
            }
            // The flow is chosen from the id text. An id such as "vip_subscription_month" uses the
            // subscription flow with request code 1002, and any other id uses 10001.
            // onActivityResult forwards only these two codes to the helper.
            if (productId.contains("subscription")) {
                iabHelper.launchSubscriptionPurchaseFlow(GamePayActivity.this, productId, 1002, purchaseFinishedListener, "purchase subscription");
            } else {
                iabHelper.launchPurchaseFlow(GamePayActivity.this, productId, 10001, purchaseFinishedListener);
            }
        }
    };
    /**
     * A cancel or an unknown failure closes the screen. Success and already-owned keep it open,
     * because the asynchronous steps that follow still report here.
     */
    private IabHelper.OnPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnPurchaseFinishedListener() {
        @Override
        public void onPurchaseFinished(IabResult result, Purchase purchase) {
            // The codes follow the Play billing helper: -1005 is a user cancel, 0 is success and 7
            // means the item is already owned. An owned item is re-queried so the inventory
            // listener can consume it, and the consume callback then verifies it.
            if (result.getResponse() == -1005) {
                // 用户取消
                notifyPayCancel();
                finish();
            } else if (result.getResponse() == 0) {
                if (purchase.getItemType().equals("subs")) {
                    //订阅型产品直接进行验证
                    verifyGooglePurchase(purchase);
                } else {
                    //普通商品进入消耗流程
                    iabHelper.consumeAsync(purchase, consumeFinishedListener);
                }

            } else if (result.getResponse() == 7) {
                // 重新查询库存
                iabHelper.queryInventoryAsync(inventoryListener);
            } else {
                // An unrecognized response is reported to the game with a fixed message, and the
                // screen closes.
                notifyPayFailure("Product consume failed");
                finish();
            }
        }
    };

    /**
     * Sends the order_id from the order response and the purchase's original JSON to the server,
     * whose reply decides the outcome. A reply code of 1 logs the purchase, tells the game and
     * closes the screen; any other code passes the server's msg on as a failure. If orderResponse
     * has no order_id, the exception is only printed.
     */
    private void verifyGooglePurchase(Purchase purchase) {
        try {
            JSONObject json = new JSONObject(orderResponse);
            String orderId = json.getString("order_id");
            String data = purchase.getOriginalJson();
            ApiClient.getInstance().verifyGooglePay(this, orderId, data, new RequestCallback() {
                @Override
                public void beginOnNetWork() {

                }

                @Override
                public void succeedOnResult(Object result) {
                    // The result object is cast to String, so it must be the reply text.
                    onVerifySucceeded((String) result);
                }

                @Override
                public void failedOnError(int code, String message) {
                    notifyPayFailure(message);
                }

                public void onVerifySucceeded(String result) {
                    try {
                        // 服务器不认这笔购买（code 不为 1）时按失败回调
                        JSONObject answer = new JSONObject(result);
                        if (answer.getInt("code") != 1) {
                            notifyPayFailure(answer.getString("msg"));
                            return;
                        }
                        StatisticsUtil.logPurchase(orderInfo, SdkManager.getInstance().getCurrentUser());
                        notifyPaySuccess();
                        GamePayActivity.this.finish();
                    } catch (Exception e) {
                    }
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The pay button becomes clickable again for any returning activity. Only the two billing
     * request codes are handed to the helper that launched the flow, and only once the helper
     * exists.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.i(getTag(), "请求码:" + requestCode);
        LogUtil.i(getTag(), "响应码:" + resultCode);
        payButton.setClickable(true);
        //Google Activity结果返回
        if ((requestCode == 10001 || requestCode == 1002) && iabHelper != null) {
            Log.e("GamePayActivity", "FaceBookOnActivityResult: b");
            iabHelper.handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Uses the server order id that loadOrderInfo stored on orderInfo. It only informs the game,
     * and the screen stays open.
     */
    private void notifyPayFailure(String message) {
        if (payListener != null) {
            payListener.onPayFailure(orderInfo.getGenerateOrderId(), message);
        }
    }

    /**
     * Handles clicks on pay-type rows, the pay button and the two coupon controls. A click on a
     * row resets the old row's background, records the new index, highlights the row and returns.
     * The index is recorded only when a method was already selected.
     */
    @Override
    protected void onMyClick(View view) {
        // 获取选择框的标记
        Object tagObj = view.getTag();
        // A view whose tag matches no method gives null here and falls through to the checks
        // below.
        PayMethod payMethod = tagObj != null ? payMethodMap.get(tagObj.toString()) : null;
        if (payMethod != null) {
            if (selectedPayMethod != null) {
                payTypeContainer.getChildAt(selectedPayIndex).
                        setBackgroundResource(ResourceUtil.getDrawableId(this, "af_paytype_normal_bg"));
                selectedPayIndex = payTypeContainer.indexOfChild(view);
            }
            view.setBackgroundResource(ResourceUtil.getDrawableId(this, "ic_paytype_sel"));
            selectedPayMethod = payMethod;
            return;
        }
        if (view == payButton) {
            // 点击支付时，提交到服务器，请求支付
            if (isSimplePayMode) {
                startGooglePay();
            } else {
                submitPay();
            }
        } else if (view == selectTicketIcon) {
            LogUtil.e(getTag(), "点击了选择器");
            // Each click builds a new dialog from couponList, which loadOrderInfo filled. The
            // choice comes back through onTicketSelected.
            couponSelectDialog = new TicketDialog(this, couponList).setTicketSelectListener(this);
            if (activityIsAvailable())
                couponSelectDialog.show();
        } else if (view == ticketText) {
            LogUtil.e(getTag(), "点击了选择器");
            couponSelectDialog = new TicketDialog(this, couponList).setTicketSelectListener(this);
            if (activityIsAvailable())
                couponSelectDialog.show();
        }
    }

    /**
     * An "iap" method goes to Google Play billing. Any other method is sent to its own api with
     * the order_id, the method's pay_type, the current couponId, the script callback name and the
     * balance. The reply then either settles the order outright, opens a web pay page, or shows
     * the server message.
     */
    private void requestPayment(final JSONObject json, boolean useBalance) throws Exception {
        // Example: a balance of 5.0 with the box checked sends "5.0", and an unchecked box sends
        // an empty string. The whole balance is sent, not balanceDeducted.
        String balanceParam = useBalance ? String.valueOf(balance) : "";
        if (selectedPayMethod.getType().equals("iap")) {
            startGooglePay();
        } else {
            ApiClient.getInstance().requestPay(this, selectedPayMethod.getApi(),
                    json.getString("order_id"),
                    String.valueOf(selectedPayMethod.getPayType()),
                    couponId,
                    "window.sdk.payResult",
                    balanceParam, " ", new ApiResponseCallback(this) {
                        @Override
                        public void succeedOnResponse(int code, String message) {
                            // The loading dialog is closed and the button re-enabled before the
                            // reply is read, whatever the code.
                            if (activityIsAvailable() && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            payButton.setClickable(true);
                            if (code == 1) {
                                try {
                                    JSONObject json = new JSONObject(message);
                                    // A real_fee of 0 means the server settled the order without a
                                    // payment channel: the game hears of the success and the
                                    // zero-fee dialog is shown.
                                    // real_fee must parse as an integer string, or the catch below
                                    // swallows it.
                                    if (Integer.valueOf(json.getString("real_fee")) == 0) {
                                        notifyPaySuccess();
                                        if (activityIsAvailable()) new ZeroFeeDialog(GamePayActivity.this).show();
                                    } else {
                                        // pay_type 2 together with a url is the web case. Any
                                        // other pay_type leaves the screen as it is.
                                        int payType = json.getInt("pay_type");
                                        if (payType != 0) {
                                            if (payType == 2 && json.has("url")) {
                                                // wap模式
                                                String url = json.getString("url");
                                                // The intent carries only the int key, and
                                                // WebActivity uses it to look up this callback.
                                                int callbackKey = ObjectStore.put(webPayResultCallback);
                                                Intent intent = new Intent(GamePayActivity.this, WebActivity.class);
                                                intent.putExtra("url", url);
                                                intent.putExtra(WebActivity.STORED_PAY_RESULT_OBJ, callbackKey);
                                                startActivity(intent);
                                                // The popup is dismissed before finishing, so it is
                                                // not left attached to a closing window.
                                                if (payMethodDialog != null && payMethodDialog.isShowing()) {
                                                    payMethodDialog.dismiss();
                                                }
                                                GamePayActivity.this.finish();
                                            }
                                        }

                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // A code other than 1 shows the server message as a toast, and the
                                // game listener is not called.
                                showShortToast(message);
                            }
                        }

                        @Override
                        public void beginOnNetWork() {
                            // Showing the loader and blocking clicks stops a second request until
                            // the reply or the error arrives.
                            if (activityIsAvailable() && loadingDialog != null) {
                                loadingDialog.show();
                            }
                            payButton.setClickable(false);
                        }

                        @Override
                        public void failedOnError(int code, String message) {
                            // A network error only restores the dialog and the button; the game is
                            // not told.
                            if (activityIsAvailable() && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            payButton.setClickable(true);
                        }
                    });
        }
    }

    /**
     * Requires billing setup to have succeeded. Each call reads product_id from the order
     * response; if the key is missing, the earlier productId is kept, which starts out empty. An
     * empty id shows a toast, and otherwise the inventory query starts the billing chain. A JSON
     * error shows the not-installed tip.
     */
    private void startGooglePay() {
        if (!googlePlayInstalled) {
            ToastUtil.show(GamePayActivity.this, SdkManager.getStringByName("google_play_not_install_tip"));
            return;
        }
        try {
            JSONObject json = new JSONObject(orderResponse);
            if (json.has("product_id")) {
                productId = json.getString("product_id");
            }
            if (productId.equals("")) {
                ToastUtil.show(this, SdkManager.getStringByName("google_play_no_product"));
            } else {

                iabHelper.queryInventoryAsync(inventoryListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(GamePayActivity.this, SdkManager.getStringByName("google_play_not_install_tip"));

        }
    }

    // 支付
    private void submitPay() {
        // In landscape, the method and balance use are chosen in the pay-type popup. In portrait,
        // the rows are already on the page, so payment starts at once with the balance box state.
        // Other orientation values do nothing.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            showPayTypeDialog();
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            try {
                JSONObject json = new JSONObject(orderResponse);
                requestPayment(json, balanceCheckBox.isChecked());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showPayTypeDialog() {
        // The popup gets the current method, its row index and the balance box state. The amounts
        // are the order fee from loadOrderInfo and needPayAmount. It is anchored at the rl_top
        // view.
        payMethodDialog = new PayTypePopup(this, payMethodMap,
                selectedPayMethod, selectedPayIndex, getContainer(),
                balanceCheckBox.isChecked());
        payMethodDialog.setAmounts(Double.valueOf(orderInfo.getPayAmount()), needPayAmount);
        payMethodDialog.showAtBottom(this.findViewById(ResourceUtil.getViewId(getActivity(), "rl_top")));
        payMethodDialog
                .setPayConfirmListener(new PayTypePopup.PayConfirmListener() {

                    @Override
                    public void onConfirm(PayMethod payType, boolean usedBalance) {
                        selectedPayMethod = payType;
                        // Setting the box fires its listener when the value changes, so
                        // calculatePayAmount runs before requestPayment uses couponId.
                        balanceCheckBox.setChecked(usedBalance);
                        try {
                            JSONObject json = new JSONObject(orderResponse);
                            requestPayment(json, usedBalance);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Needs both the app config and the order info; without either, the page keeps its layout
     * defaults. The server order_id is stored on orderInfo for later callbacks, and the fee
     * replaces the order's pay amount. All parsed coupons go into couponList, and the first one is
     * preselected, but it applies only when the coupon box is checked.
     */
    private void loadOrderInfo() {
        if (appConfig == null || orderInfo == null) // no app settings
        // or no order info
        {
            return;
        }
        if (currentUser == null) {
            balanceText.setVisibility(View.GONE);
        } else {
            balanceText.setVisibility(View.VISIBLE);
        }
        try {
            LogUtil.e("GamePayActivity", "订单信息" + orderInfo.toString());
            final JSONObject json = new JSONObject(orderResponse);
            LogUtil.i(getTag(), "创建订单成功");
            orderInfo.setGenerateOrderId(json.getString("order_id"));
            balance = json.getDouble("balance");
            // Example: a balance of 12.5 gives "12.5" followed by the deduction text, with the
            // first four characters, the number, drawn in red.
            String balanceStr = balance
                    + SdkManager.getStringByName("af_f_deduction");
            balanceText.setText(AppUtil.foregroundColorText(balanceStr,
                    Color.RED, 0, String.valueOf(balance).length()));
            String goodsInfo = "購買 " + json.getString("order_name");
            goodsNameText.setText(goodsInfo);
            // The fee is stored as String.valueOf of a double, so a fee of 6 becomes "6.0".
            // onTicketSelected parses it back.
            orderInfo.setPayAmount(String.valueOf(json.getDouble("fee")));
            amountText.setText(SdkManager.getStringByName("af_currency")
                    + orderInfo.getPayAmount());

            List<TicketEntity> tempList = TicketEntity.parseList(json
                    .getJSONArray("coupons"));
            if (tempList != null && tempList.size() > 0) {
                // couponList must already exist; onCreateView creates it before calling this
                // method.
                couponList.addAll(tempList);
                ticketText.setVisibility(View.VISIBLE);
                selectedCoupon = couponList.get(0);
                ticketText.setText(selectedCoupon.getName());
                couponValue = selectedCoupon.getValue();
            } else {
                couponLayout.setVisibility(View.GONE);
                selectTicketIcon.setClickable(false);
                ticketText.setVisibility(View.INVISIBLE);
            }
            // Both boxes were unchecked in onCreateView, so this first pass shows the full fee as
            // the amount to pay.
            calculatePayAmount(ticketCheckBox.isChecked(),
                    balanceCheckBox.isChecked(), json.getDouble("fee"));

            // 有效使用余额
            balanceCheckBox
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {
                            try {
                                calculatePayAmount(ticketCheckBox.isChecked(),
                                        isChecked, json.getDouble("fee"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
            // 使用优惠券
            ticketCheckBox
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {
                            try {
                                calculatePayAmount(isChecked,
                                        balanceCheckBox.isChecked(),
                                        json.getDouble("fee"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getAnfanTitle() {
        return SdkManager.getStringByName("af_pay3");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContainerBackgroundWhite();
        if (AppLauncher.isAppInstalled(this, "com.android.vending")) {
            this.setupGooglePlay();
        }

    }

    @Override
    public View onCreateView() {
        Intent intent = getIntent();
        orderInfo = intent.getParcelableExtra("orderInfo");
        notifyUrl = intent.getStringExtra("notifyUrl");
        orderResponse = intent.getStringExtra("orderResponse");
        Log.e("GamePayActivity", "onCreateView: " + orderResponse);
        try {
            // Cleared first because the static map would otherwise keep methods from an earlier
            // order.
            payMethodMap.clear();
            JSONObject json = new JSONObject(orderResponse);
            JSONArray payMethodList = json.getJSONArray("pay_methods");
            for (int i = 0; i < payMethodList.length(); i++) {
                JSONObject payMethod = (JSONObject) payMethodList.get(i);
                String type = payMethod.getString("type");
                PayMethod method = new PayMethod(type, payMethod.getString("api"), payMethod.getInt("pay_type"));
                payMethodMap.put(type, method);
                if (i == 0) {
                    selectedPayMethod = method;
                    selectedPayIndex = 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        orientation = getResources().getConfiguration().orientation;
        rootLayout = (RelativeLayout) inflateViewByXML("activity_game_pay");
        goodsNameText = (TextView) findViewByName(rootLayout, "tv_goods_name");
        amountText = (TextView) findViewByName(rootLayout, "tv_amount");
        balanceLayout = (RelativeLayout) findViewByName(rootLayout, "ll_balance");
        balanceText = (TextView) findViewByName(balanceLayout, "tv_balance");
        com.zenvono.commonapi.http.AppConfig.getValue("platform");
        if (isSimplePayMode) {
            ((View) balanceText.getParent()).setVisibility(isSimplePayMode ? View.GONE : View.VISIBLE);
        }

        balanceCheckBox = (CheckBox) findViewByName(balanceLayout, "cb_amount");
        ticketCheckBox = (CheckBox) findViewByName(rootLayout, "af_cb_ticket");
        payAmountText = (TextView) findViewByName(rootLayout, "tv_pay_amount");
        payButton = (Button) findViewByName(rootLayout, "bt_pay");
        couponLayout = (RelativeLayout) findViewByName(rootLayout, "rl_coupon");
        payButton.setOnClickListener(this);

        // Both boxes start unchecked, before any listener is attached, so setting them here
        // triggers no calculation.
        balanceCheckBox.setChecked(false);
        ticketCheckBox.setChecked(false);

        // 选择优惠券
        ticketText = (TextView) findViewByName(rootLayout, "tv_ticket");
        selectTicketIcon = (ImageView) findViewByName(rootLayout, "iv_select_ticket");

        ticketText.setOnClickListener(this);
        selectTicketIcon.setOnClickListener(this);

        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage(SdkManager.getStringByName("af_submission"));
        // Touching outside the loading dialog closes it.
        loadingDialog.setCanceledOnTouchOutside(true);
        couponList = new ArrayList<>();
        // Only portrait shows the pay-type rows on the page. Landscape labels the button as a next
        // step that opens the popup.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            payButton.setText(getString("af_pay3"));
            initPayTypeViews(rootLayout);
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            payButton.setText(getString("af_next_step"));
        }

        loadOrderInfo();
        return rootLayout;
    }

    /**
     * Builds the tip text with the service number as a tappable span, then shows only the pay-type
     * rows whose tag matches a method in payMethodMap. Rows with no match are hidden and get no
     * click listener.
     */
    private void initPayTypeViews(RelativeLayout rootLayout) {
        // 说明文本
        tipText = (TextView) findViewByName(rootLayout, "tv_tip");
        String message = AppUtil.payMessage(SdkConfig.getPhoneServiceUrl());
        SpannableStringBuilder styles = new SpannableStringBuilder(message);

        // start and end mark where the number sits inside the message, so only that part is
        // clickable.
        int start = message.indexOf(SdkConfig.getPhoneServiceUrl());

        URLSpan span = new URLSpan(SdkConfig.getPhoneServiceUrl()) {
            @Override
            public void onClick(View widget) {
                LogUtil.e(getTag(), "f:" + getURL());
                Intent intent = new Intent(Intent.ACTION_DIAL);
                // ACTION_DIAL with a tel: URI opens the dialer with the number filled in and does
                // not place the call.
                Uri uri = Uri.parse("tel:" + getURL());
                intent.setData(uri);
                startActivity(intent);

            }

        };
        int end = start + SdkConfig.getPhoneServiceUrl().length();
        styles.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipText.setText(styles);
        tipText.setMovementMethod(LinkMovementMethod.getInstance());
        payTypeTitle = (TextView) findViewByName(rootLayout, "tv_type");
        payTypeContainer = (ViewGroup) findViewByName(rootLayout, "ll_pay");

        payTypeTitle.setVisibility(isSimplePayMode ? View.GONE : View.VISIBLE);
        payTypeContainer.setVisibility(isSimplePayMode ? View.GONE : View.VISIBLE);
        int childCount = payTypeContainer.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            View payTypeChild = payTypeContainer.getChildAt(i);
            // Each row's tag must be a String equal to a pay-method type.
            String currentPayType = (String) payTypeChild.getTag();
            PayMethod payItem = payMethodMap.get(currentPayType);
            if (payItem == null) {
                payTypeChild.setVisibility(View.GONE);
                continue;
            }

            payTypeChild.setOnClickListener(this);
        }
    }

    /**
     * Passes the server order id and productId; productId is empty unless startGooglePay read one.
     */
    private void notifyPaySuccess() {
        if (payListener != null) {
            payListener.onPaySuccess(orderInfo.getGenerateOrderId(), productId);
        }
    }

    public void notifyPayCancel() {
        if (payListener != null) {
            payListener.onPayCancel();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        notifyPayCancel();
    }

    /**
     * 根据是否启用优惠券、使用余额等计算支付金额
     *
     * @param useTicket   是否使用优惠券
     * @param useBalance  是否使用余额
     * @param orderFee    订单金额
     */
    private void calculatePayAmount(boolean useTicket, boolean useBalance,
                                    double orderFee) {

        // couponId is set only when a coupon is applied; unchecking the box clears it, so
        // requestPayment sends no coupon.
        if (useTicket && selectedCoupon != null) {
            couponId = selectedCoupon.getId();
            couponValue = selectedCoupon.getValue();
        } else {
            couponId = "";
            couponValue = 0;
        }

        balanceUsed = useBalance ? balance : 0;

        // Worked example: fee 10, coupon 12. The coupon alone covers the order, so nothing is left
        // to pay and balanceDeducted is reset to 0.
        if (couponValue >= orderFee) {
            needPayAmount = 0;
            balanceDeducted = 0;
            updateNeedPayText(needPayAmount);
        } else if (couponValue + balanceUsed >= orderFee) {
            needPayAmount = 0;
            balanceDeducted = orderFee - couponValue;
            updateNeedPayText(needPayAmount);
        } else if (couponValue + balanceUsed < orderFee) {
            needPayAmount = orderFee - (couponValue + balanceUsed);
            balanceDeducted = balanceUsed;
            updateNeedPayText(needPayAmount);
        }
    }

    /**
     * Formats the amount with two decimals after the currency text, so 7 becomes "7.00". Only
     * portrait has this label; in landscape the amount is computed but the label is left
     * unchanged.
     */
    private void updateNeedPayText(double amount) {

        String amountStr = SdkManager.getStringByName("af_currency")
                + new DecimalFormat("0.00").format(amount);
        if (orientation == Configuration.ORIENTATION_PORTRAIT
                && payAmountText != null) {
            String text = SdkManager.getStringByName("af_need_pay") + amountStr;
            // Only the amount part of the text is coloured red, from its first occurrence onward.
            int start = text.indexOf(amountStr);
            payAmountText.setText(AppUtil.foregroundColorText(text, Color.RED,
                    start, start + amountStr.length()));
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (iabHelper != null) {
                iabHelper.dispose();
                iabHelper = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reads the billing public key from the app's manifest meta-data under google_key and starts
     * the helper's asynchronous setup, whose result sets googlePlayInstalled. If the meta-data is
     * missing, the exception is printed and iabHelper stays null.
     */
    private void setupGooglePlay() {
        try {
            Bundle metaData = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA).metaData;
            String publicKey = metaData.getString("google_key");
            iabHelper = new IabHelper(this, publicKey);
            iabHelper.enableDebugLogging(true);
            iabHelper.startSetup(new IabHelper.OnSetupFinishedListener() {
                @Override
                public void onSetupFinished(IabResult result) {
                    if (!result.isSuccess()) {
                        googlePlayInstalled = false;
                        Log.d("GamePayActivity", "In-app Billing setup failed: " + result);
                    } else {
                        googlePlayInstalled = true;
                        Log.d("GamePayActivity", "In-app Billing is set up OK");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTicketSelected(TicketEntity ticket) {
        // 选中的优惠券成为订单的优惠券（与默认选中第一张相同），勾选后重算金额
        selectedCoupon = ticket;
        ticketText.setText(selectedCoupon.getName());
        if (ticketCheckBox.isChecked()) {
            // Uses the fee string that loadOrderInfo stored as the order's pay amount.
            calculatePayAmount(true, balanceCheckBox.isChecked(), Double.parseDouble(orderInfo.getPayAmount()));
        }
        // Posted rather than run directly, so the dialog is closed after this callback has
        // returned.
        handler.post(dismissTask);
    }
}
