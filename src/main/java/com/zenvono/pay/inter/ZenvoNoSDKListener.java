/*
 * Callbacks that report outcomes to the host app: initialization, login, account change and
 * logout, payment results including an in-progress state, real-name registration and account
 * binding. Payment success and failure carry the order id, while the cancel callbacks carry no
 * data.
 */
package com.zenvono.pay.inter;

public interface ZenvoNoSDKListener {
    //初始化成功
    void onInitSuccess();

    //初始化失败
    void onInitFailure(String msg);

    /**
     * 登录成功
     */
    void onLoginSuccess(String userId, String token);

    /**
     * 登录失败
     */
    void onLoginFailure(String msg);

    /**
     * 登录取消
     */
    void onLoginCancel();

    //注销 / 切换账号
    void onChangeUser();

    /**
     * 支付成功
     */
    void onPaySuccess(String orderId, String productId);

    /**
     * 支付失败
     */
    void onPayFailure(String orderId, String msg);

    /**
     * 支付取消
     */
    void onPayCancel();

    //支付中
    void onPayUnderway(String orderId);

    //实名注册回调
    void onRealNameRegister(String idCard);

    //登出，退出登录回调
    void onLogout();

    //绑定账号成功
    void onBindAccountSuccess(String account);

}
