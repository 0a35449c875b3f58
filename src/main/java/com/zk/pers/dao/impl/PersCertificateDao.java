/*
 * Handles certificate records tied to persons. It offers a bulk HQL delete keyed by pins, a
 * projection of every person's pin with certificate type and number, and a count of the same
 * certificate held under other pins.
 */
package com.zk.pers.dao.impl;

import com.zk.common.dao.generic.BaseDao;
import com.zk.pers.dao.IPersCertificateDao;
import com.zk.pers.entity.PersCertificate;

import java.util.Collection;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.ProjectionList;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

/**
 * 证件dao层
 */
@Repository
public class PersCertificateDao extends BaseDao<PersCertificate> implements IPersCertificateDao {

	@Override
	public void deleteCertificateByPins(Collection<String> pins) {
		StringBuilder queryString = new StringBuilder();
		// The subquery turns pins into person ids, because the certificate references its person
		// by id; the pins collection is bound to the named parameter param.
		queryString.append("delete from PersCertificate where person.id in (");
		queryString.append("select p.id from PersPerson p where p.pin in (:param)");
		queryString.append(")");
		excuteHqlByNamedParams(queryString.toString(), new String[] { "param" },
				new Object[] { pins });
	}

	@Override
	public List<?> getPersPinAndCert() {
		Criteria criteria = this.createCriteria();
		criteria.createAlias("person", "person");
		ProjectionList list = Projections.projectionList();
		list.add(Projections.property("person.pin"));
		list.add(Projections.property("certType"));
		list.add(Projections.property("certNumber"));
		criteria.setProjection(list);
		return criteria.list();
	}

	@Override
	public Integer getCountbyCertAndPin(String certNumber,String pin,String certType) {
		Criteria crit = createCriteria();
		
		crit.createAlias("person", "person");
		crit.add(Restrictions.eq("certNumber",certNumber)).add(Restrictions.ne("person.pin", pin)).add(Restrictions.eq("certType",certType));
		
		// Counts certificates with this number and type whose person has a different pin, so a
		// result above 0 means someone else holds it. Null becomes 0, and the long is narrowed to
		// int.
		Object result = crit.setProjection(Projections.rowCount()).uniqueResult();
		
		long count = result == null ? 0 : (Long)result;
		
		return (int)count;
	}
	
	
}
