package com.zk.pers.util;

import java.nio.charset.StandardCharsets;

/**
 * RC4 encryption of IC card packets for the card reader.
 */
public class PersRC4Util {

	/**
	 * data encrypted with RC4 under the ASCII bytes of key, as lowercase hex (two digits a byte).
	 */
	public static String encryRC4String(byte[] data, String key) {
		// Non-ASCII characters of key become '?'. An empty key throws ArithmeticException at i %
		// k.length.
		byte[] k = key.getBytes(StandardCharsets.US_ASCII);
		int[] s = new int[256];
		for (int i = 0; i < 256; i++) {
			s[i] = i;
		}
		// Key scheduling permutes s under the key bytes and repeats the key as needed.
		for (int i = 0, j = 0; i < 256; i++) {
			j = (j + s[i] + (k[i % k.length] & 0xFF)) & 0xFF;
			int t = s[i];
			s[i] = s[j];
			s[j] = t;
		}
		StringBuilder hex = new StringBuilder(data.length * 2);
		for (int n = 0, i = 0, j = 0; n < data.length; n++) {
			i = (i + 1) & 0xFF;
			j = (j + s[i]) & 0xFF;
			int t = s[i];
			s[i] = s[j];
			s[j] = t;
			// Each data byte is xored with one keystream byte. Running the output bytes through
			// again with the same key gives back data.
			hex.append(String.format("%02x", (data[n] ^ s[(s[i] + s[j]) & 0xFF]) & 0xFF));
		}
		return hex.toString();
	}
}
