/*
 * Checks the camera-reply parsers in Protocol under Robolectric, which supplies the Context for
 * string resources. Resolution lists come from either a JSON reply or a text reply and come back
 * sorted, with the current resolution also written to the static ETGlobal.mDip. Control entries
 * become LeftSetting objects. Because mDip is shared static state, each test that checks it either
 * reads it right after the call that writes it or sets it first.
 */
package com.talranex.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.talranex.android.R;
import com.talranex.app.ETGlobal;
import com.talranex.model.data.LeftSetting;
import com.talranex.model.data.RightDip;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {
	static final String JSON = "{\"formats\":[{\"current\":\"true\",\"currentResolution\":\"1\",\"resolutions\":"
			+ "{\"0\":\"1280x720\",\"1\":\"640x480\",\"2\":\"320x240\"}}],\"controls\":["
			+ "{\"id\":\"9963776\",\"name\":\"Brightness\",\"min\":0,\"max\":255,\"value\":120,\"default\":110,\"step\":1},"
			+ "{\"id\":\"10094858\",\"name\":\"Focus (absolute)\",\"min\":0,\"max\":256,\"value\":7,\"default\":0,\"step\":1}]}";

	@Test
	public void cameraJsonGivesResolutionsAndSettings() {
		Context context = RuntimeEnvironment.getApplication();
		List<RightDip> dips = Protocol.exW5PhotoSettingV2(JSON);
		// currentResolution "1" selects the entry under key "1", so mDip becomes 640x480 as a side
		// effect of the parse.
		assertEquals("640x480", ETGlobal.mDip);
		assertEquals(3, dips.size());
		assertEquals("320x240", dips.get(0).mName);
		assertEquals("640x480", dips.get(1).mName);
		// The list is sorted by size, yet each entry keeps its JSON key in i.
		assertEquals(1, dips.get(1).i);
		assertEquals("1280x720", dips.get(2).mName);

		List<LeftSetting> settings = Protocol.parsetoLeftSetting(context, JSON);
		assertEquals(2, settings.size());
		LeftSetting brightness = settings.get(0);
		// The raw name Brightness is shown through a string resource, while mKey keeps the raw
		// name followed by "=".
		assertEquals(context.getString(R.string.str_setting_brightness), brightness.mName);
		assertEquals("Brightness=", brightness.mKey);
		assertEquals(120, brightness.mCurrentValue);
		assertEquals(110, brightness.mDefaultValue);
		assertTrue(brightness.mIsHide);
		assertFalse(settings.get(1).mIsHide);
	}

	static List<String> names(List<RightDip> dips) {
		List<String> n = new ArrayList<>();
		for (RightDip d : dips)
			n.add(d.mName);
		return n;
	}

	@Test
	public void textResolutionListSortedWithoutTheExcludedOne() {
		// In the text reply each "width, height" line is followed by a "1/N" frame-rate line; the
		// 1280x1024 entry is left out of the result.
		List<RightDip> dips = Protocol.exW5PhotoSetting("[uvc_stream]\nformats}\n"
				+ "{ discrete: width = 1280, height = 720}:\n1/15\n{ discrete: width = 640, height = 480}:\n1/30\n"
				+ "{ discrete: width = 1280, height = 1024}:\n1/10\n{pixelformat MJPG}");
		assertEquals(List.of("640x480", "1280x720"), names(dips));
		// The 1/30 line under 640x480 becomes f = 30.
		assertEquals(30, dips.get(0).f);
	}

	@Test
	public void jsonResolutionEdgeCases() {
		// Cleared first so the check below shows that empty, non-JSON and not-current inputs leave
		// mDip untouched.
		ETGlobal.mDip = "";
		assertTrue(Protocol.exW5PhotoSettingV2("").isEmpty());
		assertTrue(Protocol.exW5PhotoSettingV2("not json").isEmpty());
		assertTrue(Protocol.exW5PhotoSettingV2("{\"formats\":[{\"current\":\"false\",\"currentResolution\":\"0\","
				+ "\"resolutions\":{\"0\":\"640x480\"}}]}").isEmpty());
		assertEquals("", ETGlobal.mDip);
		List<RightDip> dips = Protocol.exW5PhotoSettingV2("{\"formats\":[{\"current\":\"true\",\"currentResolution\":\"1\","
				+ "\"resolutions\":{\"0\":\"1280x1024\",\"1\":\"2592x1944\",\"2\":\"1920x1080\"}}]}");
		// 1280x1024 is dropped here too, and 1920x1080 sorts before 2592x1944 even though it has
		// the higher key.
		assertEquals(List.of("1920x1080", "2592x1944"), names(dips));
		assertEquals("2592x1944", ETGlobal.mDip);
		// 2592x1944 keeps its key 1 after sorting.
		assertEquals(1, dips.get(1).i);
	}

	@Test
	public void sortRightDipPutsKnownSizesFirstInTheirOrder() {
		List<RightDip> dips = new ArrayList<>();
		for (String n : new String[] { "999x1", "1920x1080", "320x240", "5x5" })
			dips.add(new RightDip(n, false, true, 0, 0, 24, 0));
		// Known sizes come first in a fixed order, 320x240 before 1920x1080, and the unknown 999x1
		// and 5x5 follow in their input order.
		assertEquals(List.of("320x240", "1920x1080", "999x1", "5x5"), names(Protocol.sortRightDip(dips)));
		// A null list is passed back as null instead of raising.
		assertEquals(null, Protocol.sortRightDip(null));
	}

	@Test
	public void smallParsersAndNames() {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals("CAM", Protocol.GetJSONVaule("{\"ssid\":\"CAM\"}", "ssid"));
		// A missing key and text that is not JSON both give an empty string.
		assertEquals("", Protocol.GetJSONVaule("{\"ssid\":\"CAM\"}", "passwd"));
		assertEquals("", Protocol.GetJSONVaule("<html>", "ssid"));

		ApClientData ap = Protocol.parsetoApclient("{\"ap\":\"1\",\"ip\":\"127.0.0.3\",\"ssid\":\"Home\"}");
		assertEquals("1", ap.getAp());
		assertEquals("127.0.0.3", ap.getIp());
		assertEquals("Home", ap.getSsid());
		// Empty input still yields an ApClientData, with a null SSID.
		assertEquals(null, Protocol.parsetoApclient("").getSsid());

		// A known control name maps to its string resource, while an unknown one such as Rotate
		// comes back unchanged.
		assertEquals(context.getString(R.string.str_setting_zoom), Protocol.getLeftName(context, "Zoom, Absolute"));
		assertEquals("Rotate", Protocol.getLeftName(context, "Rotate"));
		assertTrue(Protocol.parsetoLeftSetting(context, "").isEmpty());
		// The Hue entry lacks min, max, value, default and step and is left out, so one setting
		// remains.
		assertEquals(1, Protocol.parsetoLeftSetting(context, "{\"controls\":[{\"id\":\"1\",\"name\":\"Gain\",\"min\":0,"
				+ "\"max\":9,\"value\":1,\"default\":1,\"step\":1},{\"id\":\"2\",\"name\":\"Hue\"}]}").size());
	}
}
