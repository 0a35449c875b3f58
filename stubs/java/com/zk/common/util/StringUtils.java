// Stand-in for the platform's string checks: only the member the pers module calls.
package com.zk.common.util;

public class StringUtils {

	/** True for null, "" and text of white space only. */
	public static boolean isBlank(String value) {
		return value == null || value.trim().isEmpty();
	}
}
