/*
 * Exercises the biz methods that other modules call: visitor and hotel lists, card and template
 * statistics, the inter-module hook beans, certificate type use, device sync of templates and
 * cards, import, department lookups, person change records and identity card info. Each test
 * builds its own departments, persons and cards, flushes, then compares results, many read back by
 * SQL. Statistics are compared as before/after differences or lower bounds, since other rows may
 * already exist in the database.
 */
package com.zk.pers.biz.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;

import com.zk.auth.util.AuthPermUtil;
import com.zk.base.innerinvoke.BaseCertTypeInnerInvokeAbstract;
import com.zk.pers.PersTestSupport;
import com.zk.pers.biz.IPersBioTemplateBiz;
import com.zk.pers.biz.IPersCardBiz;
import com.zk.pers.biz.IPersDepartmentBiz;
import com.zk.pers.biz.IPersIdentityCardInfoBiz;
import com.zk.pers.biz.IPersPersonBiz;
import com.zk.pers.biz.IPersPersonChangeBiz;
import com.zk.pers.biz.IPersWiegandFmtBiz;
import com.zk.pers.entity.PersCard;
import com.zk.pers.entity.PersCertificate;
import com.zk.pers.entity.PersDepartment;
import com.zk.pers.entity.PersPerson;
import com.zk.pers.entity.PersWiegandFmt;
import com.zk.pers.innerinvoke.PersCardInnerInvoke;
import com.zk.pers.innerinvoke.PersCardInnerInvokeAbstract;
import com.zk.pers.innerinvoke.PersDepartmentInnerInvoke;
import com.zk.pers.innerinvoke.PersDepartmentInnerInvokeAbstract;
import com.zk.pers.innerinvoke.PersMakingCardInnerInvokeAbstract;
import com.zk.pers.innerinvoke.PersPersonInnerInvoke;
import com.zk.pers.innerinvoke.PersPersonInnerInvokeAbstract;
import com.zk.pers.innerinvoke.PersWiegandFmtInnerInvoke;
import com.zk.pers.innerinvoke.PersWiegandFmtInnerInvokeAbstract;

/** The biz calls only other modules make, one test per area. */
public class PersInnerApiTest extends PersTestSupport {

	@Autowired
	private IPersPersonBiz personBiz;
	@Autowired
	private IPersDepartmentBiz departmentBiz;
	@Autowired
	private IPersCardBiz cardBiz;
	@Autowired
	private IPersBioTemplateBiz bioTemplateBiz;
	@Autowired
	private IPersWiegandFmtBiz wiegandFmtBiz;
	@Autowired
	private IPersPersonChangeBiz personChangeBiz;
	@Autowired
	private IPersIdentityCardInfoBiz identityCardInfoBiz;
	@Autowired
	private BaseCertTypeInnerInvokeAbstract certTypeInnerInvoke;
	@Autowired
	private ApplicationContext context;

	/**
	 * Pins are sorted so comparisons do not depend on query order.
	 */
	private static List<String> pins(List<PersPerson> persons) {
		List<String> pins = new ArrayList<String>();
		for (PersPerson person : persons) {
			pins.add(person.getPin());
		}
		Collections.sort(pins);
		return pins;
	}

	@Test
	public void visitorAndHotelLists() {
		PersDepartment staff = dept("tV1", null, 1);
		// This department has code hotel, which the hotel and visitor lookups below treat
		// specially.
		PersDepartment hotel = dept("hotel", null, 2);
		person("t5001", staff);
		// Person type 1 is left out of the visitor and pin searches below.
		person("t5002", staff).setPersonType((short) 1);
		person("t5003", hotel).setName("tGuest");
		session().flush();
		assertEquals(Arrays.asList("t5001"), pins(personBiz.getVisPersonByDeptAndCode(staff.getId(), "visitor")));
		// The department is found by name, which here is its code plus " dept", and 5001 matches
		// part of the pin.
		assertEquals(Arrays.asList("t5001"), pins(personBiz.getVisPersonByDeptAndPinOrName("tV1 dept", "visitor", "5001")));
		// Visitors outside a department include the hotel guest t5003 but not the type-1 person.
		List<String> outsideVisitors = pins(personBiz.getVisPersonByCode("visitor"));
		assertTrue(outsideVisitors.containsAll(Arrays.asList("t5001", "t5003")) && !outsideVisitors.contains("t5002"));
		assertTrue(departmentBiz.getVisDeptByCode("visitor").contains(hotel));
		assertTrue(departmentBiz.getDeptListFilter().contains(staff));
		// The name fragment guest matches tGuest on page 1 of size 10, and the null pin adds no
		// filter.
		assertEquals(Arrays.asList("t5003"), pins(personBiz.getHotelPersonByPinAndName(null, "guest", 1, 10)));
		// The pin prefix t500 finds t5001 and t5003. t5002, of type 1, is not returned.
		assertEquals(Arrays.asList("t5001", "t5003"), pins(personBiz.getPersonListByPinAndName(AuthPermUtil.getCurrentUser(), "t500", null, 1, 10)));
	}

	@Test
	public void statistics() {
		// Taken before any data is added, so only the differences are checked.
		Map<String, Integer> before = personBiz.getPersonCardStatistics();
		PersDepartment dept = dept("tS0", null, 1);
		card(person("t6001", dept), "t6001c", 0, 1);
		person("t6002", dept);
		session().flush();
		Map<String, Integer> after = personBiz.getPersonCardStatistics();
		// Two persons, one with a card, add 2 to total, 1 to hasCardTotal and 1 to noCardTotal.
		assertEquals(before.get("total") + 2, (int) after.get("total"));
		assertEquals(before.get("hasCardTotal") + 1, (int) after.get("hasCardTotal"));
		assertEquals(before.get("noCardTotal") + 1, (int) after.get("noCardTotal"));
		assertEquals(Integer.valueOf(2), departmentBiz.getDeptPersonCountInfo().get(dept.getId()));
	}

	/** The module's calls to other modules reach the registered hooks; the optional pulls are absent. */
	@Test
	public void innerInvokeHooks() {
		// Each abstract hook resolves to this module's implementation.
		assertTrue(context.getBean(PersPersonInnerInvokeAbstract.class) instanceof PersPersonInnerInvoke);
		assertTrue(context.getBean(PersDepartmentInnerInvokeAbstract.class) instanceof PersDepartmentInnerInvoke);
		assertTrue(context.getBean(PersCardInnerInvokeAbstract.class) instanceof PersCardInnerInvoke);
		assertTrue(context.getBean(PersWiegandFmtInnerInvokeAbstract.class) instanceof PersWiegandFmtInnerInvoke);
		// No card-making hook is registered.
		assertTrue(context.getBeansOfType(PersMakingCardInnerInvokeAbstract.class).isEmpty());
		// getForcePwdList returns null.
		assertNull(personBiz.getForcePwdList());
	}

	@Test
	public void certTypeInUse() {
		PersCertificate cert = new PersCertificate();
		cert.setPerson(person("t6201", dept("tS2", null, 1)));
		// The type is stored as the text 77, yet it is checked by the number 77. The result map
		// answers under the key pers.
		cert.setCertType("77");
		cert.setCertNumber("tC77");
		session().save(cert);
		session().flush();
		assertEquals(Boolean.TRUE, ((Map<?, ?>) certTypeInnerInvoke.checkCertTypeUsed(77)).get("pers"));
		assertEquals(Boolean.FALSE, ((Map<?, ?>) certTypeInnerInvoke.checkCertTypeUsed(78)).get("pers"));
	}

	@Test
	public void namedQueryStatistics() {
		PersDepartment dept = dept("tS1", null, 1);
		PersPerson person = person("t6101", dept);
		session().flush();
		assertTrue(bioTemplateBiz.addPersonFaceTemplate("t6101", "0", "0", "face"));
		// The count is at least 1 rather than exact, since other faces may exist.
		assertTrue(personBiz.getBiotemplateCountStatices().get("faceCount") >= 1);
		// Asked for persons, it returns the department's only person id as text.
		assertEquals(String.valueOf(person.getId()), departmentBiz.getPersonByDept(String.valueOf(dept.getId()), "person"));
	}

	@Test
	public void deviceSync() throws Exception {
		PersPerson person = person("t8001", dept("tY0", null, 1));
		// This password is looked up again near the end of the test.
		person.setPersonPwd("t987123");
		person.setExceptionFlag((short) 1);
		session().flush();
		assertTrue(bioTemplateBiz.addPersonFvTemplate("t8001", "1", "0", "fv", "0"));
		// An unknown pin is refused.
		assertFalse(bioTemplateBiz.addPersonFvTemplate("tNobody", "1", "0", "fv", "0"));
		assertTrue(bioTemplateBiz.addPersonFaceTemplate("t8001", "0", "0", "face"));
		assertTrue(bioTemplateBiz.addPersonBiodataTemplate("t8001", "5", (short) 8, "1", "palm"));
		assertNotNull(bioTemplateBiz.checkPersonFvTemplateIsExit("t8001", "1", "0", (short) 7));
		assertNotNull(bioTemplateBiz.checkPersonFaceTemplateIsExist("t8001", "0", "0", (short) 2));
		assertNotNull(bioTemplateBiz.checkPersonBiodataTemplateIsExist("t8001", "5", "0", (short) 8, "1"));
		// The biodata match depends on the last argument: 1 was saved, so 2 finds nothing.
		assertNull(bioTemplateBiz.checkPersonBiodataTemplateIsExist("t8001", "5", "0", (short) 8, "2"));

		String id = String.valueOf(person.getId());
		// This card leaves no pers_issuecard row. createNewCard below writes one for t802 with
		// state 1.
		cardBiz.savePersCard(person, "t801", (short) 1, (short) 0, (short) 0);
		PersCard supply = new PersCard();
		supply.setPerson(person);
		supply.setCardNo("t802");
		supply.setLogicalCardNo("t88802");
		supply.setCardType((short) 1);
		supply.setCardState((short) 1);
		supply.setIssueTime(new Timestamp(System.currentTimeMillis()));
		cardBiz.createNewCard(person, supply);
		assertEquals(Arrays.asList("t802/1"), rows("select card_no, card_state from pers_issuecard where pin = ?", "t8001"));
		assertTrue(cardBiz.getAllLogicalCardNo().contains("t88802"));
		// Both cards count as valid, and neither is in loss state 6.
		assertEquals(2, cardBiz.getAllValidCardByPersonIds(id).size());
		assertTrue(cardBiz.getLossCardByPersonIdScope((short) 6, id).isEmpty());
		assertEquals(Arrays.asList("t801", "t802"), sorted(cardBiz.getCardNoByPins(Arrays.asList("t8001"))));
		assertEquals(2, cardBiz.getCardsByPins(Arrays.asList("t8001")).size());
		assertEquals(2, cardBiz.getCardListByPin("t8001").size());
		assertEquals(1, cardBiz.getCardByPersonAndCardNo(id, "t801").size());
		assertEquals(2, cardBiz.getCardNoByPersonIdAndCardState(person.getId(), (short) 1).size());
		assertEquals(Arrays.asList("t802"), cardBiz.getsupplyCardNoByPin("t8001"));
		assertEquals("t8001", cardBiz.getPersCardByStatusAndNo("t801"));
		assertEquals(2, cardBiz.getPersCardByPersonId(person.getId()).size());
		// After this, t802 is the only card and has type 0. deleteOldValidCard then removes it.
		cardBiz.delMainCardOrSupplyCard("t801", "t8001"); // the supply card becomes the main card
		assertEquals(Arrays.asList("t802/0"), rows("select card_no, card_type from pers_card where person_id = ?", person.getId()));
		cardBiz.deleteOldValidCard("t8001");
		assertTrue(cardBiz.getPersCardByPersonId(person.getId()).isEmpty());

		PersWiegandFmt fmt = new PersWiegandFmt("tFmt99", (short) 1, (short) 99, "", "", true, "0");
		wiegandFmtBiz.save(fmt);
		// The -1 id with the default flag returns the new format. Passing the format's own id
		// returns none.
		assertEquals(Arrays.asList(fmt), wiegandFmtBiz.getWGFmtByCountAndIdAndDefault(99, -1));
		assertTrue(wiegandFmtBiz.getWGFmtByCountAndId(99, fmt.getId()).isEmpty());
		// getAllPerson rows are column arrays holding pin then id.
		assertTrue(rowTexts(personBiz.getAllPerson()).contains("t8001/" + id));
		assertTrue(personBiz.getPersonPwdList().contains("t987123"));
		// The pin tVisitor with this password yields a count of 1.
		assertEquals(Integer.valueOf(1), personBiz.getCountByVisPinAndPwd("tVisitor", "t987123"));
		assertEquals(1, personBiz.getMaxPin().size());
		assertFalse(personBiz.isException());
	}

	/**
	 * Sorts the given list in place and returns it, so the caller's list changes.
	 */
	private static List<String> sorted(List<String> texts) {
		Collections.sort(texts);
		return texts;
	}

	/**
	 * Each row must be an Object[] with at least two columns; only the first two are shown.
	 */
	private static List<String> rowTexts(List<?> rows) {
		List<String> texts = new ArrayList<String>();
		for (Object row : rows) {
			Object[] columns = (Object[]) row;
			texts.add(columns[0] + "/" + columns[1]);
		}
		return texts;
	}

	@Test
	public void misc() {
		PersDepartment dept = dept("tM0", null, 1);
		dept("tMX", null, 2);
		PersPerson kept = person("t9001", dept);
		card(person("t9002", dept), "t9002c", 0, 1);
		flushAndClear();
		// Deleting by pin removes the person and the card too.
		personBiz.delRealByPin(Arrays.asList("t9002"));
		assertNull(personBiz.getPersonByPin("t9002"));
		assertEquals(Arrays.asList(), rows("select id from pers_card where card_no = ?", "t9002c"));

		PersPerson imported = new PersPerson();
		imported.setPin("t9003");
		imported.setDept(dept);
		PersPerson changed = new PersPerson();
		changed.setPin("t9001");
		changed.setName("tRenamed");
		changed.setDept(dept);
		PersCertificate certificate = new PersCertificate();
		certificate.setCertType("2");
		certificate.setCertNumber("tC9001");
		changed.getCertificateList().add(certificate);
		Map<String, String> cards = new HashMap<String, String>();
		cards.put("t9003", "t9003c");
		// The arguments are new persons, changed persons, the quoted new pins, a pin-to-card map
		// and an empty map.
		personBiz.importData(Arrays.asList(imported), Arrays.asList(changed), "'t9003'", cards, new HashMap<String, String>());
		// The existing pin t9001 is renamed and gains the certificate.
		assertEquals(Arrays.asList("tRenamed/tC9001"), rows("select p.name, c.cert_number from pers_person p"
				+ " join pers_certificate c on c.person_id = p.id where p.pin = ?", "t9001"));
		// The imported card is a main card in state 1, with one history row.
		assertEquals(Arrays.asList("t9003/0/1"), rows("select p.pin, c.card_type, c.card_state from pers_card c"
				+ " join pers_person p on p.id = c.person_id where c.card_no = ?", "t9003c"));
		assertEquals(Arrays.asList("t9003/1"), rows("select pin, card_state from pers_issuecard where card_no = ?", "t9003c"));

		assertEquals(Arrays.asList(dept), departmentBiz.getPersDepartmentByName("tM0 dept"));
		assertEquals(dept, departmentBiz.getPersDepartmentByCodeOrName("tM0", null));
		assertEquals(dept, departmentBiz.getPersDepartmentByCodeOrName(null, "tM0 dept"));
		assertEquals(dept.getId(), departmentBiz.getNameAndIdMap().get("tM0 dept"));
		assertEquals(Arrays.asList(dept), departmentBiz.getDeptByPersPin("t9001"));
		// Deleting by code leaves no department with that code.
		departmentBiz.deleteDepartByCode("tMX");
		assertNull(departmentBiz.getPersDepartmentByCode("tMX"));

		personChangeBiz.savePersPersonChange(dept, kept, "tMoved");
		// The change record holds the department id and the reason.
		assertEquals(Arrays.asList(dept.getId() + "/tMoved"), rows("select dept_id, change_reason from pers_personchange where person_id = ?", kept.getId()));

		Map<String, String> idCard = new HashMap<String, String>();
		idCard.put("SN_Num", "tSN9001");
		idCard.put("ID_Num", "tID9001");
		idCard.put("Name", "tHolder");
		// Birthday is yyyyMMdd and Valid_Info is start-end. 19900102 and 20200101-20300101 become
		// 1990-01-02, 2020-01-01 and 2030-01-01.
		idCard.put("Birthday", "19900102");
		idCard.put("Valid_Info", "20200101-20300101");
		identityCardInfoBiz.saveIdentityCardInfo(idCard);
		identityCardInfoBiz.saveIdentityCardInfo(idCard); // a known card is not saved twice
		// Only one row exists for the physical number, despite the two saves.
		assertEquals(Arrays.asList("tID9001/tHolder/1990-01-02/2020-01-01/2030-01-01"), rows("select id_card, name, cast(birthday as date),"
				+ " cast(start_date as date), cast(end_date as date) from pers_identitycardinfo where physical_no = ?", "tSN9001"));
	}
}
