/*
 * Robolectric tests drive MainMenu through its startup camera probe, the address and SSID search
 * lists, the Wi-Fi prompts, the OEM buttons, the media popup and a one-time media scan of image
 * files. Each test starts from freshProcess or startMainMenu, because the tests share static
 * state: ETGlobal, MainMenu.strFW and ETVersion.sOEM. tearDown puts the OEM back and finishes
 * tasks. Tests that talk to a camera open a CameraStandIn in try-with-resources, so its sockets
 * close even when an assertion fails. Results that are not ready when a click returns are polled
 * with waitFor.
 */
package com.talranex.control;

import static com.talranex.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talranex.StartApp;
import com.talranex.android.BuildConfig;
import com.talranex.android.R;
import com.talranex.app.ETGlobal;
import com.talranex.common.network.wifi.UDPClient;
import com.talranex.common.tools.ETVersion;
import com.talranex.view.coustomviews.ETVideoView;
import com.talranex.view.dialog.SearchWifiIpDialog;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.CameraStandIn;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	/** MainMenu on a phone whose Wi-Fi is on and not connected (no camera search). */
	private MainMenu startOffline() throws Exception {
		freshProcess(ETGlobal.sDefaultIp);
		phone(true, false);
		// setup() takes the activity through create, start and resume, so all of MainMenu's
		// startup work has been started when get() returns.
		return Robolectric.buildActivity(MainMenu.class).setup().get();
	}

	/**
	 * The manager is looked up again on each call; tests read its shadow to see which network
	 * MainMenu enabled or configured.
	 */
	private static WifiManager wifi() {
		return (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
	}

	/** Taps the row of the shown SearchWifiIpDialog that reads text. */
	private static void pick(String text) {
		// The wait is long because the list may appear only after a search finishes. Checking
		// isShowing as well skips a dialog that was built but already dismissed.
		assertTrue(waitFor(10000, () -> ShadowDialog.getLatestDialog() instanceof SearchWifiIpDialog
				&& ShadowDialog.getLatestDialog().isShowing()));
		Dialog d = ShadowDialog.getLatestDialog();
		ListView list = d.findViewById(R.id.list);
		// Rows are built through the adapter's getView, so a match is found whether or not the
		// ListView has laid out children. The click goes to the row's name view, so the dialog is
		// expected to react to that view.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView row = list.getAdapter().getView(i, null, list).findViewById(R.id.name);
			if (row.getText().toString().equals(text)) {
				row.performClick();
				// Lets the work posted by the click run before the caller checks its effects.
				idle();
				return;
			}
		}
		// Reached only when no row's name matched; the missing text is put in the failure message.
		fail(text + " not listed");
	}

	@After
	public void tearDown() throws Exception {
		// The OEM button test changes the global OEM. Restoring the build's code keeps later tests
		// in the same JVM unaffected.
		ETVersion.sOEM = BuildConfig.OEM_CODE;
		finishTasks();
	}

	@Test
	public void probeFindsHttpFirmwareAndItsResolutions() throws Exception {
		// true makes the camera answer the HTTP firmware probe; the UDP fallback test passes
		// false.
		try (CameraStandIn cam = new CameraStandIn(ETGlobal.sDefaultIp, true)) {
			cam.start();
			MainMenu menu = startMainMenu(ETGlobal.sDefaultIp);
			// The probe sets both the HTTP flag and the resolution, so waiting on both makes sure
			// the reply was handled before strFW is read.
			assertTrue(waitFor(8000, () -> ETGlobal.isHttp && "640x480".equals(ETGlobal.mDip)));
			// Spaces are dropped before comparing, so a label such as "T 1.2" matches "T" plus a
			// camera version "1.2".
			assertEquals("T" + cam.version, MainMenu.strFW.replace(" ", ""));
			screenshot(menu, "mainmenu");
		}
	}

	@Test
	public void probeFallsBackToUdpFirmwareVersion() throws Exception {
		try (CameraStandIn cam = new CameraStandIn(ETGlobal.sDefaultIp, false)) {
			cam.start();
			startMainMenu(ETGlobal.sDefaultIp);
			// Over UDP the string is "U" plus the version, compared as is with no spaces removed.
			assertTrue(waitFor(8000, () -> ("U" + cam.version).equals(MainMenu.strFW)));
			assertFalse(ETGlobal.isHttp);
		}
	}

	@Test
	public void searchListsCameraAndPickSetsIt() throws Exception {
		try (CameraStandIn cam = new CameraStandIn("127.0.0.2", false)) {
			cam.start();
			MainMenu menu = startMainMenu(ETGlobal.sDefaultIp);
			pick("127.0.0.2");
			assertEquals("127.0.0.2", menu.getSharedPreferences("UCamInfo", 0).getString("ip", ""));
			// Port 8196 is appended to the picked address to form the host URL.
			assertEquals("http://127.0.0.2:8196", ETGlobal.mHost);
			assertNotNull(ETGlobal.mNetClient);
			// After a pick the same client object is expected in both fields.
			assertSame(ETGlobal.mNetClient, ETGlobal.mTg);

			// Robolectric records started activities without launching them, so the recorded
			// intent is built into UcamActivity by hand.
			menu.findViewById(R.id.mainNavCamera).performClick();
			UcamActivity ucam = Robolectric.buildActivity(UcamActivity.class,
					shadowOf(menu).getNextStartedActivity()).setup().get();
			ETVideoView video = StartApp.startStream(ucam);
			// mIsDraw turning true shows that the stream from the picked camera reached the video
			// view.
			assertTrue(waitFor(10000, () -> video.mIsDraw));
		}
	}

	@Test
	public void searchLeavesOutThePhonesOwnAddress() throws Exception {
		// The camera listens on the phone's own address, so it replies to the search even though
		// the result must leave that address out.
		try (CameraStandIn cam = new CameraStandIn(PHONE_IP, false)) {
			cam.start();
			freshProcess(ETGlobal.sDefaultIp);
			// Same Wi-Fi-on state as startOffline, but with the second flag true this time.
			phone(true, true);
			List<String> ips = new UDPClient("echo".getBytes()).search();
			// The log entry proves the search packet reached the camera, so the address is absent
			// because it was filtered out, not because it was never found.
			assertTrue(cam.log.stream().anyMatch(l -> l.startsWith("UDP")));
			assertFalse(ips.contains(PHONE_IP));
		}
	}

	@Test
	public void wifiOffAsksToEnableAndOkTurnsItOn() throws Exception {
		freshProcess(ETGlobal.sDefaultIp);
		phone(false, false);
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		// With Wi-Fi off, the enable prompt is the latest dialog as soon as setup returns.
		AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(menu.getString(R.string.str_enable_wifi_confirm),
				shadowOf(prompt).getMessage().toString());
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(wifi().isWifiEnabled());
	}

	@Test
	public void notConnectedListsSsidsAndConnectsSavedOrAsksPassword() throws Exception {
		freshProcess(ETGlobal.sDefaultIp);
		phone(true, false);
		WifiConfiguration saved = new WifiConfiguration();
		// WifiConfiguration keeps SSIDs in double quotes, so the saved entry must carry them to
		// match the bare name shown in the list.
		saved.SSID = "\"" + CAMERA_SSID + "\"";
		int savedId = wifi().addNetwork(saved);
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		TextView label = menu.findViewById(R.id.currentWifi);

		// A saved SSID is enabled by its network id without asking for a password; the label then
		// reads connecting.
		pick(CAMERA_SSID);
		assertTrue(waitFor(5000, () -> shadowOf(wifi()).getLastEnabledNetwork() != null
				&& shadowOf(wifi()).getLastEnabledNetwork().first == savedId));
		assertTrue(waitFor(5000, () -> menu.getString(R.string.connecting).equals(label.getText().toString())));

		menu.findViewById(R.id.btn_switch_wifi).performClick();
		// Office has no saved entry, so a password dialog is expected. It is told apart from
		// earlier alerts by its textViewInDialog view.
		pick("Office");
		assertTrue(waitFor(5000, () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.textViewInDialog) != null));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) ask.findViewById(R.id.editTextDialogUserInput)).setText("secret12");
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The new configuration must hold the quoted SSID and the quoted key, and it must be
		// enabled.
		assertTrue(waitFor(5000, () -> wifi().getConfiguredNetworks().stream()
				.anyMatch(c -> c.SSID.equals("\"Office\"") && "\"secret12\"".equals(c.preSharedKey)
						&& shadowOf(wifi()).isNetworkEnabled(c.networkId))));
	}

	@Test
	public void wifiLabelFollowsConnectivity() throws Exception {
		MainMenu menu = startMainMenu(ETGlobal.sDefaultIp);
		TextView label = menu.findViewById(R.id.currentWifi);
		// Moves the main looper clock 300 ms forward so that delayed label updates run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals("\"" + CAMERA_SSID + "\"", label.getText().toString());

		// The phone is switched to not connected and the change is announced; the label should
		// then read no_connection and mIsConnected should be cleared.
		phone(true, false);
		announceConnectivity();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(menu.getString(R.string.no_connection), label.getText().toString());
		assertFalse(ETGlobal.mIsConnected);
	}

	@Test
	public void oemButtonsSwitchTheOem() throws Exception {
		MainMenu menu = startOffline();
		// Each of the three buttons sets ETVersion.sOEM directly when clicked; the first one is
		// labelled with its OEM's name.
		assertEquals("Optex", ((TextView) menu.findViewById(R.id.btn_nor)).getText().toString());
		menu.findViewById(R.id.btn_nor).performClick();
		assertEquals(ETVersion.OEM.Optex, ETVersion.sOEM);
		menu.findViewById(R.id.btn_3r_s).performClick();
		assertEquals(ETVersion.OEM._3R_Starter, ETVersion.sOEM);
		menu.findViewById(R.id.btn_3r_f).performClick();
		assertEquals(ETVersion.OEM._3R_Full, ETVersion.sOEM);
	}

	@Test
	public void mediaPopupOpensPhotoOrVideoListAndRestoresTheWindow() throws Exception {
		MainMenu menu = startOffline();
		Class<?>[] lists = { ShowPhotoActivity.class, ShowVideoActivity.class };
		int[] buttons = { R.id.bntPhoto, R.id.bntVideo };
		// Both passes reopen the popup, so the same menu must dim and restore the window each
		// time.
		for (int i = 0; i < 2; i++) {
			menu.findViewById(R.id.mainNavImage).performClick();
			PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
			assertTrue(popup.isShowing());
			// Opening the popup sets the window alpha to 0.5. Picking an entry dismisses the popup
			// and sets the alpha back to 1.
			assertEquals(0.5f, menu.getWindow().getAttributes().alpha, 0f);
			popup.getContentView().findViewById(buttons[i]).performClick();
			Intent next = shadowOf(menu).getNextStartedActivity();
			assertEquals(lists[i].getName(), next.getComponent().getClassName());
			assertFalse(popup.isShowing());
			assertEquals(1f, menu.getWindow().getAttributes().alpha, 0f);
		}
	}

	@Test
	public void zeroByteFixRunsOncePerInstall() throws Exception {
		// An empty jpg in the app's images folder gives the fix one file to pass to the media
		// scanner.
		File images = new File(Environment.getExternalStorageDirectory(),
				ETVersion.getCurrentAppName() + "/images");
		images.mkdirs();
		File photo = new File(images, "a.jpg");
		photo.createNewFile();
		MainMenu menu = startOffline();
		// The preference flag is set once the fix has run; the scan count is read only after that.
		assertTrue(waitFor(5000, () -> menu.getSharedPreferences("UCamInfo", 0)
				.getBoolean(MainMenu.PREFERENCE_KEY_HAS_FIX_ZEARO_BYTE_IMAGE, false)));
		assertEquals(1, scans(photo));

		// A second MainMenu reads the flag and must not scan again. The sleep gives any background
		// scan time to show up before the count is checked.
		Robolectric.buildActivity(MainMenu.class).setup();
		Thread.sleep(500);
		assertEquals(1, scans(photo));
	}

	/**
	 * Counts scanner broadcasts whose data path equals the file's path, so scans of other files
	 * are not counted.
	 */
	private static long scans(File f) {
		return shadowOf(app()).getBroadcastIntents().stream()
				.filter(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())
						&& f.getPath().equals(i.getData().getPath()))
				.count();
	}

	@Test
	public void readFileSdcardFileParsesTheBundledSettings() throws Exception {
		MainMenu menu = startOffline();
		// mDip is emptied first, so a 640x480 afterwards shows that this call set it. The argument
		// is not used for the result, which is empty.
		ETGlobal.mDip = "";
		assertEquals("", menu.readFileSdcardFile("ignored"));
		assertEquals("640x480", ETGlobal.mDip);
	}
}
