// Stand-in for the platform's JSON helper (jettison): only the member the pers module's business layer calls.
package com.zk.base.util;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

public class JSONObjectUtil {

	/** Puts key -> value into json and returns json; a rejected value (e.g. a null key) leaves json as it was. */
	public static JSONObject setToJson(JSONObject json, String key, Object value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			// left as it was
		}
		return json;
	}
}
