// Stand-in for the platform's path helper: the classes root and the web application root.
package com.zk.common.util;

import java.io.File;

import javax.servlet.ServletContext;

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
}
