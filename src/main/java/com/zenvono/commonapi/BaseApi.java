package com.zenvono.commonapi;

/**
 * 各接口类的基类
 */
public abstract class BaseApi {
}
