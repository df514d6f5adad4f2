/*
 * Robolectric tests that drive the SDK's user center, floating ball and customer-service screen
 * through helpers inherited from GameSession, finding views by their resource-id names. Each test
 * checks what the shadowed application started next, texts on views, toasts, dialogs and ShadowLog
 * lines. The ball test also counts log lines by tag and message prefix to prove each online-time
 * event is logged once across a second heartbeat.
 */
package com.zenvono.pay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;

import com.zenvono.pay.ZenvoNoSDK;
import com.zenvono.pay.utils.SharedPrefsHelper;
import com.zenvono.pay.view.LoadingDialog;
import com.zenvono.pay.view.RedPointView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** 用户中心、悬浮球、客服 */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest extends GameSession {

    @Test
    public void userCenterOpensFromTheSdkAndTheBallAndEachEntryOpensItsScreen() throws Exception {
        login();
        // The ball only exists after login(), so logging in must come first.
        ball().performClick();
        started(UserCenterActivity.class);
        ZenvoNoSDK.showUserCenter(game);
        UserCenterActivity center = open(UserCenterActivity.class);
        // The counts are awaited rather than asserted because they may be filled in after the
        // screen opens.
        await(() -> text(center, "tv_message_count").equals("2") && text(center, "tv_gift_count").equals("2"));

        // Each row pairs a clickable layout id in the center with the activity class its click
        // must start.
        Object[][] entries = {{"ll_recharge", RechargeActivity.class}, {"ll_message", MessageActivity.class},
                {"ll_card", CardActivity.class}, {"ll_gift", GameGiftBagActivity.class},
                {"ll_pay_record", PayRecordActivity.class}, {"ll_more_game", MoreGameActivity.class},
                {"ll_bind_phone", BoundPhoneActivity.class}, {"ll_bind_email", BindEmailActivity.class},
                {"ll_bind_account", BindAccountActivity.class}, {"ll_real_name", RealNameActivity.class},
                {"ll_change_pwd", RevisePasswordActivity.class}, {"ll_custom_service", KefuActivity.class}};
        for (Object[] entry : entries) {
            click(center, (String) entry[0]);
            // getNextStartedActivity removes the intent it returns, so each click is matched
            // against its own started activity. The started intent carries only a component name,
            // so class names are compared.
            assertEquals(((Class<?>) entry[1]).getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }

        click(center, "ll_son_account");
        SonAccountActivity sons = open(SonAccountActivity.class);
        // Creating a sub account before the list has loaded could be overwritten by that load.
        await(() -> dialog(LoadingDialog.class) == null);   // 小号列表已载入，再建小号
        // The 5 in "0/5" is the sub-account limit shown on the screen.
        assertEquals("已创建小号：0/5", text(sons, "tv_son_account_count"));
        click(sons, "btn_create_son_account");
        ListView list = (ListView) view(sons, "lv_son_account");
        await(() -> list.getAdapter().getCount() == 1);
        assertEquals("已创建小号：1/5", text(sons, "tv_son_account_count"));
        // Reopening from the center shows the new account comes back from a fresh load, not only
        // from the first screen's adapter.
        click(center, "ll_son_account");
        SonAccountActivity listed = open(SonAccountActivity.class);
        await(() -> ((ListView) view(listed, "lv_son_account")).getAdapter().getCount() == 1);

        click(center, "ll_switch_account");
        call("onChangeUser");
    }

    @Test
    public void customerServicePageOpensAndMessengerOnlyWhenInstalled() throws Exception {
        ZenvoNoSDK.showKefuSupport(game);
        KefuActivity kefu = open(KefuActivity.class);
        click(kefu, "fl_ss");
        WebActivity page = open(WebActivity.class);
        assertEquals(server.getBaseUrl() + "page/service", shadowOf(page.webView).getLastLoadedUrl());

        click(kefu, "fl_rg");
        assertEquals("请先安装 Facebook Messenger", ShadowToast.getTextOfLatestToast());
        install("com.facebook.orca");
        click(kefu, "fl_rg");
        Intent messenger = shadowOf(app).getNextStartedActivity();
        assertEquals("fb-messenger://user/100000000000001/", messenger.getDataString());
        assertEquals("com.facebook.orca", messenger.getPackage());
    }

    /**
     * Returns how many messages under the tag start with the prefix. The trailing space in
     * prefixes such as "logEvent a2 " keeps that event from also counting "logEvent a21 ...".
     */
    private static int logs(String tag, String start) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(start)) {
                n++;
            }
        }
        return n;
    }

    /**
     * Builds a one-pointer event with zero times at (x, y) and dispatches it straight to the view,
     * so its touch handling runs without a real gesture.
     */
    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void ballShowsSnapsToAnEdgeShowsTheRedPointAndOnlineMinutesFireOnce() throws Exception {
        // 之前已累计在线 60 分钟：第一次心跳就过了所有在线时长的档位
        SharedPrefsHelper.putInt(app, "count", 60);
        login();
        ImageView ball = ball();
        assertTrue(ball.isShown());
        // The ball's position is read from its parent's window layout params, which the drag is
        // expected to change.
        ViewGroup layout = (ViewGroup) ball.getParent();
        WindowManager.LayoutParams position = (WindowManager.LayoutParams) layout.getLayoutParams();
        touch(ball, MotionEvent.ACTION_DOWN, 10, 10);
        touch(ball, MotionEvent.ACTION_MOVE, 250, 200);
        touch(ball, MotionEvent.ACTION_UP, 250, 200);
        // 190 is the drag's vertical distance, 200 − 10.
        assertEquals(190, position.y);
        int rightEdge = game.getResources().getDisplayMetrics().widthPixels - ball.getWidth();
        // x is awaited because reaching the right edge (screen width minus ball width) happens
        // after the touch ends.
        await(() -> position.x == rightEdge);

        ZenvoNoSDK.showUserCenter(game);
        open(UserCenterActivity.class);
        // The red point is expected as the last child added to the ball's layout.
        View redPoint = layout.getChildAt(layout.getChildCount() - 1);
        assertTrue(redPoint instanceof RedPointView);
        await(() -> redPoint.getVisibility() == View.VISIBLE);

        // 游戏回到前台：心跳再来一次，已打过的点不再打
        await(() -> logs("FirebaseAnalytics", "logEvent a21 ") == 1);
        // Walks the game screen through pause, stop, restart, start and resume to bring it back to
        // the foreground.
        gameScreen.pause().stop().restart().start().resume();
        await(() -> logs("FloatBallMgr", "心跳次数") >= 2);
        Thread.sleep(500);   // 第二跳在心跳线程里查完、不再打点
        for (int event = 9; event <= 21; event++) {
            // Events a9 through a21 must each appear exactly once; the assertion message names the
            // event that failed.
            assertEquals("a" + event, 1, logs("FirebaseAnalytics", "logEvent a" + event + " "));
        }

        // 游戏换到新界面（旧界面已结束）再初始化、登录：悬浮球建在新界面上
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        game.finish();
        gameScreen.pause().stop().destroy();
        ZenvoNoSDK.sdkInit(next, player);
        ZenvoNoSDK.Login(next);
        // The ball must be rebuilt with the new screen as its context, not left on the finished
        // one.
        await(() -> ball() != null && ball().getContext() == next);
    }
}
