// Stand-in for the platform's operator and data permissions: the signed-in user, else the built-in superuser admin.
package com.zk.auth.util;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.query.Query;

import com.zk.auth.entity.AuthUser;
import com.zk.auth.shiro.ShiroUtils;
import com.zk.base.util.BaseStringUtil;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.util.EncrypAESUtil;
import com.zk.pers.entity.PersBioTemplate;
import com.zk.pers.entity.PersDepartment;

public class AuthPermUtil {

	/** The operator: the user signed in in this session, else the built-in superuser admin (id 1). */
	public static AuthUser getCurrentUser() {
		AuthUser user = (AuthUser) ShiroUtils.getSessionUser();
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

	/** The departments (comma-separated ids) user is limited to; null for a superuser or a user who manages none. */
	private static String limitedDeptIds(AuthUser user) {
		return Boolean.TRUE.equals(user.getIsSuperuser()) ? null : user.deptIds();
	}

	private static Session session() {
		return ApplicationContextUtil.getContext().getBean(SessionFactory.class).getCurrentSession();
	}

	/**
	 * The HQL fragment restricting alias, an entity of the class (a department, a template through its person, else
	 * through its dept), to the operator's departments; "" when the operator is not limited.
	 */
	public static String getFilterHqlByUser(Class<?> entity, String alias) {
		String deptIds = limitedDeptIds(getCurrentUser());
		if (deptIds == null) {
			return "";
		}
		String dept = entity == PersDepartment.class ? "" : entity == PersBioTemplate.class ? ".person.dept" : ".dept";
		return " and " + alias.trim() + dept + ".id in (" + deptIds + ")";
	}

	/** The comma-separated ids of the class the operator may access: all of them when the operator is not limited. */
	public static String filterIdByUser(Class<?> entity, String ids) {
		String filter = getFilterHqlByUser(entity, "e");
		if (filter.isEmpty() || ids == null || ids.trim().isEmpty()) {
			return ids;
		}
		List<?> allowed = session().createQuery("select e.id from " + entity.getName() + " e where e.id in (:ids)" + filter)
				.setParameterList("ids", BaseStringUtil.stringToList(ids)).list();
		return StringUtils.join(allowed, ",");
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
		Session session = session();
		String username = EncrypAESUtil.decryptToString(token).split("_")[0];
		AuthUser user = session.createQuery("from AuthUser where username = :username", AuthUser.class)
				.setParameter("username", username).uniqueResult();
		if (user == null) {
			return new ArrayList<T>();
		}
		String deptIds = limitedDeptIds(user);
		Query<T> query = session.createQuery("select e from " + entity.getName() + " e where 1=1"
				+ (deptIds == null ? "" : " and e.dept.id in (" + deptIds + ")") + conditionHql + orderBy, entity);
		return query.setFirstResult(start).setMaxResults(pageSize).list();
	}
}
