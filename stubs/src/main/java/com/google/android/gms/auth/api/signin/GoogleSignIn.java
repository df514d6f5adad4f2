/*
 * Stand-in for Google Sign-In (Google Play services, outside library), without a screen.
 * getClient(...).getSignInIntent() gives an Intent with action "stub.gms.signin.SIGN_IN" that no app answers;
 * the test or run hands onActivityResult a result Intent carrying the account as String extras:
 * "signin_id" (required), "signin_email" and "signin_name". Without "signin_id" the sign-in counts as
 * cancelled and getSignedInAccountFromIntent gives a Task failed with ApiException.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    static final String ACTION_SIGN_IN = "stub.gms.signin.SIGN_IN";

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        // Ignores options, unlike Play services, which gives the email only after requestEmail.
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra("signin_id");
        if (TextUtils.isEmpty(id)) {
            return Tasks.forException(new ApiException("12501: sign-in cancelled"));
        }
        return Tasks.forResult(new GoogleSignInAccount(id, data.getStringExtra("signin_email"),
                data.getStringExtra("signin_name")));
    }
}
