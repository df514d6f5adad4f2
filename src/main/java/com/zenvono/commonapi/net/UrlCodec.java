/*
 * Thin wrapper over URLEncoder.encode, so form encoding applies: spaces become '+' and an unknown
 * charset throws.
 */
package com.zenvono.commonapi.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 参数URL编码
 */
public class UrlCodec {

    public static String encode(String value, String charset) throws UnsupportedEncodingException {
        return URLEncoder.encode(value, charset);
    }
}
