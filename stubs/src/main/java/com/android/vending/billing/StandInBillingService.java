// Stand-in for the Google Play side of in-app billing: answers unpaid. Nothing is owned and a
// purchase comes back cancelled, unless a test's own call to deliverNextPurchase makes the next
// purchase of that sku succeed. It holds no key: the purchase is signed only with the private key
// that the test's call hands in (of a key pair the test makes at run time); without one its
// signature is empty, and the purchase check refuses it. Play's purchase screen is not shown: the
// buy intent's Intent carries the answer that screen gives back (extra RESULT_CODE = the activity
// result, the rest = the result data), and the host hands it to onActivityResult with the request
// code it started it with.
package com.android.vending.billing;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class StandInBillingService implements IInAppBillingService {
    private static final StandInBillingService INSTANCE = new StandInBillingService();

    /** purchaseToken -> {itemType, sku, data, signature} of the purchases owned and not consumed */
    private final Map<String, String[]> owned = new LinkedHashMap<>();
    private String deliverSku;
    private PrivateKey deliverKey;

    static StandInBillingService get() {
        return INSTANCE;
    }

    /**
     * Test hook: the next purchase of this sku succeeds (once) instead of coming back cancelled,
     * signed with signWith, or with an empty signature when it is null.
     */
    public static void deliverNextPurchase(String sku, PrivateKey signWith) {
        synchronized (INSTANCE) {
            INSTANCE.deliverSku = sku;
            INSTANCE.deliverKey = signWith;
        }
    }

    /** Test hook: nothing owned, nothing pending. */
    public static void reset() {
        synchronized (INSTANCE) {
            INSTANCE.owned.clear();
            INSTANCE.deliverSku = null;
            INSTANCE.deliverKey = null;
        }
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && ("inapp".equals(type) || "subs".equals(type)) ? 0 : 3;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type,
                                            String continuationToken) {
        // Ignores continuationToken and never sets INAPP_CONTINUATION_TOKEN, so every owned
        // purchase comes in one answer, where Play may split a long list into pages.
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (String[] p : owned.values()) {
            if (p[0].equals(type)) {
                data.add(p[2]);
                signatures.add(p[3]);
            }
        }
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                                            String developerPayload) {
        Bundle bundle = new Bundle();
        for (String[] p : owned.values()) {
            if (p[0].equals(type) && p[1].equals(sku)) {
                bundle.putInt("RESPONSE_CODE", 7);    // item already owned
                return bundle;
            }
        }
        Intent answer = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending");
        if (sku.equals(deliverSku)) {
            deliverSku = null;
            try {
                String token = UUID.randomUUID().toString();
                String data = new JSONObject()
                        .put("orderId", "GPA.STAND-IN-" + token.substring(0, 8))
                        .put("packageName", packageName)
                        .put("productId", sku)
                        .put("purchaseTime", System.currentTimeMillis())
                        .put("purchaseState", 0)
                        .put("developerPayload", developerPayload == null ? "" : developerPayload)
                        .put("purchaseToken", token)
                        .toString();
                String signature = deliverKey == null ? "" : sign(data, deliverKey);
                owned.put(token, new String[]{type, sku, data, signature});
                answer.putExtra("RESULT_CODE", Activity.RESULT_OK)
                        .putExtra("RESPONSE_CODE", 0)
                        .putExtra("INAPP_PURCHASE_DATA", data)
                        .putExtra("INAPP_DATA_SIGNATURE", signature);
            } catch (JSONException | GeneralSecurityException e) {
                bundle.putInt("RESPONSE_CODE", 6);    // error
                return bundle;
            }
        } else {
            answer.putExtra("RESULT_CODE", Activity.RESULT_CANCELED).putExtra("RESPONSE_CODE", 1);
        }
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(ActivityThread.currentApplication(), 0,
                answer, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        return bundle;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return owned.remove(purchaseToken) != null ? 0 : 8;    // 8: item not owned
    }

    private static String sign(String data, PrivateKey key) throws GeneralSecurityException {
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(key);
        signer.update(data.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
    }
}
