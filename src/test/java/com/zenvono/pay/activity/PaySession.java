/*
 * Adds what payment tests need on top of GameSession: waiting for an activity the SDK starts,
 * fetching pages from the local server, playing through the web pay page, and calling server APIs
 * as the current player. After each test every SDK dialog and BaseActivity is closed, so no
 * screens carry over.
 */
package com.zenvono.pay.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.zenvono.commonapi.net.RequestClient;
import com.zenvono.pay.dialog.BaseDialog;
import com.zenvono.pay.net.ApiResponseCallback;

import org.json.JSONObject;
import org.junit.After;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 支付测试的共同部分：等 SDK 打开的界面、网页支付页面、以玩家身份调接口做准备 */
abstract class PaySession extends GameSession {

    @After
    public void closeScreens() {
        BaseDialog.dismissAll();
        BaseActivity.finishAll();
    }

    /** 等 SDK 打开 type 界面（跳过别的）并建起来 */
    <T extends Activity> T next(Class<T> type) throws InterruptedException {
        // Unlike started, this keeps polling: each pass takes intents off the started-activity
        // queue and drops those that do not match, until the wanted one appears.
        Intent[] found = new Intent[1];
        await(() -> {
            Intent i;
            while (found[0] == null && (i = shadowOf(app).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return Robolectric.buildActivity(type, found[0]).setup().get();
    }

    static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** 玩家在网页支付页面点 pay（确认）或 cancel；结果页的脚本调用 window.sdk.payResult */
    void playPayPage(WebActivity web, String link) throws Exception {
        // Fetches the page the web view last loaded, follows the link with the given id, and reads
        // payResult(true,'a','b')-style arguments from the result page's script.
        String page = get(shadowOf(web.webView).getLastLoadedUrl());
        Matcher href = Pattern.compile("id='" + link + "' href='([^']+)'").matcher(page);
        assertTrue(page, href.find());
        String done = get(server.getBaseUrl() + href.group(1));
        Matcher call = Pattern.compile("payResult\\((true|false),'([^']*)','([^']*)'\\)").matcher(done);
        assertTrue(done, call.find());
        Object sdk = shadowOf(web.webView).getJavascriptInterface("sdk");
        // Calls payResult on the registered sdk JavaScript interface with the parsed values, as
        // the page script would; setAccessible allows the call even if that class is not public.
        Method payResult = sdk.getClass().getMethod("payResult", boolean.class, String.class, String.class);
        payResult.setAccessible(true);
        payResult.invoke(sdk, Boolean.parseBoolean(call.group(1)), call.group(2), call.group(3));
    }

    /** 以当前玩家调一个服务器接口，返回 data */
    String api(String path, String... params) throws Exception {
        Map<String, String> map = new HashMap<>();
        // params are key and value pairs and must have an even length.
        for (int i = 0; i < params.length; i += 2) {
            map.put(params[i], params[i + 1]);
        }
        String[] data = new String[1];
        // Either callback's text ends the wait, so an error message comes back like data and
        // callers parse it.
        RequestClient.get(game, path, map, new ApiResponseCallback(game) {
            public void beginOnNetWork() {
            }

            public void failedOnError(int code, String error) {
                data[0] = error;
            }

            public void succeedOnResponse(int code, String msg) {
                data[0] = msg;
            }
        });
        await(() -> data[0] != null);
        return data[0];
    }

    /** 准备：下单（path 为游戏下单或充值）并在支付页面上付清，返回服务器的订单号 */
    String paidOrder(String path, String... params) throws Exception {
        // Pays without the web view: the pay URL from wap/request is rewritten from pay/page to
        // pay/done with result=1 and fetched directly; pay_type 2 is passed as given.
        String id = new JSONObject(api(path, params)).getString("order_id");
        String url = new JSONObject(api("api/pay/wap/request", "order_id", id, "pay_type", "2")).getString("url");
        get(url.replace("pay/page", "pay/done") + "&result=1");
        return id;
    }
}
