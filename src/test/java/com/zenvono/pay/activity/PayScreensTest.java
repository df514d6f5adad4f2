/*
 * Tests the user centre's payment screens against the local server. They cover recharging platform
 * currency with preset or custom amounts, paging and deleting pay and recharge records, and paging
 * coupon cards with their detail page. Orders are prepared by calling the server as the logged-in
 * player through PaySession. Results are checked through the parameters the server last received,
 * its stored order state, the texts on the screens and the URL loaded in WebActivity.
 */
package com.zenvono.pay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvono.pay.adapter.PayRecordAdapter;
import com.zenvono.pay.dialog.AmountInputDialog;
import com.zenvono.pay.dialog.ChargeAccountDialog;
import com.zenvono.pay.dialog.CommonDialog;
import com.zenvono.pay.entity.PayRecord;
import com.zenvono.pay.view.XListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Map;

/** 用户中心的支付界面：平台币充值、账单（支付与充值记录）、卡券 */
@RunWith(RobolectricTestRunner.class)
public class PayScreensTest extends PaySession {

    private static int rows(XListView list) {
        // Counts data rows only: a count of 12 with one header and one footer gives 10. The tests
        // read the first data row at position 1.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void rechargePresetAmountForOwnAccountOpensThePayPage() throws Exception {
        String uid = login();
        RechargeActivity screen = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        // The account field starts out holding the logged-in player's name.
        assertEquals(name(uid), text(screen, "et_uid"));
        click(screen, "bt_amount_2");
        assertEquals("需支付：50.00 元", text(screen, "tv_amount"));
        click(screen, "bt_pay");
        WebActivity web = next(WebActivity.class);
        // Paying sends recharge/new to create the order, then wap/request for its pay page; the
        // order is marked as a recharge, and the web view loads pay/page for that order id.
        Map<String, String> order = server.getLastParams("api/pay/recharge/new");
        assertEquals("50.00", order.get("pay_amount"));
        String orderId = server.getLastParams("api/pay/wap/request").get("order_id");
        assertEquals(true, server.getOrderState(orderId).get("recharge"));
        assertTrue(shadowOf(web.webView).getLastLoadedUrl().startsWith(server.getBaseUrl() + "pay/page?order_id=" + orderId));
    }

    @Test
    public void rechargeCustomAmountEmptyAccountRefusedOtherAccountAfterConfirm() throws Exception {
        login();
        RechargeActivity screen = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        click(screen, "et_amount");
        AmountInputDialog input = dialog(AmountInputDialog.class);
        // The amount field has no id of its own; it is the second child of af_rl_content.
        EditText amount = (EditText) ((ViewGroup) find(input.getWindow().getDecorView(), "af_rl_content")).getChildAt(1);
        amount.setText("25");
        assertEquals("需支付：25.00 元", text(screen, "tv_amount"));
        amount.setText("");
        // Clearing the field shows 0.00, so empty input counts as zero.
        assertEquals("需支付：0.00 元", text(screen, "tv_amount"));
        amount.setText("25");
        click(input, "af_tv_affirm");
        assertEquals("25", text(screen, "et_amount"));
        assertEquals("需支付：25.00 元", text(screen, "tv_amount"));

        Map<String, String> before = server.getLastParams("api/pay/recharge/new");
        type(screen, "et_uid", "");
        click(screen, "bt_pay");
        assertEquals("请输入充值账号", ShadowToast.getTextOfLatestToast());
        // assertSame shows that no new recharge/new request reached the server for the empty
        // account.
        assertSame(before, server.getLastParams("api/pay/recharge/new"));

        // Another player's account needs a confirm dialog naming it before the order is sent.
        type(screen, "et_uid", "friend01");
        click(screen, "bt_pay");
        ChargeAccountDialog confirm = dialog(ChargeAccountDialog.class);
        assertTrue(((TextView) find(confirm.getWindow().getDecorView(), "af_tv_alert_msg")).getText().toString().contains("friend01"));
        click(confirm, "af_tv_affirm");
        WebActivity web = next(WebActivity.class);
        assertEquals("25.00", server.getLastParams("api/pay/recharge/new").get("pay_amount"));
        String orderId = server.getLastParams("api/pay/wap/request").get("order_id");
        assertTrue(shadowOf(web.webView).getLastLoadedUrl().startsWith(server.getBaseUrl() + "pay/page?order_id=" + orderId));
    }

    @Test
    public void payRecordsArePagedAndALongPressDeletesOneAfterTheConfirm() throws Exception {
        login();
        String newest = null;
        // Eleven paid game orders fill more than one page of 10, and one recharge of 10 is added.
        for (int i = 0; i < 11; i++) {
            newest = paidOrder("api/pay/order/new", "product_id", "zv.gem.60", "cp_order_id", "cp-" + i);
        }
        paidOrder("api/pay/recharge/new", "pay_amount", "10");
        PayRecordActivity screen = Robolectric.buildActivity(PayRecordActivity.class).setup().get();
        await(() -> rows(screen.payListView) == 10 && rows(screen.rechargeListView) == 1);
        // Records come newest first, so position 1 holds the last order created.
        assertEquals(newest, ((PayRecord) screen.payListView.getItemAtPosition(1)).getOrderId());
        View row = screen.payListView.getAdapter().getView(1, null, screen.payListView);
        assertTrue(((TextView) find(row, "anfan_record_anfannum")).getText().toString().endsWith(newest));
        // 充值记录的金额去掉小数点按平台币显示；没有两位小数的照原样
        row = screen.rechargeListView.getAdapter().getView(1, null, screen.rechargeListView);
        assertEquals("1000平台币", ((TextView) find(row, "anfan_record_fee")).getText().toString());
        // An adapter built by hand with fee_text 5 covers an amount with no two decimals.
        row = new PayRecordAdapter(screen, Collections.singletonList(PayRecord.fromJson(new JSONObject().put("id", "1").put("fee_text", "5"))), 1).getView(0, null, null);
        assertEquals("5平台币", ((TextView) find(row, "anfan_record_fee")).getText().toString());
        // Clicking the footer requests page 2 with page size 10, which brings the rows to 11.
        screen.payListView.getFooterView().performClick();
        await(() -> rows(screen.payListView) == 11);
        assertEquals("2", server.getLastParams("order/pay/v3.0").get("page"));
        assertEquals("10", server.getLastParams("order/pay/v3.0").get("page_size"));

        PayRecord first = (PayRecord) screen.payListView.getItemAtPosition(1);
        // Long-pressing the first row asks for confirmation; the delete request carries that
        // record's id, and the server's count drops from 11 to 10.
        screen.payListView.getOnItemLongClickListener().onItemLongClick(screen.payListView, null, 1, 1);
        click(dialog(CommonDialog.class), "af_tv_affirm");
        await(() -> rows(screen.payListView) == 10);
        assertEquals(first.getId(), server.getLastParams("order/delete/v3.0").get("id"));
        assertEquals(10, new JSONObject(api("order/pay/v3.0", "page", "1", "page_size", "20")).getInt("count"));

        // The same steps on the single recharge row leave 0 rows and a server count of 0.
        screen.rechargeListView.getOnItemLongClickListener().onItemLongClick(screen.rechargeListView, null, 1, 1);
        click(dialog(CommonDialog.class), "af_tv_affirm");
        await(() -> rows(screen.rechargeListView) == 0);
        assertEquals(0, new JSONObject(api("order/anfan/v3.0", "page", "1", "page_size", "20")).getInt("count"));
    }

    @Test
    public void cardsArePagedAndACardOpensItsDetail() throws Exception {
        login();
        CardActivity screen = Robolectric.buildActivity(CardActivity.class).setup().get();
        await(() -> rows(screen.listView) == 2);
        // Two cards arrive with page size 5, so the footer reports that there are no more.
        assertEquals("5", server.getLastParams("api/user/card/list").get("page_size"));
        assertEquals("没有更多了", ((TextView) find(screen.listView.getFooterView(), "tv_footer_hint")).getText().toString());
        // Position 2, after the header, is the second card, and clicking it opens
        // CardDetailActivity.
        screen.listView.performItemClick(null, 2, 2);
        CardDetailActivity detail = next(CardDetailActivity.class);
        assertEquals("10元代金券", text(detail, "tv_card_title"));
        assertEquals("¥10", text(detail, "tv_card_sum"));
        assertEquals("适用：星辰传说", text(detail, "tv_card_game"));
        assertEquals("单笔充值满50元可用", text(detail, "tv_card_rule"));
        assertTrue(text(detail, "tv_card_time").startsWith("有效期："));
    }
}
