package com.norratro.utils;

import android.util.Base64;

/**
 * Standard Base64 (+ / and = padding) on one line; the pair of Base64Decoder.
 */
public class Base64Encoder {

	public String encode(byte[] data) {
		// NO_WRAP leaves out line breaks, so a stored value stays on one line.
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
