/*
 * Reads card records, mostly through Criteria that join the person association as "person" and
 * project single columns or column rows. One method uses native SQL over the issue-card history to
 * take each card's latest record, and one uses HQL. Counts come either from a count projection or
 * from a list's size.
 */
package com.zk.pers.dao.impl;

import com.zk.base.util.BaseStringUtil;
import com.zk.common.dao.generic.BaseDao;
import com.zk.pers.dao.IPersCardDao;
import com.zk.pers.entity.PersCard;
import com.zk.pers.util.PersConstUtil;

import java.util.Collection;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.ProjectionList;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Property;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

/**
 * 发送卡记录dao层
 */
@SuppressWarnings("unchecked")
@Repository
public class PersCardDao extends BaseDao<PersCard> implements IPersCardDao{

	@Override
	public List<String> getAllLogicalCardNo() {
		Criteria crit = createCriteria();
		ProjectionList projList = Projections.projectionList();
		// Only logicalCardNo is projected, so the list holds one value per card row, not one per
		// distinct number.
		projList.add(Property.forName("logicalCardNo"));
		crit.setProjection(projList);		
		return crit.list();
	}
	
	/**
	 * 根据卡状态查询
	 */
	@Override
	public List<?> getPersCardByCardState() {
		// Each row is an Object[] of {cardNo, person.pin} for cards in state CARD_VALID, sorted by
		// cardType ascending.
		Criteria crit = createCriteria().createAlias("person", "person");
		
		ProjectionList projList = Projections.projectionList();
		projList.add(Projections.property("cardNo"))
				.add(Projections.property("person.pin"));
		crit.setProjection(projList);
		
		crit.add(Restrictions.eq("cardState", PersConstUtil.CARD_VALID)).addOrder(Order.asc("cardType"));
		
		return crit.list();
	}

	/*
	 * 根据id查询
	 */
	@Override
	public List<PersCard> getPersCardByIds(List<Integer> cardIds) {
		
		Criteria crit = createCriteria();
		crit.add(Restrictions.in("id", cardIds));
		return  crit.list();
	}

	/*
	 * 构造卡树
	 */
	@Override
	public List<Object[]> getCardTree(Short cardStatus) {
		
		// For each card_no, the inner query takes the highest pers_issuecard id among rows whose
		// state isn't CARD_WRITE_USERCARD. The card qualifies only if that latest row has state
		// cardStatus. For example, ids 3 and 7 for one card make id 7 decide. Rows are
		// {logical_card_no, card_no}.
		String sql = "select pc.logical_card_no,pc.card_no from pers_card pc where pc.card_no in(select p.card_no from pers_issuecard p,"
		+ "(select card_no,max(id) as maxtime from pers_issuecard where card_state!=%d group by card_no) mp where p.card_no=mp.card_no and p.id=mp.maxtime and p.card_state = %d)";
		// The %d slots are filled in order: CARD_WRITE_USERCARD goes to the inner filter and
		// cardStatus to the outer one.
		return findBySQL(String.format(sql, PersConstUtil.CARD_WRITE_USERCARD, cardStatus));
	}
	
	/*
	 * 查询卡或者数量
	 */
	@Override
	public List<PersCard> getCardByPersonIdAndCardState(Short cardState,
			int personId) {
		Criteria crit = createCriteria();
		crit.createAlias("person", "person");
		crit.add(Restrictions.eq("cardState", cardState));
		crit.add(Restrictions.eq("person.id", personId));
		return crit.list();
	}

	/*
	 * 根据人员id和卡状态查询卡
	 */
	@Override
	public List<PersCard> getAllValidCardByPersonIds(List<Integer> ids,Short cardState) {
		Criteria crit = createCriteria();
		crit.createAlias("person", "person");
		crit.add(Restrictions.in("person.id", ids));
		crit.add(Restrictions.eq("cardState", cardState));
		return crit.list();
	}

	/*
	 * 查询挂失卡号
	 */
	@Override
	public List<String> getLossCardNoByPersonIdScope(Short cardState,
			List<Integer> personIds) {
		Criteria crit = createCriteria();
		crit.createAlias("person", "person");
		crit.add(Restrictions.eq("cardState", cardState));
		crit.add(Restrictions.in("person.id", personIds));
		crit.setProjection(Projections.property("cardNo"));
		return crit.list();
	}

	/*
	 * 查找卡
	 */
	@Override
	public List<PersCard> getCardByPersonAndCardNo(String personId,
			String cardNo) {
		String hql = "from PersCard e where e.person.id=? and cardNo=?";
		// personId is trimmed and parsed first, so " 12" works, but a null or non-numeric id
		// throws before the query runs.
		return find(hql, Integer.valueOf(personId.trim()), cardNo);
	}

	/*
	 * 获取卡状态
	 */
	@Override
	public List<?> getCardNoByPersonIdAndCardState(Integer personId, Short cardState) {
		Criteria crit = createCriteria();
		crit.createAlias("person", "person");
		ProjectionList projList = Projections.projectionList();
        projList.add(Projections.property("cardNo"))
                .add(Projections.property("cardState"));
        crit.setProjection(projList);
		crit.add(Restrictions.eq("person.id", personId));
		crit.add(Restrictions.eq("cardState", cardState));
		// Each row is {cardNo, cardState}.
		return crit.list();
	}

	/*
	 * 取得卡号不为空的卡记录数量
	 */
	@Override
	public long getCountCard() {
		Criteria crit = this.createCriteria();

		crit.add(Property.forName("cardNo").isNotNull());
		// count(cardNo) skips nulls as well, so it agrees with the isNotNull filter.
		Object result = crit.setProjection(Projections.count("cardNo")).uniqueResult();
		
		// A null result maps to 0; otherwise the Long count is unboxed.
		return result == null ? 0 : (Long)result;
	}
	
	@Override
	public int getCountCards(){
		Criteria crit = this.createCriteria();
		crit.add(Restrictions.eq("cardType", PersConstUtil.DEPUTY_CARD));
		// Loads every deputy-card entity and returns the list size instead of projecting a row
		// count.
		return crit.list().size();
	}

	/*
	 * 根据人员编号查询卡号
	 */
	@Override
	public List<String> getCardNoByPins(Collection<String> pins) {
		Criteria crit = createCriteria();
		crit.createAlias("person", "person");
		ProjectionList list = Projections.projectionList();
		list.add(Projections.property("cardNo"));
		crit.setProjection(list);
		String queryString = BaseStringUtil.join(pins, ",");
		// The joined string is split on commas to build the IN array, so a pin that itself
		// contains a comma becomes two values.
		crit.add(Restrictions.in("person.pin",queryString.split(",")));
		return crit.list();
	}

	@Override
	public List<String> getsupplyCardNoByPin(String pin) {
		Criteria crit = createCriteria();
		crit.createAlias("person", "person");
		ProjectionList list = Projections.projectionList();
		list.add(Projections.property("cardNo"));
		crit.setProjection(list);
		crit.add(Restrictions.eq("person.pin", pin)).add(Restrictions.eq("cardType", PersConstUtil.DEPUTY_CARD));
		return crit.list();
	}
}
