package com.zenvono.pay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvono.commonapi.ApiClient;
import com.zenvono.commonapi.http.AppConfig;
import com.zenvono.commonapi.http.DeviceInfo;
import com.zenvono.pay.FloatBallManager;
import com.zenvono.pay.SdkConfig;
import com.zenvono.pay.SdkManager;
import com.zenvono.pay.entity.Area;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.inter.ZenvoNoSDKListener;
import com.zenvono.pay.net.ApiResponseCallback;
import com.zenvono.pay.utils.ResourceUtil;
import com.zenvono.stubserver.StubServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** 登录、用户中心和账号界面对模拟服务器：初始化、登录、绑定、小号、区号、分享 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    private static StubServer server;
    private Application app;
    private Activity game;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        if (server == null) {
            server = StubServer.start(0, "stubs/server/sample-data.json");
        }
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("AF_API_URL", server.getBaseUrl());
        SdkManager.getInstance().init(app);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // initSdk 的其余部分不在这里测：只接上游戏界面、监听和服务器下发的设置
        set("currentActivity", game);
        set("listener", new Recorder());
        Method loadMetaData = SdkManager.class.getDeclaredMethod("loadMetaData", Activity.class);
        loadMetaData.setAccessible(true);
        loadMetaData.invoke(SdkManager.getInstance(), game);
        AppConfig.init(game);
        DeviceInfo.collect(game);
        SdkConfig.init(game);
        SdkConfig.loadAreas(game);
        waitUntil(() -> SdkConfig.hasFacebookHomeUrl() && SdkConfig.areaList != null && SdkConfig.areaList.size() == 4);
    }

    private static void set(String field, Object value) throws Exception {
        Field f = SdkManager.class.getDeclaredField(field);
        f.setAccessible(true);
        f.set(SdkManager.getInstance(), value);
    }

    @After
    public void tearDown() {
        BaseActivity.finishAll();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private void waitFor(String event) throws InterruptedException {
        waitUntil(() -> events.contains(event));
    }

    private static void waitUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private static View view(Activity activity, String id) {
        View v = activity.findViewById(ResourceUtil.getId(activity, id));
        assertNotNull(id, v);
        return v;
    }

    private static String text(Activity activity, String id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    private void login() throws InterruptedException {
        final String[] data = new String[1];
        ApiClient.getInstance().touristLogin(app, "", new ApiResponseCallback(app) {
            public void succeedOnResponse(int code, String json) {
                data[0] = json;
            }

            public void failedOnError(int code, String msg) {
                data[0] = "ERR";
            }

            public void beginOnNetWork() {
            }
        });
        waitUntil(() -> data[0] != null);
        SdkManager.getInstance().setCurrentUser(UserInfo.fromJson(data[0]));
    }

    @Test
    public void checkPermissionResumesInitEvenWhenDenied() throws Exception {
        events.clear();
        String[] permissions = {"android.permission.WRITE_EXTERNAL_STORAGE"};
        Intent check = new Intent(app, CheckPermissionActivity.class).putExtra("permissions", permissions);
        CheckPermissionActivity permission = Robolectric.buildActivity(CheckPermissionActivity.class, check).setup().get();
        assertFalse(permission.isFinishing());
        permission.onRequestPermissionsResult(1, permissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(permission.isFinishing());
        waitFor("initSuccess");
    }

    @Test
    public void accountLoginRemembersChoiceAndOneKeyLogsInAsGuest() throws Exception {
        final boolean[] registered = new boolean[1];
        ApiClient.getInstance().register(app, "player01", "secret01", new ApiResponseCallback(app) {
            public void succeedOnResponse(int code, String json) {
                registered[0] = code == 1;
            }

            public void failedOnError(int code, String msg) {
            }

            public void beginOnNetWork() {
            }
        });
        waitUntil(() -> registered[0]);

        Intent intent = new Intent(app, LoginActivity.class).putExtra("username", "player01").putExtra("password", "secret01");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        assertEquals("player01", ((EditText) view(login, "et_name")).getText().toString());
        ((CheckBox) view(login, "cb_remember")).setChecked(false);
        view(login, "btn_login").performClick();
        waitFor("login");
        assertFalse(app.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("isMemory", true));
        assertEquals("player01", SdkManager.getInstance().getCurrentUser().getUsername());

        events.clear();
        Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class).putExtra("isGoOneKey", true)).setup();
        waitFor("login");
        assertEquals(1, SdkManager.getInstance().getCurrentUser().getIsGuest());

        LoginActivity back = Robolectric.buildActivity(LoginActivity.class).setup().get();
        back.onBackPressed();
        assertTrue(events.contains("cancel"));
    }

    @Test
    public void userCenterCountsAndMenu() throws Exception {
        login();
        UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        waitUntil(() -> FloatBallManager.getInstance().getMessageCount() == 2 && FloatBallManager.getInstance().getGiftCount() == 2);
        assertEquals("2", text(center, "tv_message_count"));
        assertEquals("2", text(center, "tv_gift_count"));
        String[][] menu = {{"ll_son_account", SonAccountActivity.class.getName()}, {"ll_custom_service", KefuActivity.class.getName()},
                {"ll_bind_account", BindAccountActivity.class.getName()}, {"ll_real_name", RealNameActivity.class.getName()},
                {"ll_change_pwd", RevisePasswordActivity.class.getName()}, {"ll_message", MessageActivity.class.getName()}};
        for (String[] item : menu) {
            view(center, item[0]).performClick();
            assertEquals(item[1], shadowOf(center).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void sonAccountsAreListedAndCreated() throws Exception {
        login();
        SonAccountActivity activity = Robolectric.buildActivity(SonAccountActivity.class).setup().get();
        ListView list = (ListView) view(activity, "lv_son_account");
        waitUntil(() -> text(activity, "tv_son_account_count").equals("已创建小号：0/5"));
        view(activity, "btn_create_son_account").performClick();
        waitUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("已创建小号：1/5", text(activity, "tv_son_account_count"));
    }

    @Test
    public void areaCodeIsChosenForBindPhone() throws Exception {
        login();
        BoundPhoneActivity phone = Robolectric.buildActivity(BoundPhoneActivity.class).setup().get();
        view(phone, "rl_area").performClick();
        ShadowActivity.IntentForResult request = shadowOf(phone).getNextStartedActivityForResult();
        assertEquals(10000, request.requestCode);
        ChoiceAreaCodeActivity choice = Robolectric.buildActivity(ChoiceAreaCodeActivity.class, request.intent).setup().get();
        ListView list = (ListView) view(choice, "lv_area");
        list.performItemClick(null, 1, 1);
        assertTrue(choice.isFinishing());
        assertEquals(10010, shadowOf(choice).getResultCode());
        Intent result = shadowOf(choice).getResultIntent();
        shadowOf(phone).receiveResult(request.intent, 10010, result);
        assertEquals("+" + ((Area) result.getSerializableExtra("get_area")).getCode(), text(phone, "tv_area"));
    }

    @Test
    public void facebookBindAndFacebookLogin() throws Exception {
        login();
        BindAccountActivity bind = Robolectric.buildActivity(BindAccountActivity.class).setup().get();
        waitUntil(() -> text(bind, "fb_tv_bind").equals("未绑定"));
        view(bind, "fb_bind").performClick();
        Intent facebook = shadowOf(bind).getNextStartedActivityForResult().intent;
        shadowOf(bind).receiveResult(facebook, Activity.RESULT_OK, new Intent().putExtra("fb_user_id", "fb-1001"));
        waitFor("bind:facebook");
        assertEquals("已绑定", text(bind, "fb_tv_bind"));

        events.clear();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        register.findViewById(ResourceUtil.getId(register, "ll_facebook")).performClick();
        facebook = shadowOf(register).getNextStartedActivityForResult().intent;
        shadowOf(register).receiveResult(facebook, Activity.RESULT_OK, new Intent().putExtra("fb_user_id", "fb-2002"));
        waitFor("login");
        assertTrue(SdkManager.getInstance().getCurrentUser().getUsername().startsWith("fb"));
    }

    @Test
    public void accountScreensOpen() throws Exception {
        login();
        Intent token = new Intent(app, LoginUseTokenActivity.class).putExtra("username", "someone").putExtra("token", "t");
        LoginUseTokenActivity tokenLogin = Robolectric.buildActivity(LoginUseTokenActivity.class, token).setup().get();
        view(tokenLogin, "tv_miss_pass").performClick();
        assertEquals(RevisePasswordActivity.class.getName(), shadowOf(tokenLogin).getNextStartedActivity().getComponent().getClassName());
        Robolectric.buildActivity(RevisePasswordActivity.class).setup();
        Robolectric.buildActivity(RealNameActivity.class).setup();
        KefuActivity kefu = Robolectric.buildActivity(KefuActivity.class).setup().get();
        view(kefu, "fl_ss").performClick();
        assertEquals(WebActivity.class.getName(), shadowOf(kefu).getNextStartedActivity().getComponent().getClassName());
        BindEmailActivity email = Robolectric.buildActivity(BindEmailActivity.class).setup().get();
        view(email, "anfan_btn_getcode").performClick();
        assertEquals("请输入邮箱", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void facebookShareSendsTheLink() throws Exception {
        Intent share = new Intent(app, FacebookShareActivity.class).setData(Uri.parse("https://example.org/game")).putExtra("topic", "来玩");
        FacebookShareActivity activity = Robolectric.buildActivity(FacebookShareActivity.class, share).setup().get();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        Intent inner = sent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("来玩\nhttps://example.org/game", inner.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(activity.isFinishing());
    }

    private class Recorder implements ZenvoNoSDKListener {
        public void onInitSuccess() {
            events.add("initSuccess");
        }

        public void onInitFailure(String msg) {
            events.add("initFailure");
        }

        public void onLoginSuccess(String userId, String data) {
            events.add("login");
        }

        public void onLoginFailure(String msg) {
            events.add("loginFailure:" + msg);
        }

        public void onLoginCancel() {
            events.add("cancel");
        }

        public void onChangeUser() {
        }

        public void onPaySuccess(String orderId, String price) {
        }

        public void onPayFailure(String orderId, String msg) {
        }

        public void onPayCancel() {
        }

        public void onPayUnderway(String orderId) {
        }

        public void onRealNameRegister(String idCard) {
        }

        public void onLogout() {
        }

        public void onBindAccountSuccess(String account) {
            events.add("bind:" + account);
        }
    }
}
