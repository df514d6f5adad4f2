/*
 * Shared setup for the Robolectric tests. It keeps one in-process StubServer per JVM and resets
 * each test to a fresh install whose AF_API_URL meta-data points at that server. Its Game listener
 * records each SDK callback as a string. Tests call setUp first and then block with waitFor, which
 * runs the main looper until a condition holds.
 */
package com.zenvono.pay;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import com.android.vending.billing.StandInBillingService;
import com.zenvono.pay.dao.UserDao;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.inter.ZenvoNoSDKListener;
import com.zenvono.stubserver.StubServer;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.security.Security;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * 测试宿主：进程内启动替身服务器并把 AF_API_URL 指向它；
 * 另做 Android 设备上本来就有、Robolectric 没有的两件事（见 decisions.md）：
 * BouncyCastle 排在首位，外部存储已挂载。
 */
public final class TestHost {

    private static StubServer server;

    private TestHost() {
    }

    /**
     * Synchronized lazy start: port 0 lets the server take any free port, and later calls reuse
     * the same instance and its data.
     */
    public static synchronized StubServer server() throws Exception {
        if (server == null) {
            server = StubServer.start(0, "stubs/server/sample-data.json");
        }
        return server;
    }

    /** 每个测试开始时调用，返回宿主 Application：新安装，没有保存的玩家 */
    public static Application setUp() throws Exception {
        Application app = prepareDevice();
        // The SDK finds the server through this manifest meta-data entry, edited in place.
        metaData().putString("AF_API_URL", server().getBaseUrl());
        UserDao users = UserDao.getInstance(app);
        // Removes every saved user, so each test begins with no stored player.
        for (UserInfo user : users.getUsers()) {
            users.deleteUser(user.getUid(), user.getUsername());
        }
        // 上个测试登录后的心跳计时器停下（它在自己的线程里读写账号库），悬浮球重新建
        if (SdkManager.getContext() != null) {
            FloatBallManager.getInstance().destroy();
        }
        // These static values outlive a test, so they are cleared here along with the billing
        // service's state.
        SdkManager.floatingBallShown = false;
        StandInBillingService.reset();
        return app;
    }

    /** 设备本来的样子：BouncyCastle 在首位，外部存储已挂载且可写 */
    public static Application prepareDevice() {
        // insertProviderAt does nothing and returns -1 when a provider of that name is already
        // installed, so BC is removed first to make sure it lands at position 1.
        Security.removeProvider("BC");
        Security.insertProviderAt(new BouncyCastleProvider(), 1);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return app;
    }

    /** 宿主应用的 manifest meta-data（可改，例如换掉 AF_APPKEY） */
    public static Bundle metaData() {
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
    }

    /** 游戏一方：记下 SDK 的每个回调，如 "onLoginSuccess|uid|token" */
    public static class Game implements ZenvoNoSDKListener {
        /**
         * Copy-on-write, so find can iterate while a callback is being added without a
         * ConcurrentModificationException.
         */
        public final List<String> calls = new CopyOnWriteArrayList<>();

        /** 等到收到以 name 开头的回调，返回它 */
        public String await(String name) throws InterruptedException {
            waitFor(() -> find(name) != null);
            return find(name);
        }

        public String find(String name) {
            for (String call : calls) {
                // A prefix match returns the earliest recorded call: "onLoginSuccess" matches
                // "onLoginSuccess|uid|token", so a test must clear calls before waiting for a
                // second call of the same kind.
                if (call.startsWith(name)) {
                    return call;
                }
            }
            return null;
        }

        private void add(String... parts) {
            // The name and arguments are joined with |, so onPayFailure("A1", "x") is stored as
            // "onPayFailure|A1|x".
            calls.add(String.join("|", parts));
        }

        public void onInitSuccess() { add("onInitSuccess"); }
        public void onInitFailure(String msg) { add("onInitFailure", msg); }
        public void onLoginSuccess(String userId, String token) { add("onLoginSuccess", userId, token); }
        public void onLoginFailure(String msg) { add("onLoginFailure", msg); }
        public void onLoginCancel() { add("onLoginCancel"); }
        public void onChangeUser() { add("onChangeUser"); }
        public void onPaySuccess(String orderId, String price) { add("onPaySuccess", orderId, price); }
        public void onPayFailure(String orderId, String msg) { add("onPayFailure", orderId, msg); }
        public void onPayCancel() { add("onPayCancel"); }
        public void onPayUnderway(String orderId) { add("onPayUnderway", orderId); }
        public void onRealNameRegister(String idCard) { add("onRealNameRegister", idCard); }
        public void onLogout() { add("onLogout"); }
        public void onBindAccountSuccess(String account) { add("onBindAccountSuccess", account); }
    }

    /** 让主线程处理消息，直到条件成立（最多 10 秒） */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Idling the main looper runs posted callbacks; the short sleep gives background
            // threads time between checks.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
