// Stand-in for the platform's input checks: null-free JSON copies, email, mobile number and date formats.
package com.zk.common.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Iterator;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

public class CheckCharacter {

	/** A copy of json without the keys whose value is null or the text "null". */
	public static JSONObject removeNull(JSONObject json) throws JSONException {
		JSONObject copy = new JSONObject();
		for (Iterator<?> keys = json.keys(); keys.hasNext();) {
			String key = (String) keys.next();
			if (!json.isNull(key) && !"null".equals(json.get(key))) {
				copy.put(key, json.get(key));
			}
		}
		return copy;
	}

	public static boolean isEmail(String text) {
		return text.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	/** Digits only (6 to 15 of them), optionally after a "+". */
	public static boolean isMobileNO(String text) {
		return text.matches("\\+?\\d{6,15}");
	}

	/** True for an existing date written yyyy-MM-dd. */
	public static boolean isValidDate(String text) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		format.setLenient(false);
		ParsePosition position = new ParsePosition(0);
		return text.matches("\\d{4}-\\d{2}-\\d{2}") && format.parse(text, position) != null && position.getIndex() == text.length();
	}
}
