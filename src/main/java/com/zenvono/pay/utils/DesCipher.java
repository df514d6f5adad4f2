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
    public final byte[] decrypt(final byte[] key, byte[] svd) {
        try {
            SecretKeySpec dk = new SecretKeySpec(key, "DESede");
            Cipher cipher = Cipher.getInstance("DESede");
            cipher.init(Cipher.DECRYPT_MODE, dk);
            byte[] result = cipher.doFinal(svd);

            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static final String desEncryptString(String param, String data) {
        try {
            return new DesCipher().encryptToString(data, param, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static final String desDecryptString(String param, String data) {
        try {
            return new DesCipher().decryptToString(data, param, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
