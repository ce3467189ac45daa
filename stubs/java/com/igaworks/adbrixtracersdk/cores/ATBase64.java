// Stand-in for the adbrix tracer SDK (outside ad service): Base64 of a query string.
package com.igaworks.adbrixtracersdk.cores;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class ATBase64 {
	public static String encodeString(String s) {
		return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}
}
