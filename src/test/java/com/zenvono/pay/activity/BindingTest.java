/*
 * Robolectric tests of third-party accounts through the login and bind-account screens. They cover
 * Google login, including a cancelled attempt, and moving a Google binding from one game account
 * to another after a confirm dialog. They also cover binding Facebook and then logging in with it.
 * The external sign-in screens never run: each test answers their start request with an id in an
 * extra, signin_id for Google and fb_user_id for Facebook. Ids are built from nanoTime, so each
 * run uses accounts the server has not seen.
 */
package com.zenvono.pay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.zenvono.pay.ZenvoNoSDK;
import com.zenvono.pay.dialog.CommonDialog;

import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Google 与 Facebook 账号：登录、绑定、已绑在别的账号上时换绑 */
@RunWith(RobolectricTestRunner.class)
public class BindingTest extends GameSession {

    /** 登录替身返回结果：Google 账号（signin_id）或 Facebook 账号（fb_user_id） */
    private static void signIn(Activity screen, String extra, String id) {
        // The screen must already have started sign-in for a result; this takes that request and
        // answers it with RESULT_OK and the id.
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra(extra, id));
    }

    @Test
    public void googleLoginAfterACancelledSignInThenGoogleBindAsksBeforeTakingItFromTheOtherAccount() throws Exception {
        String googleId = "g" + System.nanoTime();
        install("com.android.vending");
        click(Robolectric.buildActivity(LoginActivity.class).setup().get(), "ll_google");
        GoogleLoginActivity cancelled = open(GoogleLoginActivity.class);
        ShadowActivity.IntentForResult request = shadowOf(cancelled).getNextStartedActivityForResult();
        // A cancelled sign-in ends the Google screen without any login callback.
        shadowOf(cancelled).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertTrue(cancelled.isFinishing());
        assertNull(player.find("onLoginSuccess"));

        click(Robolectric.buildActivity(LoginActivity.class).setup().get(), "ll_google");
        signIn(open(GoogleLoginActivity.class), "signin_id", googleId);
        // The second attempt logs in and ties googleId to the account it returns.
        String googleUser = call("onLoginSuccess").split("\\|")[1];
        assertEquals(googleId, server.getUserState(googleUser).get("google"));

        // Cleared so the next call("onLoginSuccess") finds the guest login, not the Google one,
        // since find returns the earliest match.
        player.calls.clear();
        click(Robolectric.buildActivity(LoginActivity.class).setup().get(), "tv_guest_login");
        String guest = call("onLoginSuccess").split("\\|")[1];
        BindAccountActivity bind = Robolectric.buildActivity(BindAccountActivity.class).setup().get();
        await(() -> text(bind, "gp_tv_bind").equals("未绑定"));
        click(bind, "gp_bind");
        ShadowActivity.IntentForResult bindRequest = shadowOf(bind).getNextStartedActivityForResult();
        GoogleLoginActivity google = Robolectric.buildActivity(GoogleLoginActivity.class, bindRequest.intent).setup().get();
        signIn(google, "signin_id", googleId);
        // googleId already belongs to googleUser, so the bind asks for confirmation, and nothing
        // changes on the server until it is accepted.
        await(() -> dialog(CommonDialog.class) != null);
        CommonDialog ask = dialog(CommonDialog.class);
        assertEquals("该第三方账号已绑定其他游戏账号，是否改为绑定当前账号？", ((android.widget.TextView) find(
                ask.getWindow().getDecorView(), "af_tv_alert_msg")).getText().toString());
        assertEquals(googleId, server.getUserState(googleUser).get("google"));
        click(ask, "af_tv_affirm");
        call("onBindAccountSuccess|google");
        // Accepting resends the bind with forced=1, which moves the binding from googleUser to the
        // guest.
        assertEquals("1", server.getLastParams("api/user/bind_oauth").get("forced"));
        assertEquals(googleId, server.getUserState(guest).get("google"));
        assertNull(server.getUserState(googleUser).get("google"));

        assertTrue(google.isFinishing());
        // The Google screen's result is passed back by hand to the bind screen, which then shows
        // the bound state.
        shadowOf(bind).receiveResult(bindRequest.intent, shadowOf(google).getResultCode(), shadowOf(google).getResultIntent());
        assertEquals("已绑定", text(bind, "gp_tv_bind"));
    }

    @Test
    public void bindAccountShowsTheBindingsAndBindsFacebook() throws Exception {
        String uid = login();
        String facebookId = "fb" + System.nanoTime();
        // Kept by reference so the await below can tell, by identity, when a later bind_list
        // request has been recorded.
        Map<String, String> before = server.getLastParams("api/user/bind_list");
        ZenvoNoSDK.showBindAccount(game);
        BindAccountActivity screen = open(BindAccountActivity.class);
        // 等界面收到绑定状态的回答（布局里本来就写着未绑定），免得它晚到盖掉绑定结果
        await(() -> server.getLastParams("api/user/bind_list") != before
                && ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        await(() -> text(screen, "fb_tv_bind").equals("未绑定"));
        assertEquals("未绑定", text(screen, "gp_tv_bind"));
        click(screen, "fb_bind");
        signIn(screen, "fb_user_id", facebookId);
        call("onBindAccountSuccess|facebook");
        assertEquals("已绑定", text(screen, "fb_tv_bind"));
        assertEquals(facebookId, server.getUserState(uid).get("facebook"));

        ZenvoNoSDK.showBindAccount(game);
        BindAccountActivity again = open(BindAccountActivity.class);
        await(() -> text(again, "fb_tv_bind").equals("已绑定"));
        assertEquals("未绑定", text(again, "gp_tv_bind"));

        // 绑定之后，用这个 Facebook 账号登录进的是同一个游戏账号
        player.calls.clear();
        // Calls were cleared just before, so login()'s earlier onLoginSuccess is not matched here.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, "ll_facebook");
        signIn(login, "fb_user_id", facebookId);
        // The trailing | makes the uid match whole, not as the prefix of a longer uid.
        assertTrue(call("onLoginSuccess").startsWith("onLoginSuccess|" + uid + "|"));
    }
}
