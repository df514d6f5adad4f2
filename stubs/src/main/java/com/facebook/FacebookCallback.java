// Stand-in for the Facebook login SDK's FacebookCallback (outside library).
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
