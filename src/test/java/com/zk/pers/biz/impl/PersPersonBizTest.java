/*
 * Saves a person through editPerson, with cards, certificates, custom attributes and the removal
 * of a matching leaving-person record. It then edits the same person again to replace cards and
 * drop certificates, checking pers_card, pers_certificate, pers_attributeext and the
 * pers_issuecard history. A second test imports by pin: with updating off, an existing person is
 * skipped. It also checks what importData tells other modules, by swapping the person hook on the
 * unproxied biz for the length of one call.
 */
package com.zk.pers.biz.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.util.AopTestUtils;
import org.springframework.test.util.ReflectionTestUtils;

import com.zk.pers.PersTestSupport;
import com.zk.pers.bean.PersPersonBean;
import com.zk.pers.biz.IPersAttributeBiz;
import com.zk.pers.biz.IPersLeavePersonBiz;
import com.zk.pers.biz.IPersPersonBiz;
import com.zk.pers.entity.PersAttribute;
import com.zk.pers.entity.PersCertificate;
import com.zk.pers.entity.PersDepartment;
import com.zk.pers.entity.PersLeavePerson;
import com.zk.pers.entity.PersPerson;
import com.zk.pers.innerinvoke.PersPersonInnerInvoke;

/** Saving a person with cards, certificates and custom attributes through editPerson. */
public class PersPersonBizTest extends PersTestSupport {

	@Autowired
	private IPersPersonBiz personBiz;
	@Autowired
	private IPersAttributeBiz attributeBiz;
	@Autowired
	private IPersLeavePersonBiz leavePersonBiz;

	@Test
	public void editPerson() {
		PersDepartment dept = dept("tE0", null, 1);
		// The last arguments are the sort number, the person type and the field index, so note
		// uses column 30 and colour column 29. The options list is red;green;blue.
		PersAttribute note = new PersAttribute("tNote", "text", null, null, 1, 1, (short) 0, 30);
		PersAttribute colour = new PersAttribute("tColour", "select", "red;green;blue", null, 1, 2, (short) 0, 29);
		attributeBiz.save(note);
		attributeBiz.save(colour);
		PersLeavePerson leaver = new PersLeavePerson();
		// This id is passed below as leavePersonId, and editPerson deletes the record.
		leaver.setId(-7001);
		leaver.setPin("t7001");
		leavePersonBiz.save(leaver);
		flushAndClear();

		PersPerson person = new PersPerson();
		person.setPin("t7001");
		person.setName("tEdit");
		person.setPersonType((short) 0);
		person.setDept(dept);
		PersCertificate certificate = new PersCertificate();
		certificate.setPerson(person);
		certificate.setCertType("2");
		certificate.setCertNumber("tC7001");
		person.getCertificateList().add(certificate);
		Map<String, Object> params = new HashMap<String, Object>();
		// The numbers are stored without leading zeros and in lower case: 00AB12 becomes ab12, and
		// 0c1 and 00C2 become c1 and c2. The main card gets type 0, supply cards type 1, and all
		// get state 1.
		params.put("cardNo", "00AB12");
		params.put("supplyCards", "0c1,00C2");
		params.put("leavePersonId", "-7001");
		Map<String, String> attrs = new HashMap<String, String>();
		// Attribute keys are a followed by the id. For the select attribute, the value 1 is stored
		// as green, option 1 counting from 0.
		attrs.put("a" + note.getId(), "hello");
		attrs.put("a" + colour.getId(), "1");
		personBiz.editPerson(person, params, attrs);
		Integer id = person.getId();
		assertEquals(Arrays.asList("ab12/0/1", "c1/1/1", "c2/1/1"),
				rows("select card_no, card_type, card_state from pers_card where person_id = ? order by card_no", id));
		assertEquals(Arrays.asList("tC7001"), rows("select cert_number from pers_certificate where person_id = ?", id));
		assertEquals(Arrays.asList("hello/green"), rows("select attr_value30, attr_value29 from pers_attributeext where person_id = ?", id));
		assertNull(leavePersonBiz.get(-7001));
		// Flushing and clearing before the reload makes the second edit start from stored state.
		flushAndClear();

		// a new main card replaces the old one, a supply card left out is taken back, an empty certificate list removes them
		person = personBiz.get(id);
		// An empty certificate list removes the stored certificates.
		person.getCertificateList().clear();
		params = new HashMap<String, Object>();
		params.put("cardNo", "ab13");
		params.put("supplyCards", "c2");
		// A null attribute map is accepted, and the stored values are not checked here.
		personBiz.editPerson(person, params, null);
		assertEquals(Arrays.asList("ab13/0", "c2/1"), rows("select card_no, card_type from pers_card where person_id = ? order by card_no", id));
		assertEquals(Arrays.asList(), rows("select cert_number from pers_certificate where person_id = ?", id));
		// The first edit wrote three rows with state 1. The second wrote ab12 with state 13 for
		// the replaced main card, ab13 with state 1, and c1 with state 12 for the supply card
		// taken back. The kept card c2 got no new row.
		assertEquals(Arrays.asList("ab12/1", "c1/1", "c2/1", "ab12/13", "ab13/1", "c1/12"),
				rows("select card_no, card_state from pers_issuecard where pin = ? order by id", "t7001"));
	}

	@Test
	public void importByPin() {
		PersPerson kept = person("t7101", dept("tI0", null, 1));
		PersCertificate certificate = new PersCertificate();
		certificate.setPerson(kept);
		certificate.setCertNumber("tC7101");
		session().save(certificate);
		flushAndClear();
		// a person that exists is skipped when updating is off, and keeps its certificate
		PersPersonBean bean = new PersPersonBean();
		bean.setPin("t7101");
		// The last argument false turns updating off, so the existing person and its certificate
		// stay.
		personBiz.importPersonData(new HashMap<String, PersDepartment>(), Arrays.asList("t7101"), Arrays.asList(bean), false);
		assertEquals(Arrays.asList("tC7101"), rows("select cert_number from pers_certificate where person_id = ?", kept.getId()));

		// the other modules are told the ids of the pins imported
		Map<String, Object> told = new HashMap<String, Object>();
		// The field is set on the target behind any proxy, and the original hook is restored in
		// finally so later tests see it.
		Object biz = AopTestUtils.getTargetObject(personBiz);
		Object hook = ReflectionTestUtils.getField(biz, "persPersonInnerInvoke");
		ReflectionTestUtils.setField(biz, "persPersonInnerInvoke", new PersPersonInnerInvoke() {
			@Override
			public void saveImportPerson(Map<String, Object> levelMap) {
				told.putAll(levelMap);
			}
		});
		try {
			// Both lists are empty, so the only pin passed is t7101. The hook receives that
			// person's id as text under ids.
			personBiz.importData(new ArrayList<PersPerson>(), new ArrayList<PersPerson>(), "'-1'", new HashMap<String, String>(),
					Collections.singletonMap("t7101", "t7101"));
		} finally {
			ReflectionTestUtils.setField(biz, "persPersonInnerInvoke", hook);
		}
		assertEquals(String.valueOf(kept.getId()), told.get("ids"));
	}
}
