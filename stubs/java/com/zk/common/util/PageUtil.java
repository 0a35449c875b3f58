// Stand-in for the platform's i18n and grid helpers: ${key} placeholders from the bundles pers.properties and common.properties.
package com.zk.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;

import com.zk.common.web.CrudAction;

public class PageUtil {

	private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([^}]+)\\}");

	private static final Properties TEXTS = new Properties();

	static {
		for (String bundle : new String[] { "/com/zk/common/local/common.properties", "/com/zk/pers/local/pers.properties" }) {
			try (InputStream in = PageUtil.class.getResourceAsStream(bundle)) {
				TEXTS.load(new InputStreamReader(in, StandardCharsets.UTF_8));
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** The keys of the bundles. */
	static Set<String> keys() {
		return TEXTS.stringPropertyNames();
	}

	/** Replaces every ${key} in text by its message; unknown keys and other text stay as they are. */
	public static String i18n(String text) {
		if (text == null || text.indexOf("${") < 0) {
			return text;
		}
		Matcher matcher = PLACEHOLDER.matcher(text);
		StringBuffer result = new StringBuffer();
		while (matcher.find()) {
			String message = TEXTS.getProperty(matcher.group(1));
			matcher.appendReplacement(result, Matcher.quoteReplacement(message != null ? message : matcher.group()));
		}
		matcher.appendTail(result);
		return result.toString();
	}

	/** The bundles have one language, so the request's locale does not change the text. */
	public static String i18n(HttpServletRequest request, String text) {
		return i18n(text);
	}

	/**
	 * Evaluates a grid converter "class#method#(field,...)" on a row: method(Object value, HttpServletRequest request)
	 * gets the first field's value, method(Object[] values) the values of all fields; called on a new instance of
	 * class (or statically). Without "#(fields)" (a grid header provider) or without a row, the value is null.
	 */
	public static Object getConvertMethodValue(String methodExpr, HttpServletRequest request, Object row, int index) {
		String[] parts = methodExpr.split("#");
		String[] fields = parts.length > 2 ? parts[2].replaceAll("[()\\s]", "").split(",") : new String[0];
		try {
			Object[] values = new Object[fields.length];
			for (int i = 0; i < fields.length && row != null; i++) {
				values[i] = row.getClass().getMethod("get" + fields[i].substring(0, 1).toUpperCase() + fields[i].substring(1)).invoke(row);
			}
			Class<?> clazz = Class.forName(parts[0]);
			Method method = null;
			for (Method candidate : clazz.getMethods()) {
				if (candidate.getName().equals(parts[1])) {
					method = candidate;
				}
			}
			if (method == null) {
				throw new NoSuchMethodException(parts[1]);
			}
			Object target = Modifier.isStatic(method.getModifiers()) ? null : clazz.getDeclaredConstructor().newInstance();
			if (method.getParameterTypes().length == 1 && method.getParameterTypes()[0] == Object[].class) {
				return method.invoke(target, (Object) values);
			}
			return method.invoke(target, values.length > 0 ? values[0] : null, request);
		} catch (Exception e) {
			throw new IllegalStateException(methodExpr, e);
		}
	}

	/** The classpath location of a grid definition: com/zk/<packageName>/grid/<xmlFileName>.xml. */
	public static String getXMLFilePath(HttpServletRequest request, String packageName, String xmlFileName) {
		return "com/zk/" + packageName + "/grid/" + xmlFileName + ".xml";
	}

	/**
	 * The header of the grid defined at xmlPath (a classpath location, see getXMLFilePath): field -> label (its
	 * ${key}s replaced) of each column, a header provider's columns in its place, in the definition's order. The
	 * grid's action name is not needed for that.
	 */
	public Map<String, String> getGridHeader(String xmlPath, String actionName, HttpServletRequest request) throws IOException, DocumentException {
		Map<String, String> header = new LinkedHashMap<String, String>();
		try (InputStream in = PageUtil.class.getClassLoader().getResourceAsStream(xmlPath)) {
			if (in == null) {
				throw new IOException("no grid definition " + xmlPath);
			}
			for (Map.Entry<String, String[]> column : CrudAction.gridColumns(new SAXReader().read(in).getRootElement(), request).entrySet()) {
				header.put(column.getKey(), i18n(request, column.getValue()[0]));
			}
		}
		return header;
	}
}
