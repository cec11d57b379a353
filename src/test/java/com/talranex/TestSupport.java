package com.talranex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.talranex.app.ETGlobal;
import com.talranex.control.MainMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.MediaStoreProvider;

/**
 * Plays Android's side as the system would: storage mounted, the media store, Wi-Fi on and
 * connected with an address, scan results, connectivity broadcasts. Also waits on the main looper
 * and writes screenshots.
 */
public final class TestSupport {
	/** The phone's own Wi-Fi address (the camera's stand-in is elsewhere on loopback). */
	public static final String PHONE_IP = "127.0.0.5";
	/**
	 * Matches the first scan result below and the SSID of a connected phone.
	 */
	public static final String CAMERA_SSID = "CAM-STANDIN";

	private TestSupport() {
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Storage, media store and Wi-Fi as a phone connected to the camera's network has them. */
	public static void phone(boolean wifiOn, boolean connected) throws Exception {
		// Mounted, so code that checks the storage state finds it writable.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// "media" is the MediaStore authority, so the app's MediaStore URIs resolve to this
		// provider.
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		WifiManager wm = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
		wm.setWifiEnabled(wifiOn);
		// Two networks are set: the camera's WPA2 at 2437 MHz and another WPA at 2412 MHz. Tests
		// count them.
		shadowOf(wm).setScanResults(Arrays.asList(
				ShadowScanResult.newInstance(CAMERA_SSID, "00:11:22:33:44:55", "[WPA2-PSK-CCMP][ESS]", -50, 2437),
				ShadowScanResult.newInstance("Office", "00:11:22:33:44:66", "[WPA-PSK-TKIP][ESS]", -70, 2412)));
		WifiInfo info = ShadowWifiInfo.newInstance();
		// When not connected, the WifiInfo stays empty: no address and no SSID.
		if (connected) {
			shadowOf(info).setInetAddress(InetAddress.getByName(PHONE_IP));
			shadowOf(info).setSSID(CAMERA_SSID);
			shadowOf(info).setRssi(-60);
		}
		shadowOf(wm).setConnectionInfo(info);
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, connected,
				connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ni);
		// When disconnected there is no active network, so getActiveNetworkInfo returns null.
		shadowOf(cm).setActiveNetworkInfo(connected ? ni : null);
	}

	/** MainMenu as Android starts it on a phone connected to the camera's Wi-Fi, its window focused. */
	public static MainMenu startMainMenu(String cameraIp) throws Exception {
		// The order matters: reset the state, set up the phone, create the activity, then
		// broadcast once its receivers exist.
		freshProcess(cameraIp);
		phone(true, true);
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		announceConnectivity();
		menu.onWindowFocusChanged(true);
		return menu;
	}

	/** The connectivity broadcast the system sends after a network change. */
	public static void announceConnectivity() {
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Idling runs the receivers the broadcast queued on the main looper.
		idle();
	}

	/** The app's shared state as a fresh process has it, with the camera at ip. */
	public static void freshProcess(String cameraIp) {
		// Closes the previous test's client so its socket does not stay open into this test.
		if (ETGlobal.mNetClient != null)
			ETGlobal.mNetClient.close();
		ETGlobal.mNetClient = null;
		ETGlobal.mTg = null;
		ETGlobal.ip = cameraIp;
		ETGlobal.mHost = "http://" + cameraIp + ":" + ETGlobal.port;
		ETGlobal.isHttp = false;
		ETGlobal.mIsConnected = false;
		ETGlobal.items.clear();
		ETGlobal.mDips.clear();
		ETGlobal.mDip = "";
		ETGlobal.mImages.clear();
		// A fresh process has no AsyncTask of an earlier test left (MainMenu's UDP search runs
		// ~5 s on the one serial executor and would queue ahead of this test's tasks).
		try {
			finishTasks();
		} catch (InterruptedException e) {
		}
		// A single-thread executor runs AsyncTasks one at a time, off the main thread. A shut-down
		// executor accepts no new tasks, so each test needs a new one.
		asyncTasks = Executors.newSingleThreadExecutor();
		ShadowPausedAsyncTask.overrideExecutor(asyncTasks);
	}

	private static ExecutorService asyncTasks;

	/** Waits until the AsyncTasks this test queued have run (call it when a test ends). */
	public static void finishTasks() throws InterruptedException {
		// asyncTasks is null before the first freshProcess. shutdown lets queued tasks finish but
		// takes no new ones; the wait lasts at most 60 s.
		if (asyncTasks != null) {
			asyncTasks.shutdown();
			asyncTasks.awaitTermination(60, TimeUnit.SECONDS);
		}
	}

	/** The named field of o, read by reflection. */
	@SuppressWarnings("unchecked")
	public static <T> T field(Object o, String name) {
		try {
			// getDeclaredField finds only fields declared on the object's own class, not inherited
			// ones.
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(o);
		} catch (ReflectiveOperationException e) {
			// A missing field fails the test as an assertion error.
			throw new AssertionError(e);
		}
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until cond holds or ms pass; returns whether it held. */
	public static boolean waitFor(long ms, BooleanSupplier cond) {
		// Uses wall-clock time. The condition is checked at least once, even for ms 0, and the
		// looper is idled before each check so posted results are seen.
		long end = System.currentTimeMillis() + ms;
		while (true) {
			idle();
			if (cond.getAsBoolean())
				return true;
			if (System.currentTimeMillis() > end)
				return false;
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				// An interrupt ends the wait as not met.
				return false;
			}
		}
	}

	/** Draws the activity's window into target/screens/name.png. */
	public static File screenshot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		// Before layout the root has zero size, so 800x480 is used instead.
		int w = root.getWidth() > 0 ? root.getWidth() : 800;
		int h = root.getHeight() > 0 ? root.getHeight() : 480;
		Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bm));
		// The path is relative to the working directory; an existing file of the same name is
		// overwritten.
		File dir = new File("target/screens");
		dir.mkdirs();
		File f = new File(dir, name + ".png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			// PNG is lossless, so the quality of 100 is ignored.
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}
}
