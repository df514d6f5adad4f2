/*
 * Tests that start the sample game's AppActivity under GameApplication and call PlatformZhangyou,
 * AppUtils and ObbUtil as Lua would. What Lua received is read back from ShadowLog lines under the
 * tag Cocos2dxLuaJavaBridge, analytics from the tag FirebaseAnalytics, and server state from the
 * StubServer that TestHost provides. setUp must run first so each test begins with no stored
 * accounts.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;

import com.game.platform.AppUtils;
import com.game.platform.PlatformZhangyou;
import com.zenvono.pay.SdkManager;
import com.zenvono.pay.TestHost;
import com.zenvono.pay.activity.UserCenterActivity;
import com.zenvono.pay.dao.UserDao;
import com.zenvono.pay.dialog.LogoutDialog;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import kr.raldaria.utils.ObbUtil;

/** Lua 一侧调用的 PlatformZhangyou、AppUtils、ObbUtil：Lua 收到什么（Cocos2dxLuaJavaBridge 替身的日志） */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameApplication.class)
public class LuaSideTest {
    private Application app;
    private StubServer server;

    /**
     * Deletes every account UserDao has stored, so a login from an earlier test cannot be reused.
     */
    @Before
    public void setUp() throws Exception {
        app = TestHost.setUp();
        server = TestHost.server();
        UserDao dao = UserDao.getInstance(app);
        for (UserInfo user : dao.getUsers()) {
            dao.deleteUser(user.getUid(), user.getUsername());
        }
    }

    /** 游戏启动：AppActivity 调 initPlatform，等 SDK 初始化完 */
    private AppActivity startGame() throws InterruptedException {
        // Without clearing the flag, the wait below would pass at once on an earlier start's
        // success.
        SdkManager.initSucceeded = false;
        AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        TestHost.waitFor(() -> SdkManager.initSucceeded);
        return game;
    }

    /** Lua 收到的全部调用，一行一个 */
    private static String lua() {
        // Messages are joined one per line with a trailing newline, so awaitLua matches a whole
        // line, e.g. "Lua function 1 <- faild" but not a longer line that starts with it.
        StringBuilder all = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge")) {
            all.append(item.msg).append('\n');
        }
        return all.toString();
    }

    private static void awaitLua(String line) throws InterruptedException {
        TestHost.waitFor(() -> lua().contains(line + "\n"));
    }

    private static String events() {
        StringBuilder all = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            all.append(item.msg).append('\n');
        }
        return all.toString();
    }

    @Test
    public void luaLogsInReportsRolesAndEventsSwitchesOpensCenterAndExit() throws Exception {
        // A wrong app key makes login report failure to Lua callback 1; finally restores the demo
        // key so the rest of this test and later tests start with the right one.
        TestHost.metaData().putString("AF_APPKEY", "not-the-key");
        try {
            startGame();
            PlatformZhangyou.login(1);
            awaitLua("Lua function 1 <- faild");
        } finally {
            TestHost.metaData().putString("AF_APPKEY", "zenvono-demo-key");
        }

        startGame();
        PlatformZhangyou.login(2);
        // uid and token are only known after login, so the prefix is awaited first, then the full
        // line is built from the current user.
        TestHost.waitFor(() -> lua().contains("Lua function 2 <- success|"));
        UserInfo user = SdkManager.getInstance().getCurrentUser();
        awaitLua("Lua function 2 <- success|" + user.getUid() + "|" + user.getToken());

        PlatformZhangyou.submitLoginInfo("createRole", "r1001", "勇者", "s1", "一区", 1, "0");
        TestHost.waitFor(() -> user.getRoleInfo() != null);
        PlatformZhangyou.submitLoginInfo("levelUp", "r1001", "勇者", "s1", "一区", 2, "0");
        // Each report_role call replaces the server's last parameters, so waiting on the level
        // shows the levelUp call arrived.
        TestHost.waitFor(() -> "2".equals(server.getLastParams("api/user/report_role").get("role_level")));
        PlatformZhangyou.submitLoginInfo("loginSuccess", "r1001", "", "s1", "一区", 2, "0");
        TestHost.waitFor(() -> "default".equals(server.getLastParams("api/user/report_role").get("role_name")));
        List<?> roles = (List<?>) server.getUserState(user.getUid()).get("roles");
        // createRole, levelUp and loginSuccess share role r1001 in zone s1, so the server keeps
        // one entry: level 2 from the later reports, and "default" as the name because
        // loginSuccess sent an empty one.
        assertEquals("[{zone_id=s1, zone_name=一区, role_id=r1001, role_name=default, role_level=2}]", roles.toString());
        PlatformZhangyou.sendGoogleInfo("NoviceGuide", "r1001", "勇者", "s1", "一区", "2", "3");
        PlatformZhangyou.sendGoogleInfo("BattleLevel", "r1001", "勇者", "t7", "b1", "m2", "s3");
        PlatformZhangyou.sendGoogleInfo("PayOk", "r1001", "勇者", "s1", "一区", "2", "30");
        String events = events();
        // Each event name is matched with a following space so, for example, "PayOk" must be a
        // whole event name in the log line.
        for (String event : new String[]{"CreateRole", "LevelUp", "EnterGame", "NoviceGuide", "BattleLevel", "PayOk"}) {
            assertTrue(event, events.contains("logEvent " + event + " "));
        }
        assertTrue(events.contains("guideId=3"));
        assertTrue(events.contains("taskid=t7"));
        assertTrue(events.contains("payMoney=30"));

        AppUtils.setClipText("ZV-CODE-1");
        TestHost.waitFor(() -> "ZV-CODE-1".equals(AppUtils.getClipText()));

        PlatformZhangyou.logout("");
        // peekNextStartedActivity leaves the intent queued, so the next line can still take and
        // check it.
        TestHost.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(UserCenterActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        PlatformZhangyou.exitGame(3);
        TestHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof LogoutDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The dialog is dismissed so it does not stay showing during the account switch.
        ShadowDialog.getLatestDialog().dismiss();

        PlatformZhangyou.switchAccount("");
        awaitLua("Lua global floatSwitchAccount <- ");
        // Switching account calls the Lua global floatSwitchAccount with an empty argument and
        // leaves the SDK logged out.
        assertFalse(SdkManager.getInstance().isLoggedIn());
    }

    @Test
    public void obbIsUnpackedOnceThenBannerMissingFileFalseUnreadableAsksPermission() throws Exception {
        // 示例游戏的 AppActivity 自己调 initObb；manifest 的版本号 1 与保存的 0 不同，首次进入要解包
        AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        String pkg = app.getPackageName();
        // main.1 matches version 1 in the manifest, the version the first start unpacks.
        File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + pkg + "/main.1." + pkg + ".obb");
        obb.getParentFile().mkdirs();
        byte[] script = "print('星辰')".getBytes(StandardCharsets.UTF_8);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
            zip.putNextEntry(new ZipEntry("src/main.lua"));
            zip.write(script);
        }

        ObbUtil.startObb();
        awaitLua("Lua global unzipObb <- true");
        // showObb must be the very first Lua line, sent before unpacking ends with true.
        assertTrue(lua().startsWith("Lua global unzipObb <- showObb\n"));
        assertArrayEquals(script, Files.readAllBytes(new File(game.getFilesDir(), "auc/src/main.lua").toPath()));
        // The unpacked script lands under files/auc byte for byte, and the intermediate
        // obbResource.zip is gone afterwards.
        assertFalse(new File(game.getFilesDir(), "obbResource.zip").exists());

        // 再次进入、或下次启动时版本未变：直接显示
        ShadowLog.reset();
        ObbUtil.startObb();
        ObbUtil.checkObbFile(ObbUtil.getObbCode());
        // With the version already saved, both calls report showBaner and nothing else, so the log
        // is compared whole.
        TestHost.waitFor(() -> lua().equals("Lua global unzipObb <- showBaner\nLua global unzipObb <- showBaner\n"));

        ShadowLog.reset();
        assertTrue(obb.delete());
        ObbUtil.checkObbFile(0);
        // With the obb file deleted, the check reports false to Lua.
        awaitLua("Lua global unzipObb <- false");

        // 读不了文件（这里它是个文件夹）：请游戏申请存储权限
        assertTrue(obb.mkdir());
        ObbUtil.checkObbFile(0);
        TestHost.waitFor(() -> shadowOf(game).getLastRequestedPermission() != null);
        // Reading fails because the path is now a folder, so the game is asked for
        // WRITE_EXTERNAL_STORAGE instead.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(game).getLastRequestedPermission().requestedPermissions[0]);
    }
}
