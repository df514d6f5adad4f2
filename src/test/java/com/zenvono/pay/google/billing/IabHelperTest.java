package com.zenvono.pay.google.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.StandInBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** IabHelper 对替身结算服务：默认未付费；测试交付的购买验签通过、可消耗 */
@RunWith(RobolectricTestRunner.class)
public class IabHelperTest {
    private static final String GOOGLE_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAmkRS+QPw5CALdIDnyhVrY8bg2N/UFiuvUfhEeqWh9wO/T30nsHkPshM8jpP89T2eo0y93bPNjiBGO5DNOC6aHrs4Y5Wy0NYvZrImBEyKFQIf8WWcHQAhA8iLUNGwYRPZDNF2nN+Do4AIUPtQINgu9g3fUQD2xT4ShL5fyPFvswQUC+DaBNFBdMW3nSSCgZ1tK3elqcCpr/k+d9yQoIYSRGJxPZzYorHG8QGOy+nQjH0TAMhVCcdl7frJDBXcqCGi3xYmnZ46vV7mQ5l2oYoMG+L1l5WqTFrvN8Rn6H5BjnibUn2DBr1m2edwDBMM3JKpsgGHEewunkrTrTm3f+d/VQIDAQAB";

    private final Object[] last = new Object[2];

    private void waitFor(int index) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (last[index] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull(last[index]);
    }

    private IabHelper setUp(Activity activity) throws InterruptedException {
        IabHelper helper = new IabHelper(activity, GOOGLE_KEY);
        helper.startSetup(result -> last[0] = result);
        waitFor(0);
        assertTrue(((IabResult) last[0]).isSuccess());
        return helper;
    }

    /** 购买界面的答复：替身把结果放在买单 Intent 里，这里交回 onActivityResult */
    private void answerPurchase(IabHelper helper, int requestCode) {
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        helper.handleActivityResult(requestCode, answer.getIntExtra("RESULT_CODE", 0), answer);
    }

    @Test
    public void unpaidByDefault() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IabHelper helper = setUp(activity);
        last[0] = null;
        helper.queryInventoryAsync((result, inv) -> last[0] = inv);
        waitFor(0);
        assertFalse(((Inventory) last[0]).hasPurchase("gem_30"));

        helper.launchPurchaseFlow(activity, "gem_30", 10001, (result, purchase) -> last[1] = result);
        answerPurchase(helper, 10001);
        assertEquals(-1005, ((IabResult) last[1]).getResponse());
        helper.dispose();
    }

    @Test
    public void deliveredPurchaseIsSignedOwnedAndConsumed() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IabHelper helper = setUp(activity);
        StandInBillingService.deliverNextPurchase("gem_60");
        final Purchase[] bought = new Purchase[1];
        helper.launchPurchaseFlow(activity, "gem_60", 10001, (result, purchase) -> {
            last[1] = result;
            bought[0] = purchase;
        });
        answerPurchase(helper, 10001);
        assertTrue(((IabResult) last[1]).isSuccess());
        assertEquals("inapp", bought[0].getItemType());
        assertTrue(bought[0].getOriginalJson().contains("\"productId\":\"gem_60\""));

        last[0] = null;
        helper.queryInventoryAsync((result, inv) -> last[0] = inv);
        waitFor(0);
        assertTrue(((Inventory) last[0]).hasPurchase("gem_60"));

        last[0] = null;
        helper.consumeAsync(bought[0], (purchase, result) -> last[0] = result);
        waitFor(0);
        assertTrue(((IabResult) last[0]).isSuccess());

        // 签名用别的公钥验不过：库存里不算拥有
        StandInBillingService.deliverNextPurchase("gem_60");
        helper.launchPurchaseFlow(activity, "gem_60", 10001, (result, purchase) -> last[1] = result);
        answerPurchase(helper, 10001);
        IabHelper otherKey = new IabHelper(activity, GOOGLE_KEY.replace("mkRS", "mkRT"));
        last[0] = null;
        otherKey.startSetup(result -> last[0] = result);
        waitFor(0);
        last[0] = null;
        otherKey.queryInventoryAsync((result, inv) -> last[0] = inv);
        waitFor(0);
        assertFalse(((Inventory) last[0]).hasPurchase("gem_60"));
        helper.dispose();
        otherKey.dispose();
    }
}
