/*
 * Exercises WifiConnect on Robolectric's Wi-Fi manager, with the two scan results that phone()
 * sets up.
 */
package com.talranex.common.network.wifi;

import static com.talranex.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Public calls that nothing in the app calls: WifiConnect. */
@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest {

	@Test
	public void wifiConnectReplacesTheSavedNetworkAndEnablesIt() throws Exception {
		phone(true, true);
		WifiManager wm = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
		WifiConfiguration old = new WifiConfiguration();
		old.SSID = "\"Office\"";
		wm.addNetwork(old);
		WifiConnect wc = new WifiConnect(wm);
		assertEquals(2, wc.getWifiList().size());

		// Connecting to an already saved SSID with type 2 leaves a single saved network. The old
		// Office entry is replaced by a WPA-PSK one whose key is quoted.
		assertTrue(wc.Connect("Office", "secret12", 2));
		List<WifiConfiguration> saved = wm.getConfiguredNetworks();
		assertEquals(1, saved.size());
		WifiConfiguration c = saved.get(0);
		assertEquals("\"secret12\"", c.preSharedKey);
		assertTrue(c.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
		// The new network is the one last enabled.
		assertEquals(c.networkId, (int) shadowOf(wm).getLastEnabledNetwork().first);

		// Type 1 builds an open network, 3 puts the quoted key in the first WEP slot, and 4 gives
		// null.
		assertTrue(wc.CreateWifiInfo("Open", "", 1).allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
		assertEquals("\"wep\"", wc.CreateWifiInfo("W", "wep", 3).wepKeys[0]);
		assertNull(wc.CreateWifiInfo("X", "", 4));

		wc.disconnectWifi(c.networkId);
		assertFalse(shadowOf(wm).isNetworkEnabled(c.networkId));
	}
}
