// Stand-in for the platform's null/empty checks: only the members the pers module calls.
package com.zk.common.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

import org.codehaus.jettison.json.JSONObject;

public class Validator {

	/** False for null, a blank String, an empty Collection, Map, array or JSON object. */
	public static boolean isNotNull(Object value) {
		if (value == null) {
			return false;
		}
		if (value instanceof String) {
			return ((String) value).trim().length() > 0;
		}
		if (value instanceof Collection) {
			return !((Collection<?>) value).isEmpty();
		}
		if (value instanceof Map) {
			return !((Map<?, ?>) value).isEmpty();
		}
		if (value instanceof JSONObject) {
			return ((JSONObject) value).length() > 0;
		}
		if (value.getClass().isArray()) {
			return Array.getLength(value) > 0;
		}
		return true;
	}

	public static boolean isNull(Object value) {
		return !isNotNull(value);
	}
}
