/*
 * Decrypts Base64 text with AES in ECB mode with PKCS5 padding, using the UTF-8 bytes of the
 * password directly as the key. AES then accepts only a password of 16, 24 or 32 bytes.
 */
package unnamed;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * 使用AES算法解密
 *
 */
public abstract class AesCipher {
	
	private static final Charset utf8 = Charset.forName("UTF-8");
	
	/**
	 * Returns null when either argument is null. Any failure, such as a bad key length, bad Base64
	 * or bad padding, is rethrown as an IllegalStateException that wraps the cause.
	 */
	public static String decrypt(String encrypted, String password) {
		if ((encrypted == null) || (password == null)) {
			return null;
		}
		try {
			byte[] rawKey = password.getBytes("UTF-8");
			SecretKeySpec skeySpec = createKey(rawKey);
			Cipher cipher = getCipher();
			cipher.init(Cipher.DECRYPT_MODE, skeySpec);
			byte[] raw = Base64.decode(encrypted, Base64.NO_WRAP);
			byte[] decryptedValue = cipher.doFinal(raw);
			
			return new String(decryptedValue, "UTF-8");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
	

	private static Cipher getCipher() throws NoSuchAlgorithmException,
			NoSuchPaddingException {
		return Cipher.getInstance("AES/ECB/PKCS5Padding");
	}

	private static SecretKeySpec createKey(byte[] key) {
		return new SecretKeySpec(key, "AES");
	}
	
}
