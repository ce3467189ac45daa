// Stand-in for the adbrix tracer SDK (outside ad service): its logger.
package com.igaworks.adbrixtracersdk.util;

import android.content.Context;
import android.util.Log;

public class AdbrixLogger {
	public static void Logging(Context context, String tag, String msg, int level) {
		Log.d(tag, msg);
	}

	public static void Logging(Context context, String tag, String msg, int level, boolean always) {
		Log.d(tag, msg);
	}
}
