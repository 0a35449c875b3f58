// Stand-in for the platform's operator and data permissions: the operator is the built-in superuser admin.
package com.zk.auth.util;

import com.zk.auth.entity.AuthUser;

public class AuthPermUtil {

	/** The operator: without a sign-in service, the built-in superuser admin (id 1). */
	public static AuthUser getCurrentUser() {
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

	/** The comma-separated ids the operator may access: all of them for the superuser. */
	public static String filterIdByUser(Class<?> entity, String ids) {
		return ids;
	}

	/** Lets the next query skip the data filter; the superuser's queries are never filtered. */
	public static void skipWebVerification() {
	}
}
