/*
 * Builds Hibernate Criteria and named-SQL queries over person records for lookups, counts and
 * paged searches, each method opening fresh criteria through the inherited createCriteria. The
 * counting methods share one pattern: a row-count projection is read through uniqueResult, a null
 * result is read as zero, and the long is narrowed to int. The pin-list methods split their input
 * into chunks of 1000 and merge the results of each chunk.
 */
package com.zk.pers.dao.impl;

import com.zk.common.dao.generic.BaseDao;
import com.zk.common.dao.generic.support.Page;
import com.zk.common.util.EnvironmentUtil;
import com.zk.common.util.SQLUtil;
import com.zk.pers.dao.IPersPersonDao;
import com.zk.pers.entity.PersPerson;
import com.zk.pers.util.PersConstUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.collections4.ListUtils;
import org.apache.commons.lang.StringUtils;
import org.hibernate.Criteria;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

/**
 * 人员
 * 
 */
@Repository
public class PersPersonDao extends BaseDao<PersPerson> implements IPersPersonDao {

	/**
	 * Matches any value in the collection against the id property through the inherited findIn.
	 */
	@Override
	public List<PersPerson> findByIds(String column, Collection value) {
		return findIn("id", value);
	}

	//部门人员调动需要的方法
	@Override
	public List<PersPerson> getVisPersonByDeptAndCode(Integer deptIdInt, String deptCode) {
		// Returns persons of department deptIdInt who are not visitors, capped at 2000 rows. The
		// restriction added after createCriteria("dept") applies to the joined department, so rows
		// whose department code equals deptCode are dropped.
		return createCriteria().setMaxResults(2000)
					 .add(Restrictions.eq("dept.id", deptIdInt))
					 .add(Restrictions.ne("personType", new Short(PersConstUtil.PERSON_TYPE_VISITOR)))
					 .createCriteria("dept", "dept")
					 .add(Restrictions.ne("code", deptCode))
					 .list();
	}

	//人员调动条件查询
	@Override
	public List<PersPerson> getVisPersonByDeptAndPinOrName(String deptName, String deptCode, String pinOrName) {
		// The department name must match exactly, and pin or name must contain the text: '%' plus
		// the string builds a pattern such as %12% for input 12. Visitors and departments coded
		// deptCode are excluded, and at most 50 rows are returned.
		return createCriteria().setMaxResults(50)
				  .add(Restrictions.eq("dept.name", deptName))
				  .add(Restrictions.or(Restrictions.like("pin", '%'+pinOrName+'%'), 
						  Restrictions.like("name", '%'+pinOrName+'%')))
				  .add(Restrictions.ne("personType", new Short(PersConstUtil.PERSON_TYPE_VISITOR)))
				  .createCriteria("dept", "dept")
				  .add(Restrictions.ne("code", deptCode))
				  .list();
	}

	@Override
	public List<PersPerson> getVisPersonByDeptNameAndCode(String deptName, String deptCode) {
		return createCriteria().setMaxResults(50)
				  .add(Restrictions.eq("dept.name", deptName))
				  .add(Restrictions.ne("personType", new Short(PersConstUtil.PERSON_TYPE_VISITOR)))
				  .createCriteria("dept", "dept")
				  .add(Restrictions.ne("code", deptCode))
				  .list();
	}
	
	@Override
	public List<PersPerson> getVisPersonByCode(String deptCode) {
		// Selects non-visitor persons whose department code differs from deptCode, capped at 2000
		// rows. The isNotNull check keeps only persons that have a department.
		return createCriteria().setMaxResults(2000)
				.add(Restrictions.isNotNull("dept"))
				.add(Restrictions.ne("personType", new Short(PersConstUtil.PERSON_TYPE_VISITOR)))
				.createCriteria("dept", "dept")
				 .add(Restrictions.ne("code", deptCode))
				 .list();	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public List<String> getPersonIdsByCardState() {
		Criteria criteria = createCriteria();
		// Inner-joins each person to its cards, and no distinct projection is applied. A person
		// holding two valid cards therefore yields two ids.
		criteria.createAlias("persCardSet", "card");
		criteria.setProjection(Projections.projectionList().add(Projections.property("id")));
		criteria.add(Restrictions.eq("card.cardState", PersConstUtil.CARD_VALID));
		// Projected ids come back as plain objects and are turned into strings with
		// String.valueOf, so 15 becomes "15".
		return ((List<?>) criteria.list()).stream().map(String::valueOf).collect(java.util.stream.Collectors.toList());
	}

	@Override
	public Integer getCountByPersonIdAndPwd(String personId, String personPwd) {
		Criteria criteria = createCriteria();
		criteria.add(Restrictions.eq("personPwd", personPwd));
		// Counts other persons who share the password. personId must parse as an integer, or
		// Integer.valueOf throws NumberFormatException before any query runs.
		criteria.add(Restrictions.ne("id", Integer.valueOf(personId)));
		Object obj = criteria.setProjection(Projections.rowCount()).uniqueResult();
		// A null row count is read as zero, and the long is narrowed to int for the return type.
		long count = (obj == null) ? 0 : ((Long) obj).longValue();
		return (int) count;
	}
	@Override
	public Integer getCountByPersonPwd(String personPwd) {
		Criteria criteria = createCriteria();
		criteria.add(Restrictions.eq("personPwd", personPwd));
		Object obj = criteria.setProjection(Projections.rowCount()).uniqueResult();
		long count = (obj == null) ? 0 : ((Long) obj).longValue();
		return (int) count;
	}

	/**
	 * 检查人员编号中是否含有字母
	 * @return
	 */
	@Override
	public int checkPinIsExistLetters() {

		// Runs the SQL that SQLUtil looks up by key and returns the inherited countBySql result.
		return countBySql(SQLUtil.getSQL("pers.param.checkPinIsExistLetters"));
	}

	/**
	 * 获得最大人员编号位数
	 * @return
	 */
	@Override
	public int getMaxPinLenth() {
		return countBySql(SQLUtil.getSQL("pers.param.getMaxPinLenth"));
	}

	/*
	 * 获取异常人员
	 */
	@SuppressWarnings({ "unchecked" })
	@Override
	public List<?> getPersonException() {
		// Projects only the ids of persons whose exceptionFlag is greater than
		// PERSON_ISNOTEXCEPTION.
		return createCriteria()
				.setProjection(Projections.projectionList().add(Projections.property("id")))
				.add(Restrictions.gt("exceptionFlag", PersConstUtil.PERSON_ISNOTEXCEPTION)).list();
	}
	
	@Override
	public List<PersPerson> getPersonByPinAndStatus(String pin) {
		return (List<PersPerson>) createCriteria().add(Restrictions.eq("pin", pin)).add(Restrictions.eq("status", PersConstUtil.PERSON_NORMAL)).list();
	}
	@SuppressWarnings("unchecked")
	@Override
	public List<String> getPersonPwdList() {
		Criteria criteria = createCriteria();
		// Returns distinct passwords only. The not-equal-to-empty test also drops null passwords,
		// because SQL comparisons with NULL never hold.
		criteria.setProjection(Projections.distinct(Projections.projectionList().add(Projections.property("personPwd"))));
		criteria.add(Restrictions.ne("personPwd", ""));
		return (List<String>) criteria.list();
	}
	@SuppressWarnings("unchecked")
	@Override
	public List<?> getAllPerson() {
		Criteria criteria = createCriteria();
		// With two projected properties, each row is an Object[] holding pin and then id.
		criteria.setProjection(Projections.projectionList().add(Projections.property("pin")).add(Projections.property("id")));
		return  criteria.list();
	}
	@SuppressWarnings("unchecked")
	@Override
	public List<Integer> getPersonIdByPin(String pin) {
		Criteria criteria = createCriteria();
		// A one-element projection list yields bare id values rather than arrays.
		criteria.setProjection(Projections.projectionList().add(Projections.property("id")));
		criteria.add(Restrictions.eq("pin", pin));
		return  criteria.list();
	}
	@Override
	public Integer getCountByVisPinAndPwd(String visPin, String personPwd) {
		Criteria criteria = createCriteria();
		criteria.add(Restrictions.eq("personPwd", personPwd));
		// Counts persons who have the given password and a pin other than visPin. As in the other
		// counters, a null count becomes zero.
		criteria.add(Restrictions.ne("pin", String.valueOf(visPin)));
		Object obj = criteria.setProjection(Projections.rowCount())
				.uniqueResult();
		long count = (obj == null ? 0 : ((Long) obj).longValue());
		return (int) count;
	}

	@Override
	public List<PersPerson> getHotelPersonByPinAndName(String pin, String name,
			int pageNo, int pageSize)  {
		Criteria criteria = createCriteria();
		// Base filters keep normal-status employees in a normal-status department coded "hotel".
		// Because the department is joined through an alias, persons without a department are
		// excluded.
		criteria.createAlias("dept", "dept")
				.add(Restrictions.eq("status", PersConstUtil.PERSON_NORMAL))
				.add(Restrictions.eq("personType", PersConstUtil.PERSON_TYPE_EMPLOYEE))
				.add(Restrictions.eq("dept.status", PersConstUtil.DEPT_NORMAL))
				.add(Restrictions.eq("dept.code", "hotel"));
		// Name matching depends on the install language: under zh_CN only name is searched,
		// otherwise name or lastName. If both inputs are blank, no text filter is added; if both
		// are given, they combine as pin OR name, not AND.
		if ("zh_CN".equalsIgnoreCase(EnvironmentUtil.getInstallLanguage())) {
			if (StringUtils.isBlank(pin) && StringUtils.isNotBlank(name)) {
				criteria.add(Restrictions.like("name", name,MatchMode.ANYWHERE).ignoreCase());
			} else if (StringUtils.isNotBlank(pin) && StringUtils.isBlank(name)) {
				criteria.add(Restrictions.like("pin", pin,MatchMode.ANYWHERE).ignoreCase());
			} else if (StringUtils.isNotBlank(pin) && StringUtils.isNotBlank(name)) {
				criteria.add(Restrictions.or(
						Restrictions.like("pin", pin,MatchMode.ANYWHERE).ignoreCase(),
						Restrictions.like("name", name, MatchMode.ANYWHERE).ignoreCase()));
			}
		} else {
			if (StringUtils.isBlank(pin) && StringUtils.isNotBlank(name)) {
				criteria.add(Restrictions.or(Restrictions.like("name", name,MatchMode.ANYWHERE).ignoreCase(),
												Restrictions.like("lastName", name,MatchMode.ANYWHERE).ignoreCase()));
			} else if (StringUtils.isNotBlank(pin) && StringUtils.isBlank(name)) {
				criteria.add(Restrictions.like("pin", pin,MatchMode.ANYWHERE).ignoreCase());
			} else if (StringUtils.isNotBlank(pin) && StringUtils.isNotBlank(name)) {
				criteria.add(
						Restrictions.or(
								Restrictions.like("pin", pin,MatchMode.ANYWHERE).ignoreCase(),
						Restrictions.or(Restrictions.like("name", name,MatchMode.ANYWHERE).ignoreCase(),
												Restrictions.like("lastName", name,MatchMode.ANYWHERE).ignoreCase())));
			}
		}
		int startIndex = Page.getStartOfPage(pageNo, pageSize);
		// Orders by changeTime, newest first, and uses pin descending to break ties between equal
		// change times.
		criteria.addOrder(Order.desc("changeTime")).addOrder(Order.desc("pin"));
		criteria.setFirstResult(startIndex).setMaxResults(pageSize);
		return criteria.list();
	}

	@Override
	public Integer getIdCountByPersonType(short personType) {
		Criteria criteria = createCriteria().add(Restrictions.eq("personType",personType));
		Object obj = criteria.setProjection(Projections.rowCount())
				.uniqueResult();
		long count = (obj == null ? 0 : ((Long) obj).longValue());
		return (int) count;
	}
	
	/**
	 * 根据pin列表获取pin相同的总数
	 */
	@Override
	public Integer getPinCountByPinList(List<String> pinList){
		
		long count = 0;
		
		// Chunks of 1000 keep each IN list within the limit. For 2500 pins, ListUtils.partition
		// gives chunks of 1000, 1000 and 500, so three count queries run and are summed. A pin
		// repeated in two chunks has its rows counted twice, and a null list fails on size().
		if(pinList.size() > 1000){
			//如果大于oracle in子句限制1000个值，则采用分区方式
			List<List<String>> valuePartition = ListUtils.partition(pinList, 1000);
			for(List<String> tempPins : valuePartition){
				Criteria criteria = createCriteria().add(Restrictions.in("pin",tempPins));
				Object obj = criteria.setProjection(Projections.rowCount())
						.uniqueResult();
				long tempCount = (obj == null ? 0 : ((Long) obj).longValue());
				count += tempCount;
			}
		}else{
			Criteria criteria = createCriteria().add(Restrictions.in("pin",pinList));
			Object obj = criteria.setProjection(Projections.rowCount())
					.uniqueResult();
			count = (obj == null ? 0 : ((Long) obj).longValue());
		}
		
		return (int) count;
	}

	/**
	 * 根据pin列表判断哪些pin是存在的，返回结果
	 */
	@Override
	public List<String> getPinListByPinList(List<String> pinList){
		
		List<String> existPinList = new ArrayList<String>();
		
		// Uses the same 1000-value chunking and appends each chunk's pins in chunk order. A pin
		// held by several persons appears once per person.
		if(pinList.size() > 1000){
			//如果大于oracle in子句限制1000个值，则采用分区方式
			List<List<String>> valuePartition = ListUtils.partition(pinList, 1000);
			for(List<String> tempPins : valuePartition){
				List<String> tempPinList = createCriteria().setProjection(Projections.projectionList().add(Projections.property("pin")))
						.add(Restrictions.in("pin",tempPins)).list();
				existPinList.addAll(tempPinList);
			}
		}else{
			// Below the limit, the query's own list is returned in place of the ArrayList built
			// above.
			existPinList = createCriteria().setProjection(Projections.projectionList().add(Projections.property("pin")))
						.add(Restrictions.in("pin",pinList)).list();
		}
		
		
		return existPinList;
	}

	@Override
	public List<PersPerson> getPersonsByPwdAndPin(String pwd, String pin) {
			return createCriteria().add(Restrictions.eq("personPwd", pwd))
							    .add(Restrictions.ne("pin", pin))
							    .list();
	}
	@Override 
	public List<Object> getMaxPin(){
		// Returns the raw rows of the named max-pin SQL through the inherited findBySQL.
		return findBySQL(SQLUtil.getSQL("pers.personAction.getMaxPin"));
	}
	
}
