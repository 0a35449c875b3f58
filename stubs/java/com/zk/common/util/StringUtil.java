// Stand-in for the platform's string helper: only the member the pers module's business layer calls.
package com.zk.common.util;

public class StringUtil {

	/** The value as an Integer: numbers as they are, text parsed, null stays null. */
	public static Integer ObjectToInteger(Object value) {
		if (value == null) {
			return null;
		}
		return value instanceof Number ? Integer.valueOf(((Number) value).intValue()) : Integer.valueOf(value.toString().trim());
	}
}
