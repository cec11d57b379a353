package com.calravex.hplayer.util;

/**
 * Thin wrapper over android.util.Log.
 */
public class Log {

	/**
	 * Verbose level only; tag and msg pass through unchanged.
	 */
	public static void v(String tag, String msg) {
		android.util.Log.v(tag, msg);
	}
}
