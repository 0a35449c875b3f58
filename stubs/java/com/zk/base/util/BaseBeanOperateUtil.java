// Stand-in for the platform's bean-to-JSON helper: the named properties of a bean, read through its getters.
package com.zk.base.util;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.codehaus.jettison.json.JSONObject;

import com.zk.common.util.EnvironmentUtil;

public class BaseBeanOperateUtil {

	/**
	 * A JSON object with one entry per comma-separated property of fields; a dotted path ("dept.code") walks the
	 * getters and is the key as given. Dates use the system's long date format; an absent value is "".
	 */
	public static JSONObject beanToJson(Object bean, String fields) throws Exception {
		JSONObject json = new JSONObject();
		for (String field : fields.split(",")) {
			Object value = bean;
			for (String property : field.trim().split("\\.")) {
				if (value == null) {
					break;
				}
				Method getter = value.getClass().getMethod("get" + property.substring(0, 1).toUpperCase() + property.substring(1));
				value = getter.invoke(value);
			}
			if (value instanceof Date) {
				value = new SimpleDateFormat(EnvironmentUtil.getSysLongDataFmt()).format((Date) value);
			}
			json.put(field.trim(), value == null ? "" : value);
		}
		return json;
	}
}
