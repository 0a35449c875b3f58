/*
 * Drives card loss, revert and issuing through the card biz. The results are checked in pers_card
 * and in the history rows that pers_issuecard keeps, both read by SQL. The batch methods take card
 * ids as text.
 */
package com.zk.pers.biz.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

import com.zk.pers.PersTestSupport;
import com.zk.pers.biz.IPersCardBiz;
import com.zk.pers.entity.PersCard;
import com.zk.pers.entity.PersDepartment;
import com.zk.pers.entity.PersPerson;

/** Issuing, losing and reverting cards, each leaving its record in pers_issuecard. */
public class PersCardBizTest extends PersTestSupport {

	@Autowired
	private IPersCardBiz cardBiz;

	@Test
	public void lossAndRevert() throws Exception {
		PersCard card = card(person("t3001", dept("tC0", null, 1)), "t3001c", 0, 1);
		flushAndClear();
		String id = String.valueOf(card.getId());
		// Loss sets card state 6 and returns true.
		assertTrue(cardBiz.batchCardLoss(id, (short) 6, true));
		assertEquals(Arrays.asList("6"), rows("select card_state from pers_card where id = ?", card.getId()));
		// Revert sets state 1. Together with the loss, it leaves three history rows in id order,
		// with states 6, 10 and 7, each by operator admin.
		cardBiz.batchCardRevert(id, (short) 1, false);
		assertEquals(Arrays.asList("1"), rows("select card_state from pers_card where id = ?", card.getId()));
		assertEquals(Arrays.asList("t3001c/6/admin", "t3001c/10/admin", "t3001c/7/admin"),
				rows("select card_no, card_state, operator from pers_issuecard where pin = ? order by id", "t3001"));
	}

	@Test
	public void issueCard() {
		PersDepartment dept = dept("tC1", null, 1);
		PersPerson first = person("t3101", dept);
		PersPerson second = person("t3102", dept);
		session().flush();
		PersCard card = new PersCard();
		card.setCardNo("t3101c");
		// Giving the first person a new number creates that person's main card.
		assertTrue(cardBiz.editCard(first.getId(), card));
		assertEquals("t3101c", cardBiz.getMainCardByPin("t3101").getCardNo());
		// the same number issued to another person moves the card
		card = new PersCard();
		card.setCardNo("t3101c");
		// Issuing the same number to the second person moves the existing card, which stays type 0
		// and state 1. The history still holds only the first issue, to t3101 with state 1.
		assertTrue(cardBiz.editCard(second.getId(), card));
		assertEquals(Arrays.asList("t3102/0/1"), rows("select p.pin, c.card_type, c.card_state from pers_card c"
				+ " join pers_person p on p.id = c.person_id where c.card_no = ?", "t3101c"));
		assertEquals(Arrays.asList("t3101/1"), rows("select pin, card_state from pers_issuecard where card_no = ?", "t3101c"));
	}
}
