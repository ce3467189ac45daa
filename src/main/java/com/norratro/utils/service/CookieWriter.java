package com.norratro.utils.service;

import com.norratro.ticket.support.TicketHelper;
import com.norratro.utils.AesCipher;
import com.norratro.utils.Base64Encoder;
import com.norratro.utils.android.Logger;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Writes values shared with the runtime (e-mail, session id, member code) into the shared ticket
 * data directory, one file per name under the given path, AES-encrypted and Base64-encoded.
 * UrlParams reads them back.
 */
public class CookieWriter {
	static final String SECRET = "ggee_runtime_lsk";
	private final File dir;

	public CookieWriter(String path) {
		// path is appended directly, so it needs a leading '/': "/s" gives <runtime apps>/data/s.
		dir = new File(TicketHelper.getRuntimeAppsDir() + "/data" + path);
	}

	public String getSecret() {
		return SECRET;
	}

	public void setCookie(String name, String value, String secret) {
		try {
			// The mkdirs result is not checked. A missing directory shows up as the file open
			// failing below, which is only logged.
			dir.mkdirs();
			byte[] enc = AesCipher.encrypt(value.getBytes("UTF-8"), secret.getBytes("UTF-8"));
			FileOutputStream out = new FileOutputStream(new File(dir, name));
			try {
				// The file holds Base64 text, which UrlParams decodes before decrypting.
				out.write(new Base64Encoder().encode(enc).getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (Exception e) {
			Logger.logInfo("CookieWriter error:" + name + " " + e);
		}
	}
}
