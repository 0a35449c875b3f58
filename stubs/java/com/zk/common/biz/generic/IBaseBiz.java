// Stand-in for the platform's generic service contract: only the members the pers module calls.
package com.zk.common.biz.generic;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

@SuppressWarnings("rawtypes")
public interface IBaseBiz<T> {

	T get(Serializable id);

	void save(T entity);

	void save(Collection<T> entities);

	T merge(T entity);

	void delete(T entity);

	void delete(Collection<T> entities);

	void deleteById(Serializable id);

	void deleteByIds(Serializable[] ids);

	List<T> getAll();

	List<T> findBy(String property, Object value);

	List<T> findBy(String[] properties, Object[] values);

	T findUniqueBy(String property, Object value);

	T findUniqueByProperty(String property, Object value);

	List<T> findIn(String property, Collection<?> values);

	List find(String hql, Object... params);

	List findBySQL(String sql, Object... params);

	List findLimit(String hql, int firstResult, int maxResults);

	/** True when a row with the example's non-null simple properties (its id left out) exists. */
	boolean isExist(T example);

	int countByProperties(String[] properties, Object[] values);
}
