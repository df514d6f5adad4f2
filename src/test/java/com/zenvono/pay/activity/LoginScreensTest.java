/*
 * Tests the SDK login screens against the local server: switching and deleting saved accounts, a
 * player who is not remembered landing on the account page, password refusals, guest login and
 * cancel, and registration with its agreement and input checks. Each test starts from
 * GameSession's fresh init and usually logs in a guest first. It then drives activities and
 * dialogs by resource name and checks both the game's callbacks and the user records on the
 * server. The saved-account test also moves and renames the database file to exercise reading from
 * external storage and reopening after a failed open.
 */
package com.zenvono.pay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import com.zenvono.commonapi.ApiClient;
import com.zenvono.commonapi.app.config.DatabaseConfig;
import com.zenvono.commonapi.net.RequestCallback;
import com.zenvono.pay.ZenvoNoSDK;
import com.zenvono.pay.dao.UserDao;
import com.zenvono.pay.dialog.AgreementDialog;
import com.zenvono.pay.dialog.CommonDialog;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.utils.AppDirs;
import com.zenvono.pay.utils.DesCipher;
import com.zenvono.pay.view.AccountListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

/** 登录界面：保存的账号、账号密码登录、游客登录、注册 */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest extends GameSession {

    /** 在账号下拉列表的一行上抬起手指：点在右侧清除图标上，或点在名字上 */
    private static void touchRow(AccountListView list, int position, boolean onClearIcon) {
        // The row is taken straight from the adapter and measured and laid out at 600x100 by hand,
        // because the popup list is never drawn in the test.
        View row = list.getAdapter().getView(position, null, list);
        row.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        row.layout(0, 0, 600, 100);
        // Only ACTION_UP is sent, at y=50 (mid-row) and x=598 (right edge) or x=5, so the row must
        // act on the up event alone.
        row.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, onClearIcon ? 598 : 5, 50, 0));
    }

    @Test
    public void savedAccountsArePickedDeletedAndLoggedInWithTheirToken() throws Exception {
        // The registered account logs in last, so the saved list holds two accounts with that one
        // as the current account.
        String guest = login();
        String other = login2();
        // 账号库在应用私有目录：SD卡上已有的库首次打开时复制过来，没有SD卡也照样读写，打开失败一次后还能再打开
        UserDao dao = UserDao.getInstance(app);
        // Reflection reads the Context the DAO holds, to get the exact database file path it
        // opens.
        Field daoContext = UserDao.class.getDeclaredField("context");
        daoContext.setAccessible(true);
        File db = ((Context) daoContext.get(dao)).getDatabasePath(DatabaseConfig.DB_NAME), sdDb = new File(AppDirs.rootDir, DatabaseConfig.DB_NAME);
        // After the move only the SD-card copy exists; getting 2 users shows it was read, and
        // deleting it afterwards shows the private copy now stands on its own.
        Files.move(db.toPath(), sdDb.toPath());
        assertEquals(2, dao.getUsers().size());
        assertTrue(sdDb.delete());
        // With storage removed and a directory put where the database file belongs, logout runs
        // while the database cannot be opened.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        File aside = new File(db.getPath() + ".aside");
        assertTrue(db.renameTo(aside) && db.mkdir());
        dao.logout(other);
        assertTrue(db.delete() && aside.renameTo(db));
        // Once the file is back, the same DAO opens it again and still reads both users.
        assertEquals(2, dao.getUsers().size());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 名字照旧加密存放
        assertEquals("RMy+RUePCXHpct8PRFRKjg==", DesCipher.desEncryptString("玩家player", "anfengpaysdkuser"));
        assertEquals("玩家player", DesCipher.desDecryptString("RMy+RUePCXHpct8PRFRKjg==", "anfengpaysdkuser"));
        ZenvoNoSDK.goClickLogin(game);
        LoginUseTokenActivity screen = open(LoginUseTokenActivity.class);
        // The account screen first shows the account that logged in last.
        assertEquals(name(other), text(screen, "tv_username"));

        click(screen, "ll_login");
        // The popup content exists once ll_login has been clicked; row 0 is the current account
        // and row 1 is the guest.
        AccountListView list = (AccountListView) screen.accountPopup.getContentView();
        assertEquals(2, list.getAdapter().getCount());
        touchRow(list, 1, false);
        assertEquals(name(guest), text(screen, "tv_username"));

        click(screen, "ll_login");
        // The popup is opened again before row 0's clear icon is touched; confirming the dialog
        // removes that account from the DAO.
        touchRow(list, 0, true);
        click(dialog(CommonDialog.class), "af_tv_affirm");
        for (UserInfo saved : UserDao.getInstance(app).getUsers()) {
            assertFalse(saved.getUid().equals(other));
        }

        player.calls.clear();
        click(screen, "af_btn_login");
        // Logging in from this screen uses the selected guest account, so the callback carries the
        // guest's uid.
        assertTrue(call("onLoginSuccess").startsWith("onLoginSuccess|" + guest + "|"));
    }

    /** 第二个账号：在替身服务器注册后用账号密码登录 */
    private String login2() throws InterruptedException {
        String[] answer = new String[1];
        // Registers through ApiClient directly with a name suffixed by System.nanoTime modulo
        // 100000000, and waits for either callback; the answer itself is not checked before
        // logging in through the login screen.
        String name = "player" + System.nanoTime() % 100000000;
        ApiClient.getInstance().register(app, name, "secret01", new RequestCallback<String>() {
            public void beginOnNetWork() {
            }

            public void succeedOnResult(String result) {
                answer[0] = result;
            }

            public void failedOnError(int code, String msg) {
                answer[0] = msg;
            }
        });
        await(() -> answer[0] != null);
        return accountLogin(name, "secret01");
    }

    @Test
    public void aPlayerNotRememberedGetsTheAccountPageAndDeletingTheLastAccountLogsInAsGuest() throws Exception {
        String uid = login();
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((CheckBox) view(screen, "cb_remember")).setChecked(false);
        type(screen, "et_name", name(uid));
        type(screen, "et_pwd", password(uid));
        click(screen, "btn_login");
        call("onLoginSuccess");

        // 游戏下次启动：不自动登录，停在账号界面
        player.calls.clear();
        // Running sdkInit and Login again imitates the next game start; with remember off, no
        // onLoginSuccess arrives and the account screen opens instead.
        ZenvoNoSDK.sdkInit(game, player);
        call("onInitSuccess");
        ZenvoNoSDK.Login(game);
        LoginUseTokenActivity account = open(LoginUseTokenActivity.class);
        assertEquals(name(uid), text(account, "tv_username"));
        assertNull(player.find("onLoginSuccess"));

        click(account, "ll_login");
        // Deleting the only saved account leaves the DAO empty; the SDK then opens LoginActivity,
        // and the guest login gives back the same uid.
        touchRow((AccountListView) account.accountPopup.getContentView(), 0, true);
        click(dialog(CommonDialog.class), "af_tv_affirm");
        assertTrue(UserDao.getInstance(app).getUsers().isEmpty());
        open(LoginActivity.class);
        assertTrue(call("onLoginSuccess").startsWith("onLoginSuccess|" + uid + "|"));
    }

    @Test
    public void accountLoginRefusesAWrongPasswordThenGuestLoginAndBack() throws Exception {
        String uid = login();
        // A wrong password such as not-<password> must give no onLoginSuccess and the server's
        // error toast.
        assertNull(accountLogin(name(uid), "not-" + password(uid)));
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());

        assertEquals(uid, accountLogin(name(uid), password(uid)));

        player.calls.clear();
        // A guest login on this device returns the uid from the first login.
        click(Robolectric.buildActivity(LoginActivity.class).setup().get(), "tv_guest_login");
        assertTrue(call("onLoginSuccess").startsWith("onLoginSuccess|" + uid + "|"));

        Robolectric.buildActivity(LoginActivity.class).setup().get().onBackPressed();
        // Backing out of a new login screen reports onLoginCancel to the game.
        assertNotNull(player.find("onLoginCancel"));
    }

    @Test
    public void registerTakesTheServersNameAfterTheAgreementIsTicked() throws Exception {
        click(Robolectric.buildActivity(LoginActivity.class).setup().get(), "tv_register");
        RegisterActivity screen = open(RegisterActivity.class);
        // The register screen comes from the queued intent; its name field fills in later with a
        // server-proposed name starting with zv.
        await(() -> text(screen, "et_name").startsWith("zv"));
        String name = text(screen, "et_name");
        CheckBox agree = (CheckBox) view(screen, "af_cb_user_agree");
        // With the agreement unticked, the click shows AgreementDialog, and confirming it ticks
        // the box; a second click then registers and logs in.
        agree.setChecked(false);
        type(screen, "et_pwd", "secret01");
        click(screen, "btn_register");
        click(dialog(AgreementDialog.class), "af_tv_affirm");
        assertTrue(agree.isChecked());

        click(screen, "btn_register");
        String uid = call("onLoginSuccess").split("\\|")[1];
        assertEquals(name, name(uid));
        assertEquals("secret01", password(uid));
    }

    @Test
    public void registerChecksNameAndPasswordFirstAndShowsTheServersRefusal() throws Exception {
        // The guest's server name serves as a name that is already taken.
        String taken = name(login());
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Each row is name, password and expected toast: three local checks (all digits, a
        // 5-character name, a 5-character password), then the server's duplicate-name refusal.
        String[][] cases = {{"12345678", "secret01", "账号不能全为数字"}, {"abc12", "secret01", "账号长度为6-15位"},
                {"player01x", "12345", "密码长度为6-20位"}, {taken, "secret01", "用户名已存在"}};
        for (String[] input : cases) {
            type(screen, "et_name", input[0]);
            type(screen, "et_pwd", input[1]);
            // Toasts are reset for each case, so the wait ends only on this click's toast.
            ShadowToast.reset();
            click(screen, "btn_register");
            await(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(input[2], ShadowToast.getTextOfLatestToast());
        }
        // None of the four attempts logs the player in.
        assertNull(player.find("onLoginSuccess"));
    }
}
