package com.zk.pers.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.codehaus.jettison.json.JSONObject;
import org.junit.Test;

import com.zk.pers.entity.PersDepartment;
import com.zk.pers.entity.PersLeavePerson;
import com.zk.pers.entity.PersPerson;

/** Jobs 95-100: persLeavePersonAction. */
public class PersLeavePersonActionTest extends PersActionTestSupport {

	private static final String BEAN = "persLeavePersonAction";

	/** The leave record of a person of dept (its id is the former person's, here a person saved for the id). */
	private PersLeavePerson leaver(String pin, PersDepartment dept) {
		PersLeavePerson leaver = new PersLeavePerson();
		leaver.setId(person(pin + "x", dept).getId());
		leaver.setPin(pin);
		leaver.setName("tLeft");
		leaver.setLastName("tLast");
		leaver.setDeptId(dept.getId());
		leaver.setDeptName(dept.getName());
		leaver.setDeptCode(dept.getCode());
		leaver.setLeaveType(2);
		session().save(leaver);
		return leaver;
	}

	@Test
	public void list() throws Exception { // job 95
		PersLeavePerson leaver = leaver("t4501", dept("t4D1", null, 1));
		JSONObject grid = json(BEAN, "getAll", "persLeavePerson.pin", "t4501");
		assertEquals(1, grid.getInt("total"));
		JSONObject row = grid.getJSONArray("rows").getJSONObject(0);
		assertEquals(Arrays.asList(leaver.getId(), "t4D1 dept", "Dismissal"),
				Arrays.asList(row.getInt("id"), row.getString("deptName"), row.getString("leaveType")));
	}

	@Test
	public void openLeaveForm() throws Exception { // job 96
		PersPerson person = person("t4501", dept("t4D1", null, 1));
		assertEquals("editLeavePage", result(BEAN, "getById", "id", String.valueOf(person.getId())));
		PersLeavePerson form = (PersLeavePerson) attr("tempPersLeavePerson");
		assertEquals(Arrays.asList("t4501", "t4D1", String.valueOf(person.getId())), Arrays.asList(form.getPin(), form.getDeptCode(), attr("ids")));
	}

	@Test
	public void leave() throws Exception { // job 97
		PersPerson person = person("t4501", dept("t4D1", null, 1));
		flushAndClear();
		assertEquals("ok", json(BEAN, "edit", "entityId", String.valueOf(person.getId()), "persLeavePerson.leaveType", "3").getString("ret"));
		assertEquals(Collections.singletonList("t4501/tNamet4501/t4D1 dept/3"),
				rows("select pin, name, dept_name, leave_type from pers_leaveperson where id = ?", person.getId()));
		assertEquals("0", rows("select count(*) from pers_person where id = ?", person.getId()).get(0));
	}

	@Test
	public void delete() throws Exception { // job 98
		PersLeavePerson leaver = leaver("t4501", dept("t4D1", null, 1));
		flushAndClear();
		assertEquals("ok", json(BEAN, "del", "ids", String.valueOf(leaver.getId())).getString("ret"));
		assertEquals("0", rows("select count(*) from pers_leaveperson where pin = 't4501'").get(0));
	}

	@Test
	public void reinstate() throws Exception { // job 99
		PersDepartment dept = dept("t4D1", null, 1);
		PersLeavePerson leaver = leaver("t4501", dept);
		flushAndClear();
		assertEquals("editPage", result(BEAN, "reinstated", "id", String.valueOf(leaver.getId())));
		PersPerson form = (PersPerson) attr("tempPerson");
		assertEquals(Arrays.asList("tLeft", "t4D1", "t4501", String.valueOf(leaver.getId()), dept.getId() + "^t4D1 dept^"),
				Arrays.asList(form.getName(), form.getDept().getCode(), attr("persPersonPin"), attr("leavePersonId"), attr("deptCallData")));
		assertEquals(rows("select count(*) from pers_attribute").get(0), String.valueOf(((Map<?, ?>) attr("attrs")).size()));
	}

	@Test
	public void leaveTypes() throws Exception { // job 100
		assertTrue(reply(BEAN, "getAllLeaveType").startsWith("<complete><option value=\"1\">Resignation</option>"));
		assertEquals("Dismissal", reply(BEAN, "getLeaveType", "leaveType", "2"));
		assertTrue(reply(BEAN, "getPersLeaveTypeTreeJson").startsWith("[[\"1\",\"Resignation\"],[\"2\",\"Dismissal\"]"));
	}

	@Test
	public void errorPaths() throws Exception {
		// a leaver whose department was deleted meanwhile: the person form opens empty
		PersLeavePerson leaver = leaver("t4501", dept("t4D1", null, 1));
		leaver.setDeptId(-1);
		flushAndClear();
		assertEquals("editPage", result(BEAN, "reinstated", "id", String.valueOf(leaver.getId())));
		assertNull(attr("tempPerson"));
		assertNull(attr("persPersonPin"));
	}
}
