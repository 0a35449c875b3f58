/*
 * Drives the department resource with JSON bodies and checks the stored department rows.
 * editDepartment with parent id 0 creates a root department. edit matches by code, so repeating a
 * code updates the same id. It keeps the parent when parent_code is absent and clears it when
 * parent_code is empty. delByIds accepts either ids or a code.
 */
package com.zk.pers.resources;

import static com.zk.pers.resources.PersPersonResourceTest.json;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.codehaus.jettison.json.JSONObject;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

import com.zk.pers.PersTestSupport;

/** /api/department through the resource bean, its baseBiz wired by name. */
public class PersDepartmentResourceTest extends PersTestSupport {

	@Autowired
	private PersDepartmentResource resource;

	/**
	 * Pulls the id field from a reply so later calls can be compared with the first.
	 */
	private String id(String reply) throws Exception {
		return json(reply).getString("id");
	}

	@Test
	public void editPersDepartmentAsRoot() throws Exception {
		String id = id(resource.editDepartment(json("{'code':'tR31','name':'tDeptA','sortNo':3,'parentDept':{'id':0}}")));
		assertEquals(Arrays.asList(id + "/tDeptA/3/null"), rows("select id, name, sort_no, parent_id from pers_department where code = 'tR31'"));
	}

	@Test
	public void editUpsertsByCode() throws Exception {
		Integer parent = dept("tR32", null, 1).getId();
		String id = id(resource.edit(json("{'code':'tR33','name':'tDeptB','parent_code':'tR32'}")));
		assertEquals(Arrays.asList(id + "/tDeptB/" + parent), rows("select id, name, parent_id from pers_department where code = 'tR33'"));
		// Same code, same id. The name changes while the parent stays, since parent_code is
		// absent.
		assertEquals(id, id(resource.edit(json("{'code':'tR33','name':'tDeptC'}"))));
		assertEquals(Arrays.asList("tDeptC/" + parent), rows("select name, parent_id from pers_department where code = 'tR33'"));
		// An empty parent_code clears the parent.
		assertEquals(id, id(resource.edit(json("{'code':'tR33','name':'tDeptC','parent_code':''}"))));
		assertEquals(Arrays.asList("tDeptC/null"), rows("select name, parent_id from pers_department where code = 'tR33'"));
	}

	@Test
	public void delByIdsOrCode() throws Exception {
		Integer first = dept("tR34", null, 1).getId();
		dept("tR35", null, 1);
		assertEquals("0", json(resource.delByIds(json("{'ids':'" + first + "'}"))).getString("ret"));
		assertEquals("0", json(resource.delByIds(json("{'code':'tR35'}"))).getString("ret"));
		assertEquals(Arrays.asList("0"), rows("select count(*) from pers_department where code in ('tR34', 'tR35')"));
	}

	@Test
	public void errorCodes() throws Exception {
		Integer id = dept("tR36", null, 1).getId();
		// A parentDept given as a string gives -2.
		JSONObject reply = json(resource.editDepartment(json("{'code':'tR37','parentDept':'x'}")));
		assertEquals("-2", reply.getString("ret"));
		// A list containing the department's id and 1 is refused with -11, and the test department
		// stays in place.
		assertEquals("-11", json(resource.delByIds(json("{'ids':'" + id + ",1'}"))).getString("ret"));
		assertEquals(Arrays.asList("1"), rows("select count(*) from pers_department where id = ?", id));
	}
}
