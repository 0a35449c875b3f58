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
	 * Both string codes are parsed to short first, so a null or non-numeric badgeType or bioType
	 * throws NumberFormatException before any query runs.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<PersBioTemplate> getBiotemplateByParam(Integer id, String version, String badgeType, String bioType) {
		// badgeType is compared against templateNo, not a separate badge column.
		Criteria crit = createCriteria().createAlias("person", "person")
		.add(Restrictions.eq("person.id", id))
		.add(Restrictions.eq("version", version))
		.add(Restrictions.eq("templateNo", Short.parseShort(badgeType)))		
		.add(Restrictions.eq("bioType", Short.parseShort(bioType)));
		return crit.list();
	}

	/**
	 * Returns every template of the given bio type except those with the default template number.
	 */
	@Override
	public List<PersBioTemplate> findByBioTypeAndTemplateNoNot(Short bio_type, Short def_template_no) {
		@SuppressWarnings("unchecked")
		Criteria crit = createCriteria().add(Restrictions.eq("bioType", bio_type)).add(Restrictions.ne("templateNo", def_template_no));
		return crit.list();
	}

	/**
	 * Same as the method above, but excludes by templateNoIndex instead of templateNo.
	 */
	@Override
	public List<PersBioTemplate> findByBioTypeAndTemplateNoIndexNot(Short bio_type, Short def_template_index) {
		@SuppressWarnings("unchecked")
		Criteria crit = createCriteria().add(Restrictions.eq("bioType", bio_type)).add(Restrictions.ne("templateNoIndex", def_template_index));
		return crit.list();
	}

}
