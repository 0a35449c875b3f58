/*
 * Checks how editing or deleting a custom attribute treats the values persons hold in it. Each
 * attribute owns the pers_attributeext column selected by its field index. Values are read back by
 * SQL, and each row shows as its columns joined by a slash, with a cleared value as empty text.
 * Renaming keeps the stored values. Changing the control type or deleting the attribute clears its
 * column.
 */
package com.zk.pers.biz.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

import com.zk.pers.PersTestSupport;
import com.zk.pers.biz.IPersAttributeBiz;
import com.zk.pers.biz.IPersAttributeExtBiz;
import com.zk.pers.entity.PersAttribute;
import com.zk.pers.entity.PersAttributeExt;
import com.zk.pers.entity.PersPerson;

/** Editing or deleting a custom attribute and the values persons hold in it. */
public class PersAttributeBizTest extends PersTestSupport {

	@Autowired
	private IPersAttributeBiz attributeBiz;
	@Autowired
	private IPersAttributeExtBiz attributeExtBiz;

	/** The attribute as the form sends it: a new object, with the id when it exists. */
	private static PersAttribute form(Integer id, String name, String controlType, int filedIndex) {
		// The last argument, filedIndex, picks the attr_valueN column, so 31 stores values in
		// attr_value31.
		PersAttribute attribute = new PersAttribute(name, controlType, null, null, 1, 1, null, filedIndex);
		attribute.setId(id);
		return attribute;
	}

	@Test
	public void editAndDeleteClearStoredValues() {
		PersAttribute colour = form(null, "tColour", "text", 31);
		attributeBiz.edit(colour);
		assertNotNull(colour.getId());
		// A new attribute saved without a person type gets 0.
		assertEquals(Short.valueOf((short) 0), colour.getPersonType());
		PersAttribute size = form(null, "tSize", "text", 32);
		attributeBiz.edit(size);
		PersPerson person = person("t2001", dept("tA1", null, 1));
		PersAttributeExt ext = new PersAttributeExt();
		ext.setPerson(person);
		ext.setAttrValue31("red");
		ext.setAttrValue32("XL");
		session().save(ext);
		// Flushing and clearing first makes the SQL below and later loads see the database rather
		// than the session cache.
		flushAndClear();
		String values = "select attr_value31, attr_value32 from pers_attributeext where person_id = ?";
		// Column 31 holds red for this person, so the attribute counts as used.
		assertTrue(attributeExtBiz.checkAttrUsedByFiledIndex(31));

		// Changing only the name keeps red and XL in place.
		attributeBiz.edit(form(colour.getId(), "tColour2", "text", 31));
		assertEquals(Arrays.asList("red/XL"), rows(values, person.getId()));
		// Switching from text to select clears column 31 (red/XL becomes /XL), so the index is no
		// longer used.
		attributeBiz.edit(form(colour.getId(), "tColour2", "select", 31));
		assertEquals(Arrays.asList("/XL"), rows(values, person.getId()));
		assertFalse(attributeExtBiz.checkAttrUsedByFiledIndex(31));
		assertEquals("select", attributeBiz.get(colour.getId()).getControlType());

		// Deleting the size attribute clears column 32 too, leaving only the separator.
		attributeBiz.delById(ids(size.getId()));
		assertEquals(Arrays.asList("/"), rows(values, person.getId()));
		assertNull(attributeBiz.get(size.getId()));
	}
}
