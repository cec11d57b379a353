/*
 * Covers HelpAndTestActivity's two screens: the help image picked for each default locale,
 * dragging that scrolls the shown slice, and a swipe made while the image is still loading. It
 * also checks the Test activity's remapping of an image onto a sample palette, including the rank
 * calculation for large inputs.
 */
package com.talranex.control;

import static com.talranex.TestSupport.*;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talranex.android.BuildConfig;
import com.talranex.android.R;
import com.talranex.common.tools.ETVersion;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HelpAndTestActivityTest {

	/**
	 * The tests change the default locale and ETVersion.sOEM, both static and seen by later tests,
	 * so each test ends with them reset.
	 */
	@After
	public void restore() {
		Locale.setDefault(Locale.US);
		ETVersion.sOEM = BuildConfig.OEM_CODE;
	}

	private static Bitmap shown(ImageView v) {
		return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap() : null;
	}

	/**
	 * Decodes a help image as RGB_565, the form the pixel comparisons below expect to match the
	 * shown image.
	 */
	private static Bitmap help(int res) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inPreferredConfig = Bitmap.Config.RGB_565;
		return BitmapFactory.decodeResource(app().getResources(), res, o);
	}

	private static void touch(View v, int action, float y) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 100, y, 0));
	}

	@Test
	public void helpImageFollowsTheLanguageAndScrollsByDragging() throws Exception {
		Locale[] locales = { Locale.US, Locale.SIMPLIFIED_CHINESE, Locale.TRADITIONAL_CHINESE, Locale.JAPAN,
				Locale.GERMANY };
		int[] images = { R.drawable.helpbg_en, R.drawable.helpbg_cn, R.drawable.helpbg_tw, R.drawable.helpbg_ja,
				R.drawable.helpbg_de };
		for (int i = 0; i < locales.length; i++) {
			Locale.setDefault(locales[i]);
			HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
			ImageView iv = help.findViewById(R.id.imageHelp);
			assertTrue(waitFor(5000, () -> shown(iv) != null));
			// The locale names the failing case in the assertion message.
			assertEquals(locales[i].toString(), help(images[i]).getPixel(0, 0), shown(iv).getPixel(0, 0));
		}

		ETVersion.sOEM = ETVersion.OEM.GXCapture;
		// The loop left GERMANY as the default locale, so the German image is the one shown here.
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		TextView info = help.findViewById(R.id.info);
		assertEquals(View.VISIBLE, info.getVisibility());
		assertEquals(help.getString(R.string.hlep_info), info.getText().toString());
		ImageView iv = help.findViewById(R.id.imageHelp);
		assertTrue(waitFor(5000, () -> shown(iv) != null));
		Bitmap top = shown(iv);
		touch(iv, MotionEvent.ACTION_DOWN, 400);
		touch(iv, MotionEvent.ACTION_MOVE, 100);
		assertTrue(waitFor(5000, () -> shown(iv) != top));
		Bitmap full = help(R.drawable.helpbg_de);
		// Dragging from y 400 to 100 scrolls by 300. The view must then show the full German image
		// from row 300 down, as tall as the shown bitmap.
		assertTrue(shown(iv).sameAs(Bitmap.createBitmap(full, 0, 300, full.getWidth(), shown(iv).getHeight())));
		assertFalse(shown(iv).sameAs(top));
	}

	@Test
	public void aSwipeBeforeTheHelpImageHasLoadedIsIgnored() {
		ActivityController<HelpActivity> c = Robolectric.buildActivity(HelpActivity.class);
		ImageView iv;
		// Holding the asset manager's lock keeps the loader thread from opening the image, so both
		// touch events reach the view before any bitmap exists. The wait after the block checks
		// that the image still loads.
		synchronized (c.get().getAssets()) { // the loader thread waits to open the image
			iv = c.setup().get().findViewById(R.id.imageHelp);
			touch(iv, MotionEvent.ACTION_DOWN, 400);
			touch(iv, MotionEvent.ACTION_MOVE, 100);
		}
		assertTrue(waitFor(5000, () -> shown(iv) != null));
	}

	@Test
	public void testActivityShowsTheRemappedImage() throws Exception {
		com.talranex.control.Test t = Robolectric.buildActivity(com.talranex.control.Test.class).setup().get();
		Bitmap result = shown(t.findViewById(R.id.id));
		Bitmap source = BitmapFactory.decodeResource(t.getResources(), R.drawable.img);
		Bitmap sample = BitmapFactory.decodeResource(t.getResources(), R.drawable.t2);
		Set<Integer> palette = new HashSet<>();
		// The colours of the sample image form the allowed palette.
		for (int x = 0; x < sample.getWidth(); x++)
			for (int y = 0; y < sample.getHeight(); y++)
				palette.add(sample.getPixel(x, y));
		// Each result pixel must come from the palette, at least one must differ from the source,
		// and more than one palette colour must be used.
		Set<Integer> used = new HashSet<>();
		boolean changed = false;
		for (int x = 0; x < source.getWidth(); x++)
			for (int y = 0; y < source.getHeight(); y++) {
				int v = result.getPixel(x, y);
				assertTrue(palette.contains(v));
				used.add(v);
				changed |= v != source.getPixel(x, y);
			}
		assertTrue(changed);
		assertTrue(used.size() > 1);

		// 50000 source pixels and samples each, as in large images: rank times count passes 2^31
		List<Integer> values = new ArrayList<>();
		for (int i = 0; i < 50000; i++)
			values.add(i);
		t.sortedPixels = values;
		Method getV = com.talranex.control.Test.class.getDeclaredMethod("getV", int.class, List.class);
		getV.setAccessible(true);
		// 49999 times 50000 is 2,499,950,000, above 2,147,483,647, yet the top rank must still map
		// to the last value, 49999.
		assertEquals(49999, getV.invoke(t, 49999, values));
	}
}
