// Stand-in for the platform's Base64 helper: image files from Base64, and texts to and from Base64.
package com.zk.common.util;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.apache.log4j.Logger;

public class B64 {

	private static final Logger logger = Logger.getLogger(B64.class);

	/** Decodes base64 (a "data:...;base64," prefix is skipped) into the file filePath; true on success. */
	public static boolean GenerateImage(String base64, String filePath) {
		if (base64 == null) {
			return false;
		}
		try (OutputStream out = new FileOutputStream(filePath)) {
			out.write(Base64.getMimeDecoder().decode(base64.substring(base64.indexOf(',') + 1)));
			return true;
		} catch (Exception e) {
			logger.error("image not written: " + filePath, e);
			return false;
		}
	}

	/** text's UTF-8 bytes in Base64 with the URL-safe alphabet (callers put it into links unescaped). */
	public static String getBase64(String text) {
		return Base64.getUrlEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	/** The text getBase64 encoded. */
	public static String getFromBase64(String base64) {
		return new String(Base64.getUrlDecoder().decode(base64), StandardCharsets.UTF_8);
	}
}
