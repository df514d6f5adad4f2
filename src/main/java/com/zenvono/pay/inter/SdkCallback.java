package com.zenvono.pay.inter;

/**
 * SdkManager.getCallback 的类型；调用方只用到类型本身。
 */
public interface SdkCallback {
}
