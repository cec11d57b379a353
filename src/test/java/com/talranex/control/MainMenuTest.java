package com.talranex.control;

import static com.talranex.TestSupport.*;
import static org.junit.Assert.*;

import com.talranex.app.ETGlobal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.CameraStandIn;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	private MainMenu start(String cameraIp) throws Exception {
		freshProcess(cameraIp);
		phone(true, true);
		ActivityController<MainMenu> c = Robolectric.buildActivity(MainMenu.class).setup();
		announceConnectivity();
		c.get().onWindowFocusChanged(true);
		return c.get();
	}

	@Test
	public void probeFindsHttpFirmwareAndItsResolutions() throws Exception {
		try (CameraStandIn cam = new CameraStandIn("127.0.0.1", true)) {
			cam.start();
			MainMenu menu = start("127.0.0.1");
			assertTrue(waitFor(8000, () -> ETGlobal.isHttp && "640x480".equals(ETGlobal.mDip)));
			assertEquals("T" + cam.version, MainMenu.strFW.replace(" ", ""));
			screenshot(menu, "mainmenu");
		}
	}

	@Test
	public void probeFallsBackToUdpFirmwareVersion() throws Exception {
		try (CameraStandIn cam = new CameraStandIn("127.0.0.1", false)) {
			cam.start();
			start("127.0.0.1");
			assertTrue(waitFor(8000, () -> ("U" + cam.version).equals(MainMenu.strFW)));
			assertFalse(ETGlobal.isHttp);
		}
	}
}
