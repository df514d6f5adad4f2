/*
 * Wraps a raw payment result map and keeps only its resultStatus entry.
 */
package com.zenvono.pay;

import java.util.Map;

/**
 * 支付结果：resultStatus 为 "9000" 表示成功，"8000" 表示处理中
 */
public class PayResult {
    private String resultStatus;

    public PayResult(Map<String, String> rawResult) {
        // A null map leaves resultStatus null, as does a map without that key.
        if (rawResult != null) {
            resultStatus = rawResult.get("resultStatus");
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
