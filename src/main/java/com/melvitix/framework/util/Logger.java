/*
 * Static wrappers over android.util.Log that do nothing while enabled is false; String.valueOf
 * turns a null message into "null".
 */
package com.melvitix.framework.util;

import android.util.Log;

/**
 * 框架日志，enabled为false时不输出
 */
public class Logger {
	/**
	 * Public and mutable, so any code can switch all framework logging off at runtime.
	 */
	public static boolean enabled = true;

	public static void debug(String tag, String msg) {
		if (enabled) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void error(String tag, String msg) {
		if (enabled) {
			Log.e(tag, String.valueOf(msg));
		}
	}

	public static void warn(String tag, String msg) {
		if (enabled) {
			Log.w(tag, String.valueOf(msg));
		}
	}

	public static void log(String tag, String msg) {
		if (enabled) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	/**
	 * 以调用对象的类名为标签输出
	 */
	public static void print(Object obj, String msg) {
		// Logs at info level through log; a null obj gives the tag "null".
		log(obj == null ? "null" : obj.getClass().getSimpleName(), msg);
	}
}
