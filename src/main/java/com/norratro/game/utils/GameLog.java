/*
 * Writes debug and error messages under one fixed tag, each prefixed with the calling class, file
 * and line. A message is written only when Log.isLoggable allows that level for the tag.
 */
package com.norratro.game.utils;

import android.util.Log;

public final class GameLog {
	static final private String TAG = "VIVIDGame";

	/**
	 * デバッグレベルのログ出力
	 * @param logMessage ログメッセージ
	 */
	public static void logInfo(String logMessage) {
		if (isLoggable(Log.DEBUG)) {
			Log.d(TAG, formatMessage(logMessage));
		}
	}

	/**
	 * エラーレベルのログ出力
	 * @param logMessage ログメッセージ
	 */
	public static void logError(String logMessage, Throwable th) {
		if (isLoggable(Log.ERROR)) {
			Log.e(TAG, formatMessage(logMessage), th);
		}
	}

	private static final boolean isLoggable(int logLevel) {

		return android.util.Log.isLoggable(TAG, logLevel);
	}

	private static final String formatMessage(String message) {
		// 2 つ上のフレーム
		StackTraceElement e = new Throwable().getStackTrace()[2];

		StringBuffer sb = new StringBuffer(256);

		sb.append("[");

		// クラス名
		String className = e.getClassName();
		int pos = className.lastIndexOf('.');
		if (pos != -1)
			className = className.substring(pos + 1);
		sb.append(className);

		final String fileName = e.getFileName();
		if (fileName != null)
			sb.append(":").append(fileName);

		// 行番号
		final int lineNum = e.getLineNumber();
		if (lineNum != -1)
			sb.append(":").append(lineNum);

		sb.append("] ");

		// 本文
		sb.append(message);
		return sb.toString();
	}
}
