package com.talranex.tooglebutton;

import android.content.res.Resources;
import android.util.TypedValue;

public class Util {
	/** dp to whole pixels for the given resources' display. */
	public static int dpToPx(float dp, Resources res) {
		// The cast truncates toward zero: 1.5 dp at density 1.5 is 2.25 px, returned as 2.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics());
	}
}
