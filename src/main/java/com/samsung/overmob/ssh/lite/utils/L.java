/*
 * Thin wrappers over android.util.Log that write each message at the chosen level under one fixed
 * tag, all guarded by one compile-time switch.
 */
package com.samsung.overmob.ssh.lite.utils;

import android.util.Log;

public class L {
	
	/**
	 * Every message sent through these methods appears under this tag in logcat.
	 */
	private static final String LOG_TAG = "SWEETHOME";
	
	/**
	 * Whether the methods below write to the log.
	 */
	private static final boolean TRACE_LOG = true;
	
	public static void v(String message) {
		if (TRACE_LOG) {
			Log.v(LOG_TAG, message);
		}
	}
	
	public static void d(String message) {
		if (TRACE_LOG) {
			Log.d(LOG_TAG, message);
		}
	}
	
	public static void i(String message) {
		if (TRACE_LOG) {
			Log.i(LOG_TAG, message);
		}
	}
	
	public static void w(String message) {
		if (TRACE_LOG) {
			Log.w(LOG_TAG, message);
		}
	}
	
	public static void e(String message) {
		if (TRACE_LOG) {
			Log.e(LOG_TAG, message);
		}
	}

}
