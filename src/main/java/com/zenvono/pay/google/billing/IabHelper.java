/*
 * Wraps version 3 of the in-app billing service API behind callbacks. startSetup binds the service
 * and records whether subscriptions are supported. queryInventoryAsync and consumeAsync then run
 * service calls on a new background thread and post the results to the main thread.
 * launchPurchaseFlow opens the purchase screen, and handleActivityResult matches the returned
 * result through the request code and listener stored at launch. Purchases read from the service
 * are checked against the base64 public key before they are reported, and dispose unbinds the
 * service and drops callbacks still waiting for the main thread.
 */
package com.zenvono.pay.google.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.zenvono.pay.utils.LogUtil;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * Google Play 应用内结算（结算服务 API 3）的辅助类：绑定服务并检查是否支持，查询已拥有的购买
 * （用 manifest 中 google_key 的公钥验签），发起购买并在 handleActivityResult 中解析结果，
 * 在后台线程消耗购买并回到 UI 线程回调，dispose 解绑服务。
 */
public class IabHelper {
    private static final String TAG = "IabHelper";

    /**
     * 0 is the service's success code; getResponseCode also returns it when no code is present.
     */
    static final int BILLING_RESPONSE_RESULT_OK = 0;
    private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    /**
     * The negative codes come from this helper, not the service. They mark local failures such as
     * a remote exception, a malformed answer or a failed signature check.
     */
    private static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    private static final int IABHELPER_BAD_RESPONSE = -1002;
    private static final int IABHELPER_VERIFICATION_FAILED = -1003;
    private static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    private static final int IABHELPER_USER_CANCELLED = -1005;
    private static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    private static final int IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE = -1009;

    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final String ITEM_TYPE_SUBS = "subs";

    private final Context context;
    private final String base64PublicKey;
    /**
     * Bound to the main looper, so callbacks posted from background threads run on the main
     * thread.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Null until onServiceConnected, and null again after a disconnect or dispose.
     */
    private IInAppBillingService service;
    private ServiceConnection serviceConnection;
    /**
     * Set during setup. queryInventoryAsync and subscription purchases check it, so it stays false
     * until setup has finished.
     */
    private boolean subscriptionsSupported;
    /**
     * Written by dispose and read in postToUi and in the connection callback.
     */
    private boolean disposed;
    private boolean debugLog;

    // 正在进行的购买：请求码、商品类型和监听
    private int purchaseRequestCode;
    private String purchaseItemType;
    /**
     * Also acts as the pending flag: handleActivityResult ignores results while it is null, and it
     * is cleared once a result is delivered.
     */
    private OnPurchaseFinishedListener purchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        // Keeping the application context means a helper that outlives an Activity does not hold
        // that Activity.
        this.context = ctx.getApplicationContext();
        this.base64PublicKey = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        debugLog = enable;
    }

    private void logDebug(String msg) {
        if (debugLog) {
            LogUtil.d(TAG, msg);
        }
    }

    /**
     * 绑定结算服务，检查是否支持应用内商品和订阅，结果在 UI 线程回调
     */
    public void startSetup(final OnSetupFinishedListener listener) {
        // The connection is kept so dispose can unbind it.
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // A connection that arrives after dispose is ignored, and the listener is not
                // called.
                if (disposed) {
                    return;
                }
                service = IInAppBillingService.Stub.asInterface(binder);
                String packageName = context.getPackageName();
                try {
                    // When in-app items are not supported, setup reports the service's code, and
                    // subscription support is not checked.
                    int response = service.isBillingSupported(3, packageName, ITEM_TYPE_INAPP);
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        listener.onSetupFinished(new IabResult(response, "不支持应用内结算"));
                        return;
                    }
                    // Only an exact OK counts as support; any other code leaves
                    // subscriptionsSupported false without failing setup.
                    subscriptionsSupported = service.isBillingSupported(3, packageName, ITEM_TYPE_SUBS)
                            == BILLING_RESPONSE_RESULT_OK;
                    logDebug("结算服务已连接，订阅" + (subscriptionsSupported ? "可用" : "不可用"));
                    listener.onSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "结算服务已就绪"));
                } catch (RemoteException e) {
                    listener.onSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "检查结算支持时出错"));
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Cleared when the service connection is lost; a later reconnection sets it again
                // in onServiceConnected.
                service = null;
            }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        // When binding is refused, the connection is dropped so dispose does not try to unbind it,
        // and the listener is called at once on the calling thread.
        if (!context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
            serviceConnection = null;
            listener.onSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "本机没有结算服务"));
        }
    }

    /**
     * 在后台线程查询已拥有的应用内商品和订阅，结果在 UI 线程回调
     */
    public void queryInventoryAsync(final OnInventoryQueryListener listener) {
        // Each call starts its own thread, so overlapping queries run in parallel.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Inventory inventory = new Inventory();
                IabResult result;
                try {
                    // In-app items are queried first. Subscriptions follow only if that query
                    // succeeded and setup found them supported, and both kinds go into one
                    // Inventory.
                    int response = queryPurchases(inventory, ITEM_TYPE_INAPP);
                    if (response == BILLING_RESPONSE_RESULT_OK && subscriptionsSupported) {
                        response = queryPurchases(inventory, ITEM_TYPE_SUBS);
                    }
                    // The code is the last query's code: for example, in-app 0 and then
                    // subscriptions 6 gives a result with code 6 and the failure message.
                    result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "查询成功" : "查询已购商品失败");
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "查询已购商品时出错");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "购买数据无法解析");
                }
                final IabResult finalResult = result;
                // On failure no inventory is passed on, even if in-app purchases were already
                // added to it.
                final Inventory finalInventory = finalResult.isSuccess() ? inventory : null;
                postToUi(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(finalResult, finalInventory);
                    }
                });
            }
        }).start();
    }

    private int queryPurchases(Inventory inventory, String itemType) throws RemoteException, JSONException {
        // Results come in pages. A null token asks for the first page, and each answer's token
        // asks for the next, until no token comes back.
        String continueToken = null;
        do {
            Bundle owned = service.getPurchases(3, context.getPackageName(), itemType, continueToken);
            int response = getResponseCode(owned.get("RESPONSE_CODE"));
            // A non-OK page stops the loop and returns that code; purchases from earlier pages
            // stay in the inventory.
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return response;
            }
            ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // Data and signatures are paired by index, so lists of different lengths count as a
            // malformed answer.
            if (dataList == null || signatureList == null || dataList.size() != signatureList.size()) {
                return IABHELPER_BAD_RESPONSE;
            }
            for (int i = 0; i < dataList.size(); i++) {
                // A purchase whose signature fails is left out and only logged, so the query can
                // still succeed with fewer items.
                if (verifyPurchase(dataList.get(i), signatureList.get(i))) {
                    // The Purchase constructor can throw JSONException, which leaves this method
                    // and becomes a bad-response result in queryInventoryAsync.
                    inventory.addPurchase(new Purchase(itemType, dataList.get(i)));
                } else {
                    logDebug("签名不符，忽略该购买：" + dataList.get(i));
                }
            }
            continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
        } while (!TextUtils.isEmpty(continueToken));
        return BILLING_RESPONSE_RESULT_OK;
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnPurchaseFinishedListener listener) {
        launchPurchaseFlow(act, sku, ITEM_TYPE_INAPP, requestCode, listener, "");
    }

    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode,
                                               OnPurchaseFinishedListener listener, String extraData) {
        launchPurchaseFlow(act, sku, ITEM_TYPE_SUBS, requestCode, listener, extraData);
    }

    /**
     * 取得购买 Intent 并以 requestCode 启动，结果由 handleActivityResult 解析
     */
    private void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
                                    OnPurchaseFinishedListener listener, String extraData) {
        // A subscription is refused here, without calling the service, when setup did not report
        // support.
        if (ITEM_TYPE_SUBS.equals(itemType) && !subscriptionsSupported) {
            listener.onPurchaseFinished(new IabResult(IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE, "不支持订阅"), null);
            return;
        }
        try {
            Bundle buyIntentBundle = service.getBuyIntent(3, context.getPackageName(), sku, itemType, extraData);
            int response = getResponseCode(buyIntentBundle.get("RESPONSE_CODE"));
            // On a non-OK code the listener gets that code and no purchase screen opens.
            if (response != BILLING_RESPONSE_RESULT_OK) {
                logDebug("无法发起购买：" + response);
                listener.onPurchaseFinished(new IabResult(response, "无法发起购买"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // The request code, item type and listener are stored before the screen starts, so
            // handleActivityResult can match its result. A new launch overwrites one that is still
            // pending.
            purchaseRequestCode = requestCode;
            purchaseItemType = itemType;
            purchaseListener = listener;
            logDebug("发起购买：" + sku + "，请求码 " + requestCode);
            // The empty Intent and zero flags add nothing to the sender. The result arrives in the
            // Activity's onActivityResult and has to be passed to handleActivityResult for the
            // listener to fire.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            // Clearing the stored listener makes a later result with the same code return false
            // instead of reporting twice.
            purchaseListener = null;
            listener.onPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "无法打开购买界面"), null);
        } catch (RemoteException e) {
            listener.onPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "发起购买时出错"), null);
        }
    }

    /**
     * 解析购买界面返回的结果；不是本次购买的请求码时返回 false
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false for another request code or when no purchase is pending, so the Activity
        // can handle the result itself.
        if (requestCode != purchaseRequestCode || purchaseListener == null) {
            return false;
        }
        OnPurchaseFinishedListener listener = purchaseListener;
        // Cleared before any callback, so each launched purchase is reported once. A new purchase
        // started from inside the listener keeps its own listener instead of having it cleared
        // here.
        purchaseListener = null;
        if (data == null) {
            listener.onPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "购买结果为空"), null);
            return true;
        }
        // Missing extras give a null code, which getResponseCode turns into OK.
        int response = getResponseCode(data.getExtras() == null ? null : data.getExtras().get("RESPONSE_CODE"));
        // Success needs both RESULT_OK and code 0. For example, RESULT_OK with code 7 falls to the
        // next branch and reports 7.
        if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            if (purchaseData == null || signature == null) {
                listener.onPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "购买结果缺少数据或签名"), null);
                return true;
            }
            if (!verifyPurchase(purchaseData, signature)) {
                listener.onPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "购买签名验证失败"), null);
                return true;
            }
            try {
                // The item type comes from the state stored at launch, not from the returned
                // Intent.
                listener.onPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "购买成功"),
                        new Purchase(purchaseItemType, purchaseData));
            } catch (JSONException e) {
                listener.onPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "购买数据无法解析"), null);
            }
        } else if (resultCode == Activity.RESULT_OK) {
            // The screen closed normally but the service reported a failure code, which is passed
            // on unchanged.
            listener.onPurchaseFinished(new IabResult(response, "购买失败"), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // A cancelled screen gets the helper's cancel code, whatever the response extra says.
            listener.onPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "用户取消购买"), null);
        } else {
            listener.onPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "未知的购买结果"), null);
        }
        return true;
    }

    /**
     * 在后台线程消耗购买，结果在 UI 线程回调
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                // A null or empty token is rejected before the service is called.
                if (TextUtils.isEmpty(purchase.getToken())) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "购买缺少 purchaseToken");
                } else {
                    try {
                        int response = service.consumePurchase(3, context.getPackageName(), purchase.getToken());
                        // The service's own code is passed on, so a failed consume reports the
                        // store's code, not a helper code.
                        result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "消耗成功" : "消耗失败");
                    } catch (RemoteException e) {
                        result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "消耗时出错");
                    }
                }
                final IabResult finalResult = result;
                postToUi(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeFinished(purchase, finalResult);
                    }
                });
            }
        }).start();
    }

    public void dispose() {
        // Set first, so callbacks already posted to the main thread see it and are dropped.
        disposed = true;
        if (serviceConnection != null) {
            // Unbinds only when startSetup bound successfully; a second dispose finds the
            // connection cleared and skips this.
            context.unbindService(serviceConnection);
            serviceConnection = null;
        }
        service = null;
        // Any pending purchase is forgotten, so a late result makes handleActivityResult return
        // false.
        purchaseListener = null;
    }

    // 已 dispose 的不再回调
    private void postToUi(final Runnable runnable) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked when the task runs, not when it is posted, so a dispose between the two
                // still suppresses the callback.
                if (!disposed) {
                    runnable.run();
                }
            }
        });
    }

    // Play 返回的 RESPONSE_CODE 可能是 Integer 或 Long，没有时视为成功
    private static int getResponseCode(Object code) {
        if (code == null) {
            return BILLING_RESPONSE_RESULT_OK;
        }
        // For example, an Integer 0 or a Long 7 becomes 0 or 7, while a String becomes -1002,
        // because only Number is accepted.
        return code instanceof Number ? ((Number) code).intValue() : IABHELPER_BAD_RESPONSE;
    }

    // 用 google_key（base64 的 RSA 公钥）验证购买数据的 SHA1withRSA 签名
    private boolean verifyPurchase(String purchaseData, String signature) {
        // With no key set, every signature check fails, so no purchase is reported as valid.
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            // The key is decoded and parsed on each call; a malformed key lands in the catch and
            // gives false.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            // The signature covers the UTF-8 bytes of the exact purchase text, so that string must
            // reach this method unchanged.
            verifier.update(purchaseData.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            LogUtil.e(TAG, "验签出错", e);
            return false;
        }
    }

    public interface OnSetupFinishedListener {
        void onSetupFinished(IabResult result);
    }

    public interface OnInventoryQueryListener {
        /**
         * inv is null whenever result is not a success.
         */
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnPurchaseFinishedListener {
        /**
         * purchase is non-null only for a successful, verified result.
         */
        void onPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }
}
