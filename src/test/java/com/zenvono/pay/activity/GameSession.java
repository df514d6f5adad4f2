/*
 * Drives the game side of SDK tests under Robolectric. Before each test it gets the host app and
 * server, starts a plain game Activity, and calls changeAccount repeatedly to clear what earlier
 * tests left behind. It then zeroes the online-time counter and waits for onInitSuccess. After
 * each test it calls changeAccount again and stops any extra server that useServer started. Tests
 * use the helpers to log in, swap servers, switch the mobile network and find or click views by
 * resource name. Waiting goes through await, which keeps advancing the main looper so callbacks
 * the SDK posts there get delivered.
 */
package com.zenvono.pay.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvono.pay.TestHost;
import com.zenvono.pay.ZenvoNoSDK;
import com.zenvono.pay.utils.ResourceUtil;
import com.zenvono.pay.utils.SharedPrefsHelper;
import com.zenvono.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** 游戏一方：新设备上启动 SDK、登录，在 SDK 打开的界面上点击和读取 */
abstract class GameSession {
    Application app;
    /**
     * Server whose user records name() and password() read; useServer points it at the new server.
     */
    StubServer server;
    ActivityController<Activity> gameScreen;
    /**
     * Set only by useServer; when non-null, endGame stops it after restoring the API URL.
     */
    private StubServer other;
    Activity game;
    /**
     * Records SDK callbacks as |-separated strings such as onLoginSuccess|uid|...; login and call
     * search it, and tests clear it between steps.
     */
    TestHost.Game player;

    @Before
    public void startGame() throws Exception {
        // The steps run in this order: host app and server, SDK init on the app, a set-up game
        // Activity, cleanup of leftovers, the counter reset, then sdkInit.
        app = TestHost.setUp();
        server = TestHost.server();
        ZenvoNoSDK.init(app);
        gameScreen = Robolectric.buildActivity(Activity.class).setup();
        game = gameScreen.get();
        // 上个测试的玩家已退出：别的测试留下的对话框属于已结束的主线程，关闭时可能抛异常，再试到关完
        for (int i = 0; i < 20; i++) {
            // At most 20 attempts, and each failed attempt is expected to remove one faulty dialog
            // so the next attempt gets further; if all 20 throw, setup still goes on.
            try {
                ZenvoNoSDK.changeAccount(game);
                break;
            } catch (IllegalStateException leftover) {
                // 出错的对话框已移出登记
            }
        }
        // 在线时长从 0 算起：心跳线程第一跳不去读写账号库（它与主线程同时用 UserDao 会出错）
        SharedPrefsHelper.putInt(app, "count", 0);
        player = new TestHost.Game();
        ZenvoNoSDK.sdkInit(game, player);
        // Blocks until the game has received onInitSuccess, so every test starts with the SDK
        // initialised.
        player.await("onInitSuccess");
    }

    /** 测试结束时玩家退出：停下心跳，关掉本测试打开的界面和对话框 */
    @After
    public void endGame() throws Exception {
        ZenvoNoSDK.changeAccount(game);
        // Idling the main looper runs whatever changeAccount posted before the next test starts.
        shadowOf(Looper.getMainLooper()).idle();
        if (other != null) {
            // The API URL is pointed back at the shared server before the extra one stops, so the
            // next test does not init against a stopped server.
            TestHost.metaData().putString("AF_API_URL", TestHost.server().getBaseUrl());
            other.stop();
        }
    }

    static JSONObject sampleData() throws Exception {
        // The path is relative to the working directory; tests edit this base data set and pass it
        // to useServer.
        return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/sample-data.json")), StandardCharsets.UTF_8));
    }

    /** 换一台数据不同的服务器，游戏重新初始化 SDK */
    void useServer(JSONObject data) throws Exception {
        // The data reaches the new server through a temporary file, which is deleted as soon as
        // start returns.
        Path file = Files.createTempFile("data", ".json");
        Files.write(file, data.toString().getBytes(StandardCharsets.UTF_8));
        server = other = StubServer.start(0, file.toString());
        Files.delete(file);
        // Repoints the configured API URL before re-initialising; clearing calls first makes
        // call() wait for this init's onInitSuccess rather than the one recorded in startGame.
        TestHost.metaData().putString("AF_API_URL", other.getBaseUrl());
        player.calls.clear();
        ZenvoNoSDK.sdkInit(game, player);
        call("onInitSuccess");
    }

    /** 手机连上或断开移动网络 */
    void network(boolean on) {
        // Wi-Fi is always reported as disconnected, so mobile is the only possible connection;
        // with on false there is no active network at all.
        ShadowConnectivityManager net = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, on, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        net.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        net.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        net.setActiveNetworkInfo(on ? mobile : null);
    }

    /** 新玩家登录（本机的游客账号），返回 uid */
    String login() throws InterruptedException {
        ZenvoNoSDK.Login(game);
        // The uid is the second field, so onLoginSuccess|1001|... gives 1001; calls are then
        // cleared so later waits do not match this login.
        String uid = call("onLoginSuccess").split("\\|")[1];
        player.calls.clear();
        return uid;
    }

    /** 游戏窗口上的悬浮球（iv_float_ball），没有加在窗口上时为 null */
    ImageView ball() {
        // Searches every root view added to the game's window manager, the game's own layout
        // included, and returns the first one that contains iv_float_ball.
        ShadowWindowManagerImpl windows = Shadow.extract(game.getWindowManager());
        for (View root : windows.getViews()) {
            View ball = root.findViewById(ResourceUtil.getId(app, "iv_float_ball"));
            if (ball != null) {
                return (ImageView) ball;
            }
        }
        return null;
    }

    /** 本机装上某个应用（Google Play、Messenger、Facebook） */
    void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // Registers a bare PackageInfo with only the package names filled in, so that package
        // lookups on this device find it.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** 让主线程处理消息并推进时钟（动画、延时消息），直到条件成立 */
    static void await(BooleanSupplier done) throws InterruptedException {
        TestHost.waitFor(() -> {
            // Each poll first advances the main looper by 50 ms of fake time, so delayed messages
            // and animations move forward before the condition is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return done.getAsBoolean();
        });
    }

    /** 在账号登录界面输入账号密码登录：返回游戏收到的 uid，被拒绝（提示出现）时返回 null */
    String accountLogin(String name, String password) throws InterruptedException {
        // Builds a fresh LoginActivity directly instead of waiting for one the SDK starts.
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(screen, "et_name", name);
        type(screen, "et_pwd", password);
        // Calls and toasts are cleared first, so whichever signal ends the wait comes from this
        // click; a refusal toast with no login gives null.
        player.calls.clear();
        ShadowToast.reset();
        click(screen, "btn_login");
        await(() -> player.find("onLoginSuccess") != null || ShadowToast.getTextOfLatestToast() != null);
        String call = player.find("onLoginSuccess");
        return call == null ? null : call.split("\\|")[1];
    }

    String name(String uid) {
        // Reads the record from whichever server the field currently points at, which changes
        // after useServer.
        return (String) server.getUserState(uid).get("username");
    }

    String password(String uid) {
        return (String) server.getUserState(uid).get("password");
    }

    /** 等游戏收到以 name 开头的回调，返回它 */
    String call(String name) throws InterruptedException {
        await(() -> player.find(name) != null);
        // Looks the call up again because the wait itself only produces a boolean.
        return player.find(name);
    }

    /** 取出下一个启动的 type 界面并建起来 */
    <T extends Activity> T open(Class<T> type) {
        // The started-activity intents that are passed over while searching are consumed and do
        // not come back.
        return Robolectric.buildActivity(type, started(type)).setup().get();
    }

    Intent started(Class<? extends Activity> type) {
        // Idles the main looper first so that pending startActivity calls are queued, then takes
        // intents off the queue until a component class matches; fail throws, so the final return
        // is only there for the compiler.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                return intent;
            }
        }
        fail("not started: " + type.getSimpleName());
        return null;
    }

    /** 最后显示且仍在显示的 type 对话框 */
    <T extends Dialog> T dialog(Class<T> type) {
        // Walks the shown dialogs newest first so the latest match wins; dismissed dialogs are
        // skipped, and null means no match.
        for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
            Dialog d = ShadowDialog.getShownDialogs().get(i);
            if (type.isInstance(d) && d.isShowing()) {
                return type.cast(d);
            }
        }
        return null;
    }

    static View view(Activity activity, String id) {
        return find(activity.getWindow().getDecorView(), id);
    }

    static View find(View root, String id) {
        // The id name is resolved through ResourceUtil against the view's context; a missing view
        // fails the test with the id as the message.
        View v = root.findViewById(ResourceUtil.getId(root.getContext(), id));
        assertNotNull(id, v);
        return v;
    }

    static void click(Activity activity, String id) {
        view(activity, id).performClick();
    }

    static void click(Dialog dialog, String id) {
        find(dialog.getWindow().getDecorView(), id).performClick();
    }

    static String text(Activity activity, String id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    static void type(Activity activity, String id, String text) {
        ((EditText) view(activity, id)).setText(text);
    }
}
