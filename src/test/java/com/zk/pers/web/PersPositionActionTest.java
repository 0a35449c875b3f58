/*
 * Exercises persPositionAction over positions saved straight through the session: the grid of a
 * subtree, the edit form, saving, the code and parent checks, deletion, the tree JSON and the
 * export every grid inherits. The position helper names each position after its code plus "
 * position", and the tests look positions up by that name. Tests that read through the action
 * first flush and clear the session so the saved rows come back from the database. errorPaths
 * gathers the refusals: a duplicate sibling name, a descendant as parent, and a position still
 * held by a person.
 */
package com.zk.pers.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.codehaus.jettison.json.JSONObject;
import org.junit.Test;

import com.zk.pers.entity.PersPosition;

/** persPositionAction. */
public class PersPositionActionTest extends PersActionTestSupport {

	private static final String BEAN = "persPositionAction";

	/**
	 * Saves without flushing; the name is the code plus " position", so t4P1 becomes "t4P1
	 * position".
	 */
	private PersPosition position(String code, PersPosition parent) {
		PersPosition position = new PersPosition();
		position.setCode(code);
		position.setName(code + " position");
		position.setParentPosition(parent);
		session().save(position);
		return position;
	}

	@Test
	public void listSubtree() throws Exception {
		PersPosition top = position("t4P1", null);
		PersPosition sub = position("t4P2", top);
		position("t4P3", null);
		flushAndClear();
		// Top's subtree holds top and sub but not t4P3, and the child comes first in the rows, its
		// parent second.
		JSONObject grid = json(BEAN, "getAll", "positionId", String.valueOf(top.getId()));
		assertEquals(2, grid.getInt("total"));
		assertEquals(sub.getId().intValue(), grid.getJSONArray("rows").getJSONObject(0).getInt("id"));
		assertEquals("t4P1 position", grid.getJSONArray("rows").getJSONObject(1).getString("name"));
	}

	@Test
	public void openForm() throws Exception {
		// Without an id, getById still opens the edit page, as for a new position.
		assertEquals("editPage", result(BEAN, "getById"));
		PersPosition top = position("t4P1", null);
		assertEquals("editPage", result(BEAN, "getById", "id", String.valueOf(top.getId())));
		assertEquals("t4P1", ((PersPositionAction) action).getEntity().getCode());
	}

	@Test
	public void save() throws Exception {
		PersPosition top = position("t4P1", null);
		JSONObject reply = json(BEAN, "edit", "entity.code", "t4P9", "entity.name", "tDev", "entity.sortNo", "3",
				"entity.parentPosition.id", String.valueOf(top.getId()));
		assertEquals("ok", reply.getString("ret"));
		// The stored row, its columns joined with "/", shows the posted name, the sort number 3
		// and the parent's id.
		assertEquals(Collections.singletonList("tDev/3/" + top.getId()),
				rows("select name, sort_no, parent_id from pers_position where code = 't4P9'"));
	}

	@Test
	public void nameFree() throws Exception {
		PersPosition top = position("t4P1", null);
		position("t4P2", top);
		assertEquals("true", reply(BEAN, "isPositionNameExist", "name", "t4P2 position"));
	}

	@Test
	public void codeFree() throws Exception {
		position("t4P1", null);
		// isExist answers "true" when no position has the code and "false" when one does.
		assertEquals("true", reply(BEAN, "isExist", "entity.code", "t4P2"));
		assertEquals("false", reply(BEAN, "isExist", "entity.code", "t4P1"));
	}

	@Test
	public void parentAccepted() throws Exception {
		PersPosition a = position("t4P1", null);
		PersPosition b = position("t4P2", null);
		// "true" because b is neither a itself nor below it; errorPaths shows the "false" case for
		// a descendant.
		assertEquals("true", reply(BEAN, "isItself", "id", String.valueOf(a.getId()), "entity.parentPosition.id", String.valueOf(b.getId())));
	}

	@Test
	public void mayDelete() throws Exception {
		PersPosition top = position("t4P1", null);
		PersPosition sub = position("t4P2", top);
		flushAndClear();
		// For a parent and its child, the reply is ok, and data holds only the child's id.
		JSONObject reply = json(BEAN, "isMayDel", "ids", top.getId() + "," + sub.getId());
		assertEquals("ok", reply.getString("ret"));
		assertEquals(String.valueOf(sub.getId()), reply.getString("data"));
	}

	@Test
	public void delete() throws Exception {
		PersPosition a = position("t4P1", null);
		PersPosition b = position("t4P2", null);
		flushAndClear();
		// The two unrelated positions are both removed, so the count over the t4 codes falls to
		// zero.
		assertEquals("ok", json(BEAN, "del", "ids", a.getId() + "," + b.getId()).getString("ret"));
		assertEquals("0", rows("select count(*) from pers_position where code like 't4%'").get(0));
	}

	@Test
	public void tree() throws Exception {
		PersPosition top = position("t4P1", null);
		position("t4P2", top);
		flushAndClear();
		String tree = reply(BEAN, "getPositionTreeJson");
		// The tree has a root with id 0 and an item array, and the child's name appears after its
		// parent's.
		assertTrue(tree, tree.startsWith("{\"id\":0,\"item\":["));
		int topAt = tree.indexOf("\"t4P1 position\"");
		assertTrue(tree, topAt > 0 && tree.indexOf("\"t4P2 position\"", topAt) > topAt);
		// 32 positions, the second with a sort number: those without one follow by id
		for (int i = 10; i < 42; i++) {
			// setSortNo on the still-attached entity after save reaches the database at the flush;
			// only t4Q11 gets 1, so the order is t4Q11, t4Q10, t4Q12.
			position("t4Q" + i, null).setSortNo(i == 11 ? 1 : null);
		}
		flushAndClear();
		tree = reply(BEAN, "getPositionTreeJson");
		assertTrue(tree, tree.indexOf("t4Q11") < tree.indexOf("t4Q10") && tree.indexOf("t4Q10") < tree.indexOf("t4Q12"));
	}

	@Test
	public void export() throws Exception { // the export every grid inherits
		position("t4P1", null);
		// export returns no result name because it writes the sheet to the response, and the file
		// name starts with tableNameParam.
		assertNull(result(BEAN, "export", "queryConditions", "&code=t4P1&sortName=code", "tableNameParam", "Positions"));
		assertTrue(response.getHeader("Content-Disposition").contains("Positions_"));
		HSSFSheet sheet = xls();
		assertEquals(1, sheet.getLastRowNum());
		// Cell 2 of the header row holds "code" and cell 1 of the only data row the name, since
		// the code filter leaves one row and the last row index is 1.
		assertEquals(Arrays.asList("code", "t4P1 position"),
				Arrays.asList(sheet.getRow(0).getCell(2).getStringCellValue(), sheet.getRow(1).getCell(1).getStringCellValue()));
	}

	@Test
	public void errorPaths() throws Exception {
		PersPosition top = position("t4P1", null);
		PersPosition sub = position("t4P2", top);
		// The position set after save reaches the database at flushAndClear, so top holds one
		// person.
		person("t4201", dept("t4D1", null, 1)).setPosition(top);
		flushAndClear();
		// a sibling of the same name
		JSONObject reply = json(BEAN, "edit", "entity.code", "t4P3", "entity.name", "t4P2 position", "entity.parentPosition.id",
				String.valueOf(top.getId()));
		// Editing t4P3 with the name sub already has under the same parent is refused with 400 and
		// this message.
		assertEquals(Arrays.asList("400", "A position with this name already exists under the same parent position."),
				Arrays.asList(reply.getString("ret"), reply.getString("msg")));
		// its descendant as parent
		assertEquals("false", reply(BEAN, "isItself", "id", String.valueOf(top.getId()), "entity.parentPosition.id", String.valueOf(sub.getId())));
		// a position with persons
		reply = json(BEAN, "isMayDel", "ids", top.getId() + "," + sub.getId());
		// A position that still has persons is refused with 500, and the message counts them.
		assertEquals("500", reply.getString("ret"));
		assertTrue(reply.getString("msg"), reply.getString("msg").contains("it still has 1 person(s)."));
	}
}
