/*
 * Runs a Google Play in-app purchase for an order that was already created, behind a screen that
 * shows only a background. onCreate reads the order from the intent extras and checks that the
 * Play Store package is installed. setupBilling then starts IabHelper with the key from the
 * manifest, and once setup succeeds, queryInventory takes product_id from orderResponse and asks
 * for the owned inventory. The inventory listener either consumes a non-subscription purchase the
 * user already owns or launches the purchase flow. Its result comes back through onActivityResult
 * into IabHelper and then to purchaseListener, which consumes the purchase or sends it to the
 * server in verifyOrder, where the outcome is reported to the shared SDK listener.
 */
package com.zenvono.pay.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.zenvono.commonapi.ApiClient;
import com.zenvono.commonapi.net.ApiUrls;
import com.zenvono.commonapi.net.RequestCallback;
import com.zenvono.pay.SdkManager;
import com.zenvono.pay.google.billing.IabHelper;
import com.zenvono.pay.google.billing.IabResult;
import com.zenvono.pay.google.billing.Inventory;
import com.zenvono.pay.google.billing.Purchase;
import com.zenvono.pay.entity.OrderInfo;
import com.zenvono.pay.inter.ZenvoNoSDKListener;
import com.zenvono.pay.utils.AppLauncher;
import com.zenvono.pay.utils.ResourceUtil;
import com.zenvono.pay.utils.StatisticsUtil;
import com.zenvono.pay.utils.ToastUtil;

import org.json.JSONObject;

/**
 * google play支付透明activity
 */
public class GamePayNoScreenActivity extends BaseActivity {

    /**
     * Fetched once when the activity is constructed; every outcome report checks it for null, so a
     * payment with no registered listener still runs but notifies nobody.
     */
    ZenvoNoSDKListener sdkListener = SdkManager.getInstance().getListener(); //SDK监听

    /**
     * Created in setupBilling and disposed and cleared in onDestroy; onActivityResult skips
     * forwarding while it is null.
     */
    private IabHelper iabHelper; //google支付辅助类

    /**
     * Stays empty until queryInventory reads product_id; the listeners use it to look up an owned
     * purchase and to choose between the subscription and the one-time purchase flow.
     */
    private String productId = ""; // 内购商品ID

    private boolean orderSiap = false;
    /**
     * Set only in the setup callback; queryInventory refuses to run and closes all SDK activities
     * unless it is true.
     */
    private boolean iabReady = false; //google服务是否初始化成功

    private int orientation; //当前横竖屏
    private OrderInfo orderInfo; // 订单详情
    private String notifyUrl; // 通知URL
    /**
     * Raw JSON of the server's order response, parsed twice: for product_id before the purchase
     * and for order_id during verification.
     */
    private String orderResponse; //订单结果

    @Override
    public View onCreateView() {
        // No content view is supplied here; onCreate sets the background layout itself.
        return null;
    }

    @Override
    public String getAnfanTitle() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "activity_noscreen_background"));
        Intent intent = getIntent();

        // 当前横竖屏
        orientation = getResources().getConfiguration().orientation;

        orderSiap = intent.getBooleanExtra("order_siap",false);
        orderInfo = intent.getParcelableExtra("orderInfo");
        notifyUrl = intent.getStringExtra("notifyUrl");
        orderResponse = intent.getStringExtra("orderResponse");
        Log.e("GamePayNoScreenActivity", "onCreateView: " + orderResponse);
        // With the Play Store package missing, a tip is shown and finishAll closes every SDK
        // activity, not just this one, so billing setup is never attempted.
        if (!AppLauncher.isAppInstalled(this, "com.android.vending")) {
            //没有安装google商店

            ToastUtil.showToast(this, SdkManager.getStringByName("google_play_not_install_tip"));
            finishAll();
            return;
        }
        setupBilling();
    }

    /**
     * 通知SDK支付成功
     */
    private void notifySuccess() {
        if (sdkListener != null) {
            // The order id comes from the parcelled OrderInfo and the product id from the server
            // response read in queryInventory.
            sdkListener.onPaySuccess(orderInfo.getGenerateOrderId(),productId);
        }
    }

    /**
     * Reports a cancellation without an order id; purchaseListener calls it for the user-cancelled
     * response.
     */
    public void cancelPay() {
        if (sdkListener != null) {
            sdkListener.onPayCancel();
        }
    }

    /**
     * Passes the local order id with a short English reason; each failure branch supplies its own
     * message.
     */
    private void payFailure(String errMsg) {
        if (sdkListener != null) {
            sdkListener.onPayFailure(orderInfo.getGenerateOrderId(),errMsg);
        }
    }

    /**
     * 设置google服务
     *
     */
    private void setupBilling() {
        try {
            // Reads the billing key from the application's google_key meta-data entry; any
            // exception in this block, such as absent meta-data, goes to the catch below, and no
            // setup callback follows.
            ApplicationInfo info = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = info.metaData;
            String key = bundle.getString("google_key");
            iabHelper = new IabHelper(this, key);
            iabHelper.enableDebugLogging(true);

            // Setup is asynchronous, so the inventory query is started from this callback, after
            // iabReady has been set.
            iabHelper.startSetup(new IabHelper.OnSetupFinishedListener() {
                @Override
                public void onSetupFinished(IabResult result) {
                    if (!result.isSuccess()) {
                        iabReady = false;

                        //设置失败,
                        ToastUtil.showToast(GamePayNoScreenActivity.this, SdkManager.getStringByName("google_play_not_install_tip"));
                        // A failed setup closes all SDK activities, not only this one.
                        BaseActivity.finishAll();
                        Log.d("GamePayNoScreenActivity", "In-app Billing setup failed: " +
                                result);
                        return;
                    }
                    iabReady = true;

                    Log.d("GamePayNoScreenActivity", "In-app Billing is set up OK");
                    //请求商品信息
                    queryInventory();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询商品是否存在
     */
    private void queryInventory() {
        if (!iabReady) {
            ToastUtil.showToast(GamePayNoScreenActivity.this, SdkManager.getStringByName("google_play_not_install_tip"));
            finishAll();
            return;
        }
        try {
            // A null or malformed orderResponse throws here, and the catch below treats it like a
            // billing failure by closing all SDK activities.
            JSONObject jsonObject = new JSONObject(orderResponse);

            if (jsonObject.has("product_id")) {
                productId = jsonObject.getString("product_id");
            }
            // With no product id the flow stops after a tip, and no purchase is started.
            if (productId.equals("")) {
                ToastUtil.showToast(this, SdkManager.getStringByName("google_play_no_product"));
                return;
            }
            // 判断商品是否存在
            iabHelper.queryInventoryAsync(inventoryListener);
        } catch (Exception e) {
            e.printStackTrace();
            //google服务初始化失败!
            ToastUtil.showToast(GamePayNoScreenActivity.this, SdkManager.getStringByName("google_play_not_install_tip"));
            finishAll();
        }
    }

    /**
     * 验证订单合法性(去自己公司的服务器验证订单)
     *
     * @param purchase 购买结果
     */
    private void verifyOrder(Purchase purchase) {
        try {
            JSONObject jsonObject = new JSONObject(orderResponse);
            // order_id from orderResponse names the server-side order; the original purchase JSON
            // from Play is sent with it so the server can check the purchase.
            ApiClient.getPayService().verifyGooglePlayOrder(this, jsonObject.getString("order_id"), purchase.getOriginalJson(), new RequestCallback() {
                @Override
                public void beginOnNetWork() {
                }

                @Override
                public void succeedOnResult(Object obj) {
                    // succeedOnResult hands over an Object, which is cast to String here before
                    // parsing.
                    parsePayResult((String) obj);
                }


                @Override
                public void failedOnError(int errCode, String errMsg) {
                    Log.d("GamePayNoScreenActivity", "验证订单失败:errCode:" + errCode + ";errMsg:" + errMsg);
                    payFailure(errMsg);
                    StatisticsUtil.reportError(GamePayNoScreenActivity.this, errCode, ApiUrls.buildUrl("api/pay/googleplay/request"));
                    // A network or server error closes all SDK activities, while the parsing path
                    // below closes only this one.
                    finishAll();
                }

                public void parsePayResult(String json) {
                    Log.d("GamePayNoScreenActivity", "payResultTserver response: " + json);
                    try {
                        JSONObject object = new JSONObject(json);
                        int code = object.getInt("code");

                        // Only code 1 counts as verified. Any other code, or a response whose code
                        // is missing or not an integer, reports a failure instead.
                        if (code == 1) {
                            notifySuccess();
                            StatisticsUtil.logPurchase(orderInfo,SdkManager.getInstance().getCurrentUser());
                        } else {
                            Log.d("GamePayNoScreenActivity", "payResultTserver succeedOnResult: " + "验证订单失败");
                            payFailure("Verify the order failed");
                        }
                    } catch (Exception e) {
                        payFailure("Json parsing failed");
                        e.printStackTrace();
                    }
                    // Runs after either outcome, so this activity closes whether verification
                    // succeeded or not.
                    finish();
                }
            });

        } catch (Exception e) {
            // Reached when orderResponse cannot be parsed or lacks order_id, before any request is
            // sent.
            payFailure("Json parsing failed");
            e.printStackTrace();
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (iabHelper != null) {
            // Releases the billing connection; clearing the reference makes onActivityResult
            // ignore any late result.
            iabHelper.dispose();
            iabHelper = null;
        }
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    private IabHelper.OnInventoryQueryListener inventoryListener
            = new IabHelper.OnInventoryQueryListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d("GamePayNoScreenActivity", "Query inventory finished." + result.toString());

            // A null inventory or no owned purchase for productId falls through to launching a new
            // purchase. An owned purchase that is not a subscription is consumed and then verified
            // instead of being bought again, since subscriptions cannot be consumed.
            if (inventory != null &&  inventory.hasPurchase(productId)) {
                /**
                 *   商品存在，判断该商品是否已购买过，如果需要重新购买则需要在上次购买基础上进行消耗
                 */

                Purchase purchase = inventory.getPurchase(productId);
                if (purchase != null && (!purchase.getItemType().equals("subs"))) {
                    Log.d("GamePayNoScreenActivity", "We have 商品.来消费掉它" + " Consuming it." + purchase.toString());
                    iabHelper.consumeAsync(purchase, consumeListener);
                    return;
                }
            }
            // Any product id containing the substring subscription, such as
            // vip_subscription_month, uses the subscription flow with request code 1002, and the
            // rest use 10001. Both codes must match the check in onActivityResult.
            if (productId.contains("subscription")) {
                iabHelper.launchSubscriptionPurchaseFlow(GamePayNoScreenActivity.this, productId, 1002,
                        purchaseListener, "purchase subscription");
            } else {
                iabHelper.launchPurchaseFlow(GamePayNoScreenActivity.this, productId, 10001,
                        purchaseListener);
            }
        }
    };

    /**
     * On a successful consume the purchase is sent for server verification; on failure the
     * listener gets a failure and only this activity closes.
     */
    private IabHelper.OnConsumeFinishedListener consumeListener = new IabHelper.OnConsumeFinishedListener() {

        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.e("GamePayNoScreenActivity", "onConsumeFinished: " + "消耗完成" + result.getMessage());
            if (result.isSuccess()) {
                // 将正常消耗
                verifyOrder(purchase);
            } else {
                // handle error
                Log.d("GamePayNoScreenActivity", result.getMessage());
                payFailure("Product consume failed");

                finish();
            }
        }
    };

    private IabHelper.OnPurchaseFinishedListener purchaseListener = new IabHelper.OnPurchaseFinishedListener() {
        @Override
        public void onPurchaseFinished(IabResult result, Purchase purchase) {
            // Per the comments below, -1005 is the user cancelling, 0 is success and 7 is an item
            // already owned. On 7 the inventory query runs again, so the owned item is consumed
            // and verified through inventoryListener.
            if (result.getResponse() == -1005) {
                // 用户取消购买
                cancelPay();
                finish();
            } else if (result.getResponse() == 0) {
                // 购买成功，订阅商品直接验证，其他商品先消耗
                if (purchase.getItemType().equals("subs")) {
                    // Subscriptions skip consuming and go straight to verification; one-time items
                    // are consumed first and verified from consumeListener.
                    verifyOrder(purchase);
                } else {
                    iabHelper.consumeAsync(purchase, consumeListener);
                }
            } else if (result.getResponse() == 7) {
                // 第一次回调失败 需要重新调用内购询单接口 商品已存在！请先消耗商品
                iabHelper.queryInventoryAsync(inventoryListener);
            }else {
                payFailure("Product purchase failed");
                finish();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the two purchase request codes are forwarded; IabHelper parses the returned intent
        // and then calls purchaseListener.
        if (requestCode == 10001 || requestCode == 1002) {
            if (iabHelper != null){
                Log.e("GamePayNoScreenActivity", "mHelper.handleActivityResult");
                iabHelper.handleActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
