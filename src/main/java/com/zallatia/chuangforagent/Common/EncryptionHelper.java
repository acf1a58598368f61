package com.zallatia.chuangforagent.Common;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * @title 加密助手
 * 3DES keeps the password and the features code in the local preferences; the key is the app's
 * own and protects nothing beyond them. Both des3 methods return "" instead of throwing, because
 * they run in Application.onCreate on values that an older key may have written.
 */
public class EncryptionHelper {
    private static final String DES3_KEY = "chuangforagent-local-key";// 24 bytes
    private static final String DES3_IV = "zallatia";// 8 bytes
    private static final String DES3_TRANSFORMATION = "DESede/CBC/PKCS5Padding";

    private static Cipher getCipher(int mode) throws Exception {
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");
        DESedeKeySpec keySpec = new DESedeKeySpec(DES3_KEY.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance(DES3_TRANSFORMATION);
        cipher.init(mode, keyFactory.generateSecret(keySpec), new IvParameterSpec(DES3_IV.getBytes(StandardCharsets.UTF_8)));
        return cipher;
    }

    /**
     * @title 3DES加密
     * @return Base64 text, or "" on failure
     */
    public static String des3Encrypt(String plain) {
        try {
            byte[] data = getCipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * @title 3DES解密
     * @return the plain text, or "" when the input is not text that des3Encrypt wrote
     */
    public static String des3Decrypt(String cipherText) {
        try {
            byte[] data = getCipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(cipherText, Base64.NO_WRAP));
            return new String(data, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * @title MD5摘要
     * @return 32 lowercase hex digits of the UTF-8 bytes, zero-padded, or "" on failure
     */
    public static String stringToMD5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
