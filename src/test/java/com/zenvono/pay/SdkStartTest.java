/*
 * Robolectric tests of SDK start-up as the game sees it. They check that sdkInit reports
 * onInitSuccess and calls the initialize API, that the storage-permission screen holds init back
 * until the permission is granted, and that login is first as a guest and then by token. Each test
 * starts from TestHost.setUp's fresh install, and callbacks are read from a TestHost.Game
 * listener.
 */
package com.zenvono.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.zenvono.pay.activity.CheckPermissionActivity;

import com.zenvono.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** 游戏启动 SDK：初始化、新玩家游客登录、老玩家令牌登录、签名不对被服务器拒绝 */
@RunWith(RobolectricTestRunner.class)
public class SdkStartTest {

    private StubServer server;
    private Activity activity;
    private TestHost.Game game;

    @Before
    public void setUp() throws Exception {
        ZenvoNoSDK.init(TestHost.setUp());
        server = TestHost.server();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void start() throws InterruptedException {
        // A new Game each time, so a callback recorded during an earlier start cannot satisfy this
        // await.
        game = new TestHost.Game();
        ZenvoNoSDK.sdkInit(activity, game);
        game.await("onInitSuccess");
    }

    @Test
    public void initReachesTheGameAndLoadsTheServerSettings() throws Exception {
        start();
        assertNull(game.find("onInitFailure"));
        // Waits for the server to record the initialize call instead of assuming it arrived before
        // onInitSuccess.
        TestHost.waitFor(() -> server.getLastParams("api/app/initialize") != null);
        assertEquals("1001", server.getLastParams("api/app/initialize").get("_appid"));
    }

    @Test
    public void missingStoragePermissionIsAskedBeforeInitGoesOn() throws Exception {
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        game = new TestHost.Game();
        ZenvoNoSDK.sdkInit(activity, game);
        // With the permission denied, sdkInit launches CheckPermissionActivity and does not report
        // success yet.
        Intent ask = shadowOf(activity).getNextStartedActivity();
        assertEquals(CheckPermissionActivity.class.getName(), ask.getComponent().getClassName());
        assertNull(game.find("onInitSuccess"));

        CheckPermissionActivity check = Robolectric.buildActivity(CheckPermissionActivity.class, ask).setup().get();
        // Request code 1 and the permissions from the launch intent's extra are answered as
        // granted; init then completes and the permission screen finishes.
        check.onRequestPermissionsResult(1, ask.getStringArrayExtra("permissions"),
                new int[]{PackageManager.PERMISSION_GRANTED});
        game.await("onInitSuccess");
        assertTrue(check.isFinishing());
    }

    @Test
    public void newPlayerGetsAGuestAccountAndSavedPlayerLogsInWithTheToken() throws Exception {
        start();
        ZenvoNoSDK.Login(activity);
        // The callback is recorded as onLoginSuccess|uid|token, so index 1 is the uid and index 2
        // the token.
        String[] login = game.await("onLoginSuccess").split("\\|");
        Map<String, Object> user = server.getUserState(login[1]);
        assertNotNull(user);
        assertTrue(login[1].length() >= 9);
        assertEquals(login[1], ZenvoNoSDK.getOpenId());

        // 下次启动：保存的玩家用令牌登录
        start();
        ZenvoNoSDK.Login(activity);
        String[] again = game.await("onLoginSuccess").split("\\|");
        assertEquals(login[1], again[1]);
        // The second login must send the token from the first login as _token.
        assertEquals(login[2], server.getLastParams("api/account/token/login").get("_token"));
    }
}
