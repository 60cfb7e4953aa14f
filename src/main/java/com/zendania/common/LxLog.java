/*
 * Thin wrappers over android.util.Log at debug, info and error level; String.valueOf turns a null
 * message into the text "null" before it reaches Log.
 */
package com.zendania.common;

import android.util.Log;

/**
 * The app's log: writes to Android's log under the caller's tag.
 */
public class LxLog {

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
