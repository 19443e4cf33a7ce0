/*
 * Thin wrappers over android.util.Log. The no-argument forms log under the "Galtevel" tag and
 * write the fully qualified class and method of whoever called them.
 */
package com.galtevel.core.common;

import android.util.Log;

/**
 * Log helper over android.util.Log. The forms without arguments log the calling method.
 */
public class CLog {

	private static final String TAG = "Galtevel";

	public static void d() {
		Log.d(TAG, caller());
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void i() {
		Log.i(TAG, caller());
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg == null ? "null" : msg);
	}

	private static String caller() {
		// [0] getStackTrace, [1] caller(), [2] d() or i(), [3] the method that logged
		StackTraceElement e = Thread.currentThread().getStackTrace()[3];
		// A call from a method bar in class com.x.Foo yields "com.x.Foo.bar". The frame index
		// holds only while d() and i() call caller() directly.
		return e.getClassName() + "." + e.getMethodName();
	}
}
