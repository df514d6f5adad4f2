/*
 * A thin wrapper over android.util.Base64 that turns bytes into text and text back into bytes.
 */
package com.zenvono.pay.security;

import android.util.Base64;

public class Base64Codec {

    // 不换行，便于作为数据库字段值比较
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String data) {
        return Base64.decode(data, Base64.DEFAULT);
    }
}
