package com.zenvono.pay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.zenvono.commonapi.ApiClient;
import com.zenvono.pay.SdkManager;
import com.zenvono.pay.TestHost;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.net.ApiResponseCallback;
import com.zenvono.pay.utils.ResourceUtil;
import com.zenvono.pay.view.XListView;
import com.zenvono.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 礼包、消息、更多游戏、网页界面对模拟服务器：界面能建起来，列表有数据 */
@RunWith(RobolectricTestRunner.class)
public class ContentScreensTest {
    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = TestHost.setUp();
        server = TestHost.server();
        SdkManager.getInstance().init(app);
        // initSdk 从 manifest 读到的应用号和密钥
        com.zenvono.commonapi.http.HttpUtil.appId = "1001";
        com.zenvono.commonapi.http.HttpUtil.signKey = "zenvono-demo-key";
        com.zenvono.commonapi.http.DeviceInfo.imei = "content-test-device";
        final String[] data = new String[1];
        ApiClient.getInstance().touristLogin(app, "", new ApiResponseCallback(app) {
            public void succeedOnResponse(int code, String json) {
                data[0] = json;
            }

            public void failedOnError(int code, String msg) {
                data[0] = "";
            }

            public void beginOnNetWork() {
            }
        });
        waitUntil(() -> data[0] != null);
        SdkManager.getInstance().setCurrentUser(UserInfo.fromJson(data[0]));
    }

    private static void waitUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        TestHost.waitFor(done);
    }

    /** 等列表加载出 rows 行数据，返回第一行的视图 */
    private View firstRow(BaseActivity activity, int rows) throws InterruptedException {
        XListView list = (XListView) activity.findViewById(ResourceUtil.getId(activity, "anfan_list"));
        ListAdapter rowsAdapter = ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        waitUntil(() -> rowsAdapter.getCount() >= rows);
        return rowsAdapter.getView(0, null, list);
    }

    private static String text(View row, String id) {
        return ((TextView) row.findViewById(ResourceUtil.getId(row.getContext(), id))).getText().toString();
    }

    /** 游戏列表里的下载会留在进程内的下载管理中，几个界面按顺序在一个测试里看 */
    @Test
    public void contentScreens() throws Exception {
        moreGamesListShowsDownloadButtons();
        giftListShowsGifts();
        messageListAndPages();
    }

    private void moreGamesListShowsDownloadButtons() throws Exception {
        MoreGameActivity activity = Robolectric.buildActivity(MoreGameActivity.class).setup().get();
        View row = firstRow(activity, 2);
        assertEquals("星辰传说", text(row, "item_name"));
        assertEquals("下载", text(row, "gamenew_item_download"));

        // 点下载：非 WiFi 时先确认；下载完成后按钮变为“安装”
        row.findViewById(ResourceUtil.getId(activity, "fl_down")).performClick();
        android.app.AlertDialog confirm = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        if (confirm != null && confirm.isShowing()) {
            confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        }
        com.zenvono.pay.entity.GameInfo game = (com.zenvono.pay.entity.GameInfo) ((XListView) activity
                .findViewById(ResourceUtil.getId(activity, "anfan_list"))).getAdapter().getItem(1);
        waitUntil(() -> game.getDownloadInfo() != null && game.getDownloadInfo().getStatus() == 4);
        assertEquals("安装", text(firstRow(activity, 2), "gamenew_item_download"));
    }

    private void giftListShowsGifts() throws Exception {
        GameGiftBagActivity activity = Robolectric.buildActivity(GameGiftBagActivity.class).setup().get();
        View row = firstRow(activity, 1);
        assertTrue(text(row, "tv_gift_date").startsWith("有效期"));
        assertEquals("星辰传说", ((TextView) activity.findViewById(ResourceUtil.getId(activity, "tv_name"))).getText().toString());

        // 礼包码、安装助手、游戏更新对话框都能建起来
        com.zenvono.pay.entity.GiftEntity gift = (com.zenvono.pay.entity.GiftEntity) ((XListView) activity
                .findViewById(ResourceUtil.getId(activity, "anfan_list"))).getAdapter().getItem(1);
        gift.code = "ABC123";
        new com.zenvono.pay.dialog.GiftDrawDialog(activity, gift, null).show();
        new com.zenvono.pay.dialog.InstallAppDialog(activity).show();
        new com.zenvono.pay.dialog.GameUpdateDialog(activity, server.getBaseUrl() + "files/star-legend.apk", "修复问题", false).show();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void messageListAndPages() throws Exception {
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
        assertNotNull(text(firstRow(activity, 1), "tv_msg_title"));

        Intent web = new Intent(app, WebActivity.class).putExtra("url", server.getBaseUrl() + "files/star-legend.apk").putExtra("title", "网页");
        assertNotNull(Robolectric.buildActivity(WebActivity.class, web).setup().get());
        Intent html = new Intent(app, MessageDetailsActivity.class).putExtra("html", "<p>你好</p>").putExtra("content_title", "标题");
        assertNotNull(Robolectric.buildActivity(MessageDetailsActivity.class, html).setup().get());
    }
}
