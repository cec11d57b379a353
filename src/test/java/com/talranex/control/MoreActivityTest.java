/*
 * Robolectric tests for MoreActivity, the settings screen opened from MainMenu. The class also
 * holds static helpers that the other settings tests import. They start MainMenu and wait for its
 * probe, open a screen through its button, read the UCamInfo preferences, tap OK on alert dialogs,
 * and walk the UDP reboot question. The tests cover the version line, OEM-specific rows, the two
 * saved switches, and the reset command over HTTP and UDP, including cancelling the reboot.
 */
package com.talranex.control;

import static com.talranex.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.talranex.android.R;
import com.talranex.app.ETGlobal;
import com.talranex.common.tools.ETVersion;
import com.talranex.tooglebutton.ToggleButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.CameraStandIn;

@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {

	@After
	public void tearDown() throws Exception {
		finishTasks();
	}

	/** MainMenu started on a connected phone, after it probed the camera (as in MainMenuTest; cam null: no wait). */
	static MainMenu menu(CameraStandIn cam) throws Exception {
		// strFW is reset first, so the wait below cannot pass on a value a previous test left
		// behind.
		MainMenu.strFW = " --";
		MainMenu menu = startMainMenu("127.0.0.1");
		// A null camera skips the wait. httpFirmware picks the check: over HTTP the version only
		// has to appear in strFW, over UDP it must equal "U" plus the version.
		assertTrue(cam == null || waitFor(8000, () -> cam.httpFirmware ? ETGlobal.isHttp && MainMenu.strFW.contains(cam.version)
				: ("U" + cam.version).equals(MainMenu.strFW)));
		return menu;
	}

	/** Clicks the view id in from and starts the screen it asks for. */
	static <T extends Activity> T open(Activity from, int id, Class<T> cls) {
		from.findViewById(id).performClick();
		Intent i = shadowOf(from).getNextStartedActivity();
		// The started intent's class is checked before building, so a wrong button fails here and
		// not later.
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	static MoreActivity more(CameraStandIn cam) throws Exception {
		return open(menu(cam), R.id.mainNavSetting, MoreActivity.class);
	}

	/**
	 * The same UCamInfo file that the activities write, read through the application context.
	 */
	static SharedPreferences saved() {
		return app().getSharedPreferences("UCamInfo", 0);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Waits for an alert dialog other than prev and taps its OK button. */
	static void confirm(AlertDialog prev) {
		// prev lets a caller wait for a newer dialog than one already seen. With null, any showing
		// alert dialog will do.
		assertTrue(waitFor(10000, () -> ShadowAlertDialog.getLatestAlertDialog() != prev
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** UDP firmware: the reboot question shows, OK -> DE FF sent and the screen closes. */
	static void udpReboot(CameraStandIn cam, Activity a) {
		assertTrue(waitFor(10000, () -> ShadowAlertDialog.getLatestAlertDialog() != null && a.getString(R.string.str_reboot)
				.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString())));
		confirm(null);
		// Exactly one reboot must reach the camera, and the screen must be finishing.
		assertTrue(waitFor(10000, () -> cam.reboots.get() == 1 && a.isFinishing()));
		assertTrue(cam.log.contains("UDP DE FF"));
	}

	/** Whether the switch is drawn on (green track left of the spot) rather than off (white). */
	private static boolean shownOn(ToggleButton t) {
		// Bitmap.createBitmap throws for a zero width or height, so the switch must already be
		// laid out. The sample is taken at one tenth of the width and half the height: for a
		// 100x40 switch, pixel (10, 20).
		Bitmap bm = Bitmap.createBitmap(t.getWidth(), t.getHeight(), Bitmap.Config.ARGB_8888);
		t.draw(new Canvas(bm));
		return bm.getPixel(t.getWidth() / 10, t.getHeight() / 2) == 0xff4ebb7f;
	}

	@Test
	public void versionLineShowsAppAndFirmwareRefreshedByUdpReply() throws Exception {
		try (CameraStandIn cam = new CameraStandIn("127.0.0.1", false)) {
			cam.start();
			MainMenu menu = menu(cam);
			// The version changes after MainMenu's probe, so 2.0.1 can only come from a reply to
			// the settings screen's own request.
			cam.version = "2.0.1";
			MoreActivity more = open(menu, R.id.mainNavSetting, MoreActivity.class);
			String app = ETVersion.getCurrentVersionName(more);
			// In this format there is no space after "Version:" and two spaces before "Firmware:".
			assertTrue(waitFor(8000, () -> text(more, R.id.tx_more_page_version).equals("Version:" + app + "  Firmware:2.0.1")));
			assertEquals("2.0.1", MainMenu.strFW);
		}
	}

	@Test
	public void companyInfoForYouyiAndRowsHiddenFor3RStarter() throws Exception {
		try (CameraStandIn cam = new CameraStandIn("127.0.0.1", true)) {
			cam.start();
			MainMenu menu = menu(cam);
			ETVersion.sOEM = ETVersion.OEM.youyi;
			MoreActivity more = open(menu, R.id.mainNavSetting, MoreActivity.class);
			// For this OEM the version line has two spaces after "Version:", one before
			// "Firmware:", and shows MainMenu.strFW as it stands.
			assertEquals("Version:  " + ETVersion.getCurrentVersionName(more) + " Firmware:" + MainMenu.strFW,
					text(more, R.id.tx_more_page_version));
			// Only checks that some company text is shown, not its wording.
			assertTrue(text(more, R.id.tx_company_info).length() > 20);
			assertEquals(View.VISIBLE, more.findViewById(R.id.more_page_reset).getVisibility());
			ETVersion.sOEM = ETVersion.OEM._3R_Starter;
			more = open(menu, R.id.mainNavSetting, MoreActivity.class);
			// For this OEM the company text is empty and the AP, PSK and reset rows are GONE.
			assertEquals("", text(more, R.id.tx_company_info));
			for (int id : new int[] { R.id.more_page_ap, R.id.more_page_psk, R.id.more_page_reset })
				assertEquals(View.GONE, more.findViewById(id).getVisibility());
		} finally {
			// Runs even when an assertion fails, so later tests see the OEM this test set back.
			ETVersion.sOEM = ETVersion.OEM.Nor;
		}
	}

	@Test
	public void switchesAreSavedAndShownAsSavedAndBackCloses() throws Exception {
		try (CameraStandIn cam = new CameraStandIn("127.0.0.1", true)) {
			cam.start();
			MainMenu menu = menu(cam);
			MoreActivity more = open(menu, R.id.mainNavSetting, MoreActivity.class);
			ToggleButton album = more.findViewById(R.id.isOk), simple = more.findViewById(R.id.isSimple);
			// Freshly opened, the album switch is drawn on and the simple-name switch off.
			assertTrue(shownOn(album));
			assertFalse(shownOn(simple));
			album.performClick();
			simple.performClick();
			assertFalse(ETGlobal.isPicToPhoto);
			assertTrue(ETGlobal.isSimpleName);
			// The getBoolean defaults are the opposite of the expected values, so passing proves
			// the values were stored.
			assertFalse(saved().getBoolean("isPicToPhoto", true));
			assertTrue(saved().getBoolean("isSimpleName", false));
			more.findViewById(R.id.more_page_back).performClick();
			assertTrue(more.isFinishing());
			// The globals are flipped back, so the reopened screen passes only if it reloads them
			// from the preferences.
			ETGlobal.isPicToPhoto = true;
			ETGlobal.isSimpleName = false;
			more = open(menu, R.id.mainNavSetting, MoreActivity.class);
			assertFalse(shownOn(more.findViewById(R.id.isOk)));
			assertTrue(shownOn(more.findViewById(R.id.isSimple)));
			assertFalse(ETGlobal.isPicToPhoto);
			assertTrue(ETGlobal.isSimpleName);
		}
	}

	@Test
	public void resetOverHttpThenRebootClosesTheScreen() throws Exception {
		try (CameraStandIn cam = new CameraStandIn("127.0.0.1", true)) {
			cam.start();
			MoreActivity more = more(cam);
			// Brightness is set to 7 first, so 110 afterwards shows the reset reached the camera's
			// controls.
			cam.controls.put("Brightness", 7);
			more.findViewById(R.id.more_page_reset).performClick();
			assertTrue(waitFor(10000, () -> cam.resets.get() == 1 && more.isFinishing()));
			assertEquals(110, (int) cam.controls.get("Brightness"));
			assertTrue(cam.log.contains("HTTP /reset.cgi"));
			assertFalse(cam.log.contains("UDP DE FF"));
		}
	}

	@Test
	public void resetOverUdpThenAsksAndReboots() throws Exception {
		try (CameraStandIn cam = new CameraStandIn("127.0.0.1", false)) {
			cam.start();
			MoreActivity more = more(cam);
			cam.controls.put("Brightness", 7);
			more.findViewById(R.id.more_page_reset).performClick();
			assertTrue(waitFor(8000, () -> cam.resets.get() == 1));
			// Over UDP the reset goes as FE FF; the reboot question follows.
			assertTrue(cam.log.contains("UDP FE FF"));
			assertEquals(110, (int) cam.controls.get("Brightness"));
			udpReboot(cam, more);
		}
	}

	@Test
	public void cancellingTheRebootQuestionClosesWithoutRebooting() throws Exception {
		try (CameraStandIn cam = new CameraStandIn("127.0.0.1", false)) {
			cam.start();
			MoreActivity more = more(cam);
			more.findViewById(R.id.more_page_reset).performClick();
			assertTrue(waitFor(10000, () -> ShadowAlertDialog.getLatestAlertDialog() != null));
			// Cancelling the reboot still closes the screen, but the camera records no reboot.
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			idle();
			assertTrue(more.isFinishing());
			// The reset was sent before the question appeared, so it is counted even though the
			// reboot was cancelled.
			assertEquals(1, cam.resets.get());
			assertEquals(0, cam.reboots.get());
		}
	}
}
