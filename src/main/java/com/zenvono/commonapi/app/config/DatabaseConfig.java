/*
 * Only the database file name lives here, as one shared constant.
 */
package com.zenvono.commonapi.app.config;

/**
 * 数据库配置（旧库 zenvono 会被复制到此文件名下）
 */
public class DatabaseConfig {
    public static final String DB_NAME = "zenvono_sdk.db";
}
