/*
 * Stand-in for io.vov.vitamio (the Vitamio player library, which no package registry serves).
 * Vitamio unpacks and loads its native decoders here; the stand-in has none to load, so it is
 * always initialized.
 */
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {

	public static boolean isInitialized(Context ctx) {
		return true;
	}
}
