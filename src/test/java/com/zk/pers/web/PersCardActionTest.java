/*
 * Tests the card action's list, issue, loss and reactivation, card-writing data and card-number
 * checks, each call being one request through the support helpers. setUp gives every test two
 * people in one department, anna holding card 57011 in state 1 and bob none, and flushes and
 * clears so the action reads them from the database. Results are checked in the replies and
 * request attributes, and in pers_card and the issue records of pers_issuecard, whose states
 * follow each step a card goes through.
 */
package com.zk.pers.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.codehaus.jettison.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import com.zk.pers.entity.PersCard;
import com.zk.pers.entity.PersPerson;

/** persCardAction, with the card checks among the parameter consistency checks. */
public class PersCardActionTest extends PersActionTestSupport {

	private static final String BEAN = "persCardAction";

	private PersPerson anna;

	private PersPerson bob;

	/** t5701 with the valid card 57011, t5702 without a card. */
	private PersCard valid;

	@Before
	public void setUp() {
		// card(person, number, type, state): type 0 with state 1 is the normal card that issuing
		// also produces, as the issue test shows.
		anna = person("t5701", dept("t5D1", null, 1));
		bob = person("t5702", anna.getDept());
		valid = card(anna, "57011", 0, 1);
		// Writes the rows and empties the session so each request loads fresh entities.
		flushAndClear();
	}

	private static String id(Object entity) {
		// Turns a card or a person into its id as a request parameter; any other type fails the
		// cast.
		return String.valueOf(entity instanceof PersCard ? ((PersCard) entity).getId() : ((PersPerson) entity).getId());
	}

	/** The issue records of a card number, oldest first: "state". */
	private java.util.List<String> issues(String cardNo) {
		// Ordering by id puts the records in the order they were written.
		return rows("select card_state from pers_issuecard where card_no = ? order by id", cardNo);
	}

	@Test
	public void list() throws Exception {
		// The number filter matches part of a number: "5701" finds 57011.
		JSONObject grid = json(BEAN, "getAll", "persCard.cardNo", "5701");
		assertEquals(1, grid.getInt("total"));
		JSONObject row = grid.getJSONArray("rows").getJSONObject(0);
		// canLoss is true because the card is in state 1.
		assertEquals(Arrays.asList("57011", "t5701", "true"), Arrays.asList(row.getString("cardNo"), row.getString("person.pin"), row.getString("canLoss")));
		card(bob, "57022", 0, 1);
		// bob's new card 57022 is left out by the pin filter, so the total stays 1.
		assertEquals(1, json(BEAN, "getAll", "persCard.person.pin", "t5701").getInt("total"));
	}

	@Test
	public void openForm() throws Exception {
		assertEquals("editPage", result(BEAN, "getById", "id", id(valid)));
		// cardLen "32" is the card number length in bits, the same 32-bit limit checkCardBit
		// applies.
		assertEquals(Arrays.asList("57011", "32"), Arrays.asList(((PersCard) attr("tempCard")).getCardNo(), attr("cardLen")));
		assertEquals("editPage", result(BEAN, "getById", "id", id(valid), "type", "getCardLen"));
		// With type getCardLen only the length is looked up, so no card is put in the request.
		assertEquals(null, attr("tempCard"));
	}

	@Test
	public void issue() throws Exception {
		// Here id is bob's person id: edit issues the new card to that person.
		assertEquals("ok", json(BEAN, "edit", "id", id(bob), "persCard.cardNo", "57021").getString("ret"));
		// rows joins columns with '/': type 0, state 1 as for a normal card.
		assertEquals(Collections.singletonList("0/1"), rows("select card_type, card_state from pers_card where card_no = '57021' and person_id = ?", bob.getId()));
		assertEquals(Collections.singletonList("1"), issues("57021"));
	}

	@Test
	public void batchIssue() throws Exception {
		// Only persons in the pin range without a card are listed: t5702, since t5701 holds 57011.
		assertEquals("{\"data\":[{\"lastName\":\"tLast\",\"pin\":\"t5702\",\"name\":\"tNamet5702\",\"dept\":\"t5D1 dept\"}]}",
				reply(BEAN, "createPersonList", "startPersNo", "t5700", "endPersNo", "t5709"));
		assertEquals("ok", json(BEAN, "batchIssueCard", "batchPersonPin", "t5702", "batchPersonCard", "57021").getString("ret"));
		assertEquals(Collections.singletonList("57021"), rows("select card_no from pers_card where person_id = ?", bob.getId()));
		// After bob's issue nobody in the range lacks a card, so the reply is the empty marker.
		assertEquals("{\"result\":\"empty\"}", reply(BEAN, "createPersonList", "startPersNo", "t5700", "endPersNo", "t5709"));
	}

	@Test
	public void lossAndRevert() throws Exception {
		// An empty reply means every selected card may be reported lost.
		assertEquals("", reply(BEAN, "isCanOperate", "cardIds", id(valid), "type", "lossCard"));
		assertEquals("lossCard", result(BEAN, "addLoss", "ids", id(valid)));
		assertEquals(Arrays.asList("57011", "1 card(s) will be reported lost."), Arrays.asList(attr("lossCards"), attr("note")));
		assertEquals("ok", json(BEAN, "batchCardLoss", "ids", id(valid)).getString("ret"));
		// The logical card number keys the loss tree and is the cardNos of the later write call.
		String logical = rows("select logical_card_no from pers_card where id = ?", valid.getId()).get(0);
		assertEquals("6", rows("select card_state from pers_card where id = ?", valid.getId()).get(0));
		// The loss tree lists the lost card with its logical number as id and 57011 as text.
		assertTrue(reply(BEAN, "getLossCardTreeJson").contains("{\"id\":\"" + logical + "\",\"text\":\"57011\",\"open\":1}"));
		assertEquals("revertCard", result(BEAN, "removeLoss", "ids", id(valid)));
		assertEquals("57011", attr("revertCards"));
		// isWriteCard "on" is the checkbox value of a form post.
		assertEquals("ok", json(BEAN, "batchCardRevert", "ids", id(valid), "isWriteCard", "on").getString("ret"));
		// Reactivation puts the card back into state 1.
		assertEquals("1", rows("select card_state from pers_card where id = ?", valid.getId()).get(0));
		assertEquals("ok", json(BEAN, "persIssueCardWrite", "cardNos", logical, "cardState", "11").getString("ret"));
		// Four issue records now exist, ending with the state 11 just written.
		assertEquals(Arrays.asList("6", "7", "10", "11"), issues("57011"));
		assertTrue(reply(BEAN, "getRevertCardTreeJson").startsWith("{\"id\":0,\"item\":["));
	}

	@Test
	public void cardWritingData() throws Exception {
		assertEquals("userCard", result(BEAN, "getMakingCardInfo", "id", id(valid)));
		Map<?, ?> data = (Map<?, ?>) attr("retData");
		// The card writer needs CommCode, the owner's pin, CardType and the card id; cardNo and
		// logicalCardNo go into separate attributes.
		assertEquals(Arrays.asList("2", "t5701", "3", id(valid), "57011"),
				Arrays.asList(data.get("CommCode"), data.get("Pin"), data.get("CardType"), data.get("CardId"), attr("cardNo")));
		assertEquals(rows("select logical_card_no from pers_card where id = ?", valid.getId()).get(0), attr("logicalCardNo"));
	}

	@Test
	public void cardNumberChecks() throws Exception {
		assertEquals("true", reply(BEAN, "isExist", "cardNo", "057011", "personPin", "t5701"));
		assertEquals("true", reply(BEAN, "isExist", "cardNo", "57099"));
		// "{}" means the number passed; a space yields cardValidate and a letter cardLetter.
		assertEquals("{}", reply(BEAN, "cardVerification", "cardNo", "57099"));
		assertEquals("{\"result\":\"cardValidate\"}", reply(BEAN, "cardVerification", "cardNo", "57 099"));
		assertEquals("{\"result\":\"cardLetter\"}", reply(BEAN, "cardVerification", "cardNo", "57a99"));
		// 4294967295 is 2^32 - 1, the largest number that fits in 32 bits.
		assertEquals("ok", json(BEAN, "checkCardBit", "cardNo", "4294967295").getString("ret"));
		// 255 read in radix 10 becomes "ff" in radix 16.
		assertEquals("ff", json(BEAN, "convertCardNo", "cardNo", "255", "beforeRadix", "10", "afterRadix", "16").getString("data"));
	}

	@Test
	public void parameterChecks() throws Exception { // no acc/ele devices; cards, supply cards exist
		assertEquals("ok", json(BEAN, "checkMaxCardBit", "cardLen", "64").getString("ret"));
		assertEquals("ok", json(BEAN, "checkDevNoSupportMultiCard").getString("ret"));
		assertEquals("true", reply(BEAN, "checkIsExistCard"));
		// Type 1 in state 1 gives checkIsExistCards a supply card to find.
		card(bob, "57022", 1, 1); // a supply card
		flushAndClear();
		assertEquals("true", reply(BEAN, "checkIsExistCards"));
	}

	@Test
	public void errorPaths() throws Exception {
		// card number taken by another person
		assertEquals("false", reply(BEAN, "isExist", "cardNo", "57011", "personPin", "t5702"));
		// A taken number gives result false, not "{}".
		assertEquals("{\"result\":false}", reply(BEAN, "cardVerification", "cardNo", "57011"));
		// card number too long for pers.cardLen (32 bits)
		assertEquals(Arrays.asList("500", "The card number must not be greater than 4294967295."),
				Arrays.asList(json(BEAN, "checkCardBit", "cardNo", "4294967296").getString("ret"), json(BEAN, "checkCardBit", "cardNo", "4294967296").getString("msg")));
		// loss of a card that is not valid
		PersCard lost = card(bob, "57021", 0, 6);
		flushAndClear();
		assertEquals("<span style='word-wrap:break-word'>The cards 57021 are not in normal use and cannot be reported lost.</span>",
				reply(BEAN, "isCanOperate", "cardIds", id(lost), "type", "lossCard"));
		// Selecting both cards reports only the valid one: lossCards holds 57011, and the note
		// counts the skipped card.
		result(BEAN, "addLoss", "ids", id(lost) + "," + id(valid));
		assertEquals(Arrays.asList("57011", "2 card(s) selected. 1 of them are not in normal use and will be skipped."),
				Arrays.asList(attr("lossCards"), attr("note")));
		// revert of a card that is not lost
		assertEquals("<span style='word-wrap:break-word'>The cards 57011 are not reported lost and cannot be reactivated.</span>",
				reply(BEAN, "isCanOperate", "cardIds", id(valid), "type", "revertCard"));
		// The reverse holds for removeLoss: only the lost 57021 is kept for reactivation.
		result(BEAN, "removeLoss", "ids", id(lost) + "," + id(valid));
		assertEquals(Arrays.asList("57021", "2 card(s) selected. 1 of them are not reported lost and will be skipped."),
				Arrays.asList(attr("revertCards"), attr("note")));
	}
}
