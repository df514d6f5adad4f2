/*
 * Holds an app id and key, set through the constructor or the setters.
 */
package com.zenvono.pay.entity;

/**
 * 应用配置：AF_APPID 和 AF_APPKEY
 */
public class AppConfig {
    private String appId;
    private String appKey;

    public AppConfig() {
    }

    public AppConfig(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }
}
