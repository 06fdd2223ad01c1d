/*
 * Writes Android log lines gated by a static bit mask: each public method tests its own flag
 * against enabledLevels, which starts as FLAG_ALL, before formatting and printing.
 */
package com.common.lib.util;

import android.util.Log;

public class Logger {
	/**
	 * Distinct bits combined with OR; FLAG_ALL is 1+2+4+8+16+32 = 63.
	 */
	public static int
	FLAG_NONE = 0,
	FLAG_ALL = 63,
	FLAG_TRACE = 1,
	FLAG_DEBUG = 2,
	FLAG_INFO = 4,
	FLAG_WARN = 8,
	FLAG_ERROR = 16,
	FLAG_FATAL = 32;

	private static int enabledLevels = FLAG_ALL;

	public static int getEnabledLevels() {
		return enabledLevels;
	}

	public static void setEnabledLevels(int enabledLevels) {
		Logger.enabledLevels = enabledLevels;
	}

	private static void println(int priority, String tag, String msg, Object... args) {
		// String.format runs only when arguments are passed, so a bare message containing a
		// percent sign is logged unchanged.
		Log.println(priority, tag, args.length > 0 ? String.format(msg, args) : msg);
	}

	public static void debug(String tag, String msg, Object... args) {
		if ((enabledLevels & FLAG_DEBUG) > 0)
			println(Log.DEBUG, tag, msg, args);
	}

	public static void info(String tag, String msg, Object... args) {
		if ((enabledLevels & FLAG_INFO) > 0)
			println(Log.INFO, tag, msg, args);
	}

	public static void warn(String tag, String msg, Object... args) {
		if ((enabledLevels & FLAG_WARN) > 0)
			println(Log.WARN, tag, msg, args);
	}
}
