/*
 * Covers the may-delete checks for departments and positions, and the ordering of sibling
 * departments. isMayDel answers ret ok with the deletable ids in data, or ret 500 with a reason in
 * msg. A parent is refused unless its sub-items are in the same request, and any person in the
 * item or in a direct sub-department blocks it. Moving up or down swaps sort_no with the
 * neighbouring sibling and does nothing at either end.
 */
package com.zk.pers.biz.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

import com.zk.pers.PersTestSupport;
import com.zk.pers.biz.IPersDepartmentBiz;
import com.zk.pers.biz.IPersPositionBiz;
import com.zk.pers.entity.PersDepartment;
import com.zk.pers.entity.PersPosition;

/** Department and position may-delete checks and the department order. */
public class PersDepartmentBizTest extends PersTestSupport {

	@Autowired
	private IPersDepartmentBiz departmentBiz;
	@Autowired
	private IPersPositionBiz positionBiz;

	/**
	 * The actual message doubles as the failure text, so a mismatch shows what was returned.
	 */
	private static void assertRefused(Map<String, String> result, String reason) {
		assertEquals("500", result.get("ret"));
		assertTrue(result.get("msg"), result.get("msg").contains(reason));
	}

	@Test
	public void departmentMayDelete() {
		PersDepartment parent = dept("tD1", null, 1);
		PersDepartment child = dept("tD2", parent, 1);
		PersDepartment staffed = dept("tD3", null, 2);
		person("t1001", staffed);
		session().flush();
		// Department id 1 is always refused, with the message key shown.
		assertRefused(departmentBiz.isMayDel(ids(1)), "${pers_dept_delInitDept}");
		assertRefused(departmentBiz.isMayDel(ids(staffed.getId())), "it still has 1 person(s).");
		assertRefused(departmentBiz.isMayDel(ids(parent.getId())), "it still has 1 sub-department(s).");
		// With parent and child asked together the answer is ok, and data carries the child's id
		// alone.
		Map<String, String> together = departmentBiz.isMayDel(ids(parent.getId(), child.getId()));
		assertEquals("ok", together.get("ret"));
		assertEquals(String.valueOf(child.getId()), together.get("data"));
		// a person in a direct sub-department also keeps the parent
		person("t1002", child);
		session().flush();
		// Once the child has a person, both are refused together: 2 departments.
		assertRefused(departmentBiz.isMayDel(ids(parent.getId(), child.getId())), "2 department(s) cannot be deleted.");
	}

	@Test
	public void positionMayDelete() {
		PersPosition top = position("tP1", null);
		PersPosition sub = position("tP2", top);
		PersPosition staffed = position("tP3", null);
		person("t1003", dept("tD4", null, 1)).setPosition(staffed);
		session().flush();
		assertRefused(positionBiz.isMayDel(ids(staffed.getId())), "it still has 1 person(s).");
		assertRefused(positionBiz.isMayDel(ids(top.getId())), "it still has 1 sub-position(s).");
		// Positions follow the same rule: the top with its sub-position may go, and data holds the
		// sub-position id.
		Map<String, String> together = positionBiz.isMayDel(ids(top.getId(), sub.getId()));
		assertEquals("ok", together.get("ret"));
		assertEquals(String.valueOf(sub.getId()), together.get("data"));
	}

	/**
	 * Saves without flushing; each caller flushes before querying.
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
	public void departmentUpAndDown() {
		PersDepartment parent = dept("tU0", null, 1);
		PersDepartment a = dept("tUA", parent, 1);
		PersDepartment b = dept("tUB", parent, 2);
		PersDepartment c = dept("tUC", parent, 3);
		flushAndClear();
		departmentBiz.setDepartmentUp(c.getId()); // C swaps with B
		departmentBiz.setDepartmentDown(a.getId()); // A swaps with C
		departmentBiz.setDepartmentUp(c.getId()); // C is first already
		departmentBiz.setDepartmentDown(b.getId()); // B is last already
		// Start A1 B2 C3. C up gives A1 C2 B3, A down gives C1 A2 B3, and the last two calls
		// change nothing.
		assertEquals(Arrays.asList("tUC/1", "tUA/2", "tUB/3"),
				rows("select code, sort_no from pers_department where parent_id = ? order by sort_no", parent.getId()));
	}
}
