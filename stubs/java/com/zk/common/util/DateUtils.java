// Stand-in for the platform's date helper: only the members the pers module's business layer calls.
package com.zk.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

	public enum DateStyle {
		YYYY_MM_DD("yyyy-MM-dd");

		private final String pattern;

		DateStyle(String pattern) {
			this.pattern = pattern;
		}
	}

	/** The date written in the given style, or null when text does not match it. */
	public static Date stringToDate(String text, DateStyle style) {
		try {
			SimpleDateFormat format = new SimpleDateFormat(style.pattern);
			format.setLenient(false);
			return format.parse(text);
		} catch (ParseException e) {
			return null;
		}
	}
}
