/*
 * Opens each dialog through its static makeText on a Robolectric activity and drives it by
 * clicking its views, checking text, visibility and how often the passed callback runs.
 * MAlertDialog keeps its open dialog in the static field m, so repeated calls reuse it and a
 * closed one is cleared. ConnectWifiDialog is checked from its SSID spinner, through its input
 * check, to the network it adds to WifiManager.
 */
package com.talranex.view.dialog;

import static com.talranex.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.talranex.android.R;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The dialogs nothing in the app opens, called as their public makeText says. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

	/**
	 * Casts to TextView, so the id must name one.
	 */
	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	@Test
	public void oneAndTwoButtonDialogs() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		MAlertDialog.makeText(a, "first", "OK");
		MAlertDialog.makeText(a, "second", "Got it");
		// The second call reuses the open dialog: the latest dialog is still m, and only its text
		// changed to "second".
		Dialog one = ShadowDialog.getLatestDialog();
		assertSame(MAlertDialog.m, one);
		assertEquals("second", text(one, R.id.text));
		assertEquals("Got it", text(one, R.id.ok));
		one.findViewById(R.id.ok).performClick();
		assertFalse(one.isShowing());
		// Clicking OK both dismisses the dialog and clears m, so the next call builds a new one.
		assertNull(MAlertDialog.m);
		// one closed by Back is not shown again for the next screen
		MAlertDialog.makeText(a, "third", "OK");
		Dialog back = ShadowDialog.getLatestDialog();
		back.onBackPressed();
		// Running the posted work lets the Back dismissal finish before the next makeText.
		idle();
		Activity b = Robolectric.buildActivity(Activity.class).setup().get();
		MAlertDialog.makeText(b, "fourth", "OK");
		assertNotSame(back, MAlertDialog.m);
		assertTrue(MAlertDialog.m.isShowing());

		AtomicInteger oks = new AtomicInteger();
		CustomTwoBtnDialog.makeText(a, "Delete?", "Yes", oks::incrementAndGet);
		Dialog two = ShadowDialog.getLatestDialog();
		assertEquals("Delete?", text(two, R.id.text));
		assertEquals("Yes", text(two, R.id.ok));
		// Cancel closes the dialog without running the callback; only the OK click on the second
		// dialog counts, giving 1.
		two.findViewById(R.id.cancel).performClick();
		assertFalse(two.isShowing());
		CustomTwoBtnDialog.makeText(a, "Delete?", "Yes", oks::incrementAndGet);
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		assertEquals(1, oks.get());

		RenameCustomTwoBtnDialog.makeText(a, "Rename?", "Rename", oks::incrementAndGet);
		Dialog rename = ShadowDialog.getLatestDialog();
		assertEquals("Rename?", text(rename, R.id.text));
		rename.findViewById(R.id.ok).performClick();
		// The rename dialog runs the same counter, taking it from 1 to 2.
		assertEquals(2, oks.get());
		assertFalse(rename.isShowing());
	}

	@Test
	public void connectWifiDialogListsSsidsChecksInputAndAddsTheNetwork() throws Exception {
		phone(true, true);
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		AtomicInteger oks = new AtomicInteger();
		ConnectWifiDialog.makeText(a, oks::incrementAndGet);
		Dialog d = ShadowDialog.getLatestDialog();
		// The spinner is read only after the main looper runs 300 ms of posted work.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		Spinner spinner = d.findViewById(R.id.spinner_wifi_ssid);
		assertEquals(2, spinner.getAdapter().getCount());
		spinner.setSelection(1);
		idle();
		assertEquals("Office", text(d, R.id.ssid));

		// With the password still empty, OK shows the str_wifi_name_info_2 toast and leaves the
		// dialog open.
		d.findViewById(R.id.ok).performClick();
		assertEquals(a.getString(R.string.str_wifi_name_info_2), ShadowToast.getTextOfLatestToast());
		assertTrue(d.isShowing());

		((EditText) d.findViewById(R.id.pwd)).setText("secret12");
		d.findViewById(R.id.ok).performClick();
		WifiManager wm = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
		// The network is stored with its SSID and password wrapped in double quotes, the password
		// in wepKeys[0], and marked enabled.
		assertTrue(wm.getConfiguredNetworks().stream().anyMatch(c -> c.SSID.equals("\"Office\"")
				&& "\"secret12\"".equals(c.wepKeys[0]) && shadowOf(wm).isNetworkEnabled(c.networkId)));
		// The callback runs once, only on the accepted input.
		assertEquals(1, oks.get());
		assertFalse(d.isShowing());
	}
}
