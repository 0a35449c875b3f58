/*
 * Each test drives the attribute-definition action as one Struts request through the json, reply
 * and result helpers, then checks the reply, the request attributes or the database rows it left.
 * Tests that need a custom attribute make one with attribute(); the seed's built-in attributes
 * supply the labels, names and slots the checks compare against.
 */
package com.zk.pers.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.codehaus.jettison.json.JSONObject;
import org.junit.Test;

import com.zk.pers.entity.PersAttribute;
import com.zk.pers.entity.PersAttributeExt;

/** persAttributeDefinitionAction (seed: attributes 1-10, built-in, in rows 3-7). */
public class PersAttributeDefinitionActionTest extends PersActionTestSupport {

	private static final String BEAN = "persAttributeDefinitionAction";

	/** A custom text attribute in row 90, column 1, field index 30. */
	private PersAttribute attribute() {
		PersAttribute attribute = new PersAttribute("t4Colour", "text", null, null, 90, 1, (short) 0, 30);
		// Saved through the shared session only; delete flushes and clears before calling the
		// action so that the row is in the database when the action deletes it.
		session().save(attribute);
		return attribute;
	}

	@Test
	public void listByLabel() throws Exception {
		// The label filter ignores case: "employee TYPE" matches exactly one attribute, emp_type.
		JSONObject grid = json(BEAN, "getAll", "perAttrDef.attrName", "employee TYPE");
		assertEquals(1, grid.getInt("total"));
		assertEquals("emp_type", grid.getJSONArray("rows").getJSONObject(0).getString("attrName"));
	}

	@Test
	public void fieldNames() throws Exception {
		attribute();
		// data maps field index to label for seed and custom attributes alike, e.g. 1 to "Employee
		// type" and 30 to t4Colour; the assertion message shows the whole string on failure.
		String data = json(BEAN, "getAllPersAttrs").getString("data");
		assertTrue(data, data.contains("\"1\":\"Employee type\"") && data.contains("\"30\":\"t4Colour\""));
	}

	@Test
	public void openForm() throws Exception {
		assertEquals("editPage", result(BEAN, "getById", "type", "add"));
		// a free slot and a free field index are suggested
		assertEquals(false, attr("maxLimit"));
		// AND binds before OR, so the count is 0 only if no attribute holds the suggested row and
		// column and none uses the suggested field index; maxLimit false means free slots remain.
		assertEquals("0", rows("select count(*) from pers_attribute where position_x = ? and position_y = ? or filed_index = ?",
				attr("defaultX"), attr("defaultY"), attr("defFiledIndex")).get(0));
		// With an id instead of type=add, the stored attribute is put in tempPersAttrDef for the
		// form.
		assertEquals("editPage", result(BEAN, "getById", "id", "3"));
		assertEquals("job_title", ((PersAttribute) attr("tempPersAttrDef")).getAttrName());
	}

	@Test
	public void save() throws Exception {
		// Parameters with the perAttrDef. prefix are bound onto the action's attribute object.
		assertEquals("ok", json(BEAN, "edit", "perAttrDef.attrName", "t4Size", "perAttrDef.controlType", "select", "perAttrDef.attrValue",
				"S;M;L", "perAttrDef.positionX", "90", "perAttrDef.positionY", "2", "perAttrDef.filedIndex", "29", "perAttrDef.showTable", "true")
				.getString("ret"));
		// rows joins each row's columns with '/': person_type reads 0 though none was sent; the
		// other values are stored as sent.
		assertEquals(Collections.singletonList("select/S;M;L/90/2/29/0/true"), rows("select control_type, attr_value, position_x, position_y, "
				+ "filed_index, person_type, show_table from pers_attribute where attr_name = 't4Size'"));
	}

	@Test
	public void nameChecks() throws Exception {
		// Both checks reply "true" for a free name; attribute() is not called here, so t4Colour
		// does not exist.
		assertEquals("true", reply(BEAN, "isPersAttributeExist", "showName", "t4Colour"));
		assertEquals("true", reply(BEAN, "isInitAttrName", "attrName", "t4Colour"));
	}

	@Test
	public void slotFree() throws Exception {
		// An empty id stands for a new attribute; nothing in this test occupies row 90, column 1.
		assertEquals("true", reply(BEAN, "isRowColExist", "id", "", "positionX", "90", "positionY", "1"));
	}

	@Test
	public void inUse() throws Exception {
		// Field index 30 ties the attribute to attrValue30 of a person's extension row, so setting
		// that value puts the attribute in use.
		PersAttribute colour = attribute();
		PersAttributeExt ext = new PersAttributeExt();
		ext.setPerson(person("t4401", dept("t4D1", null, 1)));
		ext.setAttrValue30("red");
		session().save(ext);
		// The ids mix a seed attribute and the used custom one; the used one alone makes the whole
		// request fail with code 400.
		JSONObject reply = json(BEAN, "checkUsed", "ids", "3," + colour.getId());
		assertEquals(Arrays.asList("400", "The attribute is used in personnel data and cannot be deleted."),
				Arrays.asList(reply.getString("ret"), reply.getString("msg")));
	}

	@Test
	public void delete() throws Exception {
		PersAttribute colour = attribute();
		flushAndClear();
		assertEquals("ok", json(BEAN, "del", "ids", String.valueOf(colour.getId())).getString("ret"));
		assertEquals("0", rows("select count(*) from pers_attribute where attr_name = 't4Colour'").get(0));
	}

	@Test
	public void errorPaths() throws Exception {
		// a built-in attribute's label or a reserved name
		assertEquals("false", reply(BEAN, "isPersAttributeExist", "showName", "Employee type"));
		assertEquals("false", reply(BEAN, "isInitAttrName", "attrName", "street"));
		// a slot another attribute holds; its own slot is free for the attribute edited
		assertEquals("false", reply(BEAN, "isRowColExist", "id", "", "positionX", "3", "positionY", "1"));
		assertEquals("true", reply(BEAN, "isRowColExist", "id", "1", "positionX", "3", "positionY", "1"));
	}
}
