/*
 * Finds attribute ids by a case-insensitive substring match on the attribute name, using BaseDao's
 * native SQL helper.
 */
package com.zk.pers.dao.impl;

import com.zk.common.dao.generic.BaseDao;
import com.zk.pers.dao.IPersAttributeDao;
import com.zk.pers.entity.PersAttribute;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * 人员属性dao层
 */
@Repository
public class PersAttributeDao extends BaseDao<PersAttribute> implements IPersAttributeDao{

	@Override
	public List<Integer> getIdByAttrName(String attrName) {
		// Both sides are lowered and the name is wrapped in %, so "dep" matches "Department"; rows
		// with a non-null sql_str never match.
		String sql = "select e.id from pers_attribute e where lower(e.attr_name) like lower(?) and e.sql_str is null";
		return findBySQL(sql, "%"+attrName+"%");
	}

}
