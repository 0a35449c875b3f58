/*
 * Counts the child positions and the persons linked to a position, and finds same-named positions
 * under a given parent, all through Hibernate Criteria. Person counting reuses the injected person
 * DAO's createCriteria, so that query runs against person records rather than positions.
 */
package com.zk.pers.dao.impl;

import com.zk.common.dao.generic.BaseDao;
import com.zk.common.util.Validator;
import com.zk.pers.dao.IPersPersonDao;
import com.zk.pers.dao.IPersPositionDao;
import com.zk.pers.entity.PersPosition;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * 职务
 * 
 */
@Repository
public class PersPositionDao extends BaseDao<PersPosition> implements
		IPersPositionDao {
	
	@Autowired
	private IPersPersonDao persPersonDao;

	@Override
	public long getSubPositionCountByPositionId(int positionId) {

		Criteria criteria = createCriteria();
		criteria.createAlias("parentPosition", "parentPosition");
		// Joins each position to its parent and counts those whose parent id matches, so only
		// direct children are counted. A null count becomes zero.
		criteria.add(Restrictions.eq("parentPosition.id", positionId));
		Object obj = criteria.setProjection(Projections.rowCount())
				.uniqueResult();
		return obj == null ? 0 : ((Long) obj).longValue();
	}

	@Override
	public long getPersPersonCountByPositionId(int positionId) {

		// Criteria come from the person DAO and count the persons whose joined position has this
		// id.
		Criteria criteriaPerson = persPersonDao.createCriteria();
		criteriaPerson.createAlias("position", "pp");
		criteriaPerson.add(Restrictions.eq("pp.id", positionId));
		Object obj = criteriaPerson.setProjection(Projections.rowCount())
				.uniqueResult();
		return obj == null ? 0 : ((Long) obj).longValue();

	}

	@Override
	public List<PersPosition> getPositionByNameAndParentFilterId(String name,
			PersPosition parentPosition, Integer id) {
		Criteria criteria = null;
		
		// Four branches: the name is matched under the parent's id, or among top-level positions
		// when parentPosition is null. A non-null id also excludes the row with that id.
		if(Validator.isNotNull(id)){
			if(Validator.isNotNull(parentPosition)){
				criteria = createCriteria().add(Restrictions.eq("name", name))
				.add(Restrictions.eq("parentPosition.id", parentPosition.getId())).add(Restrictions.ne("id", id));
			}else{
				criteria = createCriteria().add(Restrictions.eq("name", name)).add(Restrictions.isNull("parentPosition")).add(Restrictions.ne("id", id));
			}
		}else{
			if(Validator.isNotNull(parentPosition)){
				criteria = createCriteria().add(Restrictions.eq("name", name))
				.add(Restrictions.eq("parentPosition.id", parentPosition.getId()));
			}else{
				criteria = createCriteria().add(Restrictions.eq("name", name)).add(Restrictions.isNull("parentPosition"));
			}
		}
		return criteria.list();
	}
}
