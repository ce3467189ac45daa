// Stand-in for the adbrix tracer SDK (outside ad service): its logger.
package com.igaworks.adbrixtracersdk.cores;

import android.content.Context;
import android.util.Log;

public class ATLogger {
	private static boolean toastLog = false;

	public void Logging(String tag, String msg, int level) {
		Log.d(tag, String.valueOf(msg));
	}

	public void Logging(String tag, StackTraceElement[] trace, String msg, int level) {
		Log.d(tag, (trace.length > 0 ? trace[0] + ": " : "") + msg);
	}

	public static void ToastLog(String msg, Context context) {
		if (toastLog)
			Log.d("ATLogger", msg);
	}

	public static void EnableToastLog() {
		toastLog = true;
	}

	public static void DisableToastLog() {
		toastLog = false;
	}
}
