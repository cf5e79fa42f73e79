/*
 * Writes messages to the Android log under one fixed tag; log joins any values with spaces at
 * debug level, printing each Throwable as its full stack trace.
 */
package com.obdabex.sdk.core.util;

import android.util.Log;

/**
 * 日志
 */
public class Logger {
	private static final String TAG = "obdabex";

	// 多个值用空格连接，异常打印堆栈
	public static void log(Object... values) {
		StringBuilder text = new StringBuilder();
		for (Object value : values) {
			if (text.length() > 0) {
				text.append(' ');
			}
			text.append(value instanceof Throwable ? Log
					.getStackTraceString((Throwable) value) : String.valueOf(value));
		}
		Log.d(TAG, text.toString());
	}

	public static void info(String message) {
		Log.i(TAG, message);
	}

	public static void warn(String message) {
		Log.w(TAG, message);
	}

	public static void error(Exception e) {
		// A null message is logged as the text null.
		Log.e(TAG, String.valueOf(e.getMessage()), e);
	}
}
