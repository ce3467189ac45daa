package com.norratro.utils.service;

import com.norratro.utils.AesCipher;
import com.norratro.utils.Base64Decoder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

/**
 * Reads back the values CookieWriter wrote into a shared data directory; "" for a value that is
 * missing or does not decrypt with the secret.
 */
public class UrlParams {
	private final String dir;

	public UrlParams(String dir) {
		this.dir = dir;
	}

	public String getDefaultValue() {
		// This is the same secret that CookieWriter.getSecret returns.
		return CookieWriter.SECRET;
	}

	public String getParam(String name, String secret) {
		try {
			FileInputStream in = new FileInputStream(new File(dir, name));
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			try {
				byte[] b = new byte[1024];
				int n;
				// read returns -1 at end of file. It cannot return 0 with this non-empty buffer.
				while ((n = in.read(b)) > 0) {
					buf.write(b, 0, n);
				}
			} finally {
				in.close();
			}
			// The file is Base64 text from CookieWriter, so it is decoded before decrypting.
			byte[] enc = new Base64Decoder().decode(buf.toString("UTF-8"));
			return new String(AesCipher.decrypt(enc, secret.getBytes("UTF-8")), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
