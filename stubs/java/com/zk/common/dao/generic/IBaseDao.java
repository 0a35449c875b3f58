// Stand-in for the platform's generic DAO contract: only the members the pers module calls.
package com.zk.common.dao.generic;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

import org.hibernate.Criteria;

@SuppressWarnings("rawtypes")
public interface IBaseDao<T> {

	Criteria createCriteria();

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

	T findUniqueByProperties(String[] properties, Object[] values);

	List<T> findIn(String property, Collection<?> values);

	List<T> findIn(String property, Object[] values);

	List<T> findByExample(T example);

	List find(String hql, Object... params);

	List findLimit(String hql, int firstResult, int maxResults);

	List findBySQL(String sql, Object... params);

	List findEntity(String hql, Object... params);

	int countByHql(String hql);

	int countBySql(String sql);

	int countByProperties(String[] properties, Object[] values);

	void excuteHql(String hql, Object... params);

	void excuteSQL(String sql, Object... params);

	void excuteHqlByNamedParams(String hql, String[] names, Object[] values);

	void flush();
}
