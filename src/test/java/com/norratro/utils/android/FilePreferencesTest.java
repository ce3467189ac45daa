/*
 * Checks FilePreferences, a SharedPreferences kept in an XML file. Committed values land in the
 * file that XmlMapUtils reads, and a change written to that file from outside is picked up by a
 * new getSharedPreferences call. A leftover ".bak" file is used in place of a half-written prefs
 * file and is then removed. The private write helper writes a map in the same XML form through
 * XmlMapUtils.
 */
package com.norratro.utils.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.norratro.utils.android.internal.XmlMapUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FilePreferencesTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void commitWritesTheFileAndAnOutsideChangeIsReadBack() throws Exception {
		SharedPreferences prefs = FilePreferences.getSharedPreferences("settings", Context.MODE_PRIVATE, context);
		assertTrue(prefs.edit().putString("name", "abc").putInt("count", 3).putBoolean("on", true).commit());

		File file = FilePreferences.getPrefsFile("settings", context);
		FileInputStream in = new FileInputStream(file);
		Map saved = XmlMapUtils.readMapXml(in);
		in.close();
		assertEquals("abc", saved.get("name"));
		// Types survive the round trip: the int comes back as Integer 3 and the boolean as Boolean
		// true.
		assertEquals(3, saved.get("count"));
		assertEquals(true, saved.get("on"));

		Map changed = new HashMap();
		changed.put("name", "xyz");
		write(file, changed);
		// Moves the file's modified time 5 s back, so it differs from the time the file had right
		// after the commit.
		file.setLastModified(file.lastModified() - 5000);

		SharedPreferences again = FilePreferences.getSharedPreferences("settings", Context.MODE_PRIVATE, context);
		assertEquals("xyz", again.getString("name", ""));
		// count is gone because the rewritten file holds only name, so the loaded map replaces the
		// old values rather than merging with them.
		assertEquals(-1, again.getInt("count", -1));
	}

	@Test
	public void aLeftoverBackupReplacesAnUnfinishedFile() throws Exception {
		File file = FilePreferences.getPrefsFile("recover", context);
		Map good = new HashMap();
		good.put("token", "kept");
		// The backup holds the good map, while the main file is cut off in the middle of an
		// element, like a write that never finished.
		write(new File(file.getPath() + ".bak"), good);
		FileOutputStream broken = new FileOutputStream(file);
		broken.write("<map><string name=".getBytes());
		broken.close();

		SharedPreferences prefs = FilePreferences.getSharedPreferences("recover", Context.MODE_PRIVATE, context);
		assertEquals("kept", prefs.getString("token", ""));
		// Once it has been used for recovery, the backup file no longer exists.
		assertFalse(new File(file.getPath() + ".bak").exists());
	}

	private static void write(File file, Map map) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		XmlMapUtils.writeMapXml(map, out);
		out.close();
	}
}
