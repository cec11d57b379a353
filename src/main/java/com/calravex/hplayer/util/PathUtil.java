package com.calravex.hplayer.util;

import android.os.Environment;

import java.io.File;

/**
 * Folders of the player, under {@code <external storage>/<app name>}; the app name is set by the
 * host app (ETVersion.setVLCCurrentAppName).
 */
public class PathUtil {

	/**
	 * Null until setAppName runs; the video path then holds the text "null" as the folder name.
	 */
	private static String sAppName;

	public static void setAppName(String appName) {
		sAppName = appName;
	}

	/** The folder the app records its videos into. */
	public static String getVideoPath() {
		return Environment.getExternalStorageDirectory() + File.separator + sAppName + "/videos";
	}
}
