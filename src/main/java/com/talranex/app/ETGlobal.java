package com.talranex.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;

import com.talranex.common.network.wifi.ETUDPClient;
import com.talranex.common.tools.ETWindow;
import com.talranex.model.data.LeftSetting;
import com.talranex.model.data.RightDip;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide state shared by the screens: the camera's address and clients, its settings and
 * resolutions, the screen size and the user's switches.
 */
public class ETGlobal {
	/** The camera's default address and the search's broadcast address (system properties). */
	public static final String sDefaultIp = System.getProperty("camera.ip", "10.10.1.1");
	public static final String sBroadcast = System.getProperty("camera.broadcast", "255.255.255.255");
	/**
	 * mHost is built once when the class loads, so changing ip or port later leaves it unchanged.
	 */
	public static String ip = sDefaultIp;
	public static String port = "8196";
	public static String mHost = "http://" + ip + ":" + port;

	/** UDP client of the camera; mTg is the same object. */
	public static ETUDPClient mNetClient = null;
	public static ETUDPClient mTg = null;

	public static boolean isHttp = false;
	public static boolean mIsConnected = false;
	public static boolean sIsDebug = false;

	/** Settings rows of the left panel and resolutions of the right panel. */
	public static List<LeftSetting> items = new ArrayList<LeftSetting>();
	public static List<RightDip> mDips = new ArrayList<RightDip>();
	public static String mDip = "";

	/** Resolution names in the order of the UDP firmware's index. */
	public static final String[] resolution = { "320x240", "640x480", "800x600", "1024x768", "1280x720", "1280x960",
			"1280x1024", "1600x1200", "1920x1080" };

	/** The current resolution as the parsers store it: for "640x480", mVideoH is 640 and mVideoW 480. */
	public static int mVideoW = 480;
	public static int mVideoH = 640;
	public static int mVideoF = 30;
	public static int mVideoI = 0;

	/** Frames waiting to be recorded, the last one written, and the record period in ms. */
	public static List<Object> mImages = new ArrayList<Object>();
	public static byte[] mImageBk = null;
	/**
	 * 66 ms is about 15 frames per second.
	 */
	public static int mDelay = 66;

	/** Screen width, height and density. */
	public static int W = 0;
	/**
	 * W and H stay 0, and D stays 1, until GetWindowHeight has run.
	 */
	public static int H = 0;
	public static float D = 1;

	public static boolean isPicToPhoto = true;
	public static boolean isSimpleName = false;

	/** Sets the screen figures (landscape) and returns the height. */
	public static int GetWindowHeight(Activity activity) {
		DisplayMetrics dm = ETWindow.GetWindowMetrics(activity);
		// The longer side is taken as width whatever the current orientation, so the figures are
		// landscape ones.
		W = Math.max(dm.widthPixels, dm.heightPixels);
		H = Math.min(dm.widthPixels, dm.heightPixels);
		D = dm.density;
		return H;
	}

	public static int getCurrentapiVersion() {
		return Build.VERSION.SDK_INT;
	}

	/** Announces a new picture to the media scanner. */
	public static void galleryAddPic(Context context, String path) {
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		intent.setData(Uri.fromFile(new File(path)));
		context.sendBroadcast(intent);
	}

	/** Announces every picture of a folder again, so records made before the bytes were written get their size. */
	public static void galleryAddPicFolder(Context context, String folder) {
		// Null when the folder is missing; subfolders are skipped, not walked.
		File[] files = new File(folder).listFiles();
		if (files == null)
			return;
		for (File f : files) {
			if (f.isFile())
				galleryAddPic(context, f.getPath());
		}
	}
}
