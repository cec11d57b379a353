/*
 * Robolectric tests for MoreAPActivity, opened from MainMenu through the settings screen, each
 * against a CameraStandIn with HTTP or UDP firmware. Over HTTP, confirming AP mode sends
 * apmode.cgi and the screen closes without the UDP reboot bytes. Over UDP, it sends four settings
 * and then goes through the reboot question. The screen's own address search is also checked: it
 * lists the camera, saves the pick, and reaches the camera's reset counter.
 */
package com.talranex.control;

import static com.talranex.TestSupport.*;
import static com.talranex.control.MoreActivityTest.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.widget.ListView;
import android.widget.TextView;

import com.talranex.android.R;
import com.talranex.app.ETGlobal;
import com.talranex.view.dialog.SearchWifiIpDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.CameraStandIn;

@RunWith(RobolectricTestRunner.class)
public class MoreAPActivityTest {

	@After
	public void tearDown() throws Exception {
		finishTasks();
	}

	private static MoreAPActivity ap(CameraStandIn cam) throws Exception {
		// more(cam) waits until MainMenu has probed this camera before the settings screen opens.
		return open(more(cam), R.id.more_page_ap, MoreAPActivity.class);
	}

	@Test
	public void apModeOverHttpSendsApmodeThenCloses() throws Exception {
		try (CameraStandIn cam = new CameraStandIn("127.0.0.1", true)) {
			cam.start();
			// The camera starts out of AP mode, so the flag turning true shows that the switch was
			// sent.
			cam.apMode = false;
			MoreAPActivity a = ap(cam);
			assertEquals("Camera IP: 127.0.0.1", text(a, R.id.text_mode_ap_ip));
			a.findViewById(R.id.text_mode_ap).performClick();
			confirm(null);
			assertEquals("1", saved().getString("mode", ""));
			// The default "x" shows the ip key was written as an empty string, not left absent.
			assertEquals("", saved().getString("ip", "x"));
			assertTrue(waitFor(10000, () -> cam.apMode && a.isFinishing()));
			assertTrue(cam.log.contains("HTTP /apmode.cgi"));
			// Over HTTP no reboot command is sent; the screen just closes.
			assertFalse(cam.log.contains("UDP DE FF"));
		}
	}

	@Test
	public void apModeOverUdpSendsTheC1SettingsThenReboots() throws Exception {
		try (CameraStandIn cam = new CameraStandIn("127.0.0.1", false)) {
			cam.start();
			cam.apMode = false;
			MoreAPActivity a = ap(cam);
			a.findViewById(R.id.text_mode_ap).performClick();
			confirm(null);
			// All four AP settings must arrive before the values are read. AutoChannelSelect 1
			// with Channel 1 and OperationMode 0 are the expected values.
			assertTrue(waitFor(10000, () -> cam.apSettings.size() == 4));
			assertTrue(cam.apMode);
			assertEquals("1", cam.apSettings.get("AutoChannelSelect"));
			assertEquals("1", cam.apSettings.get("Channel"));
			assertEquals("0", cam.apSettings.get("OperationMode"));
			udpReboot(cam, a);
		}
	}

	/**
	 * MainMenu's startup search shows a SearchWifiIpDialog too. This screen's dialog is recognised
	 * by its context wrapping this activity; null means it is not shown yet.
	 */
	private static Dialog ownList(MoreAPActivity a) {
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof SearchWifiIpDialog && ((ContextWrapper) d.getContext()).getBaseContext() == a)
				return d;
		return null;
	}

	@Test
	public void findListsTheCameraAndAPickSetsTheAddress() throws Exception {
		try (CameraStandIn cam = new CameraStandIn("127.0.0.2", false)) {
			cam.start();
			MoreAPActivity a = open(open(menu(null), R.id.mainNavSetting, MoreActivity.class), R.id.more_page_ap,
					MoreAPActivity.class);
			a.findViewById(R.id.text_mode_ap_find).performClick();
			// its own list, after MainMenu's search (which shows one too)
			assertTrue(waitFor(30000, () -> ownList(a) != null));
			ListView list = ownList(a).findViewById(R.id.list);
			// Exactly one row is expected, the only camera answering.
			assertEquals(1, list.getAdapter().getCount());
			TextView row = list.getAdapter().getView(0, null, list).findViewById(R.id.name);
			assertEquals("127.0.0.2", row.getText().toString());
			row.performClick();
			assertEquals("127.0.0.2", saved().getString("ip", ""));
			assertEquals("http://127.0.0.2:8196", ETGlobal.mHost);
			assertEquals("Camera IP: 127.0.0.2", text(a, R.id.text_mode_ap_ip));
			ETGlobal.mTg.write(new byte[] { (byte) 0xFE, (byte) 0xFF }, 2);
			assertTrue(waitFor(8000, () -> cam.resets.get() == 1));
		}
	}
}
