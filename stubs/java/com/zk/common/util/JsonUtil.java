// Stand-in for the platform's JSON helper: a list of beans as a JSON array text.
package com.zk.common.util;

import java.util.List;

import net.sf.json.JSONArray;

public class JsonUtil {

	/** The elements' properties as JSON objects in one array. */
	public static String listToJson(List<?> list) {
		return JSONArray.fromObject(list).toString();
	}
}
