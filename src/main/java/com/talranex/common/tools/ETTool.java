/*
 * Static helpers used across the screens: forcing English for some OEM builds, converting dp to
 * pixels, reading the phone's Wi-Fi IPv4 address through the application context, and showing a
 * one-button dialog.
 */
package com.talranex.common.tools;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.talranex.app.KoPaApplication;
import com.talranex.view.dialog.MAlertDialog;

import java.util.Locale;

/**
 * Small helpers shared by the screens.
 */
public class ETTool {

	/** Optex and iJcam always show English. */
	public static void updateCurrentLanguage(Context context) {
		if (ETVersion.sOEM == ETVersion.OEM.Optex || ETVersion.sOEM == ETVersion.OEM.iJcam) {
			Resources resources = context.getResources();
			Configuration config = resources.getConfiguration();
			config.locale = Locale.ENGLISH;
			resources.updateConfiguration(config, resources.getDisplayMetrics());
		}
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel: 3dp at density 1.5 is 4.5, and adding 0.5 gives
		// 5.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * The phone's own Wi-Fi address as text, or "" when it has none.
	 */
	public static String getLocalIpAddress(boolean useIPv4) {
		WifiManager wm = (WifiManager) KoPaApplication.getAppContext().getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wm == null ? null : wm.getConnectionInfo();
		// A missing Wi-Fi manager or missing connection info counts as address 0, the same as not
		// connected.
		int ip = info == null ? 0 : info.getIpAddress();
		if (ip == 0)
			return "";
		// The int holds the first octet in its lowest byte, e.g. 0x0101A8C0 gives 192.168.1.1.
		return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
	}

	/** A one-button message. */
	public static void MessageBox(Context context, float scale, String text, String btnText, boolean cancelable) {
		MAlertDialog.makeText(context, text, btnText);
	}
}
