// Stand-in for the Google Play side of in-app billing: answers unpaid. Nothing is owned and a
// purchase comes back cancelled, unless a test's own call to deliverNextPurchase makes the next
// purchase of that sku succeed with a purchase signed by the key below (its public half is the
// manifest's google_key). Play's purchase screen is not shown: the buy intent's Intent carries the
// answer that screen gives back (extra RESULT_CODE = the activity result, the rest = the result
// data), and the host hands it to onActivityResult with the request code it started it with.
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
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class StandInBillingService implements IInAppBillingService {
    private static final StandInBillingService INSTANCE = new StandInBillingService();

    /** RSA private key (PKCS#8, base64); the manifest's google_key is its public half. */
    private static final String PRIVATE_KEY =
            "MIIEvQIBADANBgkqhkiG9w0BAQEFAASCBKcwggSjAgEAAoIBAQCaRFL5A/DkIAt0gOfKFWtjxuDY"
            + "39QWK69R+ER6paH3A79PfSeweQ+yEzyOk/z1PZ6jTL3ds82OIEY7kM04LpoeuzhjlbLQ1i9msiYE"
            + "TIoVAh/xZZwdACEDyItQ0bBhE9kM0Xac34OjgAhQ+1Ag2C72Dd9RAPbFPhKEvl/I8W+zBBQL4NoE"
            + "0UF0xbedJIKBnW0rd6WpwKmv+T533JCghhJEYnE9nNiiscbxAY7L6dCMfRMAyFUJx2Xt+skMFdyo"
            + "IaLfFiadnjq9XuZDmXahigwb4vWXlapMWu83xGfofkGOeJtSfYMGvWbZ53AMEwzckqmyAYcR7C6e"
            + "StOtObd/539VAgMBAAECggEAC3DL7hX2osk+zQkutEQQmEnS0zkNe6CjjZxjYh/v5vSBfVQmghLT"
            + "iqnP8/6R10aWgfBtixUY3/r3XaO4ZhVZFOfE+U5/TR4tTfW7r9YhtKG/m7S+gw1HS+zVN1oUG61c"
            + "pScEBgNMU6JQCGCmIyFu1IzX0tdgj0uYrpaHXpm+zNOABGjzymnmZsfjwRJpEGf49NyAcX//g45S"
            + "0AJD0K2q5Gq3DUlro2p5gciydcmE7LulPa76QugnwUcr40SZTEFothinX6IpbmOieZbDaDbE/Od/"
            + "igthC2VmEYG6WFqYjXaQ/BGvG3YRFu3lDepUe+c019Xki/qROOx4DlqFgytJKwKBgQDL0Ak0bsuL"
            + "FbaVu5mqafb3fgD5qNWqE0TSGQXN1byXxZ0CJEa43puwg19MxRV9pz3b6gb8AVg/C6ZvN4oN3/gC"
            + "RYZ1UynLAlqeY5U6JBCPwPWe5V2dYkIZTw7ZPm8+KteaKwtuAvrlYtkc/9rb1n2QmJ2g1mt56FEg"
            + "IMWVzW91ywKBgQDBxI2gmDQSu2ilXgXriFmOR1tEPuDysF15gUxCceIq0HmgFWCBHJ24nfGshN+s"
            + "hipn718nqiVS9T4T7tMgf8PbYDgyLHuYrL6XwXGkCdyM7VQkEOEkj1+DI/hjvORROA18CQDJYDXe"
            + "qD8wUh7w1MGEKEisnybI6TBBI64tdY87XwKBgFWaTSNunaMPPZ7qKoJ++zG8BKDXntZOPYuY4u0v"
            + "JoUAhQ+POP0Q0odyxiYyaPJbugmR49kYn33rYL45r4xgU4RwuyawBU+072azIMxItYQLYZ6Za5Zc"
            + "3LJQmEX6iTKtP90K00QjkEmkGNirRbsr/ZUr5JjXNlD/mINMAHEI1hW9AoGBALNgwDPRczN8Ju4f"
            + "0p8uxKlASa8t/pTszDv1hKFmSBeWk2GtKH+d/Cyyms4429AdDBjXsmFH0/Guct+FEhJd9PSbaKqa"
            + "H3lBQde/DvLq5i/YbTJOJf7wc1016XZ7oWnG2EThGMdTt8r+OjEDdP1CGDu+Bzk2xHLt3OwQmegf"
            + "ko9FAoGAPwG0jaZlbtsT3onnKElJABRpteDG6O9eU63xj0JCTWHwYsp/aunxdyYj2DmpbbssGCHt"
            + "coCZVjc33ld12Xcx5R2dulIumBfWG+cSI+fh7RTQ8ZRlIDsNIKfBMBVrxy6ZK0qh2XaIYAH5EOUD"
            + "FKKIwaVoGg/KnoTY+tN5gG5C9w4=";

    /** purchaseToken -> {itemType, sku, data, signature} of the purchases owned and not consumed */
    private final Map<String, String[]> owned = new LinkedHashMap<>();
    private String deliverSku;

    static StandInBillingService get() {
        return INSTANCE;
    }

    /** Test hook: the next purchase of this sku succeeds (once) instead of coming back cancelled. */
    public static synchronized void deliverNextPurchase(String sku) {
        INSTANCE.deliverSku = sku;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && ("inapp".equals(type) || "subs".equals(type)) ? 0 : 3;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type,
                                            String continuationToken) {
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
                String signature = sign(data);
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

    private static String sign(String data) throws GeneralSecurityException {
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(KeyFactory.getInstance("RSA").generatePrivate(
                new PKCS8EncodedKeySpec(Base64.decode(PRIVATE_KEY, Base64.DEFAULT))));
        signer.update(data.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
    }
}
