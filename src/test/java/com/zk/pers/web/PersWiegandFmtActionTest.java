/*
 * Exercises persWiegandFmtAction and persWiegandFmtTestAction against the seeded formats and the
 * formats saved by format. The form posts bit ranges (eStart/eCount, oStart/oCount, cStart/cCount
 * and the two parity positions), which the action turns into the card and parity strings, and
 * opening a format turns the strings back into ranges. Seed formats are reached by id 2 (Wiegand
 * 26) or by name, and the tests show they cannot be deleted.
 */
package com.zk.pers.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.codehaus.jettison.json.JSONObject;
import org.junit.Test;

import com.zk.pers.entity.PersWiegandFmt;

/** persWiegandFmtAction and persWiegandFmtTestAction. */
public class PersWiegandFmtActionTest extends PersActionTestSupport {

	private static final String BEAN = "persWiegandFmtAction";

	/** Wiegand 26 as the seed has it: its card format and its parity format. */
	private static final String CARD_26 = "pccccccccccccccccccccccccp";
	/**
	 * Each string has one character per bit: CARD_26 has p at bits 1 and 26 and c at bits 2 to 25,
	 * while PARITY_26 has e at bits 1 to 13 and o at bits 14 to 26.
	 */
	private static final String PARITY_26 = "eeeeeeeeeeeeeooooooooooooo";

	/** The bit ranges of Wiegand 26 as the form posts them. */
	private static final String[] BITS_26 = { "eStart", "1", "eCount", "13", "oStart", "14", "oCount", "13", "cStart", "2",
			"cCount", "24", "firstParity", "1", "secondParity", "26" };

	/**
	 * Saves a non-default 26-bit format with the Wiegand 26 strings and site code 1, without
	 * flushing.
	 */
	private PersWiegandFmt format(String name) {
		PersWiegandFmt format = new PersWiegandFmt();
		format.setName(name);
		format.setWiegandCount((short) 26);
		format.setWiegandMode((short) 1);
		format.setCardFmt(CARD_26);
		format.setParityFmt(PARITY_26);
		format.setIsDefaultFmt(false);
		format.setSiteCode("1");
		session().save(format);
		return format;
	}

	/**
	 * Appends more to a copy of params, leaving BITS_26 unchanged; for example, its 16 entries
	 * plus 8 more give 24.
	 */
	private static Object[] with(Object[] params, String... more) {
		Object[] all = Arrays.copyOf(params, params.length + more.length);
		System.arraycopy(more, 0, all, params.length, more.length);
		return all;
	}

	@Test
	public void list() throws Exception {
		PersWiegandFmt format = format("t4W1");
		JSONObject grid = json(BEAN, "getAll", "wiegandFmt.name", "t4W");
		assertEquals(1, grid.getInt("total"));
		JSONObject row = grid.getJSONArray("rows").getJSONObject(0);
		assertEquals(26, row.getInt("wiegandCount"));
		// A saved format's op column carries its delete link, while the seed Wiegand 26a gets an
		// empty op.
		assertTrue(row.getString("op"), row.getString("op").contains("persWiegandFmtAction!del.action?ids=" + format.getId()));
		assertEquals("", json(BEAN, "getAll", "wiegandFmt.name", "Wiegand 26a").getJSONArray("rows").getJSONObject(0).getString("op"));
	}

	@Test
	public void openForm() throws Exception {
		// Id 2 is the seed Wiegand 26, and the form attributes give back the BITS_26 ranges as
		// integers.
		assertEquals("editPage", result(BEAN, "getById", "id", "2"));
		assertEquals("Wiegand 26", ((PersWiegandFmt) attr("tempWiegandFmt")).getName());
		assertEquals(Arrays.asList(1, 13, 14, 13, 2, 24, 1, 26), Arrays.asList(attr("eStart"), attr("eCount"), attr("oStart"),
				attr("oCount"), attr("cStart"), attr("cCount"), attr("firstParity"), attr("secondParity")));
		// Wiegand 37's parity bits share one bit b: both ranges count it
		assertEquals("editPage", result(BEAN, "getById", "id", rows("select id from pers_wiegandfmt where name = 'Wiegand 37'").get(0)));
		// For Wiegand 37 the e range covers bits 1 to 19 and the o range starts at 19, so bit 19
		// lies in both.
		assertEquals(Arrays.asList(1, 19, 19, 19), Arrays.asList(attr("eStart"), attr("eCount"), attr("oStart"), attr("oCount")));
	}

	@Test
	public void save() throws Exception {
		Object[] params = with(BITS_26, "wiegandFmt.name", "t4W1", "wiegandFmt.wiegandCount", "26", "wiegandFmt.wiegandMode", "1",
				"wiegandFmt.siteCode", "5");
		assertEquals("ok", json(BEAN, "edit", params).getString("ret"));
		// The posted ranges become exactly CARD_26 and PARITY_26, and the format is stored as not
		// default with the posted site code 5.
		assertEquals(Collections.singletonList(CARD_26 + "/" + PARITY_26 + "/false/5"),
				rows("select card_fmt, parity_fmt, is_default_fmt, site_code from pers_wiegandfmt where name = 't4W1'"));
	}

	@Test
	public void delete() throws Exception {
		PersWiegandFmt format = format("t4W1");
		flushAndClear();
		// Deleting a saved format together with seed id 2 still answers ok: the saved one goes and
		// id 2 stays.
		assertEquals("ok", json(BEAN, "del", "ids", format.getId() + ",2").getString("ret"));
		assertEquals(Arrays.asList("2"), rows("select id from pers_wiegandfmt where id in (2, ?)", format.getId()));
	}

	@Test
	public void nameFree() throws Exception {
		// "true" means no format has the name; a seed name gives "false", as errorPaths shows.
		assertEquals("true", reply(BEAN, "isExist", "wiegandFmt.name", "t4W1"));
	}

	@Test
	public void formats() throws Exception {
		assertTrue(reply(BEAN, "getAllJsonData").contains("{\"wiegandId\":2,\"wiegandName\":\"Wiegand 26\"}"));
	}

	@Test
	public void siteCodeFits() throws Exception {
		// 255 is the largest value 8 bits hold, and it is accepted.
		assertEquals("true", reply(BEAN, "checkSiteCode", "siteCode", "255", "siteCodeCount", "8"));
	}

	@Test
	public void testFormat() throws Exception {
		// The test action builds the same two strings from the ranges and stores them in wgFmt as
		// the card format, a colon, then the parity format.
		assertEquals("testWgFmt", result("persWiegandFmtTestAction", "getWiegandFmtStr", with(BITS_26, "mode", "wgModeOne", "wgCount", "26")));
		assertEquals(CARD_26 + ":" + PARITY_26, attr("wgFmt"));
	}

	@Test
	public void errorPaths() throws Exception {
		// duplicate name
		assertEquals("false", reply(BEAN, "isExist", "wiegandFmt.name", "Wiegand 26"));
		// the seed formats are never deleted
		JSONObject reply = json(BEAN, "del", "ids", "3,10");
		// Seed ids 3 and 10 are refused together with 500, and both rows remain.
		assertEquals(Arrays.asList("500", "The initial Wiegand formats cannot be deleted."),
				Arrays.asList(reply.getString("ret"), reply.getString("msg")));
		assertEquals("2", rows("select count(*) from pers_wiegandfmt where id in (3, 10)").get(0));
	}
}
