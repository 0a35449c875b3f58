// Stand-in for the platform's class helper: the classes root, the web application root and bean filling.
package com.zk.common.util;

import java.io.File;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.ServletContext;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.PropertyAccessorFactory;

public class ClassUtil {

	/**
	 * The classes root as a URL path ending with '/', e.g. "/opt/app/WEB-INF/classes/" (on Windows "/C:/.../"): callers
	 * that need a plain Windows path strip the leading '/'.
	 */
	public static String getClassPath() {
		try {
			return ClassUtil.class.getProtectionDomain().getCodeSource().getLocation().toURI().getPath();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The web application root, ending with a separator: the servlet context's real path in a web application, else
	 * the system property webapp.root, else src/main/webapp/ under the working directory.
	 */
	public static String getRootPath() {
		ServletContext application = ApplicationContextUtil.getApplication();
		String root = application != null ? application.getRealPath("/") : System.getProperty("webapp.root");
		if (root == null) {
			root = new File("src" + File.separator + "main" + File.separator + "webapp").getAbsolutePath();
		}
		return root.endsWith("/") || root.endsWith(File.separator) ? root : root + File.separator;
	}

	/**
	 * Fills the simple properties (text, numbers, flags, dates "yyyy-MM-dd[ HH:mm:ss]") of bean from a request
	 * parameter map (first value of each) or a jettison JSON object: key "x" sets property x, or with a prefix key
	 * "prefix.x" does; other keys are left out, an empty value leaves a non-text property null. Returns bean.
	 */
	public static Object objectToBean(Object bean, Object source, String prefix) throws JSONException, ParseException {
		Map<String, String> values = new LinkedHashMap<String, String>();
		if (source instanceof JSONObject) {
			JSONObject json = (JSONObject) source;
			for (Iterator<?> keys = json.keys(); keys.hasNext();) {
				String key = (String) keys.next();
				values.put(key, json.isNull(key) ? null : json.get(key).toString());
			}
		} else {
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) source).entrySet()) {
				Object value = entry.getValue();
				values.put(entry.getKey().toString(), value instanceof String[] ? ((String[]) value)[0] : String.valueOf(value));
			}
		}
		BeanWrapper wrapper = PropertyAccessorFactory.forBeanPropertyAccess(bean);
		for (Map.Entry<String, String> entry : values.entrySet()) {
			String name = entry.getKey();
			if (prefix != null) {
				name = name.startsWith(prefix + ".") ? name.substring(prefix.length() + 1) : "";
			}
			if (name.isEmpty() || name.contains(".") || !wrapper.isWritableProperty(name)) {
				continue;
			}
			Class<?> type = wrapper.getPropertyType(name);
			String value = entry.getValue();
			if (!org.springframework.beans.BeanUtils.isSimpleValueType(type)) {
				continue;
			}
			if (type != String.class && (value == null || value.isEmpty())) {
				if (!type.isPrimitive()) {
					wrapper.setPropertyValue(name, null);
				}
			} else if (Date.class.isAssignableFrom(type)) {
				Date date = new SimpleDateFormat(value.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(value);
				wrapper.setPropertyValue(name, type == Timestamp.class ? new Timestamp(date.getTime())
						: type == java.sql.Date.class ? new java.sql.Date(date.getTime()) : date);
			} else {
				wrapper.setPropertyValue(name, value);
			}
		}
		return bean;
	}
}
