package com.zk.pers.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The IC card packets for the card reader, their CRC and their encryption. */
public class PersIcDataBufferUtilTest {

	@Test
	public void crcAndRc4() {
		// The nine-digit check string over its whole length; the CRC comes back as four lowercase
		// hex digits.
		assertEquals("4b37", PersCRC16Util.crcTable("123456789".getBytes(StandardCharsets.US_ASCII), 0, 9));
		// The well-known RC4 test vector, as lowercase hex.
		assertEquals("bbf316e8d940af0ad3", PersRC4Util.encryRC4String("Plaintext".getBytes(StandardCharsets.US_ASCII), "Key"));
	}

	@Test
	public void userCardReadsBack() {
		PersIcDataBufferUtil writer = new PersIcDataBufferUtil();
		writer.setSector((byte) 4);
		writer.setKey("ffffffffffff");
		writer.setCardVer((byte) 1);
		writer.setCardType((byte) PersConstUtil.USER_CARD_TYPE);
		writer.setCardNo(0x12345678);
		writer.setValidStartDate(1001);
		writer.setValidEndDate(2002);
		writer.setPin(4321);
		writer.setDeviceID1(7);
		writer.setPrivilege1(0x0102);
		writer.setDeviceID2(9);
		writer.setPrivilege2(0x0304);
		String packet = PersIcDataBufferUtil.bytesToHexString(writer.doPacket(PersConstUtil.COMM_WRITE_USERCARD));
		// 11 header bytes and the card's 48 bytes, two hex digits a byte.
		assertEquals(2 * 59, packet.length());
		// head, command, sector, sector count, key; then the card's 48 bytes: start flag, version, type, card number low byte first
		assertEquals("aabb" + "02" + "04" + "01" + "ffffffffffff" + "6a" + "01" + "03" + "78563412", packet.substring(0, 36));
		// Drops the 11-byte header (22 hex digits), leaving the 48 card bytes from the start flag
		// on.
		String card = packet.substring(22);
		// The start flag is not read; version 1 and type 3 come first, then the values set above.
		assertEquals(Arrays.asList(1, 3, 0x12345678, 1001, 2002, 4321, 7, 0x0102, 9, 0x0304), readCommonCard(card));
		// Changes card byte 20, which lies inside the CRC range, so the check must fail.
		String tampered = card.substring(0, 40) + "ff" + card.substring(42);
		assertFalse(crcMatches(tampered));
	}

	/** The CRC check of PersICDataOptionAction.getCommonCard: bytes 1..45 against the last two, low byte first. */
	private static boolean crcMatches(String cardData) {
		// 48 card bytes less the start flag and the two CRC bytes: hex 2 to 92 is 45 bytes.
		byte[] content = new byte[45];
		PersIcDataBufferUtil.hexStringToByte(cardData.substring(2, cardData.length() - 4), content);
		// hexStrExt puts the CRC in the card's order, low byte first, before comparing.
		String crc = PersIcDataBufferUtil.hexStrExt(PersCRC16Util.crcTable(content, 0, content.length), 2);
		return crc.equalsIgnoreCase(cardData.substring(cardData.length() - 4));
	}

	/** The fields as PersICDataOptionAction.getCommonCard reads them (hex offsets and lengths as there). */
	private static List<Integer> readCommonCard(String cardData) {
		assertTrue(crcMatches(cardData));
		// Offsets count hex digits and lengths count bytes; digits between fields are never read.
		int[][] fields = { { 2, 1 }, { 4, 1 }, { 6, 4 }, { 14, 4 }, { 22, 4 }, { 32, 4 }, { 52, 1 }, { 54, 5 }, { 64, 1 }, { 66, 5 } };
		List<Integer> values = new ArrayList<Integer>();
		for (int[] field : fields) {
			String hex = cardData.substring(field[0], field[0] + 2 * field[1]);
			// One-byte fields read as they stand; longer ones are reordered from low byte first. A
			// value over 0x7fffffff would overflow Integer.valueOf.
			values.add(Integer.valueOf(field[1] == 1 ? hex : PersIcDataBufferUtil.hexStrExt(hex, field[1]), 16));
		}
		return values;
	}

	@Test
	public void lossManageCard() {
		PersIcDataBufferUtil writer = new PersIcDataBufferUtil();
		writer.setCardType((byte) PersConstUtil.MANAGE_CARD_TYPE);
		writer.setManageFunOpt((byte) 0x08);
		writer.setLossCardCount((short) 2);
		writer.setRecoveryCardCount((short) 8);
		writer.setCardNoArray("1,2,3,4,5,6,7,8,9,300");
		byte[] packet = writer.doPacket(PersConstUtil.COMM_WRITE_MANAGECARD);
		// 22 bytes and 4 a card number: 62 bytes take two 48-byte sectors; sent under the user-card write command
		assertEquals(11 + 62, packet.length);
		// Byte 2 is the command; byte 4 is the sector count, two for 62 bytes.
		assertEquals(PersConstUtil.COMM_WRITE_USERCARD, packet[2]);
		assertEquals(2, packet[4]);
		String body = PersIcDataBufferUtil.bytesToHexString(Arrays.copyOfRange(packet, 11, packet.length));
		// Body bytes 15 to 23: function option, loss count 2 and recovery count 8 low byte first,
		// then the first card number.
		assertEquals("08" + "0200" + "0800" + "01000000", body.substring(30, 48));
		// The tenth card number, 300 = 0x12c, low byte first at bytes 56 to 59; the ten numbers
		// fill bytes 20 to 59.
		assertEquals("2c010000", body.substring(112, 120));
		byte[] bytes = Arrays.copyOfRange(packet, 11, packet.length);
		// The last two bytes, from hex 120 on, are the CRC from byte 1 on, leaving out the start
		// flag.
		assertEquals(PersIcDataBufferUtil.hexStrExt(PersCRC16Util.crcTable(bytes, 1, 60), 2), body.substring(120));
	}
}
