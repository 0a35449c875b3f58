/*
 * Checks how the Wiegand format business layer guards default formats. It clears every default
 * flag, saves one default straight through the session, then drives edit() through accepted and
 * refused cases and ends by deleting a format by id. Order matters: each refusal depends on rows
 * saved earlier in the same test. The refusal messages are compared as the raw ${...} key text the
 * exception carries.
 */
package com.zk.pers.biz.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

import com.zk.common.exception.ZKBusinessException;
import com.zk.pers.PersTestSupport;
import com.zk.pers.biz.IPersWiegandFmtBiz;
import com.zk.pers.entity.PersWiegandFmt;

/** The rules on default Wiegand formats. */
public class PersWiegandFmtBizTest extends PersTestSupport {

	private static final String FMT26 = "pccccccccccccccccccccccccp";
	private static final String PARITY26 = "eeeeeeeeeeeeeooooooooooooo";

	@Autowired
	private IPersWiegandFmtBiz wiegandFmtBiz;

	/**
	 * Every format built here has mode 1, count 26 and the shared parity string; only the name,
	 * card layout, default flag and site code vary between cases.
	 */
	private static PersWiegandFmt fmt(String name, String cardFmt, boolean isDefault, String siteCode) {
		return new PersWiegandFmt(name, (short) 1, (short) 26, cardFmt, PARITY26, isDefault, siteCode);
	}

	/**
	 * Passes only when edit throws ZKBusinessException with exactly this message. An edit that
	 * succeeds fails the test, reporting the format's name.
	 */
	private void assertRefused(String message, PersWiegandFmt fmt) {
		try {
			wiegandFmtBiz.edit(fmt);
			fail(fmt.getName());
		} catch (ZKBusinessException e) {
			assertEquals(message, e.getMessage());
		}
	}

	@Test
	public void defaultFormatRules() {
		// Clears the default flag on all existing rows, so the only defaults in play are the ones
		// this test saves.
		update("update pers_wiegandfmt set is_default_fmt = ?", false);
		PersWiegandFmt only = fmt("tOnlyDefault", FMT26, true, "0");
		session().save(only);
		wiegandFmtBiz.edit(fmt("tPlain", FMT26, false, "0"));
		// Evicting detaches the saved entity. The flag change below then reaches edit() as a
		// separate object instead of a change the session would flush by itself.
		session().evict(only);
		only.setIsDefaultFmt(false);
		// Turning off the only default is refused.
		assertRefused("${pers_wgFmt_atLeastDefaultFmt}", only);
		// A second default with site code 5 is accepted, so two defaults can coexist when their
		// site codes differ.
		wiegandFmtBiz.edit(fmt("tSecondDefault", FMT26, true, "5"));
		assertEquals(Arrays.asList("tOnlyDefault/true", "tPlain/false", "tSecondDefault/true"),
				rows("select name, is_default_fmt from pers_wiegandfmt where name like ? order by id", "t%"));
		// Another default with site code 0 clashes with tOnlyDefault's site code and gets the
		// second error key.
		assertRefused("${pers_wgFmt_defaultFmtError2}", fmt("tSameSite", FMT26, true, "0"));
		// A default with a different card layout gets the first error key, even with an unused
		// site code.
		assertRefused("${pers_wgFmt_defaultFmtError1}", fmt("tOtherLayout", "pssssssssccccccccccccccccp", true, "9"));
		wiegandFmtBiz.del(String.valueOf(wiegandFmtBiz.findUniqueBy("name", "tSecondDefault").getId()));
		assertTrue(wiegandFmtBiz.findBy("name", "tSecondDefault").isEmpty());
	}
}
