/*
 * Triple-DES version of AbstractCipher's byte encrypt and decrypt, with static string helpers that
 * go through the inherited string methods using UTF-8. Each failure is caught and becomes a null
 * result.
 */
package com.zenvono.pay.utils;

import android.annotation.SuppressLint;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class DesCipher extends AbstractCipher {

    /**
     * 3des encode
     */
    @SuppressLint("TrulyRandom")
    @Override
    public final byte[] encrypt(final byte[] key, byte[] plainBytes) {
        try {

            // Uses the provider's default mode and padding for DESede. A key of unsuitable length
            // makes init throw, which ends in a null return.
            SecretKeySpec dk = new SecretKeySpec(key, "DESede");
            Cipher cipher = Cipher.getInstance("DESede");
            cipher.init(Cipher.ENCRYPT_MODE, dk);

            byte[] result = cipher.doFinal(plainBytes);

            return result;
        } catch (Exception e) {

            e.printStackTrace();
        }

        return null;
    }

    /**
     * 3des decode
     */
    @Override
    public final byte[] decrypt(final byte[] key, byte[] cipherBytes) {
        try {
            SecretKeySpec dk = new SecretKeySpec(key, "DESede");
            Cipher cipher = Cipher.getInstance("DESede");
            cipher.init(Cipher.DECRYPT_MODE, dk);
            byte[] result = cipher.doFinal(cipherBytes);

            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static final String desEncryptString(String plainText, String key) {
        try {
            // The arguments go key first, then the text, then the charset name, which reverses
            // this method's own parameter order; desDecryptString does the same.
            return new DesCipher().encryptToString(key, plainText, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static final String desDecryptString(String ciphertext, String key) {
        try {
            return new DesCipher().decryptToString(key, ciphertext, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
