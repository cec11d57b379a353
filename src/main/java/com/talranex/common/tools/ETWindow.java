package com.talranex.common.tools;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

/**
 * Window helpers: full screen, orientation and size.
 */
public class ETWindow {

	/** Full screen without title, in the given orientation. */
	public static void FullWindow(Activity activity, int orientation) {
		// requestWindowFeature must run before setContentView, so call this early in onCreate.
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		rotationWindow(activity, orientation);
	}

	public static void rotationWindow(Activity activity, int orientation) {
		// orientation is one of the ActivityInfo.SCREEN_ORIENTATION_ values.
		activity.setRequestedOrientation(orientation);
	}

	/** The size and density of the activity's display. */
	public static DisplayMetrics GetWindowMetrics(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		// The display's metrics follow the current orientation.
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm;
	}

	public static int GetWindowWidth(Activity activity) {
		return GetWindowMetrics(activity).widthPixels;
	}

	public static int GetWindowHeight(Activity activity) {
		// Height in the current orientation, unlike ETGlobal.GetWindowHeight, which takes the
		// shorter side.
		return GetWindowMetrics(activity).heightPixels;
	}
}
