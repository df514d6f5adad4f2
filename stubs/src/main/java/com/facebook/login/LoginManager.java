/*
 * Stand-in for the Facebook login SDK's LoginManager (outside library), without a screen.
 * logInWithReadPermissions starts an Intent with action "stub.facebook.login.LOGIN" for result (request
 * code 64206) that no app answers; the test or run hands onActivityResult a result Intent with RESULT_OK
 * and the String extras "fb_user_id" (required) and "fb_token". Any other result counts as cancelled.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    public static final int REQUEST_CODE = 64206;
    static final String ACTION_LOGIN = "stub.facebook.login.LOGIN";

    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                String userId = data == null ? null : data.getStringExtra("fb_user_id");
                if (resultCode == Activity.RESULT_OK && !TextUtils.isEmpty(userId)) {
                    // A missing fb_token gives a null token here, which the SDK's AccessToken
                    // refuses.
                    callback.onSuccess(new LoginResult(new AccessToken(data.getStringExtra("fb_token"), userId)));
                } else {
                    callback.onCancel();
                }
                return true;
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
