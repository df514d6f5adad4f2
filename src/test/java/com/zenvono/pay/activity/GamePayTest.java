/*
 * Robolectric tests for game payment through the SDK: ordering from the game, the pay screen with
 * web pay and Google Play purchase, coupons and balance, the landscape popup, screenless purchase,
 * and payment started from the Lua bridge. Most tests log in with a role, order through
 * ZenvoNoSDK.pay, act on the screen, then compare the callbacks the game received through call
 * with the order state the server recorded. A Google Play purchase is completed by taking the
 * PURCHASE intent the SDK started and handing it back to the screen's onActivityResult.
 * StandInBillingService sets in advance what the next purchase returns, signed with a key made by
 * testKey.
 */
package com.zenvono.pay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.vending.billing.StandInBillingService;
import com.game.platform.PlatformZhangyou;
import com.zenvono.pay.SdkConfig;
import com.zenvono.pay.SdkManager;
import com.zenvono.pay.TestHost;
import com.zenvono.pay.ZenvoNoSDK;
import com.zenvono.pay.dialog.PayTypePopup;
import com.zenvono.pay.dialog.TicketDialog;
import com.zenvono.pay.dialog.ZeroFeeDialog;
import com.zenvono.pay.entity.OrderInfo;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.util.Map;

/** 游戏下单与支付：支付界面、网页支付、优惠券与余额、横屏、Google 内购、Lua 一侧 */
@RunWith(RobolectricTestRunner.class)
public class GamePayTest extends PaySession {

    /** 玩家登录并上报角色 */
    private void loginWithRole() throws Exception {
        login();
        ZenvoNoSDK.setRoleData(game, "r1001", "勇者", 10, "s1", "一区");
        // The role is reported in the background; orders placed before it arrives would carry no
        // role.
        await(() -> SdkManager.getInstance().getCurrentUser().getRoleInfo() != null);
    }

    /** 游戏下单，返回 SDK 打开的界面 */
    private <T extends Activity> T order(String productId, Class<T> screen) throws Exception {
        OrderInfo info = new OrderInfo();
        info.setProductId(productId);
        // The game's own order id is "cp-" plus the product, which the tests expect back as
        // cp_order_id.
        info.setOrderId("cp-" + productId);
        ZenvoNoSDK.pay(game, info);
        return next(screen);
    }

    /** 选一种支付方式并点支付 */
    private static void pay(GamePayActivity screen, String type) {
        // Pay options are tagged with their method, such as "wap" or "iap", so the tag selects one
        // before the pay button is clicked.
        view(screen, "ll_pay").findViewWithTag(type).performClick();
        click(screen, "bt_pay");
    }

    /** Google Play 的购买界面：取出买单 Intent，把它带的答复交回界面 */
    private void answerPurchase(Activity screen) {
        Intent answer;
        // Other started activities are skipped until the purchase intent; assertNotNull fails once
        // the queue runs out.
        do {
            answer = shadowOf(app).getNextStartedActivity();
            assertNotNull("no purchase screen", answer);
        } while (!"com.android.vending.billing.PURCHASE".equals(answer.getAction()));
        // 10001 is passed as the request code, the intent's RESULT_CODE extra as the result code,
        // and the intent itself as data.
        shadowOf(screen).callOnActivityResult(10001, answer.getIntExtra("RESULT_CODE", 0), answer);
    }

    /** 本测试自己的密钥对：公钥放进这次的 google_key，私钥交给替身签名 */
    private static PrivateKey testKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A new 2048-bit pair on each call; the X.509 public key is Base64 encoded without line
        // breaks into google_key, so each call replaces the key used to check signatures.
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        TestHost.metaData().putString("google_key", Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP));
        return pair.getPrivate();
    }

    private void awaitPurchaseScreen() throws InterruptedException {
        // peek leaves the intent queued, so answerPurchase can still take it.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
    }

    @Test
    public void orderWithRoleOpensPayScreenWithGoodsFeeAndServerMethods() throws Exception {
        loginWithRole();
        GamePayActivity screen = order("zv.gem.60", GamePayActivity.class);
        Map<String, String> sent = server.getLastParams("api/pay/order/new");
        assertEquals("cp-zv.gem.60", sent.get("cp_order_id"));
        // The generated order id travels in the screen's intent, which is how the test finds the
        // server's record.
        Map<String, Object> order = server.getOrderState(screen.getIntent().<OrderInfo>getParcelableExtra("orderInfo").getGenerateOrderId());
        assertEquals("zv.gem.60", order.get("product_id"));
        // The role reported at login reaches the server order with zone, name and level.
        assertEquals("{zone_id=s1, zone_name=一区, role_id=r1001, role_name=勇者, role_level=10}", order.get("role").toString());
        assertEquals("購買 60钻石", text(screen, "tv_goods_name"));
        assertEquals("¥30.0", text(screen, "tv_amount"));
        assertEquals(View.VISIBLE, view(screen, "ll_pay").findViewWithTag("wap").getVisibility());
        assertEquals(View.VISIBLE, view(screen, "ll_pay").findViewWithTag("iap").getVisibility());

        // 服务器不认的商品：游戏收到失败和服务器的话
        OrderInfo unknown = new OrderInfo();
        unknown.setProductId("zv.none");
        unknown.setOrderId("cp-none");
        ZenvoNoSDK.pay(game, unknown);
        // An unknown product fails before any order exists, hence null as the order id, followed
        // by the server's message.
        assertTrue(call("onPayFailure").startsWith("onPayFailure|null|商品不存在"));

        // 没有网络，订单建不成：游戏也收到失败
        player.calls.clear();
        network(false);
        ZenvoNoSDK.pay(game, unknown);
        assertEquals("onPayFailure|null|网络请求失败，请检查网络后重试", call("onPayFailure"));
    }

    @Test
    public void webPayPaysTheServerOrderAndReachesTheGame() throws Exception {
        loginWithRole();
        pay(order("zv.gem.60", GamePayActivity.class), "wap");
        WebActivity web = next(WebActivity.class);
        String orderId = server.getLastParams("api/pay/wap/request").get("order_id");
        // The pay page URL carries the order id that was sent with the wap request.
        assertTrue(shadowOf(web.webView).getLastLoadedUrl().startsWith(server.getBaseUrl() + "pay/page?order_id=" + orderId));
        playPayPage(web, "pay");
        // Web pay succeeds with an empty product part in the callback, and the server order is
        // marked paid.
        assertEquals("onPaySuccess|" + orderId + "|", call("onPaySuccess"));
        assertEquals(true, server.getOrderState(orderId).get("paid"));
        assertTrue(web.isFinishing());
    }

    @Test
    public void webPayCancelledOnThePageFailsAndBackOnPayScreenCancels() throws Exception {
        loginWithRole();
        pay(order("zv.gem.60", GamePayActivity.class), "wap");
        WebActivity web = next(WebActivity.class);
        String orderId = server.getLastParams("api/pay/wap/request").get("order_id");
        playPayPage(web, "cancel");
        // A cancel on the page reaches the game as a failure, and the order stays unpaid.
        assertEquals("onPayFailure|" + orderId + "|web payResult failed", call("onPayFailure"));
        assertEquals(false, server.getOrderState(orderId).get("paid"));

        // 网页支付页面上不付就返回：游戏收到取消
        pay(order("zv.gem.300", GamePayActivity.class), "wap");
        // Back on the web page before paying gives a cancel.
        next(WebActivity.class).onBackPressed();
        call("onPayCancel");
        // Cleared so the next cancel is proven to come from backing out of the pay screen itself.
        player.calls.clear();
        order("zv.gem.300", GamePayActivity.class).onBackPressed();
        call("onPayCancel");
    }

    @Test
    public void couponsAndBalanceChangeTheAmountAndTheCouponSent() throws Exception {
        loginWithRole();
        // 玩家先充值 10 元（付清），余额 10
        paidOrder("api/pay/recharge/new", "pay_amount", "10");

        GamePayActivity screen = order("zv.gem.60", GamePayActivity.class);
        assertEquals("需支付：¥30.00", text(screen, "tv_pay_amount"));
        assertEquals("5元优惠券", text(screen, "tv_ticket"));
        click(screen, "af_cb_ticket");
        // Checking the 5 coupon: 30 - 5 = 25.
        assertEquals("需支付：¥25.00", text(screen, "tv_pay_amount"));

        click(screen, "tv_ticket");
        TicketDialog tickets = dialog(TicketDialog.class);
        ListView list = (ListView) ((ViewGroup) tickets.findViewById(android.R.id.content)).getChildAt(0);
        // Position 1 picks the second coupon, c2 worth 10, and closes the dialog: 30 - 10 = 20.
        list.performItemClick(null, 1, 1);
        await(() -> !tickets.isShowing());
        assertEquals("满30减10", text(screen, "tv_ticket"));
        assertEquals("需支付：¥20.00", text(screen, "tv_pay_amount"));

        click(screen, "cb_amount");
        // Using the 10 balance: 20 - 10 = 10.
        assertEquals("需支付：¥10.00", text(screen, "tv_pay_amount"));

        pay(screen, "wap");
        next(WebActivity.class);
        Map<String, String> sent = server.getLastParams("api/pay/wap/request");
        assertEquals("c2", sent.get("coupon_id"));
        assertEquals("10.0", sent.get("balance"));
        // The server charges 30 - 10 coupon - 10 balance = 10.
        assertEquals(10.0, server.getOrderState(sent.get("order_id")).get("real_fee"));
    }

    @Test
    public void uncheckedCouponIsNotSentCentsStayAndTheTipShowsThePhone() throws Exception {
        loginWithRole();
        GamePayActivity screen = order("zv.gem.60", GamePayActivity.class);
        assertTrue(text(screen, "tv_tip").contains(SdkConfig.getPhoneServiceUrl()));
        click(screen, "af_cb_ticket");
        // Two clicks leave the coupon unchecked, back to the full 30.
        click(screen, "af_cb_ticket");
        assertEquals("需支付：¥30.00", text(screen, "tv_pay_amount"));
        pay(screen, "wap");
        next(WebActivity.class);
        // An unchecked coupon is sent as an empty coupon_id.
        assertEquals("", server.getLastParams("api/pay/wap/request").get("coupon_id"));

        // 带角的金额：勾选余额后按 6.5 算，不截成 6
        Intent intent = new Intent(app, GamePayActivity.class).putExtra("orderInfo", new OrderInfo())
                .putExtra("orderResponse", "{\"order_id\":\"o1\",\"order_name\":\"x\",\"fee\":6.5,"
                        + "\"balance\":1.5,\"coupons\":[],\"pay_methods\":[]}");
        // Built straight from an order response to test a fee with cents, with no server order.
        screen = Robolectric.buildActivity(GamePayActivity.class, intent).setup().get();
        click(screen, "cb_amount");
        // 6.5 - 1.5 = 5.00; a fee truncated to 6 would show 4.50.
        assertEquals("需支付：¥5.00", text(screen, "tv_pay_amount"));
    }

    @Test
    public void zeroRealFeeSettlesTheOrderAndShowsZeroFeeDialog() throws Exception {
        // 另一台服务器：优惠券 c1 值 30 元，只有网页支付
        JSONObject data = sampleData();
        // A coupon of 30 equals the 30 fee, so the real fee becomes 0.
        data.getJSONArray("coupons").getJSONObject(0).put("value", 30);
        // Removing the second pay method leaves web pay only, so the iap option is hidden.
        data.getJSONArray("pay_methods").remove(1);
        useServer(data);
        loginWithRole();
        GamePayActivity screen = order("zv.gem.60", GamePayActivity.class);
        assertEquals(View.GONE, view(screen, "ll_pay").findViewWithTag("iap").getVisibility());
        click(screen, "af_cb_ticket");
        assertEquals("需支付：¥0.00", text(screen, "tv_pay_amount"));
        pay(screen, "wap");
        // With nothing to pay, the order is settled with the coupon and the zero-fee dialog
        // appears instead of a web page.
        await(() -> dialog(ZeroFeeDialog.class) != null);
        String orderId = server.getLastParams("api/pay/wap/request").get("order_id");
        assertEquals(true, server.getOrderState(orderId).get("paid"));
        assertEquals("c1", server.getOrderState(orderId).get("coupon_id"));
        assertTrue(call("onPaySuccess").startsWith("onPaySuccess|" + orderId + "|"));
        click(dialog(ZeroFeeDialog.class), "af_tv_affirm");
        // Confirming the dialog closes the pay screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void landscapeNextStepOpensPayTypePopupWhoseConfirmPays() throws Exception {
        loginWithRole();
        // Set before the screen is created, so it inflates the landscape layout whose pay button
        // reads next step.
        RuntimeEnvironment.setQualifiers("+land");
        GamePayActivity screen = order("zv.gem.60", GamePayActivity.class);
        assertEquals("下一步", text(screen, "bt_pay"));
        click(screen, "af_cb_ticket");
        click(screen, "cb_amount");
        click(screen, "bt_pay");
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View content = popup.getContentView();
        assertTrue(((TextView) find(content, "tv_tip")).getText().toString().contains(SdkConfig.getPhoneServiceUrl()));
        // Google 内购不减优惠券：显示原价
        find(content, "ll_pay").findViewWithTag("iap").performClick();
        // Choosing Google Play shows the full 30 despite the checked coupon and balance, with the
        // currency sign after the amount.
        assertEquals("需支付：30.00¥", ((TextView) find(content, "tv_pay_amount")).getText().toString());
        find(popup.getContentView(), "ll_pay").findViewWithTag("wap").performClick();
        find(popup.getContentView(), "bt_pay").performClick();
        WebActivity web = next(WebActivity.class);
        String orderId = server.getLastParams("api/pay/wap/request").get("order_id");
        assertTrue(shadowOf(web.webView).getLastLoadedUrl().startsWith(server.getBaseUrl() + "pay/page?order_id=" + orderId));
        // Paying from the popup closes it before the web page opens.
        assertFalse(popup.isShowing());
        assertEquals("0.0", server.getLastParams("api/pay/wap/request").get("balance"));

        // 没有初始选择的弹窗：先点 Google 内购再点网页支付，Google 那一项不再高亮
        View choices = find(new PayTypePopup(screen, GamePayActivity.payMethodMap, null, 0, content, true).getContentView(), "ll_pay");
        choices.findViewWithTag("iap").performClick();
        choices.findViewWithTag("wap").performClick();
        // The iap option's background goes back to white once another option is picked.
        assertEquals(Color.WHITE, ((GradientDrawable) choices.findViewWithTag("iap").getBackground()).getColor().getDefaultColor());
    }

    @Test
    public void googlePayOnPayScreenCancelsUnpaidAndVerifiesADeliveredPurchase() throws Exception {
        // Installing the store package lets Google Play purchase proceed.
        install("com.android.vending");
        loginWithRole();
        GamePayActivity screen = order("zv.gem.60", GamePayActivity.class);
        pay(screen, "iap");
        awaitPurchaseScreen();
        answerPurchase(screen);
        // No purchase was queued, so the answer counts as not bought and the game gets a cancel.
        assertEquals("onPayCancel", call("onPayCancel"));

        StandInBillingService.deliverNextPurchase("zv.gem.60", testKey());
        screen = order("zv.gem.60", GamePayActivity.class);
        pay(screen, "iap");
        awaitPurchaseScreen();
        answerPurchase(screen);
        String success = call("onPaySuccess");
        String orderId = server.getLastParams("api/pay/googleplay/request").get("order_id");
        assertEquals("onPaySuccess|" + orderId + "|zv.gem.60", success);
        // The server records Google Play orders as pay_type 3.
        assertEquals(3, server.getOrderState(orderId).get("pay_type"));
        assertEquals(true, server.getOrderState(orderId).get("paid"));
    }

    @Test
    public void googlePayWithoutScreenForAnIapOrder() throws Exception {
        install("com.android.vending");
        loginWithRole();
        // A zv.gp product skips the pay screen and opens the screenless activity, which starts the
        // purchase at once.
        GamePayNoScreenActivity screen = order("zv.gp.gem.60", GamePayNoScreenActivity.class);
        awaitPurchaseScreen();
        answerPurchase(screen);
        call("onPayCancel");

        StandInBillingService.deliverNextPurchase("zv.gp.gem.60", testKey());
        screen = order("zv.gp.gem.60", GamePayNoScreenActivity.class);
        awaitPurchaseScreen();
        answerPurchase(screen);
        String orderId = screen.getIntent().<OrderInfo>getParcelableExtra("orderInfo").getGenerateOrderId();
        assertEquals("onPaySuccess|" + orderId + "|zv.gp.gem.60", call("onPaySuccess"));
        assertEquals(3, server.getOrderState(orderId).get("pay_type"));
    }

    @Test
    public void googlePurchaseNotAcceptedReachesTheGameAsFailure() throws Exception {
        install("com.android.vending");
        loginWithRole();
        // One key signs every purchase here, so only the server's answer or a missing signature
        // makes them fail.
        PrivateKey key = testKey();
        // 订单已在网页上付过：同一单的 Google 购买凭证服务器不认
        GamePayActivity screen = order("zv.gem.60", GamePayActivity.class);
        String orderId = screen.getIntent().<OrderInfo>getParcelableExtra("orderInfo").getGenerateOrderId();
        get(server.getBaseUrl() + "pay/done?result=1&order_id=" + orderId);
        StandInBillingService.deliverNextPurchase("zv.gem.60", key);
        pay(screen, "iap");
        awaitPurchaseScreen();
        answerPurchase(screen);
        // The pay screen passes the server's reason to the game.
        assertEquals("onPayFailure|" + orderId + "|订单已支付", call("onPayFailure"));
        assertNull(player.find("onPaySuccess"));

        player.calls.clear();
        StandInBillingService.deliverNextPurchase("zv.gp.gem.60", key);
        GamePayNoScreenActivity noScreen = order("zv.gp.gem.60", GamePayNoScreenActivity.class);
        orderId = noScreen.getIntent().<OrderInfo>getParcelableExtra("orderInfo").getGenerateOrderId();
        get(server.getBaseUrl() + "pay/done?result=1&order_id=" + orderId);
        awaitPurchaseScreen();
        answerPurchase(noScreen);
        // The screenless activity reports its own fixed text rather than the server's message.
        assertEquals("onPayFailure|" + orderId + "|Verify the order failed", call("onPayFailure"));
        assertNull(player.find("onPaySuccess"));

        // 没有合法签名的购买：不算买到，不送服务器验证
        player.calls.clear();
        // A null key delivers a purchase without a valid signature.
        StandInBillingService.deliverNextPurchase("zv.gem.300", null);
        screen = order("zv.gem.300", GamePayActivity.class);
        orderId = screen.getIntent().<OrderInfo>getParcelableExtra("orderInfo").getGenerateOrderId();
        pay(screen, "iap");
        awaitPurchaseScreen();
        answerPurchase(screen);
        assertEquals("onPayFailure|" + orderId + "|Product consume failed", call("onPayFailure"));
        // The last googleplay request belongs to an earlier order, so this one never reached the
        // server.
        assertNotEquals(orderId, server.getLastParams("api/pay/googleplay/request").get("order_id"));
    }

    @Test
    public void luaPayGetsSuccessOrFaild() throws Exception {
        // Reset so the wait below sees init finish for this activity.
        SdkManager.initSucceeded = false;
        Robolectric.buildActivity(AppActivity.class).setup();
        await(() -> SdkManager.initSucceeded);
        // 1, like 2 and 3 below, is the Lua callback id that shows up in the bridge log.
        PlatformZhangyou.login(1);
        await(() -> SdkManager.getInstance().isLoggedIn());
        PlatformZhangyou.submitLoginInfo("createRole", "r1001", "勇者", "s1", "一区", 1, "");
        await(() -> SdkManager.getInstance().getCurrentUser().getRoleInfo() != null);
        // Cleared so next() finds only the screens this payment starts.
        shadowOf(app).clearNextStartedActivities();

        PlatformZhangyou.pay(2, "cp-lua-1", "30", "", "zv.gem.60", "");
        pay(next(GamePayActivity.class), "wap");
        WebActivity web = next(WebActivity.class);
        playPayPage(web, "pay");
        // The bridge logs each callback under the Cocos2dxLuaJavaBridge tag, with success or
        // faild.
        await(() -> lua().contains("Lua function 2 <- success"));
        assertEquals("cp-lua-1", server.getOrderState(server.getLastParams("api/pay/wap/request").get("order_id")).get("cp_order_id"));

        PlatformZhangyou.pay(3, "cp-lua-2", "30", "", "zv.none", "");
        // An unknown product ends as faild for callback 3.
        await(() -> lua().contains("Lua function 3 <- faild"));
    }

    private static String lua() {
        // All messages for the tag are joined, one per line, so contains can match any single
        // callback.
        StringBuilder all = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge")) {
            all.append(item.msg).append('\n');
        }
        return all.toString();
    }
}
