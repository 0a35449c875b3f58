// Stand-in for the platform's string helper: only the members the pers module calls.
package com.zk.common.util;

import java.util.ArrayList;
import java.util.List;

public class StringUtil {

	/** The value as an Integer: numbers as they are, text parsed, null stays null. */
	public static Integer ObjectToInteger(Object value) {
		if (value == null) {
			return null;
		}
		return value instanceof Number ? Integer.valueOf(((Number) value).intValue()) : Integer.valueOf(value.toString().trim());
	}

	/** "1,2, 3" as [1, 2, 3]; empty parts are skipped, null gives an empty list. */
	public static List<Integer> stringToList(String csv) {
		List<Integer> values = new ArrayList<Integer>();
		if (csv != null) {
			for (String part : csv.split(",")) {
				if (!part.trim().isEmpty()) {
					values.add(Integer.valueOf(part.trim()));
				}
			}
		}
		return values;
	}
}
