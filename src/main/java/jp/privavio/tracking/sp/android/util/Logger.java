/*
 * Static log wrapper. Its verbose, debug and info output depends on a flag that init sets from the
 * Log setting, which is off by default. error and warn always log, so gated calls made before init
 * stay silent.
 */
package jp.privavio.tracking.sp.android.util;

import android.content.Context;
import android.util.Log;

import jp.privavio.tracking.sp.android.types.ParamKey;

/**
 * Android Logger。<p>
 * 
 * log出力ユーティリティ。
 */
public final class Logger {

	private static boolean enabled = false;

	public static void init(Context context) {
		enabled = Prefs.getBoolean2(context, ParamKey.Log, false);
	}

	public static void verbose(String tag, String msg) {
		if (enabled) Log.v(tag, String.valueOf(msg));
	}

	public static void error(String tag, String msg, Throwable t) {
		// String.valueOf turns a null message into "null" rather than throwing.
		Log.e(tag, String.valueOf(msg), t);
	}

	public static void debug(String tag, String msg) {
		if (enabled) Log.d(tag, String.valueOf(msg));
	}

	public static void info(String tag, String msg) {
		if (enabled) Log.i(tag, String.valueOf(msg));
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

}
