/*
 * Robolectric tests for MoreAPClientActivity, reached from MainMenu through settings and the AP
 * screen. Picking a scanned network and a password sends setapcli over HTTP and closes the screen,
 * clearing the saved ip. Over UDP it sends the client settings taken from the scan, then asks to
 * reboot. An empty SSID or password shows a toast and sends nothing to the camera.
 */
package com.talranex.control;

import static com.talranex.TestSupport.*;
import static com.talranex.control.MoreActivityTest.*;
import static org.junit.Assert.*;

import android.widget.EditText;
import android.widget.Spinner;

import com.talranex.android.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.CameraStandIn;

@RunWith(RobolectricTestRunner.class)
public class MoreAPClientActivityTest {

	@After
	public void tearDown() throws Exception {
		finishTasks();
	}

	/** The AP client screen, reached MainMenu -> settings -> AP -> AP client. */
	private static MoreAPClientActivity client(CameraStandIn cam) throws Exception {
		// The AP screen is opened first because the client screen is launched from its button, and
		// open checks the intent's class.
		MoreAPActivity ap = open(more(cam), R.id.more_page_ap, MoreAPActivity.class);
		return open(ap, R.id.text_mode_ap_client, MoreAPClientActivity.class);
	}

	private static EditText field(MoreAPClientActivity a, int id) {
		return a.findViewById(id);
	}

	/** Picks the scanned network at position in the spinner, enters pwd and taps OK. */
	private static void pick(MoreAPClientActivity a, int position, String pwd) {
		((Spinner) a.findViewById(R.id.spinner_wifi_ssid)).setSelection(position);
		// Idling lets the spinner's selection fill the SSID field before the password is typed.
		idle();
		field(a, R.id.activity_ap_client_edit_pwd_one).setText(pwd);
		a.findViewById(R.id.activity_ap_client_button_ok).performClick();
		idle();
	}

	@Test
	public void okOverHttpSendsSetapcliClearsTheIpAndCloses() throws Exception {
		try (CameraStandIn cam = new CameraStandIn("127.0.0.1", true)) {
			cam.start();
			MoreAPClientActivity a = client(cam);
			assertEquals("127.0.0.1", saved().getString("ip", ""));
			// Position 1 is the Office network. The password holds a space and an ampersand to
			// check that it reaches the camera unchanged.
			pick(a, 1, "office pass&1");
			assertEquals("Office", field(a, R.id.activity_ap_client_edit_ssid).getText().toString());
			// Up to 15 s is allowed; the loop ends only when the camera has the SSID and the
			// screen is finishing.
			assertTrue(waitFor(15000, () -> "Office".equals(cam.apClientSsid) && a.isFinishing()));
			assertEquals("office pass&1", cam.apClientPassword);
			assertFalse(cam.apMode);
			// The "x" default proves ip was stored as empty rather than removed.
			assertEquals("", saved().getString("ip", "x"));
			assertFalse(cam.log.contains("UDP DE FF"));
		}
	}

	@Test
	public void okOverUdpSendsApCliSettingsFromTheScanThenReboots() throws Exception {
		try (CameraStandIn cam = new CameraStandIn("127.0.0.1", false)) {
			cam.start();
			MoreAPClientActivity a = client(cam);
			// Position 0 is the camera's own network; its scanned security and channel become the
			// settings checked below.
			pick(a, 0, "campass1");
			// Waits on OperationMode 3, then checks the remaining settings the UDP path sent.
			assertTrue(waitFor(15000, () -> "3".equals(cam.apSettings.get("OperationMode"))));
			assertEquals("CAM-STANDIN", cam.apClientSsid);
			assertEquals("campass1", cam.apClientPassword);
			assertEquals("WPA2PSK", cam.apSettings.get("ApCliAuthMode"));
			assertEquals("AES", cam.apSettings.get("ApCliEncrypType"));
			assertEquals("0", cam.apSettings.get("AutoChannelSelect"));
			// AutoChannelSelect 0 with Channel 6 shows the channel is fixed to the scanned one
			// instead of automatic.
			assertEquals("6", cam.apSettings.get("Channel"));
			assertFalse(cam.apMode);
			udpReboot(cam, a);
			assertEquals("", saved().getString("ip", "x"));
			// The saved mode becomes "2" here, unlike the "1" the AP screen stores.
			assertEquals("2", saved().getString("mode", ""));
		}
	}

	@Test
	public void anEmptyFieldGivesItsToastAndSendsNothing() throws Exception {
		try (CameraStandIn cam = new CameraStandIn("127.0.0.1", true)) {
			cam.start();
			MoreAPClientActivity a = client(cam);
			// An empty password gives the str_wifi_name_info_2 toast.
			pick(a, 0, "");
			assertEquals(a.getString(R.string.str_wifi_name_info_2), ShadowToast.getTextOfLatestToast());
			field(a, R.id.activity_ap_client_edit_ssid).setText("");
			field(a, R.id.activity_ap_client_edit_pwd_one).setText("campass1");
			a.findViewById(R.id.activity_ap_client_button_ok).performClick();
			// Two toasts, one for each rejected attempt. No confirm dialog and no setapcli in the
			// log show that nothing was sent.
			assertEquals(2, ShadowToast.shownToastCount());
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
			assertFalse(cam.log.stream().anyMatch(l -> l.contains("setapcli")));
		}
	}
}
