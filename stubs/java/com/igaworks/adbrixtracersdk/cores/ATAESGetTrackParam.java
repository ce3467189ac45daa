// Stand-in for the adbrix tracer SDK (outside ad service): wraps the "j" request parameter.
// The stand-in does not encrypt: the JSON is only Base64-wrapped so the server stand-in can read it.
package com.igaworks.adbrixtracersdk.cores;

public class ATAESGetTrackParam {
	public static String encrypt(String plain, String hashkey) {
		return ATBase64.encodeString(plain);
	}

	public static String encrypt_hashkey(String plain, String hashkey) {
		return ATBase64.encodeString(plain);
	}
}
