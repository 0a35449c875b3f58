// Stand-in for the platform's non-generic service, the bean "baseBiz": any mapped entity, on the current Hibernate session.
package com.zk.common.biz;

import java.io.Serializable;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.Example;
import org.hibernate.criterion.Restrictions;
import org.hibernate.query.Query;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.zk.common.dao.generic.BaseDao;

@Service("baseBiz")
@Transactional
@SuppressWarnings({ "rawtypes", "deprecation" })
public class BaseBiz implements IBaseBiz {

	@Autowired
	private SessionFactory sessionFactory;

	private Session getSession() {
		return sessionFactory.getCurrentSession();
	}

	/** HQL with bare JDBC-style ? parameters, bound in order. */
	@Override
	public List find(String hql, Object... params) {
		Query query = getSession().createQuery(BaseDao.numberParameters(hql));
		for (int i = 0; params != null && i < params.length; i++) {
			query.setParameter(i + 1, params[i]);
		}
		return query.list();
	}

	@Override
	public Object get(Class<?> clazz, Serializable id) {
		return getSession().get(clazz, id);
	}

	@Override
	public Object get(Class<?> clazz, String property, Object value) {
		return getSession().createCriteria(clazz).add(Restrictions.eq(property, value)).uniqueResult();
	}

	@Override
	public Object get(Class<?> clazz, String property1, String property2, Object[] values) {
		Criteria criteria = getSession().createCriteria(clazz);
		criteria.add(Restrictions.eq(property1, values[0])).add(Restrictions.eq(property2, values[1]));
		return criteria.uniqueResult();
	}

	@Override
	public Object merge(Object entity) {
		return getSession().merge(entity);
	}

	/** Saves or updates the entity and returns its id. */
	@Override
	public int save(Object entity) {
		getSession().saveOrUpdate(entity);
		return ((Number) getSession().getIdentifier(entity)).intValue();
	}

	@Override
	public void update(Object entity) {
		getSession().update(entity);
	}

	@Override
	public void delete(Class<?> clazz, Serializable id) {
		Object entity = get(clazz, id);
		if (entity != null) {
			getSession().delete(entity);
		}
	}

	@Override
	public void delByIds(Class<?> clazz, String[] ids) {
		for (String id : ids) {
			delete(clazz, Integer.valueOf(id.trim()));
		}
	}

	/** True when a row with the example's non-null simple properties (its id left out) exists. */
	@Override
	public boolean isExistObject(Object example) {
		Criteria criteria = getSession().createCriteria(example.getClass()).add(Example.create(example));
		return !criteria.setMaxResults(1).list().isEmpty();
	}
}
