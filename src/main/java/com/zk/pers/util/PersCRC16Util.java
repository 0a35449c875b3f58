package com.zk.pers.util;

/**
 * CRC-16 of IC card packets: CRC-16/MODBUS (reflected polynomial 0xA001, initial value 0xFFFF, no final xor),
 * table driven.
 */
public class PersCRC16Util {

	private static final int[] TABLE = new int[256];

	static {
		for (int i = 0; i < 256; i++) {
			int crc = i;
			for (int bit = 0; bit < 8; bit++) {
				// Shifting right and xoring 0xA001 is the reflected form of polynomial 0x8005.
				crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
			}
			TABLE[i] = crc;
		}
	}

	/**
	 * CRC of data[start..end-1] as hex text of at most 4 digits.
	 */
	public static String crcTable(byte[] data, int start, int end) {
		int crc = 0xFFFF;
		for (int i = start; i < end; i++) {
			// & 0xFF removes the sign extension of negative bytes before the table lookup.
			crc = (crc >>> 8) ^ TABLE[(crc ^ data[i]) & 0xFF];
		}
		// No zero padding: 0x0A12 comes back as "a12". "123456789" gives "4b37", and an empty
		// range gives "ffff".
		return Integer.toHexString(crc & 0xFFFF);
	}
}
