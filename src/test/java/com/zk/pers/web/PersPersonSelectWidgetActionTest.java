/*
 * Drives persPersonSelectWidgetAction through the shared action helpers: counting the persons in a
 * list of departments, turning an uploaded CSV of personnel IDs into person ids, and the pause
 * action. Each test saves its own rows, then flushes and clears the session so the action reads
 * them back from the database, and compares the raw reply text.
 */
package com.zk.pers.web;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.codehaus.jettison.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.zk.pers.entity.PersDepartment;
import com.zk.pers.entity.PersPerson;

/** persPersonSelectWidgetAction: persons by department, persons from a pin list, the pause. */
public class PersPersonSelectWidgetActionTest extends PersActionTestSupport {

	private static final String BEAN = "persPersonSelectWidgetAction";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void departmentsWithPersons() throws Exception {
		PersDepartment full = dept("t5D1", null, 1);
		PersDepartment empty = dept("t5D2", null, 2);
		person("t5901", full);
		flushAndClear();
		// Here personIds reads as a count: one person across the empty and the full department
		// together.
		assertEquals("{\"personIds\":\"1\"}", reply(BEAN, "getPersonByDept", "deptId", empty.getId() + "," + full.getId(), "modulePerson", "person"));
		assertEquals("{\"personIds\":\"0\"}", reply(BEAN, "getPersonByDept", "deptId", String.valueOf(empty.getId()), "modulePerson", "person"));
		// A deptId that is not a list of numbers gets the result-0 reply rather than a personIds
		// count.
		assertEquals("{'result': 0}", reply(BEAN, "getPersonByDept", "deptId", "1 or 1=1", "modulePerson", "person"));
	}

	@Test
	public void personsFromPinList() throws Exception {
		PersPerson person = person("t5901", dept("t5D1", null, 1));
		flushAndClear();
		File file = folder.newFile("pins.csv");
		// The file holds two leading lines, then one known and one unknown ID, so only t5901 can
		// match.
		Files.write(file.toPath(), Arrays.asList("Personnel ID", "pin", "t5901", "t5999"), StandardCharsets.UTF_8);
		JSONObject reply = new JSONObject(reply(BEAN, "checkUploadFile", "file", file, "fileFileName", "pins.csv", "modulePerson", "person"));
		// listAdd holds the matched person's id as a string, dropCount counts the unknown t5999,
		// and the message names it.
		assertEquals(Arrays.asList(1, "[\"" + person.getId() + "\"]", 1, "1 personnel ID(s) were not found: t5999"), Arrays.asList(reply.getInt("result"),
				reply.getJSONArray("listAdd").toString(), reply.getInt("dropCount"), reply.getString("message")));
	}

	@Test
	public void delay() throws Exception {
		// Measured by wall clock: jsSleep answers with an empty body only after at least 200 ms.
		long start = System.currentTimeMillis();
		assertEquals("", reply(BEAN, "jsSleep"));
		assertEquals(true, System.currentTimeMillis() - start >= 200);
	}
}
