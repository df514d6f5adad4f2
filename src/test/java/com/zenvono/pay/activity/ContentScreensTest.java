/*
 * Robolectric tests that drive the SDK's content screens as a player would: gift bags, messages
 * and the more-games list reached from the user center, the forced update offered at init, the
 * page bridge that web pages call as sdk, and list paging and offline lists. Login, the local test
 * server, the game activity and helpers such as open, await, click and network come from
 * GameSession. Each test acts on the views and then checks the view state together with the
 * per-user or per-request state the server recorded. The download test swaps the JVM-wide
 * ProxySelector and restores it in a finally block.
 */
package com.zenvono.pay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.game.alarm.download.DownloadInfo;
import com.game.alarm.download.DownloadService;
import com.zenvono.pay.FloatBallManager;
import com.zenvono.pay.SdkManager;
import com.zenvono.pay.ZenvoNoSDK;
import com.zenvono.pay.adapter.GameAdapter;
import com.zenvono.pay.adapter.ServiceMessageAdapter;
import com.zenvono.pay.dao.DownloadInfoDao;
import com.zenvono.pay.dao.UserDao;
import com.zenvono.pay.dialog.BindPhoneDialog;
import com.zenvono.pay.dialog.GameUpdateDialog;
import com.zenvono.pay.dialog.GiftDrawDialog;
import com.zenvono.pay.entity.GameInfo;
import com.zenvono.pay.entity.ServiceMessage;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.utils.PageNavigator;
import com.zenvono.pay.view.XListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** 玩家从用户中心打开的礼包、消息、更多游戏，初始化带来的游戏更新，网页的 JavaScript 接口 sdk；列表翻页与断网 */
@RunWith(RobolectricTestRunner.class)
public class ContentScreensTest extends GameSession {
    @After
    public void tearDown() throws Exception {
        // Runs after every test, failing ones included, so screens left open by one test do not
        // linger into the next.
        BaseActivity.finishAll();
    }

    /** 玩家登录，在用户中心等礼包、消息数量出来后点 item，返回打开的界面 */
    private <T extends Activity> T fromUserCenter(String item, Class<T> type) throws Exception {
        login();
        // Both float-ball counts are zeroed first, so the counts checked later come from this
        // session: each claimed gift or read message lowers them from 2 by one.
        FloatBallManager.getInstance().setGiftCount(0);
        FloatBallManager.getInstance().setMessageCount(0);
        ZenvoNoSDK.showUserCenter(game);
        UserCenterActivity center = open(UserCenterActivity.class);
        // Clicking before the counts arrive would race the user center's loading; 2 matches the
        // two gift and two message rows the tests then read.
        await(() -> "2".equals(text(center, "tv_gift_count")) && "2".equals(text(center, "tv_message_count")));
        click(center, item);
        return open(type);
    }

    /** 列表的数据行（不含列表头、列表尾），等到至少 rows 行 */
    private static ListAdapter rows(Activity screen, int rows) throws InterruptedException {
        // XListView wraps its adapter in a HeaderViewListAdapter for the header and footer.
        // Unwrapping gives the data adapter, so getCount counts data rows only and index 0 is the
        // first item.
        XListView list = (XListView) view(screen, "anfan_list");
        ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Rows arrive asynchronously, so this waits for at least rows items; more may still come
        // after it returns.
        await(() -> adapter.getCount() >= rows);
        return adapter;
    }

    /**
     * Same lookup as the activity overload, but for a single inflated row, dialog decor view or
     * footer.
     */
    private static String text(View row, String id) {
        return ((TextView) find(row, id)).getText().toString();
    }

    /** 像网页脚本那样调用界面注册的 window.sdk 的方法 */
    private static Object js(WebActivity web, String name, Object... args) throws Exception {
        // Robolectric's shadow WebView keeps the objects given to addJavascriptInterface; "sdk" is
        // the name page scripts use.
        Object sdk = shadowOf(web.webView).getJavascriptInterface("sdk");
        // Methods are matched by name alone, non-public ones included, and the first match is
        // invoked, so an overloaded name could pick the wrong one. The args must fit that method's
        // parameters, or invoke throws IllegalArgumentException.
        for (Method m : sdk.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name)) {
                // Lets the call reach methods of a private or anonymous bridge class.
                m.setAccessible(true);
                return m.invoke(sdk, args);
            }
        }
        // Fails with the missing method's name instead of returning null, so a renamed bridge
        // method is reported clearly.
        throw new AssertionError("no sdk." + name);
    }

    /** 读出第一个游戏的按钮文字后点它；移动网络下确认继续下载 */
    private static String tapDownload(ListAdapter games, boolean confirm) {
        // A null convertView makes the adapter inflate a fresh row, so the label reflects the
        // game's current download state.
        View row = games.getView(0, null, null);
        // Read before the click, so the returned label is the state the tap acted on: download, a
        // percentage, resume, install or open.
        String text = text(row, "gamenew_item_download");
        find(row, "fl_down").performClick();
        if (confirm) {
            // Callers pass true only for taps that start or resume a download on a mobile network,
            // which is when a confirm dialog is expected; otherwise this would click whatever
            // alert dialog came last.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        return text;
    }

    @Test
    public void giftIsClaimedItsCodeCopiedAndTheBallCountLowered() throws Exception {
        GameGiftBagActivity screen = fromUserCenter("ll_gift", GameGiftBagActivity.class);
        ListAdapter gifts = rows(screen, 2);
        // The screen header names the game whose gifts are listed.
        assertEquals("星辰传说", text(screen, "tv_name"));
        View first = gifts.getView(0, null, null);
        assertEquals("新手礼包", text(first, "tv_gift_title"));
        assertEquals("领取", text(first, "btn_get"));

        find(first, "btn_get").performClick();
        await(() -> dialog(GiftDrawDialog.class) != null);
        String uid = SdkManager.getInstance().getCurrentUser().getUid();
        // The server keeps issued codes per user, keyed by gift id; the code for gift "1" is the
        // one the dialog must show.
        String code = ((Map<?, ?>) server.getUserState(uid).get("gift_codes")).get("1").toString();
        GiftDrawDialog drawn = dialog(GiftDrawDialog.class);
        // endsWith allows label text before the code itself.
        assertTrue(text(drawn.getWindow().getDecorView(), "af_tv_gift_code").endsWith(code));
        click(drawn, "af_tv_affirm");
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Confirming the dialog must put exactly the code on the system clipboard.
        assertEquals(code, clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(1, FloatBallManager.getInstance().getGiftCount());
        // A freshly inflated row shows that the claim changed the button from claim to view.
        assertEquals("查看", text(gifts.getView(0, null, null), "btn_get"));

        // 要绑定手机的礼包：先请玩家绑定，不去领取
        View second = gifts.getView(1, null, null);
        assertEquals("需绑定手机", text(second, "iv_gift_mark"));
        find(second, "btn_get").performClick();
        assertNotNull(dialog(BindPhoneDialog.class));
        // Tapping a gift that needs a bound phone sends no claim, so the server has issued no code
        // for gift "2".
        assertFalse(((Map<?, ?>) server.getUserState(uid).get("gift_codes")).containsKey("2"));
    }

    @Test
    public void openedMessagesAreMarkedReadAndShowTheirPageOrContent() throws Exception {
        MessageActivity screen = fromUserCenter("ll_message", MessageActivity.class);
        rows(screen, 2);
        XListView list = (XListView) view(screen, "anfan_list");
        String uid = SdkManager.getInstance().getCurrentUser().getUid();

        // Position 0 is the XListView header, so positions 1 and 2 are the first and second
        // messages.
        list.performItemClick(null, 1, 1);
        WebActivity page = open(WebActivity.class);
        // The first message carries a page link, so opening it shows WebActivity at that URL with
        // the message title.
        assertEquals(server.getBaseUrl() + "page/activity", shadowOf(page.webView).getLastLoadedUrl());
        assertEquals("周末双倍经验活动", text(page, "anfan_title_tv"));
        // Marking as read is sent in the background; wait until the server records message "1"
        // before checking the count went from 2 to 1.
        await(() -> ((Set<?>) server.getUserState(uid).get("read_messages")).contains("1"));
        assertEquals(1, FloatBallManager.getInstance().getMessageCount());

        list.performItemClick(null, 2, 2);
        MessageDetailsActivity details = open(MessageDetailsActivity.class);
        assertEquals("账号安全提醒", text(details, "tv_content_title"));
        // The second message has HTML content instead of a link, so it opens the details screen,
        // which loads the HTML with loadDataWithBaseURL.
        assertEquals("<p>请绑定手机或邮箱，保护您的账号安全。</p>", shadowOf(details.webView).getLastLoadDataWithBaseURL().data);
        // checkActivities(true) makes startActivity throw ActivityNotFoundException when nothing
        // resolves the intent, so the next lines check the screen survives a link with no handler.
        shadowOf(app).checkActivities(true);   // 本机没有能打开聊天链接的应用：界面照常
        // True means the client handled the link itself rather than letting the WebView load it.
        assertTrue(details.webView.getWebViewClient().shouldOverrideUrlLoading(details.webView, "mqqwpa://im/chat?uin=1"));
        assertFalse(details.isFinishing());
        await(() -> ((Set<?>) server.getUserState(uid).get("read_messages")).contains("2"));
        // Both messages read, so the count is now 0.
        assertEquals(0, FloatBallManager.getInstance().getMessageCount());

        // 客服消息：加粗显示的 type 2 那一行换给别的消息时不再加粗
        ServiceMessageAdapter service = new ServiceMessageAdapter(app);
        service.setItems(Arrays.asList(new ServiceMessage(2, "充值到账", "10:00"), new ServiceMessage(1, "您好", "10:01")));
        // The same holder is bound first to a type 2 message, shown bold, then to a type 1
        // message; the style from the first bind has to be reset on rebind.
        ServiceMessageAdapter.ServiceMessageViewHolder row = service.createHolder(null, 0);
        service.bindHolder(row, 0);
        service.bindHolder(row, 1);
        assertEquals(Typeface.NORMAL, ((TextView) find(row.itemView, "tv_content")).getTypeface().getStyle());
    }

    @Test
    public void gameIsDownloadedPausedResumedInstalledThenOpened() throws Exception {
        String url = server.getBaseUrl() + "files/star-legend.apk", pkg = "com.zenvono.demo.star";
        // Clearing any earlier task for this URL makes the first label read download rather than
        // install or resume.
        DownloadService.getManager(app).deleteTask(url);   // 本机还没下载过这个游戏
        MoreGameActivity screen = fromUserCenter("ll_more_game", MoreGameActivity.class);
        ListAdapter games = rows(screen, 2);
        // The GameInfo behind row 0; the test polls its DownloadInfo status as the download moves
        // on.
        GameInfo game = (GameInfo) games.getItem(0);
        assertEquals("星辰传说", text(games.getView(0, null, null), "item_name"));
        assertEquals("下载", text(games.getView(0, null, null), "gamenew_item_download"));

        // 安装包的连接先等着：下载停在“下载中”，玩家在这时点暂停
        CountDownLatch gate = new CountDownLatch(1);
        // Saved so the finally block can restore the JVM-wide selector, which would otherwise hold
        // every later test's .apk request.
        ProxySelector direct = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            // HttpURLConnection asks the selector before connecting, so blocking here holds the
            // .apk request before any byte arrives, for at most 10 seconds; other URLs pass
            // straight through.
            public List<Proxy> select(URI uri) {
                try {
                    if (uri.getPath().endsWith(".apk")) gate.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
                // NO_PROXY makes the connection go direct once released.
                return Collections.singletonList(Proxy.NO_PROXY);
            }

            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            tapDownload(games, true);
            // Status 2 is what the held download reports; the loop waits for the record to exist
            // and reach it.
            await(() -> game.getDownloadInfo() != null && game.getDownloadInfo().getStatus() == 2);
            // The label still reads 0.0% because no bytes have arrived; this tap pauses, with no
            // dialog.
            assertEquals("0.0%", tapDownload(games, false));
            // Releasing the gate lets the held connection go on, so the service can act on the
            // pause and report status 3.
            gate.countDown();
            await(() -> game.getDownloadInfo().getStatus() == 3);
        } finally {
            ProxySelector.setDefault(direct);
        }
        // A paused download offers resume, which asks for confirmation again before continuing to
        // status 4.
        assertEquals("继续", tapDownload(games, true));
        await(() -> game.getDownloadInfo().getStatus() == 4);
        DownloadInfo info = game.getDownloadInfo();
        // The file length equals the full size the server sends only when the resumed download
        // completed.
        assertEquals(524288, new File(info.getPath()).length());
        // The finished download must also be saved in the DAO with status 4 and the same path.
        assertTrue(DownloadInfoDao.getInstance(app).queryAll().stream()
                .anyMatch(row -> url.equals(row.getUrl()) && row.getStatus() == 4 && info.getPath().equals(row.getPath())));

        assertEquals("安装", tapDownload(games, false));
        // The install tap starts the system installer with the package-archive MIME type on the
        // downloaded file.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(info.getPath(), install.getData().getPath());

        // 系统装好游戏后，按钮打开它
        install(pkg);
        // A launcher activity is registered for the package so a launch intent for it resolves to
        // main.
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        // The package-added broadcast, with a package: URI, is what flips the download info to
        // installed.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
        await(info::isInstalled);
        assertEquals("打开", tapDownload(games, false));
        assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());

        // 没有网络：提示，不下载
        network(false);
        find(games.getView(1, null, null), "fl_down").performClick();
        assertEquals("网络不可用，请检查网络", ShadowToast.getTextOfLatestToast());
        // Offline, the second game gets a toast and no DownloadInfo at all.
        assertNull(((GameInfo) games.getItem(1)).getDownloadInfo());

        // 列表换成更短的一份、尚未通知时，旧的末行只给出空行
        ((GameAdapter) games).setItems(new ArrayList<>(Collections.singletonList((GameInfo) games.getItem(1))));
        // The adapter's list now has one item, yet getView is still asked for position 1; the test
        // requires a view back rather than an exception.
        assertNotNull(games.getView(1, null, null));
    }

    @Test
    public void forcedUpdateFromInitCannotBeDismissedAndIsDownloadedForInstall() throws Exception {
        JSONObject data = sampleData();
        // The update entry is put under init, so the SDK's init reply after useServer offers a
        // forced update of the sample apk.
        data.getJSONObject("init").put("update", new JSONObject().put("down_url", "{base}files/star-legend.apk")
                .put("version", "1.1.0").put("force_update", true));
        useServer(data);
        await(() -> dialog(GameUpdateDialog.class) != null);
        GameUpdateDialog update = dialog(GameUpdateDialog.class);
        // A forced update hides the cancel button.
        assertEquals(View.GONE, find(update.getWindow().getDecorView(), "btn_cancel").getVisibility());
        update.onBackPressed();
        // Back is ignored as well, so the dialog cannot be dismissed.
        assertTrue(update.isShowing());

        click(update, "btn_update");
        // The dialog closes when the download ends, after which the installer intent has been
        // started.
        await(() -> !update.isShowing());
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertEquals("star-legend.apk", apk.getName());
        // Full length proves the whole file was written before install was offered.
        assertEquals(524288, apk.length());

        // https 的更新地址同样开始下载（本机服务器不讲 TLS：下载失败，对话框关闭）
        GameUpdateDialog secure = new GameUpdateDialog(game, server.getBaseUrl().replace("http:", "https:") + "files/star-legend.apk", "1.1.0", false);
        secure.show();
        click(secure, "btn_update");
        // tv_update is hidden right after the click, which shows the download began before the TLS
        // failure.
        assertEquals(View.GONE, find(secure.getWindow().getDecorView(), "tv_update").getVisibility());
        // A failed download still closes the dialog rather than leaving it stuck.
        await(() -> !secure.isShowing());
    }

    @Test
    public void updateSentWithoutALengthIsDownloadedForInstall() throws Exception {
        // 分块传输的回答不带长度：读完就是下载完成
        HttpServer chunked = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        chunked.createContext("/", exchange -> {
            // With the JDK HttpServer a length of 0 means chunked transfer with no Content-Length;
            // -1 would mean no body at all.
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                // Closing the stream ends the chunked body after 20000 zero bytes.
                out.write(new byte[20000]);
            }
        });
        chunked.start();
        try {
            JSONObject data = sampleData();
            data.getJSONObject("init").put("update", new JSONObject().put("version", "1.1.0").put("force_update", true)
                    .put("down_url", "http://127.0.0.1:" + chunked.getAddress().getPort() + "/chunked.apk"));
            useServer(data);
            await(() -> dialog(GameUpdateDialog.class) != null);
            GameUpdateDialog update = dialog(GameUpdateDialog.class);
            click(update, "btn_update");
            await(() -> !update.isShowing());
            Intent install = shadowOf(app).getNextStartedActivity();
            // The saved file holds every byte sent, so reading to the end of the stream counted as
            // done.
            assertEquals(20000, new File(install.getData().getPath()).length());
        } finally {
            // Stopped with no delay, even when an assertion failed.
            chunked.stop(0);
        }
    }

    @Test
    public void pageBridgeAnswersTokenAndGameIdDownloadsLogsInAndEnds() throws Exception {
        login();
        UserInfo player = SdkManager.getInstance().getCurrentUser();
        PageNavigator.openCustomerService(game);
        WebActivity web = open(WebActivity.class);
        // On the SDK's own customer-service page the bridge hands out the current player's token.
        assertEquals(player.getToken(), js(web, "requestToken"));
        // 网页转到别家的页面：网页桥不交出 token，也不收它的登录
        web.webView.getWebViewClient().onPageStarted(web.webView, "https://example.org/", null);
        assertEquals("", js(web, "requestToken"));
        // getGameId and download still work on the other site; only the token and login are
        // withheld.
        assertEquals("1001", js(web, "getGameId"));
        String apk = server.getBaseUrl() + "files/star-legend.apk";
        js(web, "download", apk);
        // download starts an activity whose data is the given URL.
        assertEquals(apk, shadowOf(app).getNextStartedActivity().getDataString());

        // 玩家退出后在网页上登录（如第三方登录页）：与其他登录一样保存账号、通知游戏
        ZenvoNoSDK.changeAccount(game);
        JSONObject data = new JSONObject().put("uid", player.getUid()).put("username", player.getUsername())
                .put("token", player.getToken());
        PageNavigator.openCustomerService(game);
        web = open(WebActivity.class);
        web.webView.getWebViewClient().onPageStarted(web.webView, "https://example.org/", null);
        js(web, "login", new JSONObject().put("code", 1).put("msg", "").put("data", data).toString());
        // A login posted from the other site is ignored: the SDK stays logged out.
        assertFalse(SdkManager.getInstance().isLoggedIn());
        // Back on the URL the SDK itself loaded, the same login is accepted.
        web.webView.getWebViewClient().onPageStarted(web.webView, shadowOf(web.webView).getLastLoadedUrl(), null);
        js(web, "login", new JSONObject().put("code", 1).put("msg", "").put("data", data).toString());
        assertEquals("onLoginSuccess|" + player.getUid() + "|" + player.getToken(), call("onLoginSuccess"));
        assertTrue(SdkManager.getInstance().isLoggedIn());
        assertTrue(UserDao.getInstance(app).getUsers().stream().anyMatch(u -> u.getUid().equals(player.getUid())));

        js(web, "payResult", true, "", "");
        // payResult makes the web screen finish itself.
        await(web::isFinishing);
    }

    @Test
    public void giftAndMessageListsLoadTheNextPageAtTheirEndAndStopAtTheLast() throws Exception {
        JSONObject data = sampleData();
        JSONArray gifts = data.getJSONObject("gifts").getJSONArray("list"), messages = data.getJSONArray("messages");
        for (int id = 3; id <= 6; id++) {
            // Each copy of the first entry gets a new id 3 to 6, giving six gifts and six
            // messages.
            gifts.put(new JSONObject(gifts.get(0).toString()).put("id", id));
            messages.put(new JSONObject(messages.get(0).toString()).put("id", id));
        }
        // 礼包第二页有一个与第一页重复的（只显示一次），后面还有第三页；游戏 11 个，每页 10 个
        for (int id = 7; id <= 11; id++) {
            // Entry 7 reuses id 1. With five gifts a page, page 2 holds entries 6 to 10, one a
            // duplicate, so the list grows 5, 9, then 10 after page 3.
            gifts.put(new JSONObject(gifts.get(0).toString()).put("id", id == 7 ? 1 : id));
        }
        JSONArray games = data.getJSONArray("games");
        for (int id = 3; id <= 11; id++) {
            // Games 3 to 11 make eleven games, so ten on page 1 and one on page 2.
            games.put(new JSONObject(games.get(1).toString()).put("id", id));
        }
        useServer(data);
        login();
        PageNavigator.openGiftBags(game);
        // Gift pages go 5, 9, 10; messages 5 then 6; games 10 then 11.
        nextPages(open(GameGiftBagActivity.class), "api/user/gift/list", 5, 9, 10);
        PageNavigator.openMessages(game);
        nextPages(open(MessageActivity.class), "api/user/message/list", 5, 6);
        game.startActivity(new Intent(game, MoreGameActivity.class));
        nextPages(open(MoreGameActivity.class), "api/app/game/list", 10, 11);
    }

    /** 第一页 counts[0] 行；玩家一次次到列表底部，每页接在后面，共 counts[i] 行，最后再没有更多 */
    private void nextPages(Activity screen, String path, int... counts) throws InterruptedException {
        ListAdapter rows = rows(screen, counts[0]);
        XListView list = (XListView) view(screen, "anfan_list");
        for (int i = 1; i < counts.length; i++) {
            int count = counts[i];
            // Tapping the footer asks for the next page.
            list.getFooterView().performClick();
            // An exact count catches both a missed page and a duplicate row.
            await(() -> rows.getCount() == count);
        }
        // The last page requested must equal the number of pages shown, so no extra page was
        // fetched after the last one.
        assertEquals(String.valueOf(counts.length), server.getLastParams(path).get("page"));
        assertEquals("没有更多了", text(list.getFooterView(), "tv_footer_hint"));
    }

    @Test
    public void listsOpenedWithoutNetworkSayItAndLoadWhenTappedAgain() throws Exception {
        login();
        network(false);
        PageNavigator.openGiftBags(game);
        GameGiftBagActivity gifts = open(GameGiftBagActivity.class);
        game.startActivity(new Intent(game, MoreGameActivity.class));
        MoreGameActivity games = open(MoreGameActivity.class);
        // Both screens opened offline show the no-network view instead of an empty list.
        await(() -> view(gifts, "no_net").isShown() && view(games, "no_net").isShown());
        network(true);
        // Tapping the no-network view after the network returns loads the first page.
        click(gifts, "no_net");
        click(games, "no_net");
        rows(gifts, 2);
        rows(games, 2);
        assertFalse(view(gifts, "empty_view").isShown());
    }
}
