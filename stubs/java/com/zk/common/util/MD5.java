// Stand-in for the platform's MD5 helper: only the member the pers module's business layer calls.
package com.zk.common.util;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

	/** The lower-case hex MD5 digest of the file's content. */
	public static String getFileMD5String(File file) throws IOException, NoSuchAlgorithmException {
		byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()));
		return String.format("%032x", new BigInteger(1, digest));
	}
}
