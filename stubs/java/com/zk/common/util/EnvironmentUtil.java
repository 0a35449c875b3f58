// Stand-in for the platform's installation environment: language from the setting system.language, fixed date formats.
package com.zk.common.util;

public class EnvironmentUtil {

	public static String getInstallLanguage() {
		return PropertiesUtil.getValue("system.language");
	}

	public static String getSysShortDataFmt() {
		return "yyyy-MM-dd";
	}

	public static String getSysLongDataFmt() {
		return "yyyy-MM-dd HH:mm:ss";
	}
}
