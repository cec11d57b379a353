/*
 * Runs the app end to end in Robolectric against a CameraStandIn on the default camera address. It
 * starts MainMenu and waits for HTTP mode and the camera's resolution. It then taps the camera
 * button and starts the UcamActivity that the tap launched. Last, it feeds the activity's video
 * view the surface callbacks and waits for a drawn frame.
 */
package com.talranex;

import static com.talranex.TestSupport.*;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import com.talranex.android.R;
import com.talranex.app.ETGlobal;
import com.talranex.control.MainMenu;
import com.talranex.control.UcamActivity;
import com.talranex.view.coustomviews.ETVideoView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.CameraStandIn;

/**
 * The start command (README): the camera stand-in at camera.ip, then the app as Android starts it,
 * the probe, the camera screen with its stream; a screenshot of each screen goes to target/screens.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// try-with-resources closes the camera even when an assertion fails.
		try (CameraStandIn cam = new CameraStandIn(ETGlobal.sDefaultIp, true)) {
			cam.start();
			MainMenu menu = startMainMenu(ETGlobal.sDefaultIp);
			assertTrue(waitFor(10000, () -> ETGlobal.isHttp && ETGlobal.mDip.equals(cam.resolution)));
			// Runs main-looper work delayed by up to 300 ms so the menu screenshot shows the
			// settled screen.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
			screenshot(menu, "1_mainmenu");

			menu.findViewById(R.id.mainNavCamera).performClick();
			// The intent that the camera button's click started is turned into a real, fully
			// set-up activity.
			UcamActivity ucam = Robolectric.buildActivity(UcamActivity.class,
					shadowOf(menu).getNextStartedActivity()).setup().get();
			ucam.onWindowFocusChanged(true);
			ETVideoView video = startStream(ucam);
			assertTrue(waitFor(10000, () -> video.mIsDraw));
			screenshot(ucam, "2_camera");
		}
	}

	/** The surface callbacks Android sends when the camera screen's video surface appears. */
	public static ETVideoView startStream(Activity activity) {
		ETVideoView video = find(activity.getWindow().getDecorView());
		SurfaceHolder holder = video.getHolder();
		// Each registered callback gets surfaceCreated and then surfaceChanged, sized ETGlobal.W
		// by ETGlobal.H.
		for (SurfaceHolder.Callback cb : shadowOf(video).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceCreated(holder);
			cb.surfaceChanged(holder, PixelFormat.RGBA_8888, ETGlobal.W, ETGlobal.H);
		}
		return video;
	}

	/**
	 * Depth-first search that returns the first ETVideoView in child order, or null if the tree
	 * has none.
	 */
	private static ETVideoView find(View v) {
		if (v instanceof ETVideoView)
			return (ETVideoView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ETVideoView found = find(((ViewGroup) v).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}
}
