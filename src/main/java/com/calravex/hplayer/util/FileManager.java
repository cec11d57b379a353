package com.calravex.hplayer.util;

import java.util.Locale;

public class FileManager {

	/** A byte count as text with its unit, e.g. 512B, 1.50KB, 12.30MB, 1.02GB. */
	public static String sizeAddUnit(long size) {
		if (size < 1024)
			return size + "B";
		if (size < 1024 * 1024)
			return String.format(Locale.US, "%.2fKB", size / 1024f);
		// 1024 * 1024 * 1024 still fits in an int; GB is the top unit, so 2048 GB shows as
		// 2048.00GB.
		if (size < 1024 * 1024 * 1024)
			return String.format(Locale.US, "%.2fMB", size / (1024f * 1024));
		return String.format(Locale.US, "%.2fGB", size / (1024f * 1024 * 1024));
	}
}
