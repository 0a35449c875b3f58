/*
 * Finds Wiegand formats with a given wiegandCount other than the one with a given id, optionally
 * restricted to default formats.
 */
package com.zk.pers.dao.impl;

import com.zk.common.dao.generic.BaseDao;
import com.zk.pers.dao.IPersWiegandFmtDao;
import com.zk.pers.entity.PersWiegandFmt;

import java.util.List;

import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

/**
 * 韦根卡格式
 * 
 */
@Repository
public class PersWiegandFmtDao extends BaseDao<PersWiegandFmt> implements IPersWiegandFmtDao {

	@SuppressWarnings("unused")
	@Override
	public List<PersWiegandFmt> getWGFmtByCountAndIdAndDefault(int count, int id) {
		// count is cast to short before the comparison, so values beyond the short range wrap; for
		// example, 65562 becomes 26.
		return createCriteria()
				.add(Restrictions.eq("isDefaultFmt", true))
				.add(Restrictions.eq("wiegandCount", (short)count))
				.add(Restrictions.ne("id", id))
				.list();
	}
	
	@Override
	public List<PersWiegandFmt> getWGFmtByCountAndId(int count, int id){
		return createCriteria()
				.add(Restrictions.eq("wiegandCount", (short)count))
				.add(Restrictions.ne("id", id))
				.list();
	}


}
