// Stand-in for the platform's AES helper for the mobile app's tokens: decrypts with the key in the setting system.appTokenKey.
package com.zk.common.util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * A token is the AES ciphertext ("AES/ECB/PKCS5Padding") of "&lt;username&gt;_..." written as hexadecimal digits; the
 * key is the UTF-8 bytes of the setting system.appTokenKey (16, 24 or 32 bytes).
 */
public class EncrypAESUtil {

	/** The plain text of a token; an absent or malformed token, or one made with another key, is refused. */
	public static String decryptToString(String token) {
		try {
			SecretKeySpec key = new SecretKeySpec(PropertiesUtil.getValue("system.appTokenKey").getBytes(StandardCharsets.UTF_8), "AES");
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, key);
			return new String(cipher.doFinal(hexToBytes(token)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new IllegalArgumentException("invalid token", e);
		}
	}

	private static byte[] hexToBytes(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}
}
