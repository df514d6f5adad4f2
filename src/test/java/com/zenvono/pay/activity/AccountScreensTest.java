/*
 * Robolectric tests that drive the account settings screens like a player would, through the
 * GameSession helpers, against the in-process server. Each test logs in first and then checks the
 * outcome on both sides: the server's stored user state and SdkManager's current user, plus toasts
 * for refusals. Codes the screens request are read back from the server by the mobile number or
 * address they were sent to.
 */
package com.zenvono.pay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.zenvono.commonapi.http.HttpUtil;
import com.zenvono.pay.SdkManager;
import com.zenvono.pay.TestHost;
import com.zenvono.pay.dialog.RealNameDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** 账号设置界面：改密码、找回密码、绑定手机和邮箱、实名认证 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest extends GameSession {

    /** 在绑定手机界面输入号码，用服务器发到“区号+号码”的验证码绑定 */
    private void bindPhone(BoundPhoneActivity screen, String number) throws InterruptedException {
        // The area label reads like "+852", so dropping the plus gives the key the server files
        // codes under: "+852" and "61234567" give "85261234567".
        String mobile = text(screen, "tv_area").substring(1) + number;
        type(screen, "et_phone", number);
        click(screen, "btn_code");
        await(() -> server.getSentCode(mobile) != null);
        type(screen, "et_code", server.getSentCode(mobile));
        click(screen, "btn_affirm");
        await(screen::isFinishing);
    }

    @Test
    public void phoneIsBoundWithTheChosenAreaCode() throws Exception {
        String uid = login();
        BoundPhoneActivity screen = Robolectric.buildActivity(BoundPhoneActivity.class).setup().get();
        assertEquals("+86", text(screen, "tv_area"));
        click(screen, "rl_area");
        // Robolectric does not run the started activity, so the chooser is built from the captured
        // intent and its result is handed back by receiveResult below.
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        ChoiceAreaCodeActivity choice = Robolectric.buildActivity(ChoiceAreaCodeActivity.class, request.intent).setup().get();
        ((ListView) view(choice, "lv_area")).performItemClick(null, 1, 1);
        // Clicking position 1, the list's second row, finishes the chooser; +852 is expected after
        // its result arrives.
        assertTrue(choice.isFinishing());
        shadowOf(screen).receiveResult(request.intent, shadowOf(choice).getResultCode(), shadowOf(choice).getResultIntent());
        assertEquals("+852", text(screen, "tv_area"));

        // A number derived from nanoTime keeps runs from colliding on the server: a remainder of
        // 42 gives "60000042".
        String number = String.format("6%07d", System.nanoTime() % 10000000);
        type(screen, "et_phone", number);
        click(screen, "btn_code");
        await(() -> server.getSentCode("852" + number) != null);
        String code = server.getSentCode("852" + number);
        // One more than the real code, wrapped to six digits, so it is always wrong: "999999"
        // becomes "000000".
        type(screen, "et_code", String.format("%06d", (Integer.parseInt(code) + 1) % 1000000));
        ShadowToast.reset();
        click(screen, "btn_affirm");
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        type(screen, "et_code", code);
        click(screen, "btn_affirm");
        await(screen::isFinishing);
        // 155 is the result code the screen sets after a successful bind.
        assertEquals(155, shadowOf(screen).getResultCode());
        assertEquals("852" + number, server.getUserState(uid).get("mobile"));
        assertEquals("852" + number, SdkManager.getInstance().getCurrentUser().getMobile());
    }

    @Test
    public void passwordIsResetWithThePhoneCodeAndChangedWithTheOldOne() throws Exception {
        String uid = login();
        // The stored mobile includes the 86 prefix, and substring(2) strips it for the input
        // field: "8613900000042" becomes "13900000042".
        String mobile = String.format("86139%08d", System.nanoTime() % 100000000);
        bindPhone(Robolectric.buildActivity(BoundPhoneActivity.class).setup().get(), mobile.substring(2));
        String oldPassword = password(uid);

        // The first child of tabs, clicked next, switches this screen to resetting by phone code.
        RevisePasswordActivity reset = Robolectric.buildActivity(RevisePasswordActivity.class).setup().get();
        ((ViewGroup) view(reset, "tabs")).getChildAt(0).performClick();
        ShadowToast.reset();
        click(reset, "btn_get_code");
        await(() -> ShadowToast.getTextOfLatestToast() != null);   // 界面已收到验证码的答复
        type(reset, "et_code", server.getSentCode(mobile));
        click(reset, "anfan_btn_next");
        // The code step opens the new-password panel straight away.
        assertEquals(View.VISIBLE, view(reset, "ll_resetting_pwd").getVisibility());
        type(reset, "et_pwd", "reset0001");
        type(reset, "et_again_pwd", "reset0001");
        click(reset, "anfan_btn_confirm");
        call("onChangeUser");
        assertEquals("reset0001", password(uid));

        // accountLogin gives null for a refused login and the uid otherwise, so the old password
        // must now fail.
        assertNull(accountLogin(name(uid), oldPassword));
        assertEquals(uid, accountLogin(name(uid), "reset0001"));
        // Cleared so the next call("onChangeUser") waits for a new callback instead of matching
        // the one from the reset.
        player.calls.clear();
        RevisePasswordActivity change = Robolectric.buildActivity(RevisePasswordActivity.class).setup().get();
        type(change, "et_pwd1", "reset0001");
        type(change, "et_pwd2", "change001");
        type(change, "et_pwd3", "change001");
        click(change, "anfan_uppass_updatebtn");
        call("onChangeUser");
        assertNull(accountLogin(name(uid), "reset0001"));
        assertEquals(uid, accountLogin(name(uid), "change001"));
    }

    @Test
    public void emailIsBoundWithTheCodeSentToIt() throws Exception {
        String uid = login();
        BindEmailActivity screen = Robolectric.buildActivity(BindEmailActivity.class).setup().get();
        type(screen, "et_phone", "player@example.org");
        click(screen, "anfan_btn_getcode");
        await(() -> server.getSentCode("player@example.org") != null);
        type(screen, "et_code", server.getSentCode("player@example.org"));
        click(screen, "anfan_bound_phone_boundbtn");
        await(screen::isFinishing);
        assertEquals("player@example.org", server.getUserState(uid).get("email"));
        assertEquals("player@example.org", SdkManager.getInstance().getCurrentUser().getEmail());
    }

    @Test
    public void realNameIsSubmittedAndTheServersRefusalShows() throws Exception {
        String uid = login();
        RealNameActivity screen = Robolectric.buildActivity(RealNameActivity.class).setup().get();
        type(screen, "et_real_name", "张三");
        type(screen, "et_id_number", "110105194912310021");
        click(screen, "btn_affirm");
        await(screen::isFinishing);
        assertEquals("110105194912310021", server.getUserState(uid).get("card_id"));
        assertTrue(SdkManager.getInstance().getCurrentUser().realNameVerified);

        RealNameDialog dialog = new RealNameDialog(game, true, false);
        dialog.show();
        View root = dialog.getWindow().getDecorView();
        ((EditText) find(root, "et_real_name")).setText("李四");
        ((EditText) find(root, "et_id_number")).setText("110105198001010017");
        // 替身服务器收下所有格式正确的实名：用错的签名密钥让它拒绝
        HttpUtil.signKey = "not-the-key";
        ShadowToast.reset();
        find(root, "btn_affirm").performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("签名错误", ShadowToast.getTextOfLatestToast());
        // The refused submission leaves the dialog open and the stored card_id unchanged.
        assertTrue(dialog.isShowing());
        assertEquals("110105194912310021", server.getUserState(uid).get("card_id"));
        // signKey is static, so it is restored from AF_APPKEY before the retry and before any
        // later test signs a request.
        HttpUtil.signKey = TestHost.metaData().getString("AF_APPKEY");
        find(root, "btn_affirm").performClick();
        await(() -> !dialog.isShowing());
        assertEquals("110105198001010017", server.getUserState(uid).get("card_id"));
    }

    @Test
    public void passwordChangeChecksTheInputFirstAndShowsTheServersRefusal() throws Exception {
        String uid = login();
        String old = password(uid);
        RevisePasswordActivity screen = Robolectric.buildActivity(RevisePasswordActivity.class).setup().get();
        // Each row holds the old password, the new one, the repeat and the expected toast: new
        // equal to old, repeat not matching, and a wrong old password.
        String[][] cases = {{old, old, old, "新密码不能与原密码相同"}, {old, "newpass1", "newpass2", "两次输入的新密码不一致"},
                {"not-" + old, "newpass1", "newpass1", "原密码错误"}};
        for (String[] input : cases) {
            type(screen, "et_pwd1", input[0]);
            type(screen, "et_pwd2", input[1]);
            type(screen, "et_pwd3", input[2]);
            // Cleared so the await sees this case's toast, not the previous one.
            ShadowToast.reset();
            click(screen, "anfan_uppass_updatebtn");
            await(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(input[3], ShadowToast.getTextOfLatestToast());
        }
        // No case changed the password or reported onChangeUser.
        assertEquals(old, password(uid));
        assertNull(player.find("onChangeUser"));
    }
}
