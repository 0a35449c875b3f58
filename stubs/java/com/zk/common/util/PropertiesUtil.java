// Stand-in for the platform's settings: system.properties on the classpath; setProperty saves the file.
package com.zk.common.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.apache.commons.io.IOUtils;
import org.codehaus.jettison.json.JSONObject;

public class PropertiesUtil {

	private static final Properties PROPERTIES = new Properties();

	static {
		try (InputStream in = PropertiesUtil.class.getResourceAsStream("/system.properties")) {
			PROPERTIES.load(in);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String getValue(String key) {
		return PROPERTIES.getProperty(key);
	}

	public static Properties getProperties() {
		return PROPERTIES;
	}

	/** Sets key (a null value removes it) and writes the settings back to system.properties. */
	public static synchronized void setProperty(String key, String value) {
		if (value == null) {
			PROPERTIES.remove(key);
		} else {
			PROPERTIES.setProperty(key, value);
		}
		try (OutputStream out = new FileOutputStream(new File(PropertiesUtil.class.getResource("/system.properties").toURI()))) {
			PROPERTIES.store(out, null);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Posts body as JSON to path under each base URL listed (comma-separated) in the setting system.webRequestUrls
	 * and returns the last reply; with none listed (the default) nothing is sent and null is returned.
	 */
	public static Object sendWebRequest(String path, JSONObject body) throws IOException {
		String reply = null;
		for (String baseUrl : PROPERTIES.getProperty("system.webRequestUrls", "").split(",")) {
			if (baseUrl.trim().isEmpty()) {
				continue;
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl.trim() + path).openConnection();
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
			connection.setDoOutput(true);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
			try (InputStream in = connection.getInputStream()) {
				reply = IOUtils.toString(in, StandardCharsets.UTF_8);
			}
		}
		return reply;
	}
}
