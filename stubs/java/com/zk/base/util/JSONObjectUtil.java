// Stand-in for the platform's JSON helper (jettison): only the members the pers module calls.
package com.zk.base.util;

import java.util.List;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

import com.zk.base.bean.TreeItem;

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

	/** Tree items as dhtmlx tree nodes {"id","text","open","item":[children]}; other elements as they are. */
	public static JSONArray listToArray(List<?> items) {
		JSONArray array = new JSONArray();
		for (Object element : items) {
			if (element instanceof TreeItem) {
				TreeItem item = (TreeItem) element;
				JSONObject node = new JSONObject();
				setToJson(node, "id", item.getId());
				setToJson(node, "text", item.getText());
				setToJson(node, "open", item.getOpen());
				if (!item.getItem().isEmpty()) {
					setToJson(node, "item", listToArray(item.getItem()));
				}
				array.put(node);
			} else {
				array.put(element);
			}
		}
		return array;
	}
}
