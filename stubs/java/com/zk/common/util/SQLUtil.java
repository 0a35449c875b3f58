// Stand-in for the platform's named SQL/HQL store: texts read from the module's file com/zk/pers/sql/pers-sql.properties.
package com.zk.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class SQLUtil {

	private static final Properties TEXTS = new Properties();

	static {
		try (InputStream in = SQLUtil.class.getResourceAsStream("/com/zk/pers/sql/pers-sql.properties")) {
			TEXTS.load(in);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The native SQL stored under key. */
	public static String getSQL(String key) {
		return TEXTS.getProperty(key);
	}

	/** The HQL stored under key. */
	public static String getHQL(String key) {
		return TEXTS.getProperty(key);
	}
}
