package com.talranex.common.network.wifi;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * WifiManager wrapper for the connected network, the scan list and adding a network.
 */
public class ETWifiMg {
	private WifiManager mWifiManager;

	public ETWifiMg(Context context) {
		// The application context, so the manager does not hold on to an activity.
		mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	public void openWifi() {
		if (!mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(true);
		}
	}

	public String getAPSSID() {
		// The SSID may come in double quotes, as WifiInfo returns it.
		return mWifiManager.getConnectionInfo().getSSID();
	}

	public int getRssi() {
		return mWifiManager.getConnectionInfo().getRssi();
	}

	public void startScan() {
		// Results come later; getWifiList returns what the last finished scan found.
		mWifiManager.startScan();
	}

	public List<ScanResult> getWifiList() {
		return mWifiManager.getScanResults();
	}

	/** The network's authentication as the camera's ApCliAuthMode names it. */
	public String getSecurity(ScanResult result) {
		String caps = result.capabilities;
		// WPA2 is tested first, since a WPA2 network's capability text also contains WPA.
		if (caps.contains("WPA2"))
			return "WPA2PSK";
		if (caps.contains("WPA"))
			return "WPAPSK";
		if (caps.contains("WEP"))
			return "SHARED";
		return "OPEN";
	}

	/** Type: 1 open, 2 WPA, 3 WEP. */
	public WifiConfiguration CreateWifiInfo(String ssid, String password, int type) {
		return new WifiConnect(mWifiManager).CreateWifiInfo(ssid, password, type);
	}

	/** Adds the network and connects to it. */
	public boolean addNetwork(WifiConfiguration config) {
		// addNetwork returns -1 on failure, and enableNetwork then fails too; true asks the system
		// to drop other networks for this one.
		int netId = mWifiManager.addNetwork(config);
		return mWifiManager.enableNetwork(netId, true);
	}
}
