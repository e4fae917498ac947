/*
 * Static wrappers around android.util.Log that write under one fixed tag, with the d variants
 * prefixing each message with the calling class's simple name and method read from the current
 * stack trace.
 */
package com.braviren.trueyoga.utils;

public class Log {
	
	protected static final boolean isDebug = true;

	public static final String TAG = "trueyoga";

	public static void d() {
		// Index 3 is taken as the caller's frame, which holds only when d is called directly from
		// the code being logged. The substring after the last dot drops the package, e.g.
		// com.braviren.trueyoga.ui.fragments.WebViewFragment in onCreate yields
		// "WebViewFragment.onCreate".
		StackTraceElement ste = Thread.currentThread().getStackTrace()[3];
		android.util.Log.d(TAG,
				ste.getClassName().substring(
						ste.getClassName().lastIndexOf('.') + 1)
						+ "." + ste.getMethodName());
	}

	public static void d(String message) {
		StackTraceElement ste = Thread.currentThread().getStackTrace()[3];
		android.util.Log.d(
				TAG,
				ste.getClassName().substring(
						ste.getClassName().lastIndexOf('.') + 1)
						+ "."
						+ ste.getMethodName()
						+ " "
						+ message);
	}

	/**
	 * The second argument replaces TAG as the log tag, and the first stays the message.
	 */
	public static void d(String message, String tag) {
		StackTraceElement ste = Thread.currentThread().getStackTrace()[3];
		android.util.Log.d(
				tag,
				ste.getClassName().substring(
						ste.getClassName().lastIndexOf('.') + 1)
						+ "."
						+ ste.getMethodName()
						+ " "
						+ message);
	}

	public static void d(String message, Throwable t) {
		android.util.Log.d(TAG, message, t);
	}

	public static void w(Throwable t) {
		android.util.Log.w(TAG, t.getLocalizedMessage(), t);
	}
	
	public static void w(String message) {
		android.util.Log.w(TAG, message);
	}
	
	public static void w(String message, Throwable t) {
		android.util.Log.w(TAG, message, t);
	}

	public static void e(Throwable t) {
		android.util.Log.e(TAG, t.getLocalizedMessage(), t);
	}
	
	public static void e(String message) {
		android.util.Log.e(TAG, message);
	}
	
	public static void e(String message, Throwable t) {
		android.util.Log.e(TAG, message, t);
	}
}
