package com.zenvono.pay.utils;

import com.zenvono.pay.security.Base64Codec;

public abstract class AbstractCipher {

    public final String encryptToString(String token, String key, String encoding) {
        try {
            // The token uses the platform default charset, while the key uses the given encoding.
            // Any failure returns null.
            byte[] encrypted = encrypt(token.getBytes(), key.getBytes(encoding));
            return Base64Codec.encode(encrypted);
        } catch (Exception e) {
            return null;
        }
    }

    public final String decryptToString(String ciphertext, String key, String encoding) {
        try {
            // Unlike encryptToString, the key is Base64-decoded here and the ciphertext bytes are
            // passed without decoding.
            byte[] decrypted = decrypt(ciphertext.getBytes(), Base64Codec.decode(key));
            return new String(decrypted, encoding);
        } catch (Exception e) {
            LogUtil.e("SecurityUtil", e.toString());
        }
        return null;
    }

    protected abstract byte[] encrypt(byte[] data, byte[] key);
    protected abstract byte[] decrypt(byte[] ciphertext, byte[] key);
}
