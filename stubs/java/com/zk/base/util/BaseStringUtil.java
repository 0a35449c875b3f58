// Stand-in for the platform's string helpers: only the members the pers module calls.
package com.zk.base.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang.StringUtils;

import com.zk.common.util.StringUtil;

public class BaseStringUtil {

	public static String join(Collection<?> items, String separator) {
		return StringUtils.join(items, separator);
	}

	/** The text without its last character ("" stays ""). */
	public static String rmSbLastChar(StringBuffer text) {
		return text.length() == 0 ? "" : text.substring(0, text.length() - 1);
	}

	/** The comma-separated items, trimmed. */
	public static List<String> strToList(String csv) {
		List<String> items = new ArrayList<String>();
		for (String item : csv.split(",")) {
			items.add(item.trim());
		}
		return items;
	}

	/** The values as SQL string literals ('a'sep'b'), quotes doubled. */
	public static String getSqlParamFromList(List<String> values, String sep) {
		List<String> literals = new ArrayList<String>();
		for (String value : values) {
			literals.add("'" + value.replace("'", "''") + "'");
		}
		return StringUtils.join(literals, sep);
	}

	/** The comma-separated numbers. */
	public static List<Integer> stringToList(String csv) {
		return StringUtil.stringToList(csv);
	}

	public static List<Integer> toList(String[] numbers) {
		List<Integer> list = new ArrayList<Integer>();
		for (String number : numbers) {
			list.add(Integer.valueOf(number.trim()));
		}
		return list;
	}
}
