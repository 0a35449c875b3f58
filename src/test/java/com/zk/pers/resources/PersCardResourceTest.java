/*
 * Exercises the card resource taken from the Spring context, after checking that its baseBiz is
 * the bean named baseBiz. Each test starts from a fresh person t9201 in department tR2. The tests
 * check the stored card and issue-card rows and the ret codes returned for bad input. Bodies are
 * written with single quotes and converted by card() or json().
 */
package com.zk.pers.resources;

import static com.zk.pers.resources.PersPersonResourceTest.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Arrays;

import org.codehaus.jettison.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;

import com.zk.pers.PersTestSupport;
import com.zk.pers.entity.PersPerson;

/** /api/card through the resource bean, its baseBiz wired by name. */
public class PersCardResourceTest extends PersTestSupport {

	@Autowired
	private ApplicationContext context;

	private PersCardResource resource;

	private PersPerson person;

	@Before
	public void person() {
		// Fetched from the context before each test, then checked for the by-name wiring of
		// baseBiz.
		resource = context.getBean(PersCardResource.class);
		assertSame(context.getBean("baseBiz"), resource.getBaseBiz());
		person = person("t9201", dept("tR2", null, 1));
	}

	private String card(String body) throws Exception {
		// Replaces every capital P with the person's id and every single quote with a double
		// quote. With id 42, {'personId':'P'} becomes {"personId":"42"}, so a body must hold no
		// other capital P.
		return body.replace("P", String.valueOf(person.getId())).replace('\'', '"');
	}

	@Test
	public void setCardStateSavesNothing() throws Exception {
		// The reply is "0", yet no card row with this number exists afterwards.
		assertEquals("0", resource.setCardState(json("{'cardNo':'t9201a','cardState':'3'}")));
		assertEquals(Arrays.asList("0"), rows("select count(*) from pers_card where card_no = 't9201a'"));
	}

	@Test
	public void addPersCard() throws Exception {
		// The reply is compared as literal text with single quotes. The stored card has type 1 and
		// state 1, and an issue record copies the person's pin and name.
		assertEquals("{'result':'0'}", resource.addPersCard(new JSONObject(card("{'personId':'P','cardNo':'t9201b','cardType':'1'}"))));
		assertEquals(Arrays.asList(person.getId() + "/1/1"), rows("select person_id, card_type, card_state from pers_card where card_no = 't9201b'"));
		assertEquals(Arrays.asList("t9201/tNamet9201/1"), rows("select pin, name, card_state from pers_issuecard where card_no = 't9201b'"));
	}

	@Test
	public void addCard() throws Exception {
		// personId given as a bare number also works; without a cardType the card is stored with
		// type 0.
		JSONObject reply = json(resource.addCard(new JSONObject(card("{'personId':P,'cardNo':'t9201c'}"))));
		assertEquals("0", reply.getString("ret"));
		assertEquals(Arrays.asList(reply.getString("id") + "/0/1"), rows("select id, card_type, card_state from pers_card where card_no = 't9201c'"));
		assertEquals(Arrays.asList("t9201/tNamet9201/1"), rows("select pin, name, card_state from pers_issuecard where card_no = 't9201c'"));
	}

	@Test
	public void batchImportCard() throws Exception {
		// t9201d exists before the import, so the second entry fails with -42. The first succeeds
		// with the new card's id. Both success and fail are keyed by person id.
		card(person, "t9201d", 0, 1);
		JSONObject reply = json(resource.batchImportCard(new JSONObject(card("{'data':[{'personId':'P','cardNo':'t9201e'},{'personId':'P','cardNo':'t9201d'}]}"))));
		assertEquals("0", reply.getString("ret"));
		assertEquals(rows("select id from pers_card where card_no = 't9201e'").get(0), reply.getJSONObject("success").getString(person.getId().toString()));
		assertEquals("-42", reply.getJSONObject("fail").getString(person.getId().toString()));
	}

	@Test
	public void cardLossThenRevert() throws Exception {
		card(person, "t9201f", 0, 1);
		String body = card("{'personId':'P','cardNo':'t9201f'}");
		// Loss sets the card state to 3 and revert sets it back to 1. Each step adds an issue
		// record, with states 3 then 7.
		assertEquals("0", json(resource.cardLoss(new JSONObject(body))).getString("ret"));
		assertEquals(Arrays.asList("3"), rows("select card_state from pers_card where card_no = 't9201f'"));
		assertEquals("0", json(resource.cardRevert(new JSONObject(body))).getString("ret"));
		assertEquals(Arrays.asList("1"), rows("select card_state from pers_card where card_no = 't9201f'"));
		assertEquals(Arrays.asList("3", "7"), rows("select card_state from pers_issuecard where card_no = 't9201f' order by id"));
	}

	@Test
	public void errorCodes() throws Exception {
		card(person, "t9201g", 0, 1);
		// A non-numeric state gives -1.
		assertEquals("-1", resource.setCardState(json("{'cardState':'x'}")));
		// Without cardType, addPersCard replies result -1.
		assertEquals("{'result':'-1'}", resource.addPersCard(new JSONObject(card("{'personId':'P','cardNo':'t9201h'}"))));
		// An empty personId gives -41, a card number already held gives -42, and a missing cardNo
		// gives -43.
		assertEquals("-41", json(resource.addCard(json("{'personId':'','cardNo':'t9201i'}"))).getString("ret"));
		assertEquals("-42", json(resource.addCard(new JSONObject(card("{'personId':'P','cardNo':'t9201g'}")))).getString("ret"));
		assertEquals("-43", json(resource.addCard(new JSONObject(card("{'personId':'P'}")))).getString("ret"));
		// A batch entry without personId gives -150.
		assertEquals("-150", json(resource.batchImportCard(json("{'data':[{'cardNo':'t9201j'}]}"))).getString("ret"));
		// Loss of an unknown card gives -51.
		assertEquals("-51", json(resource.cardLoss(new JSONObject(card("{'personId':'P','cardNo':'tNoCard'}")))).getString("ret"));
		// Revert of a card still in state 1 gives -61; revert without personId gives -62.
		assertEquals("-61", json(resource.cardRevert(new JSONObject(card("{'personId':'P','cardNo':'t9201g'}")))).getString("ret"));
		assertEquals("-62", json(resource.cardRevert(json("{'cardNo':'t9201g'}"))).getString("ret"));
		card(person, "t9201k", 0, 3);
		// Loss of a card already in state 3 gives -52.
		assertEquals("-52", json(resource.cardLoss(new JSONObject(card("{'personId':'P','cardNo':'t9201k'}")))).getString("ret"));
	}
}
