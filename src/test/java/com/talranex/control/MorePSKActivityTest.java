/*
 * Robolectric tests for MorePSKActivity, which renames the camera's Wi-Fi and sets its password.
 * Over HTTP the current-SSID label is filled from getstatus.cgi. Entries are checked before
 * anything is sent, and each failed check shows its message. After confirming, HTTP sends the
 * change and closes the screen. UDP sends the SSID before the password and then asks to reboot;
 * the new SSID is also added to the phone's Wi-Fi list.
 */
package com.talranex.control;

import static com.talranex.TestSupport.*;
import static com.talranex.control.MoreActivityTest.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.widget.EditText;

import com.talranex.android.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.CameraStandIn;

@RunWith(RobolectricTestRunner.class)
public class MorePSKActivityTest {

	@After
	public void tearDown() throws Exception {
		finishTasks();
	}

	private static MorePSKActivity psk(CameraStandIn cam) throws Exception {
		return open(more(cam), R.id.more_page_psk, MorePSKActivity.class);
	}

	/**
	 * Fills all three fields, taps OK and lets the posted work run, so the toasts or dialogs it
	 * causes can be read right away.
	 */
	private static void enter(MorePSKActivity a, String ssid, String one, String two) {
		((EditText) a.findViewById(R.id.activity_more_psk_edit_ssid)).setText(ssid);
		((EditText) a.findViewById(R.id.activity_more_psk_edit_pwd_one)).setText(one);
		((EditText) a.findViewById(R.id.activity_more_psk_edit_pwd_two)).setText(two);
		a.findViewById(R.id.activity_more_psk_button_ok).performClick();
		idle();
	}

	@Test
	public void labelShowsTheCamerasSsidFromGetstatusInHttpMode() throws Exception {
		try (CameraStandIn cam = new CameraStandIn("127.0.0.1", true)) {
			cam.start();
			// Set before opening, so the label can only show CAM-OWN if the screen asked the
			// camera.
			cam.ssid = "CAM-OWN";
			MorePSKActivity a = psk(cam);
			assertTrue(waitFor(8000, () -> text(a, R.id.text_mode_ap_name).equals("Current Wi-Fi: \"CAM-OWN\"")));
			assertTrue(cam.log.contains("HTTP /getstatus.cgi"));
		}
	}

	@Test
	public void inputChecksEachGiveTheirMessageAndSendNothing() throws Exception {
		try (CameraStandIn cam = new CameraStandIn("127.0.0.1", false)) {
			cam.start();
			MorePSKActivity a = psk(cam);
			String pwdInfo = a.getString(R.string.str_new_wifi_pwd_one_two_info);
			// An empty SSID sets the field's hint and shows no toast.
			enter(a, "", "abcdefgh", "abcdefgh");
			assertEquals(a.getString(R.string.str_new_wifi_name_info),
					((EditText) a.findViewById(R.id.activity_more_psk_edit_ssid)).getHint().toString());
			assertEquals(0, ShadowToast.shownToastCount());
			// A space in the name is rejected with its own toast.
			enter(a, "MY CAM", "abcdefgh", "abcdefgh");
			assertEquals(a.getString(R.string.str_new_wifi_name_info_2), ShadowToast.getTextOfLatestToast());
			enter(a, "MYCAM", "abcdefgh", "abcdefgX");
			assertEquals(pwdInfo, ShadowToast.getTextOfLatestToast());
			// Mismatched passwords and a seven-character password give the same message; the
			// eight-character one used later is accepted.
			enter(a, "MYCAM", "abcdefg", "abcdefg");
			assertEquals(pwdInfo, ShadowToast.getTextOfLatestToast());
			// Three toasts, one for each rejected entry after the empty name. With no dialog and
			// an unchanged camera SSID, nothing was sent.
			assertEquals(3, ShadowToast.shownToastCount());
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
			assertEquals("CAM-STANDIN", cam.ssid);
		}
	}

	@Test
	public void confirmedOverHttpSendsSetapSavesAndCloses() throws Exception {
		try (CameraStandIn cam = new CameraStandIn("127.0.0.1", true)) {
			cam.start();
			MorePSKActivity a = psk(cam);
			enter(a, "NEWCAM", "secret99", "secret99");
			confirm(null);
			assertTrue(waitFor(10000, () -> "NEWCAM".equals(cam.ssid) && a.isFinishing()));
			assertEquals("secret99", cam.password);
			// The new SSID and password are also kept in the preferences.
			assertEquals("NEWCAM", saved().getString("ssid", ""));
			assertEquals("secret99", saved().getString("pwdone", ""));
			assertFalse(cam.log.contains("UDP DE FF"));
		}
	}

	@Test
	public void confirmedOverUdpSendsSsidThenPasswordSavesAndReboots() throws Exception {
		try (CameraStandIn cam = new CameraStandIn("127.0.0.1", false)) {
			cam.start();
			cam.ssid = "CAM-OWN";
			MorePSKActivity a = psk(cam);
			// Over UDP the label shows the camera's original SSID, not the CAM-OWN set above. The
			// pattern allows one or more quote marks on each side.
			assertTrue(text(a, R.id.text_mode_ap_name).matches("Current Wi-Fi: \"+CAM-STANDIN\"+"));
			enter(a, "NEWCAM", "secret99", "secret99");
			confirm(null);
			assertTrue(waitFor(8000, () -> "secret99".equals(cam.password)));
			assertEquals("NEWCAM", cam.ssid);
			// The SSID (D9) must be logged before the password (D7).
			int d9 = cam.log.indexOf("UDP D9 NEWCAM");
			assertTrue(d9 >= 0 && d9 < cam.log.indexOf("UDP D7 secret99"));
			udpReboot(cam, a);
			assertEquals("NEWCAM", saved().getString("ssid", ""));
			assertEquals("secret99", saved().getString("pwdone", ""));
			WifiManager wm = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
			// A Wi-Fi configuration for the new quoted SSID must now exist on the phone.
			assertTrue(wm.getConfiguredNetworks().stream().anyMatch(c -> "\"NEWCAM\"".equals(c.SSID)));
		}
	}
}
