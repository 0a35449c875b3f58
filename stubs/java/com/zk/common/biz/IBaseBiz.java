// Stand-in for the platform's non-generic service ("baseBiz"): the entity class is given per call.
package com.zk.common.biz;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("rawtypes")
public interface IBaseBiz {

	List find(String hql, Object... params);

	Object get(Class<?> clazz, Serializable id);

	Object get(Class<?> clazz, String property, Object value);

	Object get(Class<?> clazz, String property1, String property2, Object[] values);

	Object merge(Object entity);

	int save(Object entity);

	void update(Object entity);

	void delete(Class<?> clazz, Serializable id);

	void delByIds(Class<?> clazz, String[] ids);

	boolean isExistObject(Object example);
}
