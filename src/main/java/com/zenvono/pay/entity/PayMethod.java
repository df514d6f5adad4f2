/*
 * Holds one pay method from an order response: a type, an API string and a numeric pay type, set
 * once in the constructor and read through getters.
 */
package com.zenvono.pay.entity;

/**
 * 支付方式：下单返回的 pay_methods 中的一项
 */
public class PayMethod {
    private String type;
    private String api;
    private int payType;

    public PayMethod(String type, String api, int payType) {
        this.type = type;
        this.api = api;
        this.payType = payType;
    }

    public String getType() {
        return type;
    }

    public String getApi() {
        return api;
    }

    public int getPayType() {
        return payType;
    }
}
