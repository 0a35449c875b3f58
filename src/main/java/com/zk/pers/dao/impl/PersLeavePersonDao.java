/*
 * Copies one person's attribute-value rows into pers_leaveattribute_value using native SQL.
 */
package com.zk.pers.dao.impl;

import com.zk.common.dao.generic.BaseDao;
import com.zk.pers.dao.IPersLeavePersonDao;
import com.zk.pers.entity.PersLeavePerson;

import org.springframework.stereotype.Repository;

/**
 * 删除人员dao层
 */
@Repository
public class PersLeavePersonDao extends BaseDao<PersLeavePerson> implements IPersLeavePersonDao{

	@Override
	public void copyAttributeValue(int id) {
		// No column list is given, so both tables must have the same columns in the same order.
		String sql = "insert into pers_leaveattribute_value select * from pers_attribute_value e where e.person_id = %s";
		excuteSQL(String.format(sql, id));
		
	}

}
