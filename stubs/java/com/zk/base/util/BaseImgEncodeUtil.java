// Stand-in for the platform's image encoder: a file's content as Base64 text.
package com.zk.base.util;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;

public class BaseImgEncodeUtil {

	/** The Base64 text of the file imagePath. */
	public static String encodeBase64(String imagePath) {
		try {
			return Base64.getEncoder().encodeToString(Files.readAllBytes(Paths.get(imagePath)));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
