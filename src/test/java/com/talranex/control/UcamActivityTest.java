package com.talranex.control;

import static com.talranex.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.SoundPool;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talranex.android.R;
import com.talranex.app.ETGlobal;
import com.talranex.common.tools.ETVersion;
import com.talranex.common.tools.ETVersion.OEM;
import com.talranex.model.W5Data;
import com.talranex.model.data.LeftSetting;
import com.talranex.model.data.RightDip;
import com.talranex.view.coustomviews.ETVideoView;
import com.talranex.view.dialog.MAlertDialog;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.CameraStandIn;

@RunWith(RobolectricTestRunner.class)
public class UcamActivityTest {
	/**
	 * Set by open and cleared by tests that destroy the screen themselves, so tearDown never
	 * destroys it twice.
	 */
	private ActivityController<UcamActivity> ctl;

	@After
	public void tearDown() throws Exception {
		if (ctl != null)
			ctl.pause().stop().destroy();
		// sOEM is static and several tests change it; resetting it to Nor keeps the next test on
		// the default.
		ETVersion.sOEM = OEM.Nor;
		finishTasks();
	}

	/** MainMenu probes the camera, its camera button opens the screen, the system creates the surface. */
	private UcamActivity open(CameraStandIn cam) throws Exception {
		// strFW is static; clearing it first means the wait below only accepts the firmware string
		// from this probe.
		MainMenu.strFW = "";
		MainMenu menu = startMainMenu(cam.ip);
		// For an HTTP camera the probe is done once HTTP mode is on and mDip is not empty; for
		// UDP, once strFW is U followed by the camera's version.
		assertTrue(waitFor(8000, () -> cam.httpFirmware ? ETGlobal.isHttp && !ETGlobal.mDip.isEmpty()
				: ("U" + cam.version).equals(MainMenu.strFW)));
		menu.findViewById(R.id.mainNavCamera).performClick();
		Intent intent = shadowOf(menu).getNextStartedActivity();
		ctl = Robolectric.buildActivity(UcamActivity.class, intent).setup();
		UcamActivity u = ctl.get();
		announceConnectivity();
		SurfaceHolder holder = shadowOf(video(u)).getFakeSurfaceHolder();
		// Each surface callback is told the surface was created and then resized to 800x480.
		for (SurfaceHolder.Callback cb : shadowOf(video(u)).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceCreated(holder);
			cb.surfaceChanged(holder, 0, 800, 480);
		}
		// mIsDraw turning true shows that the view has started drawing.
		assertTrue(waitFor(10000, () -> video(u).mIsDraw));
		return u;
	}

	private static ETVideoView video(UcamActivity u) {
		return field(u, "mVideoView");
	}

	private static int bg(View v) {
		// Returns the resource id the background drawable was created from, used to tell signal,
		// battery and zoom-dot icons apart.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	private static void tick(long ms) {
		// Runs the main-looper work due within the next ms of simulated time, such as timers and
		// delayed posts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static ListAdapter adapter(ListView lv) {
		ListAdapter a = lv.getAdapter();
		// A list with header or footer views wraps its adapter; unwrapping gives the rows' own
		// LeftSetting or RightDip items.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** The row of the left panel for key, with its slider moved to progress and released. */
	private static View slide(ListView lv, String key, int progress) {
		// getView gets no recycled view, so the row is freshly bound to the item. A progress below
		// 0 leaves the slider alone and only returns the row.
		ListAdapter a = adapter(lv);
		for (int i = 0; i < a.getCount(); i++) {
			if (((LeftSetting) a.getItem(i)).mKey.equals(key)) {
				View row = a.getView(i, null, lv);
				SeekBar seek = row.findViewById(R.id.seekbar);
				if (progress >= 0) {
					seek.setProgress(progress);
					// Only the stop-tracking callback is called, as when a finger lifts; the tests
					// expect the camera to receive the new value after it.
					shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
				}
				return row;
			}
		}
		// With no row for key, the key itself is the failure message.
		throw new AssertionError(key);
	}

	private static boolean logged(CameraStandIn cam, String part) {
		// True when any line the camera logged contains part.
		return cam.log.stream().anyMatch(s -> s.contains(part));
	}

	private void liveView(boolean http) throws Exception {
		try (CameraStandIn cam = new CameraStandIn("127.0.0.1", http)) {
			cam.start();
			UcamActivity u = open(cam);
			// The HTTP stream request is /?action=stream; the UDP check only needs some logged
			// line containing HTTP /.
			assertTrue(logged(cam, http ? "HTTP /?action=stream" : "HTTP /"));
			assertTrue(waitFor(5000, () -> u.findViewById(R.id.text_dip_ok).getVisibility() == View.VISIBLE));
			// a double tap on the label shows the frame rate
			TextView fps = field(u, "tv");
			fps.performClick();
			fps.performClick();
			assertTrue(waitFor(5000, () -> fps.getText().toString().matches("\\d+")));
			// a tap on the picture hides the controls, another shows them
			View photo = u.findViewById(6);
			// Each tap on the video toggles view 6: the first tap hides it, the second shows it
			// again.
			for (int vis : new int[] { View.GONE, View.VISIBLE }) {
				long t = SystemClock.uptimeMillis();
				video(u).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
				video(u).dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
				idle();
				assertEquals(vis, photo.getVisibility());
			}
			assertEquals(R.drawable.wifi_signal_3, bg(u.wifiState)); // -60 dBm
			// The battery and second signal checks below run only over HTTP.
			if (!http)
				return;
			// battery: a level-1 report shows its icon, the second one in a row the hint
			assertTrue(waitFor(15000, () -> u.mBatTask.getStatus() == AsyncTask.Status.FINISHED
					&& u.bat.getVisibility() == View.VISIBLE && bg(u.bat) == R.drawable.bat_50));
			// From here the camera reports battery level 1 and the signal drops to -85 dBm; after
			// 5 s of ticks the signal icon falls to one bar.
			cam.battery = 1;
			setRssi(-85);
			tick(5000);
			assertEquals(R.drawable.wifi_signal_1, bg(u.wifiState));
			// The first low report changes the icon to bat_5 but must not yet show the hint
			// dialog.
			assertTrue(waitFor(8000, () -> bg(u.bat) == R.drawable.bat_5));
			Dialog d = ShadowDialog.getLatestDialog();
			assertFalse(d instanceof MAlertDialog && d.isShowing());
			// Another 5 s brings a second low report, and only then does the MAlertDialog with
			// batt_hint1 appear; its private btn closes it.
			tick(5000);
			assertTrue(waitFor(8000, () -> ShadowDialog.getLatestDialog() instanceof MAlertDialog));
			Dialog hint = ShadowDialog.getLatestDialog();
			assertTrue(hint.isShowing());
			TextView text = field(hint, "tv");
			assertEquals(u.getString(R.string.batt_hint1), text.getText().toString());
			((View) field(hint, "btn")).performClick();
		}
	}

	/**
	 * Replaces the Wi-Fi connection info with one whose address is PHONE_IP and whose signal is
	 * rssi.
	 */
	private static void setRssi(int rssi) throws Exception {
		WifiManager wm = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByName(PHONE_IP));
		shadowOf(info).setRssi(rssi);
		shadowOf(wm).setConnectionInfo(info);
	}

	@Test
	public void liveViewHttp() throws Exception {
		liveView(true);
	}

	@Test
	public void liveViewUdp() throws Exception {
		liveView(false);
	}

	@Test
	public void takePhotoSavesJpegWithAlbumRecordAndOpensItForPti() throws Exception {
		try (CameraStandIn cam = new CameraStandIn("127.0.0.1", true)) {
			cam.start();
			// PTI together with isSimpleName in the UCamInfo preferences names the first photo
			// images/1.jpg, and under PTI the screen then opens the saved photo.
			ETVersion.sOEM = OEM.PTI;
			app().getSharedPreferences("UCamInfo", 0).edit().putBoolean("isSimpleName", true).commit();
			UcamActivity u = open(cam);
			File jpg = new File(Environment.getExternalStorageDirectory(), ETVersion.getCurrentAppName() + "/images/1.jpg");
			u.findViewById(6).performClick();
			// The shutter sound is checked through the SoundPool shadow.
			assertTrue(shadowOf((SoundPool) field(u, "mSoundPool")).wasResourcePlayed(R.raw.photo));
			// Once the file is over 100 bytes a frame has been written; its first two bytes are
			// the JPEG start marker FF D8.
			assertTrue(waitFor(8000, () -> jpg.length() > 100));
			byte[] b = Files.readAllBytes(jpg.toPath());
			assertEquals((byte) 0xFF, b[0]);
			assertEquals((byte) 0xD8, b[1]);
			// One MediaStore row for the exact path shows that the photo was recorded.
			try (Cursor c = u.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { "_data" }, "_data=?", new String[] { jpg.getPath() }, null)) {
				assertEquals(1, c.getCount());
			}
			Intent[] next = new Intent[1];
			// Each poll ticks the main looper 200 ms and keeps the started intent once one
			// appears, because the full view opens after a delay.
			assertTrue(waitFor(8000, () -> {
				tick(200);
				return (next[0] = shadowOf(u).getNextStartedActivity()) != null;
			}));
			assertEquals(ShowPhotoFullActivity.class.getName(), next[0].getComponent().getClassName());
			assertEquals(jpg.getPath(), next[0].getStringExtra("url"));
		}
	}

	@Test
	public void recordVideoWritesMjpegAvi() throws Exception {
		try (CameraStandIn cam = new CameraStandIn("127.0.0.1", true)) {
			cam.start();
			app().getSharedPreferences("UCamInfo", 0).edit().putBoolean("isSimpleName", true).commit();
			UcamActivity u = open(cam);
			File avi = new File(Environment.getExternalStorageDirectory(), ETVersion.getCurrentAppName() + "/videos/1.avi");
			// Starting a recording disables view 6 until the recording stops.
			u.findViewById(7).performClick();
			assertFalse(u.findViewById(6).isEnabled());
			// Waits until more than 60000 bytes of the recording have been written.
			assertTrue(waitFor(10000, () -> avi.length() > 60000));
			tick(1000); // the record button blinks
			// After 1 s of ticks, the blinking record button's background alpha is 16.
			assertEquals(16, u.findViewById(7).getBackground().getAlpha());
			u.findViewById(7).performClick();
			assertTrue(u.findViewById(6).isEnabled());
			// The first 240 bytes cover the AVI headers and the header of the first frame chunk.
			byte[] h = new byte[240];
			try (RandomAccessFile f = new RandomAccessFile(avi, "r")) {
				f.readFully(h);
			}
			// Offsets follow the RIFF AVI layout. At 48 is the main header's total frame count,
			// and at 64 and 68 its width and height. At 108 are the stream header's vids type and
			// MJPG handler, and at 140 its length, which must equal the frame count. At 224 is the
			// first 00dc chunk, whose JPEG data starts with FF D8 at 232.
			ByteBuffer le = ByteBuffer.wrap(h).order(ByteOrder.LITTLE_ENDIAN);
			assertEquals("RIFF", new String(h, 0, 4));
			assertEquals("AVI ", new String(h, 8, 4));
			assertEquals("vidsMJPG", new String(h, 108, 8));
			assertEquals(640, le.getInt(64));
			assertEquals(480, le.getInt(68));
			assertTrue(le.getInt(48) > 3);
			assertEquals(le.getInt(48), le.getInt(140));
			assertEquals("00dc", new String(h, 224, 4));
			assertEquals((byte) 0xFF, h[232]);
			assertEquals((byte) 0xD8, h[233]);
		}
	}

	@Test
	public void settingsPanelHttpSendsSliderAutoBoxAndReset() throws Exception {
		try (CameraStandIn cam = new CameraStandIn("127.0.0.1", true)) {
			cam.start();
			UcamActivity u = open(cam);
			ListView lv = u.findViewById(R.id.list_set);
			// Seven settings items must arrive from the HTTP camera before view 10 opens the
			// panel.
			assertTrue(waitFor(8000, () -> ETGlobal.items.size() == 7));
			u.findViewById(10).performClick();
			idle();
			// HTTP rows hold the camera's value: min 2800 + progress 1000
			slide(lv, "White Balance Temperature=", 1000);
			assertTrue(waitFor(5000, () -> cam.controls.get("White Balance Temperature") == 3800));
			// focus is on auto (the camera says so): untick the box
			CheckBox box = slide(lv, "Focus (absolute)=", -1).findViewById(R.id.layout_left_list_item_check);
			assertEquals(View.VISIBLE, box.getVisibility());
			assertTrue(box.isChecked());
			// Unticking sends Focus, Auto 0; clicking the box on a freshly bound row sends 1
			// again.
			box.performClick();
			assertTrue(waitFor(5000, () -> cam.controls.get("Focus, Auto") == 0));
			slide(lv, "Focus (absolute)=", -1).findViewById(R.id.layout_left_list_item_check).performClick();
			assertTrue(waitFor(5000, () -> cam.controls.get("Focus, Auto") == 1));
			// Unticking the White Balance auto box sets its auto control to 0 and the temperature
			// to 800 on the camera.
			slide(lv, "White Balance Temperature=", -1).findViewById(R.id.layout_left_list_item_check).performClick();
			assertTrue(waitFor(5000, () -> cam.controls.get("White Balance Temperature, Auto") == 0
					&& cam.controls.get("White Balance Temperature") == 800));
			// The adapter from before the reset is kept, so a different adapter shows that the
			// list was rebuilt; this can take up to 45 s.
			ListAdapter before = adapter(lv);
			u.findViewById(R.id.setting_reset).performClick();
			AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
			ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			assertTrue(waitFor(45000, () -> adapter(lv) != before));
			// After the reset, the temperature is 4650 both on the camera and in the rebuilt row's
			// value label.
			assertEquals(4650, (int) cam.controls.get("White Balance Temperature"));
			assertEquals("4650", ((TextView) slide(lv, "White Balance Temperature=", -1)
					.findViewById(R.id.layout_left_list_item_seek_value)).getText().toString());
		}
	}

	@Test
	public void settingsPanelUdpSendsKeyFrameWithMappedValue() throws Exception {
		try (CameraStandIn cam = new CameraStandIn("127.0.0.1", false)) {
			cam.start();
			UcamActivity u = open(cam);
			// UDP settings arrive as mDips entries, and the panel is opened once any exist.
			assertTrue(waitFor(8000, () -> ETGlobal.mDips.size() > 0));
			u.findViewById(10).performClick();
			idle();
			ListView lv = u.findViewById(R.id.list_set);
			// UDP rows hold a slider position: sent as position * step + min (-40)
			slide(lv, "Pan,Absolute=", 50);
			// With min -40 and a step of 1, position 50 is sent as 50 - 40 = 10, written as four
			// digits in a D3 line.
			assertTrue(waitFor(5000, () -> logged(cam, "UDP D3 Pan,Absolute=0010")));
			assertEquals(10, (int) cam.controls.get("Pan,Absolute"));
			// the footer's Reset sends each default as default * step + min, then rebuilds the list
			ListAdapter before = adapter(lv);
			// tick(100) lets pending main-thread work finish before the footer's Reset, view 100,
			// is clicked.
			tick(100);
			u.findViewById(100).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			assertTrue(waitFor(60000, () -> adapter(lv) != before));
			// After the reset, Pan is back to 0 and Brightness to 110.
			assertEquals(0, (int) cam.controls.get("Pan,Absolute"));
			assertEquals(110, (int) cam.controls.get("Brightness"));
		}
	}

	private void resolution(boolean http) throws Exception {
		try (CameraStandIn cam = new CameraStandIn("127.0.0.1", http)) {
			cam.start();
			UcamActivity u = open(cam);
			View ok = u.findViewById(R.id.text_dip_ok);
			// Before view 11 opens the panel, the resolution list must have four entries, mDip
			// must be set and OK must be showing.
			assertTrue(waitFor(8000, () -> ETGlobal.mDips.size() == 4 && !((String) field(u, "mDip")).isEmpty()
					&& ok.getVisibility() == View.VISIBLE));
			u.findViewById(11).performClick();
			idle();
			ListView lv = u.findViewById(R.id.list_dip);
			ListAdapter a = adapter(lv);
			// Clicks a freshly bound view of the 1280x720 row, which selects it.
			for (int i = 0; i < a.getCount(); i++)
				if (((RightDip) a.getItem(i)).mName.equals("1280x720"))
					a.getView(i, null, lv).performClick();
			ok.performClick();
			// OK hides at once after the click.
			assertEquals(View.GONE, ok.getVisibility());
			assertTrue(waitFor(5000, () -> "1280x720".equals(cam.resolution)));
			// HTTP sends the choice as group 2, value 2; UDP sends a D1 line with 04, the same D1
			// head and pix byte the checksum test builds.
			assertTrue(logged(cam, http ? "group=2&value=2" : "UDP D1 04"));
			// OK is checked to reappear only over HTTP.
			if (http)
				assertTrue(waitFor(5000, () -> ok.getVisibility() == View.VISIBLE));
		}
	}

	@Test
	public void resolutionPanelHttp() throws Exception {
		resolution(true);
	}

	@Test
	public void resolutionPanelUdp() throws Exception {
		resolution(false);
	}

	@Test
	public void lensControlsHttp() throws Exception {
		try (CameraStandIn cam = new CameraStandIn("127.0.0.1", true)) {
			cam.start();
			UcamActivity u = open(cam);
			// Waits until view 2 is visible before any lens button is pressed.
			assertTrue(waitFor(8000, () -> u.findViewById(2).getVisibility() == View.VISIBLE));
			// auto focus: on, then off after 5 s
			u.findViewById(5).performClick();
			assertTrue(waitFor(5000, () -> logged(cam, "id=10094860&group=1&value=1")));
			assertTrue(waitFor(12000, () -> logged(cam, "id=10094860&group=1&value=0")));
			// exposure: manual enables -/+ and starts at default + 300
			assertFalse(u.findViewById(16).isEnabled());
			u.findViewById(15).performClick();
			assertTrue(u.findViewById(14).isEnabled() && u.findViewById(16).isEnabled());
			// Manual exposure sends Exposure, Auto 1 with an exposure of 550; view 16 then raises
			// it to 650 and view 14 lowers it back to 550, steps of 100.
			assertTrue(waitFor(5000, () -> cam.controls.get("Exposure, Auto") == 1
					&& cam.controls.get("Exposure (Absolute)") == 550));
			u.findViewById(16).performClick();
			assertTrue(waitFor(5000, () -> cam.controls.get("Exposure (Absolute)") == 650));
			u.findViewById(14).performClick();
			assertTrue(waitFor(5000, () -> cam.controls.get("Exposure (Absolute)") == 550));
			// rotate, 180 and mirror each map the current value; buttons wait for the reply
			int[][] steps = { { 2, -1 }, { 4, 1 }, { 3, 0 }, { 2, -1 } };
			for (int[] s : steps) {
				u.findViewById(s[0]).performClick();
				assertFalse(u.findViewById(2).isEnabled());
				assertTrue(waitFor(5000, () -> cam.controls.get("Rotate") == s[1] && u.findViewById(2).isEnabled()));
			}
			cam.close(); // no reply: the buttons come back on the failure
			u.findViewById(4).performClick();
			assertFalse(u.findViewById(2).isEnabled());
			assertTrue(waitFor(10000, () -> u.findViewById(2).isEnabled()));
		}
	}

	@Test
	public void lensControlsUdpWithZoomLevelDots() throws Exception {
		try (CameraStandIn cam = new CameraStandIn("127.0.0.1", false)) {
			cam.start();
			ETVersion.sOEM = OEM.Optex;
			UcamActivity u = open(cam);
			// The zoom level dots are read from the private mRoomLevelIndicate group; under Optex
			// there are four.
			ViewGroup dots = field(u, "mRoomLevelIndicate");
			// View 13 raises zoom to 1 and selects dot 1; view 12 lowers it to 0 and selects dot
			// 0.
			u.findViewById(13).performClick();
			assertTrue(waitFor(5000, () -> logged(cam, "UDP D3 Zoom, Absolute=0001")));
			assertEquals(4, dots.getChildCount());
			assertEquals(R.drawable.circle_selected, bg(dots.getChildAt(1)));
			u.findViewById(12).performClick();
			assertTrue(waitFor(5000, () -> logged(cam, "UDP D3 Zoom, Absolute=0000")));
			assertEquals(R.drawable.circle_selected, bg(dots.getChildAt(0)));
			// Over UDP, auto focus and manual exposure also go out as D3 lines.
			u.findViewById(5).performClick();
			assertTrue(waitFor(5000, () -> logged(cam, "UDP D3 Focus, Auto=0001")));
			u.findViewById(15).performClick();
			assertTrue(waitFor(5000, () -> logged(cam, "UDP D3 Exposure, Auto=0001")
					&& logged(cam, "UDP D3 Exposure (Absolute)=")));
		}
	}

	@Test
	public void ptiSettingsSavedOnPauseAndSentAgainOnStart() throws Exception {
		ETVersion.sOEM = OEM.PTI;
		try (CameraStandIn cam = new CameraStandIn("127.0.0.1", true)) {
			cam.start();
			UcamActivity u = open(cam);
			assertTrue(waitFor(8000, () -> ETGlobal.items.size() == 7));
			u.findViewById(10).performClick();
			idle();
			// Under PTI, Brightness 150 is set and reaches the camera. The screen is then
			// destroyed and the camera set back to 110, to check that reopening sends 150 again.
			slide(u.findViewById(R.id.list_set), "Brightness=", 150);
			assertTrue(waitFor(5000, () -> cam.controls.get("Brightness") == 150));
			// ctl is cleared so tearDown skips it; the next open sets it again.
			ctl.pause().stop().destroy();
			ctl = null;
			cam.controls.put("Brightness", 110);
			open(cam);
			assertTrue(waitFor(45000, () -> cam.controls.get("Brightness") == 150));
		}
	}

	@Test
	public void videoViewDrawsTheFrameAfterATailInTheSameReadAndReconnectsAtEndOfStream() throws Exception {
		try (CameraStandIn cam = new CameraStandIn("127.0.0.1", true)) {
			// Two frames per write put the start of a frame in the same read as the tail of the
			// one before; the stream ends after 20 frames.
			cam.framesPerWrite = 2;
			cam.framesPerStream = 20;
			cam.start();
			// The globals are set by hand because no main menu runs in this test.
			ETGlobal.mHost = "http://127.0.0.1:8196";
			ETGlobal.isHttp = true;
			ETGlobal.mIsConnected = true;
			AtomicInteger frames = new AtomicInteger();
			// The handler counts messages whose what is 10000 and returns true without queuing
			// anything, so the view's posts never reach the main looper.
			ETVideoView v = new ETVideoView(app(), new Handler(Looper.getMainLooper()) {
				@Override
				public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
					if (msg.what == 10000)
						frames.incrementAndGet();
					return true;
				}
			});
			ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(v).getFakeSurfaceHolder();
			try {
				for (SurfaceHolder.Callback cb : holder.getCallbacks())
					cb.surfaceCreated(holder);
				// the camera ends the stream after 20 frames: the view asks for it again
				assertTrue(waitFor(10000, () -> cam.log.stream().filter(l -> l.equals("HTTP /?action=stream")).count() >= 2));
				// At least 17 frames must have been counted.
				assertTrue(frames.get() + " frames", frames.get() >= 17);
			} finally {
				for (SurfaceHolder.Callback cb : holder.getCallbacks())
					cb.surfaceDestroyed(holder);
			}
		}
	}

	@Test
	public void destroyEndsTheUdpResolutionPolling() throws Exception {
		try (CameraStandIn cam = new CameraStandIn("127.0.0.1", false)) {
			// The camera never answers resolution requests, so the screen keeps polling with F6.
			cam.answersResolution = false;
			cam.start();
			open(cam);
			assertTrue(waitFor(8000, () -> logged(cam, "UDP F6")));
			ctl.pause().stop().destroy();
			ctl = null;
			Thread.sleep(2500); // a poll under way ends with its read's 2 s timeout
			// Counts the polls once any poll still running has ended; 2.5 s later the count must
			// be unchanged.
			long polls = cam.log.stream().filter(l -> l.startsWith("UDP F6")).count();
			Thread.sleep(2500);
			assertEquals(polls, cam.log.stream().filter(l -> l.startsWith("UDP F6")).count());
		}
	}

	@Test
	public void w5DataChecksumIsFfMinusBodyBytes() {
		// The head is not subtracted: for D1 with pix 4 and frame 15, 0xFF - 4 - 15 = 236 = 0xEC.
		W5Data d1 = new W5Data(new byte[4]);
		d1.SetControlHead((byte) 0xD1);
		d1.SetPix((byte) 4);
		d1.SetFrame((byte) 15);
		d1.SetControlCheckSum();
		assertArrayEquals(new byte[] { (byte) 0xD1, 4, 15, (byte) 0xEC }, d1.GetControlData());
		W5Data d2 = new W5Data(new byte[4]);
		d2.SetControlHead((byte) 0xD2);
		// With pix 0xFF and the frame byte 0, 0xFF - 0xFF leaves 0 in the checksum byte.
		d2.SetPix((byte) 0xFF);
		d2.SetControlCheckSum();
		assertEquals(0, d2.GetControlData()[3]);
		W5Data ver = new W5Data(new byte[5]);
		ver.SetControlHead((byte) 0xC2);
		// With the string form, the byte at index 4 is 0xFF minus the codes of v, e and r.
		ver.SetControlCheckSum("ver");
		assertEquals((byte) (0xFF - 'v' - 'e' - 'r'), ver.GetControlData()[4]);
	}
}
