/*
 * Checks PrefReader's encrypted preferences. Each value is written and read back with its key and
 * secret. A key never written reads as "", and a value read with a different secret also reads as
 * "". The plain value never appears in the raw ggee_pref file.
 */
package com.norratro.utils.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
/** Encrypted preferences: written and read back, "" for a key never written. */
public class PrefReaderTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void valuesRoundTripEncryptedAndMissingKeysReadEmpty() throws Exception {
		PrefReader.write(context, "iv_code", "invite-4711", "uowi3ujlsadf43fj");
		PrefReader.write(context, "gl_vendor", "VendorX", "DEVICE_INFO_PREF_KEY_PLACEHOLDER");

		assertEquals("invite-4711", PrefReader.read(context, "iv_code", "uowi3ujlsadf43fj"));
		assertEquals("VendorX", PrefReader.read(context, "gl_vendor", "DEVICE_INFO_PREF_KEY_PLACEHOLDER"));
		assertEquals("", PrefReader.read(context, "never_written", "uowi3ujlsadf43fj"));
		// a value read with another secret does not decrypt
		assertEquals("", PrefReader.read(context, "iv_code", "nvme0oda4tyu3gjs"));

		// Reads the raw ggee_pref file to show that what is stored is not the plain text.
		File file = FilePreferences.getPrefsFile("ggee_pref", context);
		String stored = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		assertFalse(stored.contains("invite-4711"));
	}
}
