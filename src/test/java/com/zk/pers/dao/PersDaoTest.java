/*
 * Runs each person-module DAO query against the mapped schema, one transaction per test that
 * Spring rolls back. setUp builds a shared fixture: a department, a position, a person with pin
 * t9001 and password 987601, and a valid main card. It flushes that fixture so native SQL sees the
 * rows. Each test adds its own rows, flushes again and checks counts and lists. Assertions written
 * with ">=" leave room for rows already in the database. Exact counts rely on the "t"-prefixed
 * values being absent from it.
 */
package com.zk.pers.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.List;

import org.hibernate.SessionFactory;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.transaction.annotation.Transactional;

import com.zk.pers.entity.PersAttribute;
import com.zk.pers.entity.PersBioTemplate;
import com.zk.pers.entity.PersCard;
import com.zk.pers.entity.PersCertificate;
import com.zk.pers.entity.PersDepartment;
import com.zk.pers.entity.PersIssueCard;
import com.zk.pers.entity.PersPerson;
import com.zk.pers.entity.PersPosition;
import com.zk.pers.entity.PersTempPerson;
import com.zk.pers.entity.PersWiegandFmt;
import com.zk.pers.util.PersConstUtil;

/** Runs each DAO's own SQL, HQL and criteria against the mapped schema; every test rolls back. */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:applicationContext.xml")
@WebAppConfiguration
@Transactional
public class PersDaoTest {

	/**
	 * Used only to flush the current session, so that queries bypassing the session see the
	 * pending saves.
	 */
	@Autowired private SessionFactory sessionFactory;
	@Autowired private IPersPersonDao personDao;
	@Autowired private IPersCardDao cardDao;
	@Autowired private IPersDepartmentDao departmentDao;
	@Autowired private IPersPositionDao positionDao;
	@Autowired private IPersCertificateDao certificateDao;
	@Autowired private IPersBioTemplateDao bioTemplateDao;
	@Autowired private IPersAttributeDao attributeDao;
	@Autowired private IPersWiegandFmtDao wiegandFmtDao;
	@Autowired private IPersTempPersonDao tempPersonDao;
	@Autowired private IPersIssueCardDao issueCardDao;

	/**
	 * Fixture objects, rebuilt before every test; the other tests attach persons, cards,
	 * certificates and templates to them.
	 */
	private PersDepartment dept;
	private PersPosition position;
	private PersPerson person;
	private PersCard card;

	@Before
	public void setUp() {
		dept = new PersDepartment("tDaoD1", "tDao dept");
		dept.setStatus(PersConstUtil.DEPT_NORMAL);
		departmentDao.save(dept);
		position = new PersPosition();
		position.setName("tDao position");
		positionDao.save(position);
		person = newPerson("t9001", "987601");
		card = new PersCard();
		card.setPerson(person);
		card.setCardNo("t77001");
		card.setLogicalCardNo("t88001");
		card.setCardType(PersConstUtil.MAIN_CARD);
		card.setCardState(PersConstUtil.CARD_VALID);
		card.setIssueTime(new Timestamp(System.currentTimeMillis()));
		cardDao.save(card);
		// Without this flush, SQL-based DAO methods would not see the fixture rows still pending
		// in the session.
		sessionFactory.getCurrentSession().flush();
	}

	/**
	 * Saves a person in the fixture department and position, with normal status and employee type.
	 * Callers pass distinct pins; the password may be shared.
	 */
	private PersPerson newPerson(String pin, String pwd) {
		PersPerson p = new PersPerson();
		p.setPin(pin);
		p.setName("tDao");
		p.setLastName("person");
		p.setStatus(PersConstUtil.PERSON_NORMAL);
		p.setPersonType(PersConstUtil.PERSON_TYPE_EMPLOYEE);
		p.setPersonPwd(pwd);
		p.setDept(dept);
		p.setPosition(position);
		personDao.save(p);
		return p;
	}

	@Test
	public void personDao() {
		// The second person shares password 987601 and carries the exception flag. That makes the
		// password counts below reach 2 and puts this person in getPersonException.
		PersPerson other = newPerson("tA9002", "987601");
		other.setExceptionFlag(PersConstUtil.PERSON_ISEXCEPTION);
		sessionFactory.getCurrentSession().flush();
		// Looked up by this person's id plus the password, exactly one row matches, although two
		// persons share the password.
		assertEquals(Integer.valueOf(1), personDao.getCountByPersonIdAndPwd(String.valueOf(other.getId()), "987601"));
		assertEquals(Integer.valueOf(2), personDao.getCountByPersonPwd("987601"));
		assertEquals(Integer.valueOf(1), personDao.getCountByVisPinAndPwd("t9001", "987601"));
		// Both t9001 and tA9002 contain letters, hence at least 2.
		assertTrue(personDao.checkPinIsExistLetters() >= 2);
		// tA9002 has six characters, so the longest pin is at least 6.
		assertTrue(personDao.getMaxPinLenth() >= 6);
		assertEquals(1, personDao.getMaxPin().size());
		assertTrue(personDao.getPersonIdsByCardState().contains(String.valueOf(person.getId())));
		assertEquals(Arrays.asList(person.getId()), personDao.getPersonIdByPin("t9001"));
		assertEquals(1, personDao.getPersonByPinAndStatus("t9001").size());
		assertTrue(personDao.getPersonPwdList().contains("987601"));
		assertTrue(personDao.getAllPerson().size() >= 2);
		assertEquals(1, personDao.getPersonsByPwdAndPin("987601", "t9001").size());
		// tNone matches no person, so two of the three pins are counted.
		assertEquals(Integer.valueOf(2), personDao.getPinCountByPinList(Arrays.asList("t9001", "tA9002", "tNone")));
		assertEquals(2, personDao.getPinListByPinList(Arrays.asList("t9001", "tA9002")).size());
		assertEquals(2, personDao.findByIds("id", Arrays.asList(person.getId(), other.getId())).size());
		assertTrue(personDao.getIdCountByPersonType(PersConstUtil.PERSON_TYPE_EMPLOYEE) >= 2);
		// Both persons belong to the fixture department, so both come back.
		assertEquals(2, personDao.getVisPersonByDeptAndCode(dept.getId(), "none").size());
		// The fragment A90 occurs only in pin tA9002, so one person matches.
		assertEquals(1, personDao.getVisPersonByDeptAndPinOrName("tDao dept", "none", "A90").size());
		assertEquals(2, personDao.getVisPersonByDeptNameAndCode("tDao dept", "none").size());
		assertTrue(personDao.getVisPersonByCode("none").size() >= 2);
		assertTrue(personDao.getPersonException().contains(other.getId()));
		// The hotel query returns nothing for the fixture person.
		assertEquals(0, personDao.getHotelPersonByPinAndName("t9001", "tDao", 1, 10).size());
	}

	@Test
	public void cardDao() {
		// An issue record with card state 6 for the fixture card; getCardTree((short) 6) below
		// finds exactly this one record.
		PersIssueCard issue = new PersIssueCard();
		issue.setCardNo("t77001");
		issue.setPin("t9001");
		issue.setCardState((short) 6);
		issueCardDao.save(issue);
		// A deputy card in loss state, with no logical number, gives the fixture person two cards.
		// getCardNoByPins then returns 2, valid-state queries still return 1, and
		// getsupplyCardNoByPin returns only this card.
		PersCard supply = new PersCard();
		supply.setPerson(person);
		supply.setCardNo("t77002");
		supply.setCardType(PersConstUtil.DEPUTY_CARD);
		supply.setCardState(PersConstUtil.CARD_LOSS);
		cardDao.save(supply);
		sessionFactory.getCurrentSession().flush();
		assertTrue(cardDao.getAllLogicalCardNo().contains("t88001"));
		assertTrue(cardDao.getPersCardByCardState().size() >= 1);
		assertEquals(1, cardDao.getCardTree((short) 6).size());
		assertEquals(1, cardDao.getCardByPersonIdAndCardState(PersConstUtil.CARD_VALID, person.getId()).size());
		assertEquals(1, cardDao.getAllValidCardByPersonIds(Arrays.asList(person.getId()), PersConstUtil.CARD_VALID).size());
		// Called with the valid state, it returns the valid main card t77001, not the lost deputy
		// card.
		assertEquals(Arrays.asList("t77001"), cardDao.getLossCardNoByPersonIdScope(PersConstUtil.CARD_VALID, Arrays.asList(person.getId())));
		assertEquals(1, cardDao.getCardByPersonAndCardNo(String.valueOf(person.getId()), "t77001").size());
		assertEquals(1, cardDao.getCardNoByPersonIdAndCardState(person.getId(), PersConstUtil.CARD_VALID).size());
		assertEquals(1, cardDao.getPersCardByIds(Arrays.asList(card.getId())).size());
		assertTrue(cardDao.getCountCard() >= 1);
		assertTrue(cardDao.getCountCards() >= 1);
		assertEquals(2, cardDao.getCardNoByPins(Arrays.asList("t9001")).size());
		assertEquals(Arrays.asList("t77002"), cardDao.getsupplyCardNoByPin("t9001"));
	}

	@Test
	public void departmentAndPositionDao() {
		// A child department and a sub-position under the fixture ones, so each sub-count below is
		// exactly 1.
		PersDepartment child = new PersDepartment("tDaoD2", "tDao child");
		child.setStatus(PersConstUtil.DEPT_NORMAL);
		child.setParentDept(dept);
		departmentDao.save(child);
		PersPosition subPosition = new PersPosition();
		subPosition.setName("tDao sub");
		subPosition.setParentPosition(position);
		positionDao.save(subPosition);
		sessionFactory.getCurrentSession().flush();
		// User id -1 yields no departments.
		assertEquals(0, departmentDao.getAuthUserDepartmentIds(-1).size());
		assertEquals(1, departmentDao.getSubDeptCountByDeptId(dept.getId()));
		assertTrue(departmentDao.getVisDeptByCode("none").contains(dept));
		assertTrue(departmentDao.getDeptCountsByStatus() >= 2);
		assertEquals(1, departmentDao.getDeptByCode("tDaoD2").size());
		assertTrue(departmentDao.getDeptListFilter().contains(child));
		// The name-and-parent lookup finds the child. Passing the child's own id as the filter id
		// excludes it (0 rows). A root department is found with a null parent.
		assertEquals(1, departmentDao.getDeptByNameAndParentFilterId("tDao child", dept, null).size());
		assertEquals(0, departmentDao.getDeptByNameAndParentFilterId("tDao child", dept, child.getId()).size());
		assertEquals(1, departmentDao.getDeptByNameAndParentFilterId("tDao dept", null, null).size());
		assertTrue(departmentDao.getIdCountByCode() >= 2);
		assertTrue(departmentDao.getNameAndId().size() >= 2);
		assertEquals(1, positionDao.getSubPositionCountByPositionId(position.getId()));
		// Only the fixture person holds the fixture position.
		assertEquals(1, positionDao.getPersPersonCountByPositionId(position.getId()));
		// The same filter-id rule as for departments: passing the sub-position's own id excludes
		// it.
		assertEquals(1, positionDao.getPositionByNameAndParentFilterId("tDao sub", position, null).size());
		assertEquals(0, positionDao.getPositionByNameAndParentFilterId("tDao sub", position, subPosition.getId()).size());
		assertEquals(1, positionDao.getPositionByNameAndParentFilterId("tDao position", null, null).size());
	}

	@Test
	public void certificateDao() {
		PersCertificate cert = new PersCertificate();
		cert.setPerson(person);
		cert.setCertType("2");
		cert.setCertNumber("tC1");
		certificateDao.save(cert);
		sessionFactory.getCurrentSession().flush();
		// Counting tC1 of type 2 against pin "other" finds the fixture person's certificate (1).
		// Against that person's own pin t9001 it finds 0, so only certificates held by other pins
		// are counted.
		assertEquals(Integer.valueOf(1), certificateDao.getCountbyCertAndPin("tC1", "other", "2"));
		assertEquals(Integer.valueOf(0), certificateDao.getCountbyCertAndPin("tC1", "t9001", "2"));
		assertTrue(certificateDao.getPersPinAndCert().size() >= 1);
		// After deleting certificates by pin t9001, the same count drops to 0.
		certificateDao.deleteCertificateByPins(Arrays.asList("t9001"));
		assertEquals(Integer.valueOf(0), certificateDao.getCountbyCertAndPin("tC1", "other", "2"));
	}

	@Test
	public void bioTemplateDao() {
		PersBioTemplate template = new PersBioTemplate();
		template.setPerson(person);
		template.setBioType(PersConstUtil.BioTemplateConstants.FP_BIO_TYPE);
		template.setTemplateNo((short) 3);
		template.setTemplateNoIndex((short) 0);
		template.setValidType(PersConstUtil.BioTemplateConstants.VALID_FLAG_ENABLE);
		template.setVersion("10");
		template.setTemplate("dGVtcGxhdGU=");
		bioTemplateDao.save(template);
		sessionFactory.getCurrentSession().flush();
		// The string arguments "10" and "3" line up with the version and template number set
		// above; one template matches.
		assertEquals(1, bioTemplateDao.getBiotemplateByParam(person.getId(), "10", "3", "1").size());
		// Template number 3 is not 0, so the template is found. Its index is 0, so the index-based
		// query leaves it out.
		assertTrue(bioTemplateDao.findByBioTypeAndTemplateNoNot(PersConstUtil.BioTemplateConstants.FP_BIO_TYPE, (short) 0).contains(template));
		assertTrue(!bioTemplateDao.findByBioTypeAndTemplateNoIndexNot(PersConstUtil.BioTemplateConstants.FP_BIO_TYPE, (short) 0).contains(template));
	}

	@Test
	public void attributeWiegandAndTempPersonDao() {
		PersAttribute attribute = new PersAttribute();
		attribute.setAttrName("tDaoColour");
		attribute.setControlType("text");
		attributeDao.save(attribute);
		PersWiegandFmt fmt = new PersWiegandFmt();
		fmt.setName("tDao fmt");
		fmt.setWiegandCount((short) 99);
		fmt.setIsDefaultFmt(true);
		wiegandFmtDao.save(fmt);
		PersTempPerson temp = new PersTempPerson();
		temp.setPin("tX1");
		tempPersonDao.save(temp);
		sessionFactory.getCurrentSession().flush();
		// DAOCOL is only a part of tDaoColour in a different case, yet the lookup returns that
		// attribute's id alone.
		List<Integer> ids = attributeDao.getIdByAttrName("DAOCOL");
		assertEquals(Arrays.asList(attribute.getId()), ids);
		// With id -1 the default format of count 99 is found. Passing the format's own id to
		// getWGFmtByCountAndId excludes it, so 0 rows.
		assertEquals(1, wiegandFmtDao.getWGFmtByCountAndIdAndDefault(99, -1).size());
		assertEquals(0, wiegandFmtDao.getWGFmtByCountAndId(99, fmt.getId()).size());
		// Pin tX1 contains a letter.
		assertTrue(tempPersonDao.checkPinIsExistLetters() >= 1);
	}
}
