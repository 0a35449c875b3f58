/*
 * Drives the department action bean through its request methods against a small department tree
 * and checks the replies, request attributes, exported sheets and table rows. Most tests first
 * call tree(), which sets the shared fields top and child and flushes, so the action reads the
 * rows from the database. Each action call names a method and passes request parameters as
 * name/value pairs. Creating a department through the action is refused by the licence check, so
 * new departments are made through the biz, while edits of existing ones go through the action.
 */
package com.zk.pers.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.codehaus.jettison.json.JSONObject;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

import com.zk.pers.biz.IPersDepartmentBiz;
import com.zk.pers.entity.PersDepartment;

/** persDepartmentAction. */
public class PersDepartmentActionTest extends PersActionTestSupport {

	/**
	 * Bean name passed to every action call in this class.
	 */
	private static final String BEAN = "persDepartmentAction";

	/**
	 * Used to create departments and to reload them by id after flushAndClear, because the fields
	 * below are no longer the entities the session holds.
	 */
	@Autowired
	private IPersDepartmentBiz departmentBiz;

	/**
	 * Set by tree(); tests read only their ids and codes from them.
	 */
	private PersDepartment top;
	private PersDepartment child;

	/** tD1 with child tD2, and tD3 beside it. */
	private void tree() {
		// Every test code starts with t4, so queries with like 't4%' see only these rows; replies
		// show each name as the code followed by " dept".
		top = dept("t4D1", null, 1);
		child = dept("t4D2", top, 1);
		dept("t4D3", null, 2);
		// Writes the rows before the action queries them and empties the session, so later reads
		// load fresh entities.
		flushAndClear();
	}

	private static String id(PersDepartment dept) {
		return String.valueOf(dept.getId());
	}

	@Test
	public void listSubtree() throws Exception {
		tree();
		// The subtree of top holds top and child; filterIds takes child out, leaving a total of 1.
		JSONObject grid = json(BEAN, "getAll", "deptId", id(top), "filterIds", id(child), "pager.orderBy", "code");
		assertEquals(1, grid.getInt("total"));
		assertEquals("t4D1 dept", grid.getJSONArray("rows").getJSONObject(0).getString("name"));
	}

	@Test
	public void openForm() throws Exception {
		tree();
		// getById answers with the view name and puts the department and its parent's data into
		// request attributes.
		assertEquals("editPage", result(BEAN, "getById", "id", id(child)));
		assertEquals("t4D2", ((PersDepartment) attr("tempDepartment")).getCode());
		// The parent's id and name, then -999, joined with ^.
		assertEquals(top.getId() + "^t4D1 dept^-999", attr("deptCallData"));
		assertEquals(true, attr("editPage"));
	}

	@Test
	public void save() throws Exception {
		tree();
		// A department without an id counts as new and is refused with 500; the count below shows
		// no row was written.
		JSONObject refused = json(BEAN, "edit", "department.code", "t4D9", "department.name", "tNew", "department.parentDept.id", id(top));
		assertEquals(Arrays.asList("500", "The maximum number allowed by the licence has been reached."),
				Arrays.asList(refused.getString("ret"), refused.getString("msg")));
		assertEquals("0", rows("select count(*) from pers_department where code = 't4D9'").get(0));
		// behind the licence: creation through the biz
		PersDepartment created = new PersDepartment("t4D9", "tNew", 5);
		// The parent is reloaded so the new department points at the entity the session holds.
		created.setParentDept(departmentBiz.get(top.getId()));
		departmentBiz.editDept(created);
		// rows joins the selected columns with "/"; the new department is stored with status 0
		// under top.
		assertEquals(Collections.singletonList("tNew/" + top.getId() + "/0"),
				rows("select name, parent_id, status from pers_department where code = 't4D9'"));
		// Empties the session, so the action's edit loads child from the database.
		flushAndClear();
		// editing an existing department needs no licence
		assertEquals("ok", json(BEAN, "edit", "department.id", id(child), "department.code", "t4D2", "department.name", "tRenamed",
				"department.sortNo", "4", "department.parentDept.id", id(top)).getString("ret"));
		// The edit wrote the new name and sort number; create_operator reads admin.
		assertEquals(Collections.singletonList("tRenamed/4/admin"),
				rows("select name, sort_no, create_operator from pers_department where id = ?", child.getId()));
	}

	@Test
	public void mayDelete() throws Exception {
		tree();
		// Asked about top and child together, the reply is ok and data holds only the child's id.
		JSONObject reply = json(BEAN, "isMayDel", "ids", id(top) + "," + id(child));
		assertEquals("ok", reply.getString("ret"));
		assertEquals(id(child), reply.getString("data"));
	}

	@Test
	public void delete() throws Exception {
		tree();
		// Deleting child leaves top and the separate t4D3.
		assertEquals("ok", json(BEAN, "del", "ids", id(child)).getString("ret"));
		assertEquals(Arrays.asList("t4D1", "t4D3"), rows("select code from pers_department where code like 't4%' order by code"));
	}

	@Test
	public void export() throws Exception {
		tree();
		// The export writes to the response and returns null; name=dept matches every test
		// department and the deptId after "x&" limits the sheet to top's subtree.
		assertNull(result(BEAN, "export", "queryConditions", "&name=dept", "treeId", "x&deptId=" + id(top), "attrs", "Code-code,Name-name"));
		HSSFSheet sheet = xls();
		// getLastRowNum is zero-based: the header row plus two department rows gives 2.
		assertEquals(2, sheet.getLastRowNum());
		assertEquals("Code", sheet.getRow(0).getCell(0).getStringCellValue());
		assertEquals("t4D2", sheet.getRow(1).getCell(0).getStringCellValue()); // id desc
		assertEquals("t4D1 dept", sheet.getRow(2).getCell(1).getStringCellValue());
		// the blank import template
		result(BEAN, "export", "isTemplate", "true");
		assertTrue(response.getHeader("Content-Disposition").contains("Department_Import_Template_"));
	}

	@Test
	public void trees() throws Exception {
		tree();
		String tree = reply(BEAN, "getDeptTreeJson");
		// The child's text must follow top's text in the tree JSON, which checks that it is nested
		// under top.
		int at = tree.indexOf("\"text\":\"t4D1 dept\"");
		assertTrue(tree, at > 0 && tree.indexOf("\"t4D2 dept\"", at) > at);
		assertTrue(reply(BEAN, "getAllDeptTreeJson", "id", id(top)).contains("\"text\":\"t4D2 dept\""));
	}

	@Test
	public void treeWithPersonCounts() throws Exception {
		tree();
		// One person in top and one in child: top's count of 2 includes the person in its child.
		person("t4301", departmentBiz.get(top.getId()));
		person("t4302", departmentBiz.get(child.getId()));
		flushAndClear();
		String tree = reply(BEAN, "getDeptPersonCountTreeJson");
		assertTrue(tree, tree.contains("\"t4D1 dept(2)\"") && tree.contains("\"t4D2 dept(1)\""));
	}

	@Test
	public void flatList() throws Exception {
		tree();
		assertTrue(reply(BEAN, "getAllJsonData").contains("{\"id\":" + id(top) + ",\"name\":\"t4D1 dept\",\"code\":\"t4D1\"}"));
		// getDeparts answers with this fixed list, whatever the tree holds.
		assertEquals("[{\"id\":1,\"name\":\"test\",\"code\":\"2\"}]", reply(BEAN, "getDeparts"));
	}

	@Test
	public void count() throws Exception {
		tree();
		JSONObject reply = json(BEAN, "getDeptCounts");
		// The count equals the number of rows with status 0.
		assertEquals(rows("select count(*) from pers_department where status = 0").get(0), reply.getString("data"));
	}

	@Test
	public void hiddenIds() throws Exception {
		// No tree() here; both departments get status 2.
		PersDepartment hidden = dept("t4D1", null, 1);
		hidden.setStatus((short) 2);
		PersDepartment hidden2 = dept("t4D2", null, 2);
		hidden2.setStatus((short) 2);
		String reply = reply(BEAN, "getDefaultDeptTreeIds");
		// The ids come back wrapped in commas, so searching with a comma on each side matches a
		// whole id and not the start of a longer one.
		assertTrue(reply, reply.startsWith("{\"ids\":\",") && reply.contains("," + id(hidden) + ",")
				&& reply.contains("," + id(hidden2) + ","));
	}

	@Test
	public void moveUpAndDown() throws Exception {
		tree();
		// A second child of top with sort number 2, after child's 1.
		PersDepartment second = dept("t4D4", departmentBiz.get(top.getId()), 2);
		flushAndClear();
		// Moving t4D4 up swaps its sort number with child's; moving it down swaps them back, and
		// the flushAndClear between the two calls makes the second read the first one's result.
		assertEquals("ok", json(BEAN, "setDepartmentUp", "id", id(second)).getString("ret"));
		assertEquals(Arrays.asList("t4D4/1", "t4D2/2"), rows("select code, sort_no from pers_department where parent_id = ? order by sort_no", top.getId()));
		flushAndClear();
		assertEquals("ok", json(BEAN, "setDepartmentDown", "id", id(second)).getString("ret"));
		assertEquals(Arrays.asList("t4D2/1", "t4D4/2"), rows("select code, sort_no from pers_department where parent_id = ? order by sort_no", top.getId()));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void siblings() throws Exception {
		tree();
		dept("t4D4", departmentBiz.get(top.getId()), 2);
		flushAndClear();
		// The parameter is named "Id"; given child's id, the list holds the children of its
		// parent, child and t4D4 in that order.
		assertEquals("editDepartTree", result(BEAN, "getChildDepByParentId", "Id", id(child)));
		List<PersDepartment> siblings = (List<PersDepartment>) attr("persDepartmentList");
		assertEquals(Arrays.asList("t4D2", "t4D4"), Arrays.asList(siblings.get(0).getCode(), siblings.get(1).getCode()));
	}

	@Test
	public void formChecks() throws Exception {
		tree();
		// "true" means the value is free: no department has code t4D8, t4D3 dept is not under top,
		// and 1 is not child's own id.
		assertEquals("true", reply(BEAN, "isExist", "department.code", "t4D8"));
		assertEquals("true", reply(BEAN, "isDepartmentNameExist", "name", "t4D3 dept", "parentDeptId", id(top)));
		assertEquals("true", reply(BEAN, "isItself", "id", id(child), "department.parentDept.id", "1"));
	}

	@Test
	public void errorPaths() throws Exception {
		tree();
		// A person in child makes child not deletable below.
		person("t4301", departmentBiz.get(child.getId()));
		flushAndClear();
		// duplicate code, duplicate name under the same parent
		assertEquals("false", reply(BEAN, "isExist", "department.code", "t4D1"));
		assertEquals("false", reply(BEAN, "isDepartmentNameExist", "name", "t4D2 dept", "parentDeptId", id(top)));
		// itself as parent
		assertEquals("false", reply(BEAN, "isItself", "id", id(top), "department.parentDept.id", id(top)));
		// the root department is never deleted
		JSONObject reply = json(BEAN, "del", "ids", id(child) + ",1");
		assertEquals(Arrays.asList("400", "Initial data cannot be deleted."), Arrays.asList(reply.getString("ret"), reply.getString("msg")));
		assertEquals("2", rows("select count(*) from pers_department where id in (1, ?)", child.getId()).get(0));
		// a department with persons
		reply = json(BEAN, "isMayDel", "ids", id(child));
		assertEquals("500", reply.getString("ret"));
		// The message names the department by code/name and gives its person count.
		assertTrue(reply.getString("msg"), reply.getString("msg").contains("t4D2/t4D2 dept ： Cannot be deleted: it still has 1 person(s)."));
	}
}
