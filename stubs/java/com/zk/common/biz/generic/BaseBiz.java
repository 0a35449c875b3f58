// Stand-in for the platform's generic service: every member delegates to the entity's DAO inside a transaction.
package com.zk.common.biz.generic;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

import org.hibernate.Criteria;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

import com.zk.common.dao.generic.IBaseDao;

@Transactional
@SuppressWarnings("rawtypes")
public abstract class BaseBiz<T, D extends IBaseDao<T>> implements IBaseBiz<T> {

	@Autowired
	protected D dao;

	@Override
	public T get(Serializable id) {
		return dao.get(id);
	}

	@Override
	public void save(T entity) {
		dao.save(entity);
	}

	@Override
	public void save(Collection<T> entities) {
		dao.save(entities);
	}

	@Override
	public T merge(T entity) {
		return dao.merge(entity);
	}

	@Override
	public void delete(T entity) {
		dao.delete(entity);
	}

	@Override
	public void delete(Collection<T> entities) {
		dao.delete(entities);
	}

	@Override
	public void deleteById(Serializable id) {
		dao.deleteById(id);
	}

	@Override
	public void deleteByIds(Serializable[] ids) {
		dao.deleteByIds(ids);
	}

	@Override
	public List<T> getAll() {
		return dao.getAll();
	}

	@Override
	public List<T> findBy(String property, Object value) {
		return dao.findBy(property, value);
	}

	@Override
	public List<T> findBy(String[] properties, Object[] values) {
		return dao.findBy(properties, values);
	}

	@Override
	public T findUniqueBy(String property, Object value) {
		return dao.findUniqueBy(property, value);
	}

	@Override
	public T findUniqueByProperty(String property, Object value) {
		return dao.findUniqueByProperty(property, value);
	}

	public T findUniqueByProperties(String[] properties, Object[] values) {
		return dao.findUniqueByProperties(properties, values);
	}

	@Override
	public List<T> findIn(String property, Collection<?> values) {
		return dao.findIn(property, values);
	}

	@Override
	public List find(String hql, Object... params) {
		return dao.find(hql, params);
	}

	@Override
	public List findBySQL(String sql, Object... params) {
		return dao.findBySQL(sql, params);
	}

	@Override
	public List findLimit(String hql, int firstResult, int maxResults) {
		return dao.findLimit(hql, firstResult, maxResults);
	}

	@Override
	public boolean isExist(T example) {
		return !dao.findByExample(example).isEmpty();
	}

	@Override
	public int countByProperties(String[] properties, Object[] values) {
		return dao.countByProperties(properties, values);
	}

	public List<T> findByExample(T example) {
		return dao.findByExample(example);
	}

	public Criteria createCriteria() {
		return dao.createCriteria();
	}

	public void flush() {
		dao.flush();
	}

	/** Saves the entities in one go, flushing in batches. */
	public void addBatchTransaction(Collection<T> entities) {
		dao.save(entities);
	}
}
