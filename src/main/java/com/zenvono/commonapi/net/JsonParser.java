/*
 * Hook that turns a response body string into a typed result, and may throw on bad input.
 */
package com.zenvono.commonapi.net;

/**
 * 把返回的字符串解析为对象
 */
public interface JsonParser<T> {
    T parse(String json) throws Exception;
}
