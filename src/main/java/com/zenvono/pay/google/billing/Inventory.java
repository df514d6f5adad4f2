/*
 * Keeps purchases in a map keyed by product ID. addPurchase is package-private, so only billing
 * code in this package fills it, and a second purchase with the same ID replaces the first.
 */
package com.zenvono.pay.google.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * 查询到的已拥有（未消耗）的购买，按商品 ID 存放
 */
public class Inventory {
    private final Map<String, Purchase> purchases = new HashMap<>();

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }
}
