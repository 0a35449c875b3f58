// Stand-in for the platform's operator and data permissions: the signed-in user, else the built-in superuser admin.
package com.zk.auth.util;

import com.zk.auth.entity.AuthUser;

public class AuthPermUtil {

	/** The operator: the user signed in in this session, else the built-in superuser admin (id 1). */
	public static AuthUser getCurrentUser() {
		AuthUser user = (AuthUser) com.zk.auth.shiro.ShiroUtils.getSessionUser();
		if (user != null) {
			return user;
		}
		AuthUser admin = new AuthUser();
		admin.setId(1);
		admin.setUsername("admin");
		admin.setName("admin");
		admin.setIsSuperuser(true);
		admin.setIsActive(true);
		return admin;
	}

	public static String getUsername() {
		return getCurrentUser().getUsername();
	}

	/** The HQL fragment restricting alias to the operator's departments: none for the superuser. */
	public static String getFilterHqlByUser(Class<?> entity, String alias) {
		return "";
	}

	/** Lets the next query skip the data filter; the superuser's queries are never filtered. */
	public static void skipWebVerification() {
	}
}
