// Stand-in for the platform's session access: the login type, user and real user kept in the current HTTP session.
package com.zk.auth.shiro;

import javax.servlet.http.HttpSession;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class ShiroUtils {

	/** The login type of the session's user ("PERS" for a person); "" for the built-in admin (no sign-in). */
	public static String getLoginType() {
		String loginType = (String) sessionAttribute("loginType");
		return loginType == null ? "" : loginType;
	}

	/** What the login type's AuthenticationService.getUser returned at sign-in, or null. */
	public static Object getSessionUser() {
		return sessionAttribute("user");
	}

	/** What the login type's AuthenticationService.getRealUser returned at sign-in, or null. */
	public static Object getSessionRealUser() {
		return sessionAttribute("realUser");
	}

	private static Object sessionAttribute(String name) {
		ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
		HttpSession session = attributes == null ? null : attributes.getRequest().getSession(false);
		return session == null ? null : session.getAttribute(name);
	}
}
