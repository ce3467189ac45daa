/*
 * Turns bytes into lower-case hex text, two digits per byte, high half of the byte first.
 */
package com.norratro.utils;

/**
 * Lower-case hexadecimal, two digits per byte.
 */
public class HexEncoder {

	public String encode(byte[] data) {
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (byte b : data) {
			// Masking with 0xf drops the sign bits that >> carries, so byte -89 (0xA7) gives 'a'
			// here and then '7'.
			sb.append(Character.forDigit((b >> 4) & 0xf, 16));
			sb.append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}
}
