package com.lanberio.util;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 加解密：离线课程文件的 DES 解密（Base64 文本，DES/ECB/PKCS5Padding，密钥取前 8 字节），接口签名的 MD5
 */
public class EncryptUtils {

    public static String decryptDES(String data, String key) throws Exception {
        SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(key.getBytes("UTF-8"))));
        byte[] plain = cipher.doFinal(Base64.decode(data.trim(), Base64.DEFAULT));
        return new String(plain, "UTF-8");
    }

    /**
     * 32 位小写十六进制
     */
    public static String MD5(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
