/*
 * Runnable scenario that boots the host game under Robolectric against a local StubServer and then
 * makes the calls the Lua side makes: login, role report and payment. Each step waits through
 * TestHost.waitFor for an effect it can see, then prints a progress line.
 */
package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.game.platform.PlatformZhangyou;
import com.zenvono.pay.SdkManager;
import com.zenvono.pay.TestHost;
import com.zenvono.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * 启动命令（README）：替身服务器按 manifest 的 AF_API_URL 在本机 18080 端口启动，
 * 宿主游戏在 Robolectric 下启动，然后像 Lua 一方那样登录、上报角色、下单。
 * 不属于测试（类名不以 Test 结尾）：mvn -B -q test -Dtest=HostGameRun
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameApplication.class)
public class HostGameRun {

    @Test
    public void run() throws Exception {
        StubServer server = StubServer.start(18080, "stubs/server/sample-data.json");
        try {
            TestHost.prepareDevice();
            System.out.println("== 游戏启动：AppActivity → PlatformZhangyou.initPlatform");
            AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
            // Login before initialization finishes would run too early, so the SDK's init flag is
            // awaited first.
            TestHost.waitFor(() -> SdkManager.initSucceeded);

            System.out.println("== Lua: PlatformZhangyou.login(1)");
            PlatformZhangyou.login(1);
            TestHost.waitFor(() -> SdkManager.getInstance().isLoggedIn());

            System.out.println("== Lua: PlatformZhangyou.submitLoginInfo(createRole, …)");
            PlatformZhangyou.submitLoginInfo("createRole", "r1001", "勇者", "s1", "一区", 1, "");
            TestHost.waitFor(() -> server.getLastParams("api/user/report_role") != null);
            System.out.println("服务器收到角色: " + server.getLastParams("api/user/report_role"));

            System.out.println("== Lua: PlatformZhangyou.pay(2, cp-order-1, …, zv.gem.60, …)");
            PlatformZhangyou.pay(2, "cp-order-1", "30", "", "zv.gem.60", "");
            // The one-element array lets the lambda keep the intent it pulled. Each poll removes
            // one started intent, so intents for other screens are dropped until one whose class
            // ends with PayActivity appears.
            Intent[] opened = new Intent[1];
            TestHost.waitFor(() -> (opened[0] = shadowOf(game).getNextStartedActivity()) != null
                    && opened[0].getComponent().getClassName().endsWith("PayActivity"));
            System.out.println("打开支付界面: " + opened[0].getComponent().getShortClassName());
        } finally {
            // Stopping in finally releases port 18080 even when a wait fails, so the next run can
            // bind it again.
            server.stop();
        }
    }
}
