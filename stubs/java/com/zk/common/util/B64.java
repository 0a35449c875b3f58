// Stand-in for the platform's Base64 image helper: only the member the pers module's business layer calls.
package com.zk.common.util;

import java.io.FileOutputStream;
import java.io.OutputStream;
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
}
