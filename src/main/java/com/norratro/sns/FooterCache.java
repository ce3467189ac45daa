package com.norratro.sns;

import android.content.Context;
import android.content.SharedPreferences;

import com.norratro.utils.android.Logger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * ETag and Expires of the last footer.zip download, kept in preferences. The zip itself is
 * files/footer.zip.
 */
public class FooterCache {

    private static final String PREF_NAME = "ggee_footer_cache";
    private static final String KEY_ETAG = "etag";
    private static final String KEY_EXPIRES = "expires";

    private final Context context;
    private final SharedPreferences prefs;

    public FooterCache(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /** A download was recorded and its zip is still there. */
    public boolean isCached() {
        // Both the recorded Expires and the zip must exist. A deleted zip counts as no cache, even
        // if the preferences remain.
        return prefs.contains(KEY_EXPIRES)
                && new File(context.getFilesDir(), "footer.zip").exists();
    }

    /** True from the Expires date on, and when there is no readable Expires date. */
    public boolean isExpired() {
        try {
            // The HTTP date form is weekday, day, month name, year, time and zone. Locale.US lets
            // the names parse under any device locale.
            SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
            // A missing Expires gives "", which fails to parse and so counts as expired.
            Date expires = format.parse(prefs.getString(KEY_EXPIRES, ""));
            // Also expired at the exact Expires instant.
            return !new Date().before(expires);
        } catch (Exception e) {
            Logger.logDebug("isExpired() no date e:" + e.toString());
            return true;
        }
    }

    public String getEtag() {
        // Empty when no download has been recorded.
        return prefs.getString(KEY_ETAG, "");
    }

    public boolean saveCache(String etag, String expires) {
        // commit writes at once and reports success. Both values are stored together or not at
        // all.
        return prefs.edit()
                .putString(KEY_ETAG, etag)
                .putString(KEY_EXPIRES, expires)
                .commit();
    }
}
