/*
 * Implements SharedPreferences over an XML file in the app's data directory, keeping one instance
 * per file in a static cache. getSharedPreferences restores a leftover ".bak" backup, parses the
 * file through XmlMapUtils, and then reuses, refreshes or creates the cached instance; getters
 * read the in-memory map under the instance lock. FilePreferencesEditor changes that same map and
 * calls commitToFile, which writes through a backup rename so that an interrupted write can be
 * recovered on the next load.
 */
package com.norratro.utils.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.xmlpull.v1.XmlPullParserException;

public class FilePreferences implements SharedPreferences {
	private static final String TAG = null;
	/**
	 * Maps each preferences File to its FilePreferences so that callers naming the same file share
	 * one in-memory map; guarded by synchronizing on the map itself.
	 */
	private static final HashMap sPreferencesCache = new HashMap();
	private final File file;
	private final File backupFile;
	private final int mode;
	/**
	 * Package-visible so that FilePreferencesEditor can change it directly while holding this
	 * instance's lock.
	 */
	Map values;
	/**
	 * File timestamp seen at load or after this instance's last write; hasFileChanged compares it
	 * with the disk to decide whether the cache entry is stale.
	 */
	private long lastModified;
	/**
	 * Listeners are weak keys with PRESENT as a dummy value, so a listener nothing else references
	 * drops out without being unregistered.
	 */
	WeakHashMap listeners;
	private static final Object PRESENT = new Object();


	protected FilePreferences(File file, int mode , Map values) {
		this.file = file;
		this.backupFile = backupFileOf(file);
		this.mode = mode;
		this.values = (values == null)? new HashMap():values;
		this.lastModified = lastModifiedOf(this.file);
		this.listeners = new WeakHashMap();
	}

	private static long lastModifiedOf(Object o) {
		return ((File) o).lastModified();
	}

	/**
	 * Returns the cached instance while the file's timestamp still matches. Otherwise it reads the
	 * file outside the cache lock and, under the lock again, refreshes the stale instance or
	 * re-checks the cache before creating one, so two callers racing on a new file share whichever
	 * instance was stored first. A failed read leaves values null, which setValues ignores and the
	 * constructor replaces with an empty map.
	 */
	public static SharedPreferences getSharedPreferences(String name, int mode , Context context) {
		File prefsFile = getPrefsFile(name , context);
		FilePreferences sp;
		synchronized (sPreferencesCache) {
			sp = (FilePreferences) sPreferencesCache.get(prefsFile);
			if (sp != null && !sp.hasFileChanged()) {
				return sp;
			}
		}

		Map values = null;

		// commitToFile deletes the backup only after a successful write, so a backup still present
		// here means the last write did not finish and the backup holds the last complete copy.
		File backup = backupFileOf(prefsFile);
		if (backup.exists()) {
			prefsFile.delete();
			backup.renameTo(prefsFile);
		}

		if (prefsFile.exists() && !prefsFile.canRead()) {
			Log.w(TAG, "Attempt to read preferences file " + prefsFile + " without permission");
		}

		if (prefsFile.exists() && prefsFile.canRead()) {
			try {
				FileInputStream str = new FileInputStream(prefsFile);
				values = com.norratro.utils.android.internal.XmlMapUtils.readMapXml(str);
				str.close();
			} catch (XmlPullParserException e) {
				Log.w(TAG, "getSharedPreferences", e);
			} catch (FileNotFoundException e) {
				Log.w(TAG, "getSharedPreferences", e);
			} catch (IOException e) {
				Log.w(TAG, "getSharedPreferences", e);
			}
		}

		synchronized (sPreferencesCache) {
			if (sp != null) {
				sp.setValues(values);
			} else {
				sp = (FilePreferences) sPreferencesCache.get(prefsFile);
				if (sp == null) {
					sp = new FilePreferences(prefsFile, mode , values);
					sPreferencesCache.put(prefsFile, sp);
				}
			}
		}
		return sp;
	}

	private static File backupFileOf(File prefsFile) {
		return new File(prefsFile.getPath() + ".bak");
	}

	/**
	 * For name "settings" this is "<dataDir>/settings.xml", with the backup at
	 * "<dataDir>/settings.xml.bak".
	 */
	public static File getPrefsFile(String name ,Context context) {
		return new File(context.getApplicationInfo().dataDir + "/" + name + ".xml");
	}

	/**
	 * Retries once after mkdir creates the parent directory; mkdir makes only one level, so a
	 * deeper missing path still yields null.
	 */
	private FileOutputStream createOutputStream(File file2) {
		FileOutputStream str = null;
		try {
			str = new FileOutputStream(file2);
		} catch (FileNotFoundException e) {
			File parent = file2.getParentFile();
			if (!parent.mkdir()) {
				Log.e(TAG, "Couldn't create directory for SharedPreferences file " + file2);
				return null;
			}
			try {
				str = new FileOutputStream(file2);
			} catch (FileNotFoundException e2) {
				Log.e(TAG, "Couldn't create SharedPreferences file " + file2, e2);
				return null;
			}
		}
		return str;
	}


	/**
	 * An existing backup means an earlier write did not finish, so that backup is kept as the good
	 * copy and the current file is dropped instead of renamed. After a write, lastModified is
	 * refreshed so this instance's own write does not make hasFileChanged report a change, and
	 * only then is the backup removed. On an exception the partial file is deleted so the next
	 * load restores the backup.
	 */
	final boolean commitToFile() {
		if (file.exists()) {
			if (!backupFile.exists()) {
				if (!file.renameTo(backupFile)) {
					Log.e(TAG, "Couldn't rename file " + file + " to backup file " + backupFile);
					return false;
				}
			} else {
				file.delete();
			}
		}

		try {
			FileOutputStream str = createOutputStream(file);
			if (str != null) {
				com.norratro.utils.android.internal.XmlMapUtils.writeMapXml(values, str);
				str.close();
				lastModified = lastModifiedOf(file);
				backupFile.delete();
				return true;
			}
			return false;
		} catch (XmlPullParserException e) {
			Log.w(TAG, "writeFileLocked: Got exception:", e);
		} catch (IOException e) {
			Log.w(TAG, "writeFileLocked: Got exception:", e);
		}

		if (file.exists()) {
			if (!file.delete()) {
				Log.e(TAG, "Couldn't clean up partially-written file " + file);
			}
		}
		return false;
	}


	/**
	 * A null map is ignored so that a failed re-read keeps the previous values.
	 */
	public void setValues(Map values) {
		if (values != null) {
			synchronized(this) {
				this.values = values;
			}
		}
	}


	public boolean hasFileChanged() {
		synchronized (this) {
			return lastModified != lastModifiedOf(file);
		}
	}


	public boolean contains(String key) {
		synchronized (this) {
			return values.containsKey(key);
		}
	}

	public Editor edit() {
		return new FilePreferencesEditor(this);
	}

	/**
	 * The returned HashMap is a new map, so callers can change it without touching the stored map;
	 * the value objects are shared.
	 */
	public Map getAll() {
		synchronized (this) {
			return new HashMap(values);
		}
	}

	/**
	 * Each typed getter casts the stored value, so a key stored with another type throws
	 * ClassCastException instead of returning defVal.
	 */
	public boolean getBoolean(String key, boolean defVal) {
		synchronized (this) {
			Boolean v = (Boolean) values.get(key);
			return v != null ? v.booleanValue() : defVal;
		}
	}

	public float getFloat(String key, float defVal) {
		synchronized (this) {
			Float v = (Float) values.get(key);
			return v != null ? v.floatValue() : defVal;
		}
	}

	public int getInt(String key, int defVal) {
		synchronized (this) {
			Integer v = (Integer) values.get(key);
			return v != null ? v.intValue() : defVal;
		}
	}

	public long getLong(String key, long defVal) {
		synchronized (this) {
			Long v = (Long) values.get(key);
			return v != null ? v.longValue() : defVal;
		}
	}

	public String getString(String key, String defVal) {
		synchronized (this) {
			String v = (String) values.get(key);
			return v != null ? v : defVal;
		}
	}

	/**
	 * Returns the stored Set object itself, not a copy.
	 */
	public Set getStringSet(String key, Set set) {
		synchronized (this) {
			Set v = (Set) values.get(key);
			return v != null ? v : set;
		}
	}

	public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
		synchronized (this) {
			listeners.put(listener, PRESENT);
		}
	}

	public void unregisterOnSharedPreferenceChangeListener( OnSharedPreferenceChangeListener listener) {
		synchronized (this) {
			listeners.remove(listener);
		}
	}

}
