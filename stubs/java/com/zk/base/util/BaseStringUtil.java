// Stand-in for the platform's string helpers: only the members the pers module calls.
package com.zk.base.util;

import java.util.Collection;

import org.apache.commons.lang.StringUtils;

public class BaseStringUtil {

	public static String join(Collection<?> items, String separator) {
		return StringUtils.join(items, separator);
	}
}
