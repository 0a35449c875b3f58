// Stand-in for the platform's settings: system.properties on the classpath; setProperty saves the file.
package com.zk.common.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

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
}
