/*
 * Wraps android.util.Log with a level check and a shared tag prefix. The level is read once, when
 * the class is initialized, so later changes to the setting are not seen here. The error overloads
 * that take a Throwable print its stack trace to standard error before the level check, so it
 * prints even when the Log.e call is suppressed.
 */
package com.lanravex.android.arc.util;

import android.util.Log;

import com.lanravex.android.arc.RemoteControlApp;

public class AppLog {

	private static final String mTagPrefix = "arc";

	// 1 debug, 2 info, 3 warn, 4 error
	private static final int logLevel = RemoteControlApp.getInstance().getSettings().getLogLevel();

	private static String formatTag(String tag) {
		// For example, tag "Net" becomes "arc:m:Net".
		return String.format("%s:%s", mTagPrefix + ":" + "m", tag);
	}

	private static String formatThrowable(Throwable e) {
		// For example, message "timeout" gives "timeout >> java.io.IOException: timeout"; a null
		// message leaves only e.toString().
		String message = e.getMessage() == null ? "" : e.getMessage() + " >> ";
		return passThrough(message + e.toString());
	}

	public static void debug(String tag, String message) {
		if (logLevel <= 1) {
			Log.d(formatTag(tag), passThrough(message));
		}
	}

	public static void debug(String tag, Throwable e) {
		if (logLevel <= 1) {
			Log.d(formatTag(tag), formatThrowable(e));
		}
	}

	public static void error(String tag, String message, Throwable e) {
		e.printStackTrace();
		if (logLevel <= 4) {
			Log.e(formatTag(tag), message, e);
		}
	}

	public static void error(String tag, Throwable e) {
		e.printStackTrace();
		if (logLevel <= 4) {
			Log.e(formatTag(tag), formatThrowable(e));
		}
	}

	private static String passThrough(String message) {
		return message;
	}

	public static void info(String tag, String message) {
		if (logLevel <= 2) {
			Log.i(formatTag(tag), passThrough(message));
		}
	}

	public static void warn(String tag, String message) {
		if (logLevel <= 3) {
			Log.w(formatTag(tag), passThrough(message));
		}
	}

	public static void error(String tag, String message) {
		if (logLevel <= 4) {
			Log.e(formatTag(tag), passThrough(message));
		}

	}
}
