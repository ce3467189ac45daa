/*
 * Writes log lines under one tag, each prefixed with the calling class's simple name, file name
 * and line number. The methods that write first check Log.isLoggable for their level, so output
 * depends on the level set for the tag.
 */
package com.norratro.utils.android;

import android.content.Intent;
import android.util.Log;

/**
 * A Logger class which provides additional infos such as stack info.
 */
public final class Logger {
	private static final String TAG = "VIVIDRuntime";

	private static final String formatMessage(String message) {
		// Index 2 skips this frame and the Logger method that called it, landing on Logger's
		// caller; this holds only while formatMessage is called directly from a public log method.
		StackTraceElement ste = (new Throwable()).getStackTrace()[2];

		StringBuffer buffer = new StringBuffer(256);

		buffer.append("[");

		String className = ste.getClassName();
		// Prevent from showing package name
		int period = className.lastIndexOf('.');
		if (period != -1) {
			className = className.substring(period + 1);
		}
		buffer.append(className);

		if (ste.getFileName() != null) {
			buffer.append(":");
			buffer.append(ste.getFileName());
		}
		if (ste.getLineNumber() != -1) {
			buffer.append(":");
			buffer.append(ste.getLineNumber());
		}

		buffer.append("] ");
		return buffer.append(message).toString();
	}

	private static final boolean isLoggable(int level) {
		return Log.isLoggable(TAG, level);
	}

	public static void logVerbose(String message) {
		if (isLoggable(Log.VERBOSE)) {
			Log.v(TAG, formatMessage(message));
		}
	}

	public static void logVerboseException(String message, Throwable tr) {
	}

	public static void logDebug(String message) {
		if (isLoggable(Log.DEBUG)) {
			Log.d(TAG, formatMessage(message));
		}
	}

	public static void logDebugException(String message, Throwable tr) {
		if (isLoggable(Log.DEBUG)) {
			Log.d(TAG, formatMessage(message), tr);
		}
	}

	public static void logInfo(String message) {
	}

	public static void logWarning(String message) {
		if (isLoggable(Log.WARN)) {
			Log.w(TAG, formatMessage(message));
		}
	}

	public static void logErrorMessage(String message) {
		if (isLoggable(Log.ERROR)) {
			Log.e(TAG, formatMessage(message));
		}
	}

	public static void logErrorException(String message, Throwable tr) {
		if (isLoggable(Log.ERROR)) {
			Log.e(TAG, formatMessage(message), tr);
		}
	}

	public static void logException(Throwable tr) {
		if (isLoggable(Log.ERROR)) {
			// Logs the throwable with an empty message and no caller prefix.
			Log.e(TAG, "", tr);
		}
	}

	public static void logNoop(String message) {
		return;
	}
	
	public static void logPlaceholder(String message) {
		return;
	}
	
	public static void logIntent(Intent intent) {
	}
	
	
}
