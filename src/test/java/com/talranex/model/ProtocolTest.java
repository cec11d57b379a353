package com.talranex.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.talranex.android.R;
import com.talranex.app.ETGlobal;
import com.talranex.model.data.LeftSetting;
import com.talranex.model.data.RightDip;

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
		assertEquals("640x480", ETGlobal.mDip);
		assertEquals(3, dips.size());
		assertEquals("320x240", dips.get(0).mName);
		assertEquals("640x480", dips.get(1).mName);
		assertEquals(1, dips.get(1).i);
		assertEquals("1280x720", dips.get(2).mName);

		List<LeftSetting> settings = Protocol.parsetoLeftSetting(context, JSON);
		assertEquals(2, settings.size());
		LeftSetting brightness = settings.get(0);
		assertEquals(context.getString(R.string.str_setting_brightness), brightness.mName);
		assertEquals("Brightness=", brightness.mKey);
		assertEquals(120, brightness.mCurrentValue);
		assertEquals(110, brightness.mDefaultValue);
		assertTrue(brightness.mIsHide);
		assertFalse(settings.get(1).mIsHide);
	}
}
