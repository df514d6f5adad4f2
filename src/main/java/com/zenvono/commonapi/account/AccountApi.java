/*
 * Wraps each account and user operation as a request to a fixed relative path, with a parameter
 * map built fresh for that call, passed to RequestClient.get along with the caller's callback.
 * reportError is the only operation that posts through postWithBase to a resolved base URL. One
 * shared instance also holds the session token, which HttpUtil.commonParams reads to add _token to
 * standard signed requests. None of these methods return a value; results come back only through
 * the RequestCallback<String>. The DeviceInfo and HttpUtil static fields are read when each map is
 * built, so they must be set beforehand.
 */
package com.zenvono.commonapi.account;

import android.content.Context;
import android.text.TextUtils;

import com.zenvono.commonapi.BaseApi;
import com.zenvono.commonapi.http.DeviceInfo;
import com.zenvono.commonapi.http.HttpUtil;
import com.zenvono.commonapi.net.ApiUrls;
import com.zenvono.commonapi.net.RequestCallback;
import com.zenvono.commonapi.net.RequestClient;

import java.util.HashMap;
import java.util.Map;

public final class AccountApi extends BaseApi {

    /**
     * Created eagerly when the class loads; the private constructor makes this the only instance.
     */
    private static AccountApi instance = new AccountApi();

    public static AccountApi getInstance() {
        return instance;
    }

    /**
     * No synchronization guards this field; it is written by setToken and read on every signed
     * request in HttpUtil.commonParams.
     */
    private String token;

    private AccountApi() {
    }

    /**
     * A new mutable map is returned each time because HttpUtil.post puts _locale, platform,
     * _version and _app_version into the map it receives, and a shared map would carry those keys
     * into later calls.
     */
    public static Map<String, String> emptyParams() {
        return new HashMap<String, String>();
    }

    private static Map<String, String> tokenParams(String token) {
        Map<String, String> params=new HashMap<>();
        params.put("_token",token);
        return params;
    }

    /**
     * Reads the DeviceInfo fields at call time; a null value here is later sent as an empty value
     * by HttpUtil.buildSignedQuery.
     */
    private static Map<String, String> deviceParams() {
        Map<String, String> params=new HashMap<>();
        params.put("app_version", DeviceInfo.appVersion);
        params.put("_imei",DeviceInfo.imei);
        return params;
    }

    /**
     * Unlike loginParams, registration also sends the device _imei alongside the credentials.
     */
    private static Map<String, String> registerParams(String username, String password) {
        HashMap<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("password", password);
        params.put("_imei", DeviceInfo.imei);
        return params;
    }

    private static Map<String, String> loginParams(String username, String password) {
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("password", password);
        return params;
    }

    private static Map<String, String> phoneParams(String phone) {
        Map<String, String> params=new HashMap<>();
        params.put("mobile",phone);
        return params;
    }

    private static Map<String, String> phoneCodeParams(String phone, String code) {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", phone);
        params.put("code", code);
        return params;
    }

    private static Map<String, String> passwordChangeParams(String pwdOld, String pwdNew) {
        Map<String, String> params = new HashMap<>();
        params.put("old_password", pwdOld);
        params.put("new_password", pwdNew);
        return params;
    }

    private static Map<String, String> phoneResetParams(String code, String pwd) {
        Map<String, String> params = new HashMap<>();
        params.put("code", code);
        params.put("password", pwd);
        return params;
    }

    private static Map<String, String> attestParams(String name,String credNumber){
        Map<String, String> params = new HashMap<>();
        params.put("name", name);
        params.put("card_id", credNumber);
        return params;
    }

    /**
     * The password key is left out when the password is null or empty, so guestLoginParams("")
     * yields only {_imei}.
     */
    private static Map<String, String> guestLoginParams(String password){
        Map<String, String> params = new HashMap<>();
        params.put("_imei",DeviceInfo.imei);
        if (!TextUtils.isEmpty(password)){
            params.put("password",password);
        }
        return params;
    }

    /**
     * forced is always "1" here, and a null or empty email still sends an email key with value "",
     * e.g. (facebook, id, null) gives {type=facebook, forced=1, openid=id, email=}.
     */
    private static Map<String, String> oauthParams(String channel,String openId,String email){
        Map<String, String> params = new HashMap<>();
        params.put("type",channel);
        params.put("forced","1");
        params.put("openid",openId);
        if (TextUtils.isEmpty(email)){
            params.put("email","");
        }else {
            params.put("email",email);
        }
        return params;
    }

    /**
     * All four values are passed through unchanged, including null, with no empty-string
     * substitution for email as oauthParams does.
     */
    private static Map<String, String> bindOauthParams(String channel,String openId,String email,String forced){
        Map<String, String> params = new HashMap<>();
        params.put("type",channel);
        params.put("forced",forced);
        params.put("openid",openId);
        params.put("email",email);
        return params;
    }

    private static Map<String, String> emailParams(String email){
        Map<String, String> params=new HashMap<>();
        params.put("email",email);
        return params;
    }

    private static Map<String, String> emailCodeParams(String code){
        Map<String, String> params=new HashMap<>();
        params.put("code",code);
        return params;
    }
    private static Map<String, String> pushKeyParams(String pushkey){
        Map<String, String> params=new HashMap<>();
        params.put("device_key",pushkey);
        return params;
    }
    /**
     * The role id goes under the role_id key.
     */
    private static Map<String, String> inviteParams(String roleId){
        Map<String, String> params = new HashMap<>();
        params.put("role_id", roleId);
        return params;
    }
    private static Map<String, String> resetPasswordParams(String pwd){
        Map<String, String> params = new HashMap<>();
        params.put("password", pwd);
        return params;
    }

    /**
     * Identifies the device by app_version and _imei rather than by a token.
     */
    public void requestUsername(Context context, RequestCallback<String> callback){
        RequestClient.get(context, "api/account/username", deviceParams(), callback);
    }

    /**
     * http_code is the decimal status, e.g. 404 becomes "404"; pid copies HttpUtil.appId, whose
     * default is "2".
     */
    private static Map<String, String> errorParams(int code,String url) {
        Map<String, String> params = new HashMap<>();
        params.put("error_type", "10000");
        params.put("http_code",String.valueOf(code));
        params.put("pid", HttpUtil.appId);
        params.put("api_url",url);
        return params;
    }

    public String getToken() {
        return token;
    }

    /**
     * Storing null or an empty string stops commonParams from adding _token to later requests.
     */
    public void setToken(String token) {
        this.token = token;
    }

    public void register(Context context,String username,String password, RequestCallback<String> callback) {
        RequestClient.get(context, "api/account/register", registerParams(username,password), callback);
    }

    public void login(Context context, String username, String password, RequestCallback<String> callback) {
        RequestClient.get(context, "api/account/login", loginParams(username, password), callback);
    }

    /**
     * Sends the given token as _token explicitly; in HttpUtil.buildSignedQuery, caller params are
     * merged after the common ones, so this value wins over any stored token.
     */
    public void tokenLogin(Context context,String token, RequestCallback<String> callback) {
        RequestClient.get(context, "api/account/token/login", tokenParams(token), callback);
    }

    // 获取验证码
    public void sendSmsBindPhone(Context context, String phone, RequestCallback<String> callback) {
        // bindPhone later sends the same mobile key together with the received code.
        RequestClient.get(context, "api/user/sms_bind_phone", phoneParams(phone), callback);
    }

    public void bindPhone(Context context, String phone, String smsCode, RequestCallback<String> callback) {
        RequestClient.get(context, "api/user/bind_phone", phoneCodeParams(phone, smsCode), callback);
    }

    public void listSubUsers(Context context, RequestCallback<String> callback) {
        // Sends an empty map, so the only parameters are those the transport layer adds.
        RequestClient.get(context, "api/user_sub/list", emptyParams(), callback);
    }

    public void createSubUser(Context context, RequestCallback<String> callback) {
        RequestClient.get(context, "api/user_sub/new", emptyParams(), callback);
    }

    public void resetPasswordByOld(Context context, String pwdOld, String pwdNew, RequestCallback<String> callback) {
        RequestClient.get(context, "api/user/by_oldpassword_reset", passwordChangeParams(pwdOld, pwdNew), callback);
    }

    public void sendSmsResetPassword(Context context, RequestCallback<String> callback) {
        // No phone number is sent; the target is left to the server side.
        RequestClient.get(context, "api/user/sms_phone_reset_password", emptyParams(), callback);
    }

    public void phoneResetPassword(Context context, String code, String password, RequestCallback<String> callback) {
        RequestClient.get(context, "api/user/phone_reset_password", phoneResetParams(code, password), callback);
    }

    public void attest(Context context,String name,String credNumber,RequestCallback<String> callback){
        RequestClient.get(context, "api/user/attest", attestParams(name,credNumber), callback);
    }

    public void guestLogin(Context context,String password,RequestCallback<String> callback){
        RequestClient.get(context, "api/account/guest/login", guestLoginParams(password), callback);
    }

    public void oauthLogin(Context context,String channel,String openId,String email,RequestCallback<String> callback){
        RequestClient.get(context, "api/account/oauth/login", oauthParams(channel,openId,email), callback);
    }

    public void facebookLogin(Context context,String openId,String email,RequestCallback<String> callback){
        // Delegates with a fixed channel string, so it shares oauthParams' forced=1 and email
        // handling.
        oauthLogin(context,"facebook",openId,email,callback);
    }

    public void googleLogin(Context context,String openId,String email,RequestCallback<String> callback){
        // Same delegation as facebookLogin with the channel string "google".
        oauthLogin(context,"google",openId,email,callback);
    }

    public void bindOauth(Context context,String channel,String openId,String email,String forced,RequestCallback<String> callback){
        // Unlike oauthLogin, the caller chooses the forced value here.
        RequestClient.get(context, "api/user/bind_oauth", bindOauthParams(channel,openId,email,forced), callback);
    }

    public void listBindings(Context context,RequestCallback<String> callback){
        RequestClient.get(context, "api/user/bind_list", emptyParams(), callback);
    }

    public void requestArea(Context context,RequestCallback<String> callback){
        // No parameters of its own; only transport-level ones are sent.
        RequestClient.get(context, "api/app/area", emptyParams(), callback);
    }

    public void sendEmailCode(Context context,String email,RequestCallback<String> callback){
        RequestClient.get(context, "api/user/email/send", emailParams(email), callback);
    }

    public void bindEmail(Context context,String code,RequestCallback<String> callback){
        // Only the code is sent; the email address comes from the earlier sendEmailCode call.
        RequestClient.get(context, "api/user/email/bind", emailCodeParams(code), callback);
    }

    public void setPushKey(Context context,String pushkey,RequestCallback<String> callback){
        RequestClient.get(context, "api/user/push/set_key", pushKeyParams(pushkey), callback);
    }
    public void shareInvite(Context context, String roleId, RequestCallback<String> callback){
        // Sends the role id via inviteParams under the role_id key.
        RequestClient.get(context, "api/user/share/invite", inviteParams(roleId), callback);
    }

    public void tokenResetPassword(Context context,String password,RequestCallback<String> callback){
        RequestClient.get(context, "api/user/token_reset_password", resetPasswordParams(password), callback);
    }
    public void reportError(Context context, int code,String url,RequestCallback<String> callback){
        // Unlike the other operations, this one posts to "error-statistics" under the base
        // returned by ApiUrls.resolve("") instead of calling get with a relative api path.
        RequestClient.postWithBase(context, ApiUrls.resolve(""),
                "error-statistics", errorParams(code,url), 0,callback);
    }
}
