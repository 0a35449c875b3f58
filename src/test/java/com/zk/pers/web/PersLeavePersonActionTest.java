/*
 * Exercises the leave-person action: listing leave records, opening the leave form for a current
 * person, moving persons to the leave table, editing, deleting and reinstating a leave record, and
 * the leave-type lookups. The leaver helper saves a leave record that shares its id with a person
 * saved under the pin plus "x", so the record has the id of an existing person row. Tests that
 * change a saved entity after saving it call flushAndClear before the action runs. Rows read back
 * through rows are compared as strings joined with "/" in column order.
 */
package com.zk.pers.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.codehaus.jettison.json.JSONObject;
import org.junit.Test;

import com.zk.pers.entity.PersDepartment;
import com.zk.pers.entity.PersLeavePerson;
import com.zk.pers.entity.PersPerson;

/** persLeavePersonAction. */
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
		// Leave type 2 is the value the list test sees rendered as "Dismissal", the same label
		// getLeaveType gives for 2.
		leaver.setLeaveType(2);
		session().save(leaver);
		return leaver;
	}

	@Test
	public void list() throws Exception {
		PersLeavePerson leaver = leaver("t4501", dept("t4D1", null, 1));
		JSONObject grid = json(BEAN, "getAll", "persLeavePerson.pin", "t4501");
		assertEquals(1, grid.getInt("total"));
		JSONObject row = grid.getJSONArray("rows").getJSONObject(0);
		// The row carries the record's id, the department name as the dept helper builds it (code
		// plus " dept") and the leave type as its label rather than the number.
		assertEquals(Arrays.asList(leaver.getId(), "t4D1 dept", "Dismissal"),
				Arrays.asList(row.getInt("id"), row.getString("deptName"), row.getString("leaveType")));
	}

	@Test
	public void openLeaveForm() throws Exception {
		PersPerson person = person("t4501", dept("t4D1", null, 1));
		// getById with a current person's id answers editLeavePage and fills a leave form copied
		// from that person; the ids attribute echoes the posted id.
		assertEquals("editLeavePage", result(BEAN, "getById", "id", String.valueOf(person.getId())));
		PersLeavePerson form = (PersLeavePerson) attr("tempPersLeavePerson");
		assertEquals(Arrays.asList("t4501", "t4D1", String.valueOf(person.getId())), Arrays.asList(form.getPin(), form.getDeptCode(), attr("ids")));
	}

	@Test
	public void leave() throws Exception { // two persons: the second without a hire date keeps none
		PersDepartment dept = dept("t4D1", null, 1);
		PersPerson hired = person("t4500", dept);
		hired.setHireDate(java.sql.Date.valueOf("2020-03-04"));
		PersPerson person = person("t4501", dept);
		flushAndClear();
		update("update pers_person set name = name where id = ?", person.getId()); // stored last: read after the first
		// entityId takes a comma-separated list of person ids, here two, and the single leaveType
		// 3 is applied to both.
		assertEquals("ok", json(BEAN, "edit", "entityId", hired.getId() + "," + person.getId(), "persLeavePerson.leaveType", "3").getString("ret"));
		// Rows come ordered by pin, so t4500 with its hire date comes before t4501; the name
		// column holds the person helper's name, tName followed by the pin.
		assertEquals(Arrays.asList("t4500/tNamet4500/t4D1 dept/3/2020-03-04", "t4501/tNamet4501/t4D1 dept/3/null"), rows("select pin, name,"
				+ " dept_name, leave_type, cast(hire_date as date) from pers_leaveperson where id in (?, ?) order by pin", hired.getId(), person.getId()));
		// Once moved to the leave table, the person row itself no longer exists.
		assertEquals("0", rows("select count(*) from pers_person where id = ?", person.getId()).get(0));
	}

	@Test
	public void changeLeaveType() throws Exception { // a leave record: the fields the leave form posts
		PersLeavePerson leaver = leaver("t4501", dept("t4D1", null, 1));
		leaver.setHireDate(java.sql.Date.valueOf("2020-03-04"));
		flushAndClear();
		// The person that lent its id is deleted, so the edit works on a leave record with no
		// person behind it.
		update("delete from pers_person where id = ?", leaver.getId());
		String id = String.valueOf(leaver.getId());
		Map<String, String> record = new HashMap<String, String>();
		// Values for every field the form may post, each key carrying the persLeavePerson. prefix
		// used by the form's input names.
		for (String[] field : new String[][] { { "id", id }, { "pin", "t4501" }, { "name", "tLeft" }, { "lastName", "tLast" },
				{ "deptId", String.valueOf(leaver.getDeptId()) }, { "deptName", "t4D1 dept" }, { "deptCode", "t4D1" },
				{ "hireDate", "2020-03-04" }, { "leaveType", "3" } }) {
			record.put("persLeavePerson." + field[0], field[1]);
		}
		List<String> params = new ArrayList<String>(Arrays.asList("entityId", id));
		// Reads the leave edit page and collects each input name of the form
		// persLeavePerson.field, so the request posts exactly the fields the page posts; a name
		// absent from record is posted with a null value.
		Matcher posted = Pattern.compile("name=\"(persLeavePerson\\.\\w+)\"").matcher(new String(
				Files.readAllBytes(Paths.get("src/main/webapp/pers/persLeavePersonEdit.jsp")), StandardCharsets.UTF_8));
		while (posted.find()) {
			params.add(posted.group(1));
			params.add(record.get(posted.group(1)));
		}
		// entityId goes first, then the field pairs in the order they appear in the page.
		assertEquals("ok", json(BEAN, "edit", params.toArray()).getString("ret"));
		// The single stored row must match every posted value, from the pin through the hire date
		// to leave type 3.
		assertEquals(Collections.singletonList("t4501/tLeft/tLast/" + leaver.getDeptId() + "/t4D1 dept/t4D1/2020-03-04/3"), rows("select pin, name,"
				+ " last_name, dept_id, dept_name, dept_code, cast(hire_date as date), leave_type from pers_leaveperson where id = ?", leaver.getId()));
	}

	@Test
	public void delete() throws Exception {
		PersLeavePerson leaver = leaver("t4501", dept("t4D1", null, 1));
		flushAndClear();
		// del takes the record ids in the ids parameter; afterwards no leave record with pin t4501
		// remains.
		assertEquals("ok", json(BEAN, "del", "ids", String.valueOf(leaver.getId())).getString("ret"));
		assertEquals("0", rows("select count(*) from pers_leaveperson where pin = 't4501'").get(0));
	}

	@Test
	public void reinstate() throws Exception {
		PersDepartment dept = dept("t4D1", null, 1);
		PersLeavePerson leaver = leaver("t4501", dept);
		flushAndClear();
		// reinstated turns the leave record into a person form: the result is editPage and
		// tempPerson carries the former name and department.
		assertEquals("editPage", result(BEAN, "reinstated", "id", String.valueOf(leaver.getId())));
		PersPerson form = (PersPerson) attr("tempPerson");
		// deptCallData is the department id, a caret, its name and a trailing caret; leavePersonId
		// keeps the record's id for the later save.
		assertEquals(Arrays.asList("tLeft", "t4D1", "t4501", String.valueOf(leaver.getId()), dept.getId() + "^t4D1 dept^"),
				Arrays.asList(form.getName(), form.getDept().getCode(), attr("persPersonPin"), attr("leavePersonId"), attr("deptCallData")));
		// attrs holds one entry per row of pers_attribute, so its size is compared with that
		// table's count.
		assertEquals(rows("select count(*) from pers_attribute").get(0), String.valueOf(((Map<?, ?>) attr("attrs")).size()));
	}

	@Test
	public void leaveTypes() throws Exception {
		// getAllLeaveType answers with option markup starting at value 1, and the tree JSON lists
		// the same pairs as [value, label] arrays.
		assertTrue(reply(BEAN, "getAllLeaveType").startsWith("<complete><option value=\"1\">Resignation</option>"));
		assertEquals("Dismissal", reply(BEAN, "getLeaveType", "leaveType", "2"));
		assertTrue(reply(BEAN, "getPersLeaveTypeTreeJson").startsWith("[[\"1\",\"Resignation\"],[\"2\",\"Dismissal\"]"));
	}

	@Test
	public void errorPaths() throws Exception {
		// a leaver whose department was deleted meanwhile: an error reply, no person form
		PersLeavePerson leaver = leaver("t4501", dept("t4D1", null, 1));
		// No department has id -1, so the department lookup during reinstating finds nothing.
		leaver.setDeptId(-1);
		flushAndClear();
		// The reply is JSON with ret 400 instead of the editPage result.
		assertEquals("400", json(BEAN, "reinstated", "id", String.valueOf(leaver.getId())).getString("ret"));
		assertNull(attr("tempPerson"));
		assertNull(attr("persPersonPin"));
	}
}
