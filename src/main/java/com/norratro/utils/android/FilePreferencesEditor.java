/*
 * Collects pending preference changes and applies them to a FilePreferences in one commit. Puts
 * and removes only touch pendingValues under the editor's lock. commit takes the preferences lock
 * and then the editor lock, applies a requested clear followed by the pending entries, writes the
 * file, and notifies listeners after releasing both locks.
 */
package com.norratro.utils.android;

import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import com.norratro.utils.android.internal.MapFactory;

public final class FilePreferencesEditor implements Editor {
    final FilePreferences preferences;
    private final Map pendingValues;
    /**
     * Set by clear and reset by commit once the clear has been applied.
     */
    private boolean cleared;

    public FilePreferencesEditor(FilePreferences preferences) {
        this.preferences = preferences;
        this.pendingValues = MapFactory.newMap();
        this.cleared = false;
    }

    /**
     * Runs the full synchronous commit, including the file write, and discards its result.
     */
    public void apply() {
        commit();
    }

    public Editor clear() {
        synchronized (this) {
            this.cleared = true;
            return this;
        }
    }

    public boolean commit() {
        Collection listeners = null;
        boolean needsNotify;
        List keysModified;
        boolean success;
        // Locks are always taken preferences first, then editor. The listener set is copied here
        // so the callbacks made after the lock is released use a stable snapshot.
        synchronized (this.preferences) {
            needsNotify = this.preferences.listeners.size() > 0;
            if (needsNotify) {
                keysModified = new ArrayList();
                listeners = new HashSet(this.preferences.listeners.keySet());
            } else {
                keysModified = null;
            }
            synchronized (this) {
                String k;
                Object v;
                // The clear runs before the pending entries, so values put in the same edit
                // survive it: clear().putInt("a", 1) leaves only "a".
                if (this.cleared) {
                    this.preferences.values.clear();
                    this.cleared = false;
                }
                for (Entry entry : ((Set<Entry>)this.pendingValues.entrySet())) {
                    k = (String) entry.getKey();
                    v = entry.getValue();
                    if (v == this) {
                        this.preferences.values.remove(k);
                    } else {
                        this.preferences.values.put(k, v);
                    }
                    if (needsNotify) {
                        keysModified.add(k);
                    }
                }
                this.pendingValues.clear();
            }
            success = this.preferences.commitToFile();
        }
        if (needsNotify) {
            // Keys are reported from last applied to first, one callback per listener per key.
            // Keys wiped only by clear are not reported, and notification happens even when the
            // file write failed.
            int size = keysModified.size() - 1;
            while (size >= 0) {
                String key = (String) keysModified.get(size);
                for (Iterator it = listeners.iterator(); it.hasNext();) {
                    OnSharedPreferenceChangeListener listener = (OnSharedPreferenceChangeListener) it.next();
                    if (listener != null) {
                        listener.onSharedPreferenceChanged(this.preferences, key);
                    }
                }
                size--;
            }
        }
        return success;
    }

    public Editor putBoolean(String key, boolean value) {
        synchronized (this) {
            this.pendingValues.put(key, Boolean.valueOf(value));
            return this;
        }
    }

    public Editor putFloat(String key, float value) {
        synchronized (this) {
            this.pendingValues.put(key, Float.valueOf(value));
            return this;
        }
    }

    public Editor putInt(String key, int value) {
        synchronized (this) {
            this.pendingValues.put(key, Integer.valueOf(value));
            return this;
        }
    }

    public Editor putLong(String key, long value) {
        synchronized (this) {
            this.pendingValues.put(key, Long.valueOf(value));
            return this;
        }
    }

    public Editor putString(String key, String value) {
        synchronized (this) {
            this.pendingValues.put(key, value);
            return this;
        }
    }

    public Editor putStringSet(String key, Set values) {
        synchronized (this) {
            this.pendingValues.put(key, values);
            return this;
        }
    }

    public Editor remove(String key) {
        // The editor itself is stored as the marker for a removed key
        synchronized (this) {
            this.pendingValues.put(key, this);
            return this;
        }
    }
}
