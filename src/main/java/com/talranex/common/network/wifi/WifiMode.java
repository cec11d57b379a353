package com.talranex.common.network.wifi;

/**
 * One camera Wi-Fi setting: the key text and its value, sent as "key value".
 */
public class WifiMode {
	public String mKey;
	public String mValue;

	public WifiMode(String key, String value) {
		mKey = key;
		mValue = value;
	}
}
