// Stand-in for the platform's generic Hibernate DAO: the members the pers module calls, on the current Hibernate session.
package com.zk.common.dao.generic;

import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.Example;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.query.Query;
import org.springframework.beans.factory.annotation.Autowired;

@SuppressWarnings({ "unchecked", "rawtypes", "deprecation" })
public class BaseDao<T> implements IBaseDao<T> {

	private static final int BATCH_SIZE = 50;

	@Autowired
	protected SessionFactory sessionFactory;

	protected Class<T> entityClass;

	public BaseDao() {
		this.entityClass = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
	}

	protected Session getSession() {
		return sessionFactory.getCurrentSession();
	}

	@Override
	public Criteria createCriteria() {
		return getSession().createCriteria(entityClass);
	}

	/** A criteria on T that can test the dotted paths given (e.g. "person.status"): an alias per path segment. */
	private Criteria createCriteria(String... properties) {
		Criteria criteria = createCriteria();
		Set<String> aliases = new LinkedHashSet<String>();
		for (String property : properties) {
			String[] parts = property.split("\\.");
			for (int i = 1; i < parts.length; i++) {
				aliases.add(String.join(".", Arrays.copyOfRange(parts, 0, i)));
			}
		}
		for (String path : aliases) {
			criteria.createAlias(path, path.replace('.', '_'));
		}
		return criteria;
	}

	private String aliased(String property) {
		int last = property.lastIndexOf('.');
		return last < 0 ? property : property.substring(0, last).replace('.', '_') + property.substring(last);
	}

	private Criteria criteriaByProperties(String[] properties, Object[] values) {
		Criteria criteria = createCriteria(properties);
		for (int i = 0; i < properties.length; i++) {
			criteria.add(values[i] == null ? Restrictions.isNull(aliased(properties[i]))
					: Restrictions.eq(aliased(properties[i]), values[i]));
		}
		return criteria;
	}

	@Override
	public T get(Serializable id) {
		return id == null ? null : getSession().get(entityClass, id);
	}

	@Override
	public void save(T entity) {
		getSession().saveOrUpdate(entity);
	}

	@Override
	public void save(Collection<T> entities) {
		int count = 0;
		for (T entity : entities) {
			save(entity);
			if (++count % BATCH_SIZE == 0) {
				getSession().flush();
			}
		}
	}

	@Override
	public T merge(T entity) {
		return (T) getSession().merge(entity);
	}

	@Override
	public void delete(T entity) {
		getSession().delete(entity);
	}

	@Override
	public void delete(Collection<T> entities) {
		for (T entity : entities) {
			delete(entity);
		}
	}

	@Override
	public void deleteById(Serializable id) {
		T entity = get(id);
		if (entity != null) {
			delete(entity);
		}
	}

	@Override
	public void deleteByIds(Serializable[] ids) {
		for (Serializable id : ids) {
			deleteById(id instanceof String ? Integer.valueOf(((String) id).trim()) : id);
		}
	}

	@Override
	public List<T> getAll() {
		return createCriteria().list();
	}

	@Override
	public List<T> findBy(String property, Object value) {
		return findBy(new String[] { property }, new Object[] { value });
	}

	@Override
	public List<T> findBy(String[] properties, Object[] values) {
		return criteriaByProperties(properties, values).list();
	}

	@Override
	public T findUniqueBy(String property, Object value) {
		return findUniqueByProperties(new String[] { property }, new Object[] { value });
	}

	@Override
	public T findUniqueByProperty(String property, Object value) {
		return findUniqueBy(property, value);
	}

	@Override
	public T findUniqueByProperties(String[] properties, Object[] values) {
		return (T) criteriaByProperties(properties, values).uniqueResult();
	}

	@Override
	public List<T> findIn(String property, Collection<?> values) {
		if (values == null || values.isEmpty()) {
			return new ArrayList<T>();
		}
		return createCriteria(property).add(Restrictions.in(aliased(property), values)).list();
	}

	@Override
	public List<T> findIn(String property, Object[] values) {
		return findIn(property, values == null ? null : Arrays.asList(values));
	}

	@Override
	public List<T> findByExample(T example) {
		return createCriteria().add(Example.create(example)).list();
	}

	/** Native SQL binds its bare ? from 0; HQL numbers them ?1..?n (see createHqlQuery). */
	private Query bind(Query query, int base, Object... params) {
		if (params != null) {
			for (int i = 0; i < params.length; i++) {
				query.setParameter(i + base, params[i]);
			}
		}
		return query;
	}

	/** Hibernate 5.6 no longer takes bare JDBC-style ? in HQL: each one outside quotes becomes ?1..?n. */
	public static String numberParameters(String hql) {
		StringBuilder numbered = new StringBuilder();
		boolean quoted = false;
		int count = 0;
		for (char c : hql.toCharArray()) {
			numbered.append(c);
			if (c == '\'') {
				quoted = !quoted;
			} else if (c == '?' && !quoted) {
				numbered.append(++count);
			}
		}
		return numbered.toString();
	}

	private Query createHqlQuery(String hql) {
		return getSession().createQuery(numberParameters(hql));
	}

	@Override
	public List find(String hql, Object... params) {
		return bind(createHqlQuery(hql), 1, params).list();
	}

	@Override
	public List findLimit(String hql, int firstResult, int maxResults) {
		return createHqlQuery(hql).setFirstResult(firstResult).setMaxResults(maxResults).list();
	}

	@Override
	public List findBySQL(String sql, Object... params) {
		return bind(getSession().createNativeQuery(sql), 0, params).list();
	}

	@Override
	public List findEntity(String hql, Object... params) {
		return find(hql, params);
	}

	@Override
	public int countByHql(String hql) {
		Object count = createHqlQuery(hql).uniqueResult();
		return count == null ? 0 : ((Number) count).intValue();
	}

	@Override
	public int countBySql(String sql) {
		Object count = getSession().createNativeQuery(sql).uniqueResult();
		return count == null ? 0 : ((Number) count).intValue();
	}

	@Override
	public int countByProperties(String[] properties, Object[] values) {
		return ((Number) criteriaByProperties(properties, values).setProjection(Projections.rowCount()).uniqueResult()).intValue();
	}

	@Override
	public void excuteHql(String hql, Object... params) {
		bind(createHqlQuery(hql), 1, params).executeUpdate();
	}

	@Override
	public void excuteSQL(String sql, Object... params) {
		bind(getSession().createNativeQuery(sql), 0, params).executeUpdate();
	}

	@Override
	public void excuteHqlByNamedParams(String hql, String[] names, Object[] values) {
		Query query = createHqlQuery(hql);
		for (int i = 0; i < names.length; i++) {
			if (values[i] instanceof Collection) {
				query.setParameterList(names[i], (Collection) values[i]);
			} else if (values[i] instanceof Object[]) {
				query.setParameterList(names[i], (Object[]) values[i]);
			} else {
				query.setParameter(names[i], values[i]);
			}
		}
		query.executeUpdate();
	}

	@Override
	public void flush() {
		getSession().flush();
	}
}
