/*
 * Keeps one purchase's item type and raw JSON, and parses the product ID and purchase token out of
 * that JSON once, in the constructor. JSON that does not parse makes the constructor throw
 * JSONException, so no Purchase object is created.
 */
package com.zenvono.pay.google.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一笔 Google Play 购买：Play 返回的原始 JSON（签名已由 IabHelper 验过）
 */
public class Purchase {
    private final String itemType;
    private final String originalJson;
    private final String sku;
    private final String token;

    public Purchase(String itemType, String originalJson) throws JSONException {
        this.itemType = itemType;
        this.originalJson = originalJson;
        // A missing productId or purchaseToken key does not throw here, because optString falls
        // back to its default value instead of failing.
        JSONObject json = new JSONObject(originalJson);
        this.sku = json.optString("productId");
        this.token = json.optString("purchaseToken");
    }

    /** "inapp" 或 "subs" */
    public String getItemType() {
        return itemType;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    String getSku() {
        return sku;
    }

    String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "Purchase(type:" + itemType + "):" + originalJson;
    }
}
