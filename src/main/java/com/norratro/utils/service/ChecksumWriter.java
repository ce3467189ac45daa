/*
 * CRC32 extended to hash ints as four little-endian bytes and longs as their low word, then their
 * high word.
 */
package com.norratro.utils.service;

import java.util.zip.CRC32;

final class ChecksumWriter extends CRC32 {
	public void addInt(int i)
	{
		update((i >> 0) & 0xFF);
		update((i >> 8) & 0xFF);
		update((i >> 16) & 0xFF);
		update((i >> 24) & 0xFF);
	}

	public void addLong(long l)
	{
		addInt((int)(l & 0xFFFFFFFF));
		addInt((int)(l >> 32) & 0xFFFFFFFF);
	}
}
