package com.zenvono.pay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvono.commonapi.ApiClient;
import com.zenvono.commonapi.account.AccountApi;
import com.zenvono.commonapi.net.RequestCallback;
import com.zenvono.pay.SdkManager;
import com.zenvono.pay.TestHost;
import com.zenvono.pay.ZenvoNoSDK;
import com.zenvono.pay.dialog.ForceExitDialog;
import com.zenvono.pay.dialog.LogoutDialog;
import com.zenvono.pay.dialog.NoticeDialog;
import com.zenvono.pay.dialog.NoticeImageDialog;
import com.zenvono.pay.dialog.RealNameDialog;
import com.zenvono.pay.dialog.RealNameTipDialog;
import com.zenvono.pay.dialog.SharePopupWindow;
import com.zenvono.pay.entity.OrderInfo;
import com.zenvono.pay.entity.ShareInviteBean;
import com.zenvono.pay.service.MyFirebaseMessagingService;
import com.zenvono.pay.utils.AppUtil;
import com.zenvono.pay.utils.ResourceUtil;
import com.zenvono.pay.utils.UserIconLoader;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** 游戏调用的 SDK 接口：切换账号与退出、角色、服务器强制下线、公告、推送、事件与分享 */
@RunWith(RobolectricTestRunner.class)
public class SdkCallsTest extends GameSession {

    /**
     * Counts FirebaseAnalytics log lines that start with the given prefix. Callers end the prefix
     * with a space, so an event whose name only begins with the same letters is not counted.
     */
    private static int logs(String start) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            if (item.msg.startsWith(start)) {
                n++;
            }
        }
        return n;
    }

    /**
     * The view found under the resource name must be a TextView. It is searched in the dialog's
     * decor view, so the dialog must already have a window.
     */
    private static String message(android.app.Dialog dialog, String id) {
        return ((TextView) find(dialog.getWindow().getDecorView(), id)).getText().toString();
    }

    /**
     * Logout asks through LogoutDialog before the session ends. changeAccount ends it with no
     * dialog. After either one, a new Login must not report success by itself.
     */
    @Test
    public void changeAccountEndsTheSessionAndLogoutAsksFirst() throws Exception {
        // 退出登录之后不再算登录着：回到游戏时悬浮球不再出现
        login();
        ZenvoNoSDK.Logout(game);
        click(dialog(LogoutDialog.class), "af_tv_affirm");
        call("onLogout");
        assertFalse(ZenvoNoSDK.isLogin());
        // Cycling the game screen gives the SDK a chance to show the ball again. ball() may be
        // null if the ball was never built, so either null or hidden passes.
        gameScreen.pause().resume();
        assertTrue(ball() == null || !ball().isShown());

        login();
        assertTrue(ball().isShown());
        ZenvoNoSDK.changeAccount(game);
        call("onChangeUser");
        assertTrue(ball() == null || !ball().isShown());
        assertFalse(ZenvoNoSDK.isLogin());
        // After changeAccount, Login opens LoginUseTokenActivity. onLoginSuccess must not fire
        // until that screen finishes.
        ZenvoNoSDK.Login(game);
        started(LoginUseTokenActivity.class);
        assertNull(player.find("onLoginSuccess"));

        // Ends the test logged out, through the same confirm-then-callback order as above.
        ZenvoNoSDK.Logout(game);
        click(dialog(LogoutDialog.class), "af_tv_affirm");
        call("onLogout");
    }

    @Test
    public void roleIsReportedAndHeldForPayAndTheSdkTellsWhoIsLoggedIn() throws Exception {
        // Before any login, getOpenId is the empty string, not null.
        assertFalse(ZenvoNoSDK.isLogin());
        assertEquals("", ZenvoNoSDK.getOpenId());
        String uid = login();
        assertTrue(ZenvoNoSDK.isLogin());
        assertEquals(uid, ZenvoNoSDK.getOpenId());
        assertEquals("5.2.0", ZenvoNoSDK.getSdkVersion());

        // 游戏（PlatformZhangyou）依次传入角色ID、角色名、等级、区服ID、区服名
        ZenvoNoSDK.setRoleData(game, "r100", "剑心", 10, "s1", "一区");
        // setRoleData reports asynchronously. Wait until the current user holds the role, because
        // the level check below reads the same RoleInfo.
        await(() -> SdkManager.getInstance().getCurrentUser().getRoleInfo() != null);
        ZenvoNoSDK.roleUpgrade(game, 11, "升级");
        await(() -> SdkManager.getInstance().getCurrentUser().getRoleInfo().roleLevel == 11);
        // The server keeps the role as one entry. After roleUpgrade that entry carries level 11,
        // and every other field still comes from setRoleData.
        Map<?, ?> role = (Map<?, ?>) ((List<?>) server.getUserState(uid).get("roles")).get(0);
        assertEquals("r100|剑心|11|s1|一区", role.get("role_id") + "|" + role.get("role_name") + "|"
                + role.get("role_level") + "|" + role.get("zone_id") + "|" + role.get("zone_name"));

        // The order names no role. The server ties it to the held role, r100 at level 11 in zone
        // s1.
        OrderInfo order = new OrderInfo();
        order.setProductId("zv.gem.60");
        order.setOrderId("cp-" + uid);
        ZenvoNoSDK.pay(game, order);
        await(() -> order.getGenerateOrderId() != null);
        Map<?, ?> paidFor = (Map<?, ?>) server.getOrderState(order.getGenerateOrderId()).get("role");
        assertEquals("r100|11|s1", paidFor.get("role_id") + "|" + paidFor.get("role_level") + "|" + paidFor.get("zone_id"));
    }

    @Test
    public void expiredSessionAndFrozenAccountForceAnExitAndMissingRealNameAsksForIt() throws Exception {
        // 冻结 frozen01、下单要实名的服务器
        JSONObject data = sampleData();
        // org.json accepts single-quoted strings, so this parses as a one-element array.
        data.put("frozen_accounts", new JSONArray("['frozen01']"));
        data.put("real_name_required", true);
        useServer(data);
        String uid = login();
        OrderInfo order = new OrderInfo();
        order.setProductId("zv.gem.60");
        ZenvoNoSDK.pay(game, order);
        // With real_name_required set, pay stops at RealNameTipDialog and no order id is
        // generated. A second pay only goes through once the name and ID number have reached the
        // server.
        await(() -> dialog(RealNameTipDialog.class) != null);
        assertNull(order.getGenerateOrderId());
        click(dialog(RealNameTipDialog.class), "af_tv_affirm");
        RealNameDialog realName = dialog(RealNameDialog.class);
        ((EditText) find(realName.getWindow().getDecorView(), "et_real_name")).setText("张三");
        ((EditText) find(realName.getWindow().getDecorView(), "et_id_number")).setText("110105194912310021");
        click(realName, "btn_affirm");
        await(() -> !realName.isShowing());
        assertEquals("110105194912310021", server.getUserState(uid).get("card_id"));
        ZenvoNoSDK.pay(game, order);
        await(() -> order.getGenerateOrderId() != null);

        // A token the server does not know. The next call that needs the session shows
        // ForceExitDialog, and the SDK is already logged out before the user confirms.
        AccountApi.getInstance().setToken("expired-session");   // 这个会话在服务器上已不存在
        ZenvoNoSDK.showBindAccount(game);
        open(BindAccountActivity.class);
        await(() -> dialog(ForceExitDialog.class) != null);
        ForceExitDialog expired = dialog(ForceExitDialog.class);
        assertEquals("登录已过期，请重新登录", message(expired, "tv_msg"));
        assertFalse(ZenvoNoSDK.isLogin());
        click(expired, "anfan_btn_confirm");
        call("onChangeUser");

        // The one-element array lets the anonymous callback hand back a value. A failure message
        // also ends the wait, because the login below only needs frozen01 to exist.
        String[] registered = new String[1];
        ApiClient.getInstance().register(app, "frozen01", "secret01", new RequestCallback<String>() {
            public void beginOnNetWork() {
            }

            public void succeedOnResult(String result) {
                registered[0] = result;
            }

            public void failedOnError(int code, String msg) {
                registered[0] = msg;
            }
        });
        await(() -> registered[0] != null);
        // Logging in as the frozen account from a fresh LoginActivity shows account_freeze in the
        // dialog. The game is told af_account_frost through onLoginFailure, which is a different
        // string.
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(screen, "et_name", "frozen01");
        type(screen, "et_pwd", "secret01");
        click(screen, "btn_login");
        await(() -> dialog(ForceExitDialog.class) != null);
        assertEquals(SdkManager.getStringByName("account_freeze"), message(dialog(ForceExitDialog.class), "tv_msg"));
        assertEquals("onLoginFailure|" + SdkManager.getStringByName("af_account_frost"), call("onLoginFailure"));
    }

    @Test
    public void noticesAfterLoginShowOneAfterAnother() throws Exception {
        JSONObject data = sampleData();
        // 今天已看过的公告 4 跳过，接着显示后面的
        app.getSharedPreferences("notice", 0).edit().putString("notice_id", "4," + AppUtil.currentDateString() + ",0").commit();
        // {base} becomes the stub server's base URL. notice_way 1 opens NoticeDialog and 2 opens
        // NoticeImageDialog. Notices 2 and 3 both point at page/activity.
        data.put("notices", new JSONArray("[{id:4,notice_way:1,fre_config:1,title:'旧公告',content:'已看过'},"
                + "{id:1,notice_way:1,fre_config:0,title:'开服公告',content:'新服开启'},"
                + "{id:2,notice_way:2,fre_config:0,title:'活动',image_url:'{base}files/notice.png',url:'{base}page/activity'},"
                + "{id:3,notice_way:3,fre_config:0,title:'活动预告',url:'{base}page/activity'}]"));
        useServer(data);
        login();
        await(() -> dialog(NoticeDialog.class) != null);
        assertEquals("开服公告", message(dialog(NoticeDialog.class), "tv_notice_title"));
        click(dialog(NoticeDialog.class), "anfan_btn_confirm");
        await(() -> dialog(NoticeImageDialog.class) != null);
        click(dialog(NoticeImageDialog.class), "iv_close");
        // Closing the image notice leads to WebActivity on page/activity.
        assertEquals(server.getBaseUrl() + "page/activity", started(WebActivity.class).getStringExtra("url"));

        // 两张图同时加载：各自的监听器收到各自的结果
        List<String> loaded = Collections.synchronizedList(new ArrayList<>());
        UserIconLoader.getInstance(app).displayWithListener(server.getBaseUrl() + "files/a.png", new ImageView(app), 0, 0, iconListener(loaded, "a"));
        // The stub server has no file at files/none, so the b listener must get the failure
        // callback while a succeeds.
        UserIconLoader.getInstance(app).displayWithListener(server.getBaseUrl() + "files/none", new ImageView(app), 0, 0, iconListener(loaded, "b"));
        await(() -> loaded.size() == 2);
        assertTrue(loaded.contains("a ok") && loaded.contains("b failed"));
    }

    /**
     * Each listener appends "<name> ok" or "<name> failed". The list is synchronized, and the test
     * waits for exactly two entries.
     */
    private static UserIconLoader.UserIconLoadListener iconListener(List<String> loaded, String name) {
        return new UserIconLoader.UserIconLoadListener() {
            public void onLoadSuccess() { loaded.add(name + " ok"); }
            public void onLoadFailed() { loaded.add(name + " failed"); }
        };
    }

    @Test
    public void pushShowsTheMessageInTheGameAndANotificationInTheBackgroundAndANewTokenGoesToTheServer() throws Exception {
        String uid = login();
        // create() runs the service's onCreate before any message is delivered.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        Bundle push = new Bundle();
        push.putString("gcm.notification.title", "周末活动");
        push.putString("gcm.notification.body", "双倍经验");
        push.putString("type", "1");
        push.putString("msg", "周末全天双倍经验");
        // With the game in the foreground, the push's msg field is shown as an alert dialog and no
        // notification is posted.
        service.onMessageReceived(new RemoteMessage(push));
        TestHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("周末全天双倍经验", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        // 游戏退到后台；宿主游戏有启动界面
        ComponentName launcher = new ComponentName(app.getPackageName(), "org.cocos2dx.lua.AppActivity");
        // Registers the host game's launcher activity with a MAIN/LAUNCHER filter, so the package
        // has one to resolve.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, main);
        gameScreen.pause().stop();
        service.onMessageReceived(new RemoteMessage(push));
        // In the background, the same push is posted as notification 1, titled from
        // gcm.notification.title.
        assertEquals("周末活动", shadowOf(shadowOf(notifications).getNotification(1)).getContentTitle().toString());

        // A new token is sent to the server and stored as the user's push_key.
        service.onNewToken("push-token-2");
        await(() -> "push-token-2".equals(server.getUserState(uid).get("push_key")));
    }

    /** FacebookShareActivity 交出去的分享 Intent（没装 Facebook 时在选择器里） */
    private Intent shared() {
        // FacebookShareActivity hands the intent on and finishes at once. Without Facebook
        // installed, the intent comes wrapped in ACTION_CHOOSER, so it is unwrapped from
        // EXTRA_INTENT.
        FacebookShareActivity share = open(FacebookShareActivity.class);
        assertTrue(share.isFinishing());
        Intent sent = shadowOf(app).getNextStartedActivity();
        return Intent.ACTION_CHOOSER.equals(sent.getAction()) ? (Intent) sent.getParcelableExtra(Intent.EXTRA_INTENT) : sent;
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void gameEventsReachTheStatisticsAndInvitesAndSharesGoOut() throws Exception {
        String uid = login();
        ZenvoNoSDK.onEvent(game, "level_up", Collections.singletonMap("level", "10"));
        ZenvoNoSDK.CPEvent("tutorial_done");
        assertEquals(1, logs("logEvent level_up "));
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").toString().contains("level=10"));
        assertEquals(1, logs("logEvent tutorial_done "));

        List<Object> answers = new ArrayList<>();
        // The stub server returns two invites. The reply also leaves SdkManager holding the share
        // URL built from base URL, uid and role id.
        ZenvoNoSDK.showShareInviteRequest(game, "r100", new RequestCallback<Object>() {
            public void beginOnNetWork() {
            }

            public void succeedOnResult(Object result) {
                answers.add(result);
            }

            public void failedOnError(int code, String msg) {
                answers.add(msg);
            }
        });
        await(() -> !answers.isEmpty());
        List<?> invites = (List<?>) answers.get(0);
        assertEquals(2, invites.size());
        assertEquals("剑心", ((ShareInviteBean) invites.get(0)).roleName);
        String shareUrl = server.getBaseUrl() + "page/share?uid=" + uid + "&role_id=r100";
        assertEquals(shareUrl, SdkManager.getShareUrl());

        ZenvoNoSDK.showFacebookShare(game, "来玩");
        // A text share puts the message, a newline, then the share URL.
        assertEquals("来玩\n" + shareUrl, shared().getStringExtra(Intent.EXTRA_TEXT));

        // With com.facebook.katana installed, shares target that package directly. The MIME map
        // entries let each share's type come from its file extension.
        install("com.facebook.katana");
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4");
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg");
        Uri video = Uri.fromFile(new File(game.getCacheDir(), "clip.mp4"));
        ZenvoNoSDK.showFacebookShare(game, video, "看视频");
        Intent sent = shared();
        assertEquals("com.facebook.katana|video/mp4|看视频", sent.getPackage() + "|" + sent.getType() + "|"
                + sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(video, sent.getParcelableExtra(Intent.EXTRA_STREAM));
        // A Bitmap share goes out as image/jpeg, with a stream URI in EXTRA_STREAM.
        ZenvoNoSDK.showFacebookShare(game, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        sent = shared();
        assertEquals("image/jpeg", sent.getType());
        assertNotNull(sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void sharePopupCopiesTheLinkSaysWhenWechatIsMissingSendsBySmsAndClosesOnATouchAbove() throws Exception {
        login();
        View screen = game.getWindow().getDecorView();
        SharePopupWindow popup = new SharePopupWindow(game, screen);
        popup.show(screen);
        // Idling the main looper runs the show that popup.show posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(popup.isShowing());
        View panel = popup.getContentView();
        // Earlier starts are cleared, so getNextStartedActivity below only sees what the popup
        // starts.
        shadowOf(app).clearNextStartedActivities();

        find(panel, "ll_copy").performClick();
        // The copied text is also the SMS body checked further down.
        String text = ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(text, text.contains("游戏SDK") && text.contains(server.getBaseUrl() + "page/share"));
        assertEquals(app.getString(ResourceUtil.stringId(app, "af_copy2")), ShadowToast.getTextOfLatestToast());

        find(panel, "ll_weixin").performClick();
        assertEquals(app.getString(ResourceUtil.stringId(app, "af_not_find_wechart")), ShadowToast.getTextOfLatestToast());
        // Without WeChat installed, only a toast appears and nothing is started.
        assertNull(shadowOf(app).getNextStartedActivity());

        // checkActivities(true) makes Robolectric refuse intents that resolve to nothing, so the
        // SMS button must fall back to its toast.
        shadowOf(app).checkActivities(true);   // 平板：没有短信应用
        find(panel, "ll_dx").performClick();
        assertEquals(app.getString(ResourceUtil.stringId(app, "af_not_find_sms")), ShadowToast.getTextOfLatestToast());
        shadowOf(app).checkActivities(false);
        find(panel, "ll_dx").performClick();
        Intent sms = shadowOf(app).getNextStartedActivity();
        // SMS uses ACTION_SENDTO on "sms:" with the copied text in sms_body.
        assertEquals(Intent.ACTION_SENDTO + "|sms:|" + text, sms.getAction() + "|" + sms.getData() + "|" + sms.getStringExtra("sms_body"));

        long now = SystemClock.uptimeMillis();
        // An ACTION_UP at (10, 1) in panel coordinates dismisses the popup.
        panel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 1, 0));
        assertFalse(popup.isShowing());
    }
}
