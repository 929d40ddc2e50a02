/*
 * Encrypts a string with AES in ECB mode with PKCS5 padding under a key built from KEY's UTF-8
 * bytes, and returns the ciphertext as single-line Base64 with no trailing newline.
 */
package unnamed;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 使用AES算法加密绑定设备时上传的OTP密钥，服务器用同一密钥解密
 */
public class SecretCipher {

    private static final String KEY = "meltera-otp-bind";

    public static String encrypt(String plain) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"));
        return Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
    }
}
