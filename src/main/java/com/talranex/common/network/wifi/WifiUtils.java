/*
 * Wraps WifiManager and ConnectivityManager for the main menu. It checks Wi-Fi and switches it on,
 * lists nearby network names, routes the process over Wi-Fi, and connects either to a saved
 * configuration or through WifiConnect with a password.
 */
package com.talranex.common.network.wifi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Wi-Fi state, scan and connect for the main menu.
 */
public class WifiUtils {
	private WifiManager mWifiManager;
	private ConnectivityManager mConnectivityManager;

	public WifiUtils(Context context) {
		mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	public boolean isWifiEnable() {
		return mWifiManager.isWifiEnabled();
	}

	public void enableWifi() {
		mWifiManager.setWifiEnabled(true);
	}

	public boolean isConnectWifi() {
		NetworkInfo info = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Missing Wi-Fi network info counts as not connected.
		return info != null && info.isConnected();
	}

	/** Sends the process's traffic over Wi-Fi rather than mobile data. */
	public void bindWifiNetwork() {
		// Binds to the first Wi-Fi network found; when there is none, the binding stays as it was.
		for (Network network : mConnectivityManager.getAllNetworks()) {
			NetworkInfo info = mConnectivityManager.getNetworkInfo(network);
			if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
				mConnectivityManager.bindProcessToNetwork(network);
				return;
			}
		}
	}

	public List<String> getScanWifiResult() {
		// The scan runs in the background; the loop reads the results WifiManager already holds.
		mWifiManager.startScan();
		List<String> ssids = new ArrayList<String>();
		for (ScanResult result : mWifiManager.getScanResults()) {
			// Empty SSIDs are skipped, and a name seen on several access points is listed once, in
			// the order first seen.
			if (result.SSID.length() > 0 && !ssids.contains(result.SSID))
				ssids.add(result.SSID);
		}
		return ssids;
	}

	public WifiInfo getCurrentWifiInfo() {
		return mWifiManager.getConnectionInfo();
	}

	/** The saved network with this SSID, or null. */
	public WifiConfiguration IsExsits(String ssid) {
		return new WifiConnect(mWifiManager).IsExsits(ssid);
	}

	public boolean connectNetwork(WifiConfiguration config) {
		// Uses the saved configuration's networkId, so config must be a saved entry such as one
		// from IsExsits; passing true asks the system to connect to it in place of other networks.
		return mWifiManager.enableNetwork(config.networkId, true);
	}

	/** Connects to a WPA network with its password. */
	public boolean connectWifiTest(String ssid, String password) {
		return new WifiConnect(mWifiManager).Connect(ssid, password, 2);
	}
}
