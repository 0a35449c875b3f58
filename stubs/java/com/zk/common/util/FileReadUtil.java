// Stand-in for the platform's file text helper: only the member the pers module's business layer calls.
package com.zk.common.util;

public class FileReadUtil {

	/** The text without leading and trailing white space (null stays null). */
	public static String removeTrim(String text) {
		return text == null ? null : text.trim();
	}
}
