/*
 * Checks that the card-issue history grid lists a person's issue records with the newest change
 * first. The issue helper saves one record for pin t4701 with a given card number, state and
 * change time, and history reads the grid back filtered by that pin.
 */
package com.zk.pers.web;

import static org.junit.Assert.assertEquals;

import java.sql.Timestamp;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.junit.Test;

import com.zk.pers.entity.PersIssueCard;

/** persIssueCardAction: the card-issue history. */
public class PersIssueCardActionTest extends PersActionTestSupport {

	/**
	 * Every record gets pin t4701, so the pin filter of the grid returns each record a test saves.
	 */
	private void issue(String cardNo, int state, long changeTime) {
		PersIssueCard issue = new PersIssueCard();
		issue.setPin("t4701");
		issue.setName("tName");
		issue.setCardNo(cardNo);
		issue.setCardState((short) state);
		issue.setChangeTime(new Timestamp(changeTime));
		issue.setOperator("admin");
		session().save(issue);
	}

	@Test
	public void history() throws Exception {
		issue("4701", 1, 1000000L);
		issue("4702", 3, 2000000L);
		JSONObject grid = json("persIssueCardAction", "getAll", "persIssueCard.pin", "t4701");
		assertEquals(2, grid.getInt("total"));
		JSONArray rows = grid.getJSONArray("rows");
		// Card 4702 has the later change time (2000000 ms against 1000000 ms), so it is the first
		// row; its state 3 is checked along with the number.
		assertEquals("4702/3", rows.getJSONObject(0).getString("cardNo") + "/" + rows.getJSONObject(0).getInt("cardState"));
		assertEquals("4701", rows.getJSONObject(1).getString("cardNo"));
	}
}
