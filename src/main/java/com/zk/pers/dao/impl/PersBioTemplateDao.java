/*
 * Queries templates with Hibernate Criteria. One lookup requires person, version, template number
 * and type to match exactly. Two others fix the type and exclude one templateNo or templateNoIndex
 * value.
 */
package com.zk.pers.dao.impl;

import com.zk.common.dao.generic.BaseDao;
import com.zk.pers.dao.IPersBioTemplateDao;
import com.zk.pers.entity.PersBioTemplate;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

/**
 * 模板dao层
 */
@Repository
public class PersBioTemplateDao extends BaseDao<PersBioTemplate> implements IPersBioTemplateDao{

	/**
	 * Both string codes are parsed to short first, so a null or non-numeric templateNo or bioType
	 * throws NumberFormatException before any query runs.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<PersBioTemplate> getBiotemplateByParam(Integer personId, String version, String templateNo, String bioType) {
		// The alias joins the person association so person.id can be compared, and the four
		// restrictions are ANDed, so every one must hold.
		Criteria crit = createCriteria().createAlias("person", "person")
		.add(Restrictions.eq("person.id", personId))
		.add(Restrictions.eq("version", version))
		.add(Restrictions.eq("templateNo", Short.parseShort(templateNo)))		
		.add(Restrictions.eq("bioType", Short.parseShort(bioType)));
		return crit.list();
	}

	@Override
	public List<PersBioTemplate> findByBioTypeAndTemplateNoNot(Short bioType, Short templateNo) {
		// Type must equal and templateNo must differ; for example, bioType 1 with templateNo 0
		// returns the type-1 rows numbered anything but 0.
		@SuppressWarnings("unchecked")
		Criteria crit = createCriteria().add(Restrictions.eq("bioType", bioType)).add(Restrictions.ne("templateNo", templateNo));
		return crit.list();
	}

	@Override
	public List<PersBioTemplate> findByBioTypeAndTemplateNoIndexNot(Short bioType, Short templateNoIndex) {
		// Same shape as the method above, but the excluded value is compared against
		// templateNoIndex.
		@SuppressWarnings("unchecked")
		Criteria crit = createCriteria().add(Restrictions.eq("bioType", bioType)).add(Restrictions.ne("templateNoIndex", templateNoIndex));
		return crit.list();
	}

}
