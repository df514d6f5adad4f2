package com.zenvono.pay.utils;

import com.zenvono.pay.security.Base64Codec;

public abstract class AbstractCipher {

    public final String encryptToString(String key, String plainText, String encoding) {
        try {
            // The key uses the platform default charset, while the text uses the given encoding.
            // Any failure returns null.
            byte[] encrypted = encrypt(key.getBytes(), plainText.getBytes(encoding));
            return Base64Codec.encode(encrypted);
        } catch (Exception e) {
            return null;
        }
    }

    public final String decryptToString(String key, String ciphertext, String encoding) {
        try {
            // The key bytes are taken as in encryptToString, and the ciphertext is Base64-decoded
            // here.
            byte[] decrypted = decrypt(key.getBytes(), Base64Codec.decode(ciphertext));
            return new String(decrypted, encoding);
        } catch (Exception e) {
            LogUtil.e("SecurityUtil", e.toString());
        }
        return null;
    }

    protected abstract byte[] encrypt(byte[] key, byte[] data);
    protected abstract byte[] decrypt(byte[] key, byte[] ciphertext);
}
