/*
 * Encrypts and decrypts strings with AES in CBC mode, deriving the key from a passphrase through
 * SHA-256. encrypt puts a random 16-byte IV in front of the ciphertext and Base64-encodes the
 * whole, and decrypt splits the same layout apart again. Both return null instead of throwing.
 */
package com.alipay.apmobilesecuritysdk;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 配置数据的加解密：AES/CBC/PKCS5Padding，密钥为密钥串SHA-256的前16字节，
 * 随机IV放在密文前，结果Base64编码（NO_WRAP）
 */
public class ConfigCipher {

    // 获取密钥串
    public static String key() {
        return "com.example.velsaren.config";
    }

    // 加密，失败返回null
    public static String encrypt(String key, String text) {
        if (key == null || text == null) {
            return null;
        }
        try {
            byte[] iv = new byte[16];
            // A fresh IV on each call means the same text encrypts differently every time; decrypt
            // reads the IV from the front.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            // e.g. 5 bytes of text pad to one 16-byte block, so out holds 32 bytes and encodes to
            // 44 Base64 characters.
            byte[] out = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    // 解密，输入无效时返回null
    public static String decrypt(String key, String text) {
        if (key == null || text == null) {
            return null;
        }
        try {
            byte[] data = Base64.decode(text, Base64.NO_WRAP);
            // At least one block must follow the IV; 16 bytes or fewer cannot hold any ciphertext.
            if (data.length <= 16) {
                return null;
            }
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKey(key), new IvParameterSpec(data, 0, 16));
            byte[] decrypted = cipher.doFinal(data, 16, data.length - 16);
            return new String(decrypted, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    // 密钥串SHA-256的前16字节作为AES密钥
    private static SecretKeySpec secretKey(String key) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        // Cutting the 32-byte digest to 16 bytes gives an AES-128 key.
        return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
    }
}
