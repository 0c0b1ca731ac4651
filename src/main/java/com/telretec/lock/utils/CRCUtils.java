/*
 * Computes two CRCs bit by bit, without lookup tables: CRC8 returns the byte itself and
 * crc16_ccitt returns four hex digits.
 */
package com.telretec.lock.utils;

public class CRCUtils {

	/**
	 * CRC-8 (polynomial 0x07, initial value 0x00, not reflected, no final XOR; CRC-8/SMBUS).
	 */
	public static byte CRC8(byte[] data) {
		int crc = 0;
		for (byte b : data) {
			crc ^= b & 0xFF;
			for (int i = 0; i < 8; i++) {
				// The mask keeps crc in 8 bits after each shift; for the single byte 0x01, seven
				// shifts give 0x80 and the eighth gives 0x07.
				crc = ((crc & 0x80) != 0 ? (crc << 1) ^ 0x07 : crc << 1) & 0xFF;
			}
		}
		return (byte) crc;
	}

	/**
	 * CRC-16/CCITT (polynomial 0x1021, not reflected, no final XOR) over the first len bytes,
	 * starting from crc; a start of 0 gives CRC-16/XMODEM.
	 * @return four lowercase hex digits, e.g. "31c3" for "123456789"
	 */
	public static String crc16_ccitt(int crc, byte[] data, int len) {
		// len must not exceed data.length, or indexing throws; with len 0 the start value is
		// formatted unchanged.
		for (int j = 0; j < len; j++) {
			crc ^= (data[j] & 0xFF) << 8;
			for (int i = 0; i < 8; i++) {
				// This is the same shift as CRC8 at 16 bits: the byte 0x01 from start 0 gives
				// 0x0100, then 0x8000 after seven shifts and "1021" after the eighth.
				crc = ((crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1) & 0xFFFF;
			}
		}
		return String.format("%04x", crc);
	}
}
