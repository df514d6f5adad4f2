/*
 * Holds the result of one billing operation as an integer code and a message. Success is decided
 * only by comparing the code with IabHelper.BILLING_RESPONSE_RESULT_OK, so every other code counts
 * as a failure, positive or negative.
 */
package com.zenvono.pay.google.billing;

/**
 * 结算操作的结果：response 为 Play 结算返回码（0 成功，7 已拥有），
 * 或 IabHelper 自己的负数码（-1005 用户取消等）
 */
public class IabResult {
    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response: " + response + ")";
    }
}
