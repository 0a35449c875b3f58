// Stand-in for the platform's operator and data permissions: the signed-in user, else the built-in superuser admin.
package com.zk.auth.util;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.query.Query;

import com.zk.auth.entity.AuthUser;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.util.EncrypAESUtil;
import com.zk.pers.entity.PersDepartment;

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

	/** The comma-separated ids the operator may access: all of them for the superuser. */
	public static String filterIdByUser(Class<?> entity, String ids) {
		return ids;
	}

	/** Lets the next query skip the data filter; the superuser's queries are never filtered. */
	public static void skipWebVerification() {
	}

	/**
	 * One page of the entities of the class (alias e) meeting conditionHql (" and ..."), in orderBy order, that the
	 * user of the app token may see: a user who is no superuser and manages departments sees only the entities of
	 * those departments (e.dept); a token of no known user sees none. The third and last arguments are not used.
	 */
	public static <T> List<T> findAllByUserPage(Class<T> entity, String token, Object unused, int start, int pageSize, String orderBy,
			String conditionHql, Object unused2) {
		Session session = ApplicationContextUtil.getContext().getBean(SessionFactory.class).getCurrentSession();
		String username = EncrypAESUtil.decryptToString(token).split("_")[0];
		AuthUser user = session.createQuery("from AuthUser where username = :username", AuthUser.class)
				.setParameter("username", username).uniqueResult();
		if (user == null) {
			return new ArrayList<T>();
		}
		List<Integer> deptIds = new ArrayList<Integer>();
		for (PersDepartment dept : user.getDeptSet()) {
			deptIds.add(dept.getId());
		}
		boolean scoped = !Boolean.TRUE.equals(user.getIsSuperuser()) && !deptIds.isEmpty();
		Query<T> query = session.createQuery("select e from " + entity.getName() + " e where 1=1" + (scoped ? " and e.dept.id in (:deptIds)" : "")
				+ conditionHql + orderBy, entity);
		if (scoped) {
			query.setParameterList("deptIds", deptIds);
		}
		return query.setFirstResult(start).setMaxResults(pageSize).list();
	}
}
