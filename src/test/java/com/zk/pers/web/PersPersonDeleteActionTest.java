/*
 * Checks the action for deleted persons, those with status 1. setUp saves t5601 with status 1 and
 * a card in state 6, plus t5602 with the default status in the same department. The list shows
 * only t5601, recover sets its status back to 0 and its card state to 1, and delReal removes both
 * the person row and the card row.
 */
package com.zk.pers.web;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.codehaus.jettison.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import com.zk.pers.entity.PersPerson;

/** persPersonDeleteAction (nothing in the module sets status 1: the rows get it here). */
public class PersPersonDeleteActionTest extends PersActionTestSupport {

	private static final String BEAN = "persPersonDeleteAction";

	private PersPerson gone;

	@Before
	public void setUp() {
		gone = person("t5601", dept("t5D1", null, 1));
		gone.setStatus((short) 1);
		card(gone, "56011", 0, 6);
		person("t5602", gone.getDept());
		flushAndClear();
	}

	@Test
	public void list() throws Exception {
		// The prefix t560 matches both pins, yet only the status-1 person is listed.
		JSONObject grid = json(BEAN, "getAll", "person.pin", "t560");
		assertEquals(1, grid.getInt("total"));
		assertEquals("t5601", grid.getJSONArray("rows").getJSONObject(0).getString("pin"));
	}

	@Test
	public void recover() throws Exception {
		assertEquals("ok", json(BEAN, "recover", "ids", String.valueOf(gone.getId())).getString("ret"));
		assertEquals(Collections.singletonList("0/1"), rows("select p.status, c.card_state from pers_person p"
				+ " join pers_card c on c.person_id = p.id where p.id = ?", gone.getId()));
	}

	@Test
	public void purge() throws Exception {
		assertEquals("ok", json(BEAN, "delReal", "ids", String.valueOf(gone.getId())).getString("ret"));
		assertEquals(Arrays.asList("0", "0"), rows("select count(*) from pers_person where pin = 't5601' union all"
				+ " select count(*) from pers_card where card_no = '56011'"));
	}
}
