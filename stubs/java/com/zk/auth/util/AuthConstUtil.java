// Stand-in for the platform's auth constants: biometric types and template states the pers module uses.
package com.zk.auth.util;

public class AuthConstUtil {

	public static final Short FP_BIO_TYPE = 1;
	public static final Short FACE_BIO_TYPE = 2;
	public static final Short VEIN_BIO_TYPE = 7;
	/** A valid (enabled) fingerprint template. */
	public static final Short FP_ENABLE = 1;
}
