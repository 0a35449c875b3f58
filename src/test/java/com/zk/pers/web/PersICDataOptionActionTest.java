package com.zk.pers.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.codehaus.jettison.json.JSONObject;
import org.junit.Test;

import com.zk.pers.util.PersCRC16Util;
import com.zk.pers.util.PersIcDataBufferUtil;
import com.zk.pers.util.PersRC4Util;

/** persICDataOptionAction: reader/writer commands built and cards read back. */
public class PersICDataOptionActionTest extends PersActionTestSupport {

	private static final String BEAN = "persICDataOptionAction";

	/** The read-back of a user card: version 1, type 3, card 410720334, valid 1001-2002, pin 501, device 7 with privilege 1. */
	private static final String USER_CARD = "6a01034e187b18e9030000d207000000f50100000000000000000701000000000000000000000000000000000000ac39";

	/** The packet (hex) of the command getEncryContent builds for param. */
	private String packet(String param) throws Exception {
		// A fixed myTime makes the cipher repeatable. The same time forms part of the RC4 key used
		// below.
		JSONObject reply = json(BEAN, "getEncryContent", "myTime", "1797059572", "param", param);
		assertEquals("ok", reply.getString("ret"));
		String cipher = reply.getString("msg");
		// Two hex characters per byte.
		byte[] bytes = new byte[cipher.length() / 2];
		PersIcDataBufferUtil.hexStringToByte(cipher, bytes);
		// RC4 twice with the same key gives the packet back
		return PersRC4Util.encryRC4String(bytes, "quanetia-1797059572");
	}

	@Test
	public void encryptedCommand() throws Exception {
		String packet = packet("{\"CommCode\":2,\"CardVersion\":1,\"CardNo\":410720334,\"CardType\":3,\"ValidStartDate\":1001,"
				+ "\"ValidEndDate\":2002,\"Pin\":501,\"deviceID1\":7,\"privilege1\":1,\"deviceID2\":0,\"privilege2\":0}");
		// head, write user card, sector 4, then the card as read back
		assertTrue(packet, packet.startsWith("aabb020401ffffffffffff") && packet.substring(22).equalsIgnoreCase(USER_CARD));
	}

	@Test
	public void readBack() throws Exception {
		// checkContent returns the decoded card as JSON text inside msg, so it is parsed a second
		// time.
		JSONObject card = new JSONObject(json(BEAN, "checkContent", "ret", USER_CARD).getString("msg"));
		assertEquals("ok", card.getString("result"));
		assertEquals(410720334, card.getInt("CardNo"));
		assertEquals(501, card.getInt("Pin"));
		assertEquals(7, card.getInt("DeviceID1"));
	}

	@Test
	public void manageCardReadsBack() throws Exception { // a manage card with card key, time and a loss list (option 11)
		String packet = packet("{\"CommCode\":3,\"CardVersion\":1,\"CardNo\":1234,\"CardType\":2,\"ValidStartDate\":1001,\"ValidEndDate\":2002,"
				+ "\"ManageFunOpt\":11,\"TimeSync\":305419896,\"LossCardCount\":\"4\",\"RecoveryCardCount\":\"4\",\"CardNoArray\":\"1,2,3,4,5,6,7,300\"}");
		// two sectors; after the function byte one field after the other: key and its sector, time, counts, then the cards
		assertEquals("aabb020402", packet.substring(0, 10));
		String card = packet.substring(22);
		// Characters 30 to 70 are bytes 15 to 34, written low byte first. For example, TimeSync
		// 305419896 is 0x12345678 and is written "78563412", and each count of 4 is written
		// "0400".
		assertEquals("0b" + "ffffffffffff04" + "78563412" + "04000400" + "01000000", card.substring(30, 70));
		byte[] cardBytes = new byte[card.length() / 2];
		PersIcDataBufferUtil.hexStringToByte(card, cardBytes);
		// The card ends with the last card number, 300 = 0x12C written "2c010000", followed by the
		// CRC that crcTable gives over the card bytes.
		assertEquals("2c010000" + PersIcDataBufferUtil.hexStrExt(PersCRC16Util.crcTable(cardBytes, 1, 63), 2), card.substring(118));
		JSONObject read = new JSONObject(json(BEAN, "checkContent", "ret", card).getString("msg"));
		assertEquals(Arrays.asList(305419896, 4, 4, 1, 300), Arrays.asList(read.getInt("TimeSync"), read.getInt("LossCardCount"),
				read.getInt("RecoveryCardCount"), read.getInt("CardNo1"), read.getInt("CardNo8")));
	}

	@Test
	public void errorPaths() throws Exception {
		// Changing the last hex digit from 9 to 8 leaves the content as it is but no longer
		// matches the CRC.
		String wrongCrc = USER_CARD.substring(0, USER_CARD.length() - 1) + "8";
		assertEquals("{\"result\":\"CRC Error\"}", json(BEAN, "checkContent", "ret", wrongCrc).getString("msg"));
		// A packet of two bytes is refused, and so is a missing ret.
		assertEquals("{\"result\":\"packet Error\"}", json(BEAN, "checkContent", "ret", "0101").getString("msg"));
		assertEquals("{\"result\":\"packet Error\"}", json(BEAN, "checkContent").getString("msg"));
	}
}
