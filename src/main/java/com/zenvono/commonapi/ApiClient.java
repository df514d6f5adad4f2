/*
 * Groups the app's server calls behind one field-free singleton. Account calls go to AccountApi.
 * The rest build a string map of parameters and pass it, with a relative path, to
 * RequestClient.get, which answers through the given RequestCallback. Every static getter typed
 * ApiClient returns that same instance, so they can be used interchangeably.
 */
package com.zenvono.commonapi;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.zenvono.commonapi.account.AccountApi;
import com.zenvono.commonapi.http.DeviceInfo;
import com.zenvono.commonapi.net.RequestCallback;
import com.zenvono.commonapi.net.RequestClient;
import com.zenvono.pay.entity.OrderInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 接口入口：账号接口交给 AccountApi，其余接口在此发起请求
 */
public final class ApiClient extends BaseApi {

    /**
     * Created eagerly when the class loads; the private constructor keeps it the only instance.
     */
    private static final ApiClient instance = new ApiClient();

    private ApiClient() {
    }

    public static ApiClient getInstance() {
        return instance;
    }

    /**
     * Despite the name, this returns ApiClient, not AccountApi; accountApi gives the latter.
     */
    public static ApiClient getAccountApi() {
        return instance;
    }

    /**
     * The one static getter that hands out AccountApi itself rather than this class.
     */
    public static AccountApi accountApi() {
        return AccountApi.getInstance();
    }

    public static ApiClient getAccountService() {
        return instance;
    }

    public static ApiClient payApi() {
        return instance;
    }

    public static ApiClient getPayService() {
        return instance;
    }

    public static ApiClient getOrderApi() {
        return instance;
    }

    public static ApiClient getMessageApi() {
        return instance;
    }

    public static ApiClient getCardClient() {
        return instance;
    }

    public static ApiClient getGameApi() {
        return instance;
    }

    private static AccountApi account() {
        return AccountApi.getInstance();
    }

    /**
     * Package-private so CommonApi builds its page parameters the same way; for example, page 2
     * and size 20 give page=2 and page_size=20.
     */
    static Map<String, String> pageParams(int page, int pageSize) {
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("page_size", String.valueOf(pageSize));
        return params;
    }

    /**
     * Single-key map used by the delete, read and gift calls.
     */
    private static Map<String, String> idParams(String id) {
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        return params;
    }

    // ---------------- 初始化 ----------------

    /**
     * 初始化并上传设备信息
     */
    public static void requestInit(Activity activity, RequestCallback<String> callback) {
        // Static, unlike the other request methods, and needs an Activity for the screen size
        // lookups.
        Map<String, String> params = new HashMap<>();
        params.put("model", Build.MODEL);
        params.put("brand", Build.BRAND);
        params.put("os_version", Build.VERSION.RELEASE);
        params.put("screen_width", String.valueOf(DeviceInfo.getScreenWidth(activity)));
        params.put("screen_height", String.valueOf(DeviceInfo.getScreenHeight(activity)));
        // deviceId and appVersion are read from DeviceInfo's static fields as they stand at call
        // time.
        params.put("device_id", DeviceInfo.deviceId);
        params.put("app_version", DeviceInfo.appVersion);
        RequestClient.get(activity, "api/app/initialize", params, callback);
    }

    public void requestAreas(Context context, RequestCallback<String> callback) {
        // Forwards to AccountApi.requestArea with the same callback.
        account().requestArea(context, callback);
    }

    public void requestNoticeList(Context context, RequestCallback<String> callback) {
        // The notice list takes no parameters, so AccountApi's shared empty map is sent.
        RequestClient.get(context, "api/app/notice", AccountApi.emptyParams(), callback);
    }

    // ---------------- 账号 ----------------

    public String getToken() {
        // Read synchronously from AccountApi, unlike the request methods.
        return account().getToken();
    }

    /**
     * Guest login; the password goes to guestLogin.
     */
    public void touristLogin(Context context, String password, RequestCallback<String> callback) {
        account().guestLogin(context, password, callback);
    }

    public void tokenLogin(Context context, String token, RequestCallback<String> callback) {
        account().tokenLogin(context, token, callback);
    }

    /**
     * Same call as tokenLogin; both names stay callable.
     */
    public void loginByToken(Context context, String token, RequestCallback<String> callback) {
        account().tokenLogin(context, token, callback);
    }

    public void register(Context context, String username, String password, RequestCallback<String> callback) {
        account().register(context, username, password, callback);
    }

    public void getRandomAccount(Context context, RequestCallback<String> callback) {
        account().requestUsername(context, callback);
    }

    /**
     * realNameAuth and submitRealName both forward to attest with identical arguments.
     */
    public void realNameAuth(Context context, String name, String idNumber, RequestCallback<String> callback) {
        account().attest(context, name, idNumber, callback);
    }

    public void submitRealName(Context context, String name, String idNumber, RequestCallback<String> callback) {
        account().attest(context, name, idNumber, callback);
    }

    /**
     * Sends the bind-phone SMS; bindPhone then submits the same phone with the received code.
     */
    public void sendBindPhoneCode(Context context, String phone, RequestCallback<String> callback) {
        account().sendSmsBindPhone(context, phone, callback);
    }

    public void bindPhone(Context context, String phone, String code, RequestCallback<String> callback) {
        account().bindPhone(context, phone, code, callback);
    }

    /**
     * Takes no phone number; only the context and callback are passed to sendSmsResetPassword.
     */
    public void sendVerifyCode(Context context, RequestCallback<String> callback) {
        account().sendSmsResetPassword(context, callback);
    }

    public void resetPasswordByCode(Context context, String code, String password, RequestCallback<String> callback) {
        account().phoneResetPassword(context, code, password, callback);
    }

    /**
     * Maps to resetPasswordByOld, which takes the old password rather than an SMS code.
     */
    public void changePassword(Context context, String oldPassword, String newPassword, RequestCallback<String> callback) {
        account().resetPasswordByOld(context, oldPassword, newPassword, callback);
    }

    public void requestBindStatus(Context context, RequestCallback<String> callback) {
        account().listBindings(context, callback);
    }

    public void googleLogin(Context context, String openId, String email, RequestCallback<String> callback) {
        account().googleLogin(context, openId, email, callback);
    }

    /**
     * All five values, including forced as a string, go straight to bindOauth.
     */
    public void bindAccount(Context context, String channel, String openId, String email, String forced, RequestCallback<String> callback) {
        account().bindOauth(context, channel, openId, email, forced, callback);
    }

    /**
     * Uploads pushKey through setPushKey; despite the name nothing is returned here, and the reply
     * arrives in callback.
     */
    public void getFirePushKey(Context context, String pushKey, RequestCallback<String> callback) {
        account().setPushKey(context, pushKey, callback);
    }

    /**
     * Maps to shareInvite with the role id.
     */
    public void getInviteList(Context context, String roleId, RequestCallback<String> callback) {
        account().shareInvite(context, roleId, callback);
    }

    public void reportError(Context context, int code, String url, RequestCallback<String> callback) {
        account().reportError(context, code, url, callback);
    }

    // ---------------- 支付 ----------------

    /**
     * 游戏下单
     */
    public void createOrder(Activity activity, OrderInfo orderInfo, HashMap<String, String> roleParams, RequestCallback<String> callback) {
        // Copies roleParams first, so the caller's map is untouched and the order fields overwrite
        // any same-named keys. roleParams must be non-null here, because the HashMap copy
        // constructor throws on null.
        Map<String, String> params = new HashMap<>(roleParams);
        params.put("product_id", orderInfo.getProductId());
        params.put("cp_order_id", orderInfo.getOrderId());
        RequestClient.get(activity, "api/pay/order/new", params, callback);
    }

    /**
     * 平台币充值下单，roleParams 可为 null
     */
    public void createOrder(Context context, String goodsName, String goodsDesc, String payAmount, Map<String, String> roleParams, RequestCallback<String> callback) {
        // Starts empty, so a null roleParams is allowed; the goods fields are put last and win
        // over any same keys in it.
        Map<String, String> params = new HashMap<>();
        if (roleParams != null) {
            params.putAll(roleParams);
        }
        params.put("goods_name", goodsName);
        params.put("goods_desc", goodsDesc);
        params.put("pay_amount", payAmount);
        RequestClient.get(context, "api/pay/recharge/new", params, callback);
    }

    /**
     * 发起支付，api 为下单返回的 pay_methods[].api
     */
    public void requestPay(Context context, String api, String orderId, String payType, String couponId,
                           String jsCallback, String balance, String extra, RequestCallback<String> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("order_id", orderId);
        params.put("pay_type", payType);
        params.put("coupon_id", couponId);
        params.put("js_callback", jsCallback);
        params.put("balance", balance);
        params.put("extra", extra);
        // The path is the api string from the order reply, not a fixed path; null arguments are
        // still put into the map.
        RequestClient.get(context, api, params, callback);
    }

    /**
     * 获取网页支付地址
     */
    public void requestWapPay(Context context, String orderId, String payType, String jsCallback, String balance, RequestCallback<String> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("order_id", orderId);
        params.put("pay_type", payType);
        params.put("js_callback", jsCallback);
        params.put("balance", balance);
        // Same order fields as requestPay without coupon and extra, sent to a fixed web-pay path.
        RequestClient.get(context, "api/pay/wap/request", params, callback);
    }

    /**
     * Google Play 订单校验
     */
    public void verifyGooglePay(Context context, String orderId, String purchaseData, RequestCallback<String> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("order_id", orderId);
        params.put("purchase_data", purchaseData);
        RequestClient.get(context, "api/pay/googleplay/request", params, callback);
    }

    public void verifyGooglePlayOrder(Context context, String orderId, String purchaseData, RequestCallback<String> callback) {
        // Alias of verifyGooglePay.
        verifyGooglePay(context, orderId, purchaseData, callback);
    }

    // ---------------- 账单 ----------------

    public void loadPayList(Context context, int page, int pageSize, RequestCallback<String> callback) {
        // The bill lists use versioned paths without the api/ prefix.
        RequestClient.get(context, "order/pay/v3.0", pageParams(page, pageSize), callback);
    }

    public void loadRechargeList(Context context, int page, int pageSize, RequestCallback<String> callback) {
        RequestClient.get(context, "order/anfan/v3.0", pageParams(page, pageSize), callback);
    }

    public void deleteRecord(Context context, String recordId, RequestCallback<String> callback) {
        // The record id is sent under the key id.
        RequestClient.get(context, "order/delete/v3.0", idParams(recordId), callback);
    }

    // ---------------- 卡券、消息、游戏、礼包 ----------------

    public void getCardList(Context context, int page, int pageSize, RequestCallback<String> callback) {
        // The card, message and game lists page the same way through pageParams.
        RequestClient.get(context, "api/user/card/list", pageParams(page, pageSize), callback);
    }

    public void getMessageList(Context context, int page, int pageSize, RequestCallback<String> callback) {
        RequestClient.get(context, "api/user/message/list", pageParams(page, pageSize), callback);
    }

    public void markMessageRead(Context context, String messageId, RequestCallback<String> callback) {
        // Marks one message read by its id.
        RequestClient.get(context, "api/user/message/read", idParams(messageId), callback);
    }

    public void loadGameList(Context context, int page, int pageSize, RequestCallback<String> callback) {
        RequestClient.get(context, "api/app/game/list", pageParams(page, pageSize), callback);
    }

    public void getGift(Context context, int giftId, RequestCallback<String> callback) {
        // The int gift id is turned into a string for the id parameter.
        RequestClient.get(context, "api/user/gift/get", idParams(String.valueOf(giftId)), callback);
    }
}
