/*
 * Wraps an Android WifiManager to join a network by SSID and password, disconnect, and read scan
 * results and the current network id. Connect builds a configuration through CreateWifiInfo,
 * removes any saved entry whose quoted SSID matches via IsExsits, then adds and enables the new
 * one. The WifiInfo is read once in the constructor, so getNetworkId reports the connection as it
 * was when this object was made.
 */
package com.talranex.common.network.wifi;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.util.Iterator;
import java.util.List;

public class WifiConnect {
	private List<ScanResult> listResult;
	private WifiManager mWifiManager;
	private WifiInfo mWifiInfo;

	public WifiConnect(WifiManager wifiManager) {
		mWifiManager = wifiManager;
		mWifiInfo = mWifiManager.getConnectionInfo();
	}

	// WiFi连接，ssid为网络名称，password为网络密码，type为网络加密类型，1无，2WPA，3WEP
	WifiConfiguration CreateWifiInfo(String SSID, String Password,
			int Type) {
		WifiConfiguration config = new WifiConfiguration();
		config.allowedAuthAlgorithms.clear();
		config.allowedGroupCiphers.clear();
		config.allowedKeyManagement.clear();
		config.allowedPairwiseCiphers.clear();
		config.allowedProtocols.clear();
		// WifiManager keeps ASCII SSIDs wrapped in double quotes, and IsExsits compares against
		// the same quoted form.
		config.SSID = "\"" + SSID + "\"";

		if (Type == 1) {
			// NONE
			config.wepKeys[0] = "";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.wepTxKeyIndex = 0;
		} else if (Type == 3) {
			// WEP
			config.wepKeys[0] = "\"" + Password + "\"";
			config.hiddenSSID = true;
			System.out.println("111111111111111111111111");
			config.allowedAuthAlgorithms
					.set(WifiConfiguration.AuthAlgorithm.SHARED);
			config.allowedGroupCiphers
					.set(WifiConfiguration.GroupCipher.WEP40);
			config.allowedGroupCiphers
					.set(WifiConfiguration.GroupCipher.WEP104);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.wepTxKeyIndex = 0;
			System.out.println(config);
		} else if (Type == 2) {
			// WPA
			config.preSharedKey = "\"" + Password + "\"";
			config.hiddenSSID = true;
			config.allowedAuthAlgorithms
					.set(WifiConfiguration.AuthAlgorithm.OPEN);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			config.allowedPairwiseCiphers
					.set(WifiConfiguration.PairwiseCipher.TKIP);
			config.allowedPairwiseCiphers
					.set(WifiConfiguration.PairwiseCipher.CCMP);
			config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
			config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
		} else {
			return null;
		}

		return config;
	}

	WifiConfiguration IsExsits(String SSID) {
		List<WifiConfiguration> existingConfigs = mWifiManager
				.getConfiguredNetworks();
		WifiConfiguration existingConfig = null;
		for (Iterator iterator = existingConfigs.iterator(); iterator
				.hasNext();) {
			existingConfig = (WifiConfiguration) iterator.next();
			// Returns the first saved configuration with this SSID, or null when none matches.
			if (existingConfig.SSID.equals("\"" + SSID + "\""))
				return existingConfig;
		}
		return null;
	}

	private boolean OpenWifi() {
		boolean bRet = true;
		if (!mWifiManager.isWifiEnabled()) {
			// Asks for Wi-Fi only when it is off; the result is false only if that request is
			// refused.
			bRet = mWifiManager.setWifiEnabled(true);
		}
		return bRet;
	}

	public boolean Connect(String SSID, String password, int mode) {

		if (!OpenWifi()) {
		}
		Log.v("", SSID + "aaaaaaaaaaaaaaaaaaaaa");
		WifiConfiguration wifiConfig = CreateWifiInfo(SSID,
				password, mode);

		// Removing the saved entry first keeps a second entry for the same SSID from being added,
		// so the new password and security type apply.
		WifiConfiguration tempConfig = IsExsits(SSID);
		if (tempConfig != null) {
			mWifiManager.removeNetwork(tempConfig.networkId);
		}
		int netid = mWifiManager.addNetwork(wifiConfig);
		System.out.println(netid);
		mWifiManager.startScan();
		List<WifiConfiguration> wifiConfigurations = mWifiManager
				.getConfiguredNetworks();
		Iterator<WifiConfiguration> iterator = wifiConfigurations.iterator();
		// With disableOthers true this becomes the only enabled network; saveConfiguration then
		// persists the added entry.
		boolean bRet = mWifiManager.enableNetwork(netid, true);
		mWifiManager.saveConfiguration();

		return bRet;
	}

	public void disconnectWifi(int netId) {
		mWifiManager.disableNetwork(netId);
		mWifiManager.disconnect();
	}

	// 获取当前网络ID
	public int getNetworkId() {
		// Returns 0 when no WifiInfo was available at construction.
		return mWifiInfo == null ? 0 : mWifiInfo.getNetworkId();
	}

	// 当前扫描列表
	public List<ScanResult> getWifiList() {
		// startScan only requests a scan, so getScanResults may return results from an earlier
		// scan.
		mWifiManager.startScan();
		listResult = mWifiManager.getScanResults();
		return listResult;
	}

}
