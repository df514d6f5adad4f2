/*
 * Notified by BaseFacebookLoginActivity once the server confirms a Facebook bind.
 */
package com.zenvono.pay.activity;

/**
 * Facebook账号绑定成功的回调
 */
public interface FacebookLoginCallback {
    void onLoginSuccess();
}
