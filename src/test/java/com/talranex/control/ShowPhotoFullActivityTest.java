/*
 * Checks the full-size photo pager reached by tapping a photo in the list: its "n of m" title, the
 * tagged buttons of its bottom bar, tap-to-hide bars, export and delete, email, and the photo
 * editor it hands off to. open writes three photos, taps one row, and builds the full view from
 * the intent that tap started. It keeps the screen and its url extra in fields that click and
 * title then use. Folders, images, confirmation and MediaStore counts come from the
 * ShowPhotoActivityTest helpers.
 */
package com.talranex.control;

import static com.talranex.TestSupport.*;
import static com.talranex.control.ShowPhotoActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.dorvevio.picturetest.EditPhotoMainActivity;
import com.talranex.android.R;
import com.talranex.common.image.PhotoView;
import com.talranex.common.tools.ETVersion;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShowPhotoFullActivityTest {
	/**
	 * Tags that click looks up with findViewWithTag inside the bottom bar; tag 6 is not used here.
	 */
	private static final int EMAIL = 1, PREVIOUS = 2, NEXT = 3, EXPORT = 4, DELETE = 5, EDIT = 7;

	/**
	 * Set by open and read by click, title and the tests, so open must run before any of them.
	 */
	private ShowPhotoFullActivity full;
	private String url;

	/** Three photos in the list, a tap on row pos, the full view it starts. */
	private ShowPhotoFullActivity open(Intent listIntent, int pos) throws Exception {
		// The three photos are rewritten on every call, so a second open within one test
		// overwrites the same files.
		for (String n : new String[] { "p1.jpg", "p2.jpg", "p3.jpg" })
			jpeg(new File(appDir("images"), n), 64, 48);
		ShowPhotoActivity list = Robolectric.buildActivity(ShowPhotoActivity.class, listIntent).setup().get();
		row((GridView) list.findViewById(R.id.gridView), pos).performClick();
		Intent intent = shadowOf(list).getNextStartedActivity();
		url = intent.getStringExtra("url");
		full = Robolectric.buildActivity(ShowPhotoFullActivity.class, intent).setup().get();
		idle();
		return full;
	}

	/**
	 * Buttons are found by tag under lay_bottom, not by id; idle lets a page change or dialog
	 * settle before the title is read.
	 */
	private void click(int tag) {
		full.findViewById(R.id.lay_bottom).findViewWithTag(tag).performClick();
		idle();
	}

	private String title() {
		return ((TextView) full.findViewById(R.id.tx_guide)).getText().toString();
	}

	/**
	 * A down and an up at the same point, 50 ms apart and sent straight to the view, make a single
	 * tap.
	 */
	private void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	@Test
	public void pagerOpensOnTheUrlTitleCountsAndPreviousNextStopAtTheEnds() throws Exception {
		open(fromMediaPopup(R.id.bntPhoto), 1);
		// Tapping row 1 opens the pager on the second of three photos.
		assertEquals("2 of 3", title());
		ViewGroup bar = full.findViewById(R.id.lay_bottom);
		int[] at = new int[2];
		// Each bar button must fit inside the bar's width, so no button is pushed past its edge.
		for (int i = 0; i < bar.getChildCount(); i++) {
			bar.getChildAt(i).getLocationOnScreen(at);
			assertTrue(at[0] >= 0 && at[0] + bar.getChildAt(i).getWidth() <= bar.getWidth());
		}
		// EDIT starts the editor with the current photo's path as photoPath.
		click(EDIT);
		Intent edit = shadowOf(full).getNextStartedActivity();
		assertEquals(EditPhotoMainActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(url, edit.getStringExtra("photoPath"));
		click(PREVIOUS);
		assertEquals("1 of 3", title());
		// At the first photo, PREVIOUS leaves the title unchanged; at the last, NEXT does the
		// same.
		click(PREVIOUS);
		assertEquals("1 of 3", title());
		click(NEXT);
		click(NEXT);
		assertEquals("3 of 3", title());
		click(NEXT);
		assertEquals("3 of 3", title());

		// a tap on the photo hides both bars, the next shows them
		ViewGroup pager = full.findViewById(R.id.vp_photos);
		// The pager's first child is the PhotoView that receives the taps.
		PhotoView photo = (PhotoView) pager.getChildAt(0);
		tap(photo);
		assertEquals(View.GONE, full.findViewById(R.id.lay_bottom).getVisibility());
		assertEquals(View.GONE, full.findViewById(R.id.lay_top_banner).getVisibility());
		tap(photo);
		assertEquals(View.VISIBLE, full.findViewById(R.id.lay_bottom).getVisibility());
		assertEquals(View.VISIBLE, full.findViewById(R.id.lay_top_banner).getVisibility());
		full.findViewById(R.id.btn_album).performClick();
		assertTrue(full.isFinishing());

		// PTI names the photo in the title
		Intent listIntent = fromMediaPopup(R.id.bntPhoto);
		// sOEM is set after fromMediaPopup, which resets it, so PTI still applies when this full
		// view opens; position 2 is the third photo.
		ETVersion.sOEM = ETVersion.OEM.PTI;
		open(listIntent, 2);
		// For PTI the title is "No.", the file name without .jpg, then the count in brackets; a
		// url ending in p3.jpg gives No.p3(3 of 3).
		assertEquals("No." + new File(url).getName().replace(".jpg", "") + "(3 of 3)", title());
	}

	@Test
	public void anUnknownUrlOpensTheFirstPhotoAndAnUndecodablePageCanBeLeft() throws Exception {
		fromMediaPopup(R.id.bntPhoto);
		jpeg(new File(appDir("images"), "p1.jpg"), 64, 48);
		Intent intent = new Intent(app(), ShowPhotoFullActivity.class);
		// A url that matches no listed file still opens, on the first photo; only p1.jpg exists
		// here, so the title is 1 of 1.
		full = Robolectric.buildActivity(ShowPhotoFullActivity.class, intent.putExtra("url", "/gone.jpg")).setup().get();
		assertEquals("1 of 1", title());

		jpeg(new File(appDir("images"), "p2.jpg"), 64, 48);
		jpeg(new File(appDir("images"), "p3.jpg"), 64, 48);
		File empty = new File(appDir("images"), "empty.jpg");
		empty.createNewFile();
		// The same intent is reused, with url now pointing at the zero-byte file; the folder holds
		// four files.
		full = Robolectric.buildActivity(ShowPhotoFullActivity.class, intent.putExtra("url", empty.getPath())).setup().get();
		ViewPager pager = full.findViewById(R.id.vp_photos);
		// at is where the pager opened, and the jump goes to the far end. At index 0 or 1 it jumps
		// to index 3 and expects 4 of 4; otherwise it jumps to index 0 and expects 1 of 4.
		int at = pager.getCurrentItem();
		pager.setCurrentItem(at < 2 ? 3 : 0, false); // the pager drops the undecodable page
		idle();
		assertEquals((at < 2 ? 4 : 1) + " of 4", title());
	}

	@Test
	public void exportAddsTheRecordAndDeleteKeepsThePositionRules() throws Exception {
		open(fromMediaPopup(R.id.bntPhoto), 2);
		assertEquals("3 of 3", title());
		click(EXPORT);
		confirm();
		// Export leaves the file and adds one MediaStore row, so the later count of 0 shows that
		// delete removed the row too.
		assertEquals(1, rows(url));
		click(DELETE);
		confirm();
		assertFalse(new File(url).exists());
		assertEquals(0, rows(url));
		assertEquals("2 of 2", title()); // the last one went: the new last one shows
		click(PREVIOUS);
		assertEquals("1 of 2", title());
		click(DELETE);
		confirm();
		assertEquals("1 of 1", title()); // the next one moves into place
		click(DELETE);
		confirm();
		// Deleting the only photo leaves a count of zero and an empty images folder.
		assertEquals("0 of 0", title());
		assertEquals(0, appDir("images").list().length);
	}

	@Test
	public void emailForOptexHandsThePhotoToAChooser() throws Exception {
		Intent listIntent = fromMediaPopup(R.id.bntPhoto);
		// Optex is set after fromMediaPopup so it still applies when the full view opens.
		ETVersion.sOEM = ETVersion.OEM.Optex;
		open(listIntent, 0);
		click(EMAIL);
		Intent chooser = shadowOf(full).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the real ACTION_SEND intent in EXTRA_INTENT, and its stream is the
		// file: URI of the photo shown.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(new File(url)), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void editorMirrorsRotatesAndSavesOnOkOnly() throws Exception {
		open(fromMediaPopup(R.id.bntPhoto), 0);
		click(EDIT);
		Intent edit = shadowOf(full).getNextStartedActivity();
		File photo = new File(url);
		// The bytes read before editing let the cancel path be checked byte for byte.
		byte[] before = Files.readAllBytes(photo.toPath());

		EditPhotoMainActivity editor = Robolectric.buildActivity(EditPhotoMainActivity.class, edit).setup().get();
		editor.findViewById(com.dorvevio.picturetest.R.id.REVOLVE).performClick();
		// Cancel after a rotation finishes the editor and must leave the file unchanged.
		editor.findViewById(com.dorvevio.picturetest.R.id.btn_cancel).performClick();
		assertTrue(editor.isFinishing());
		assertTrue(Arrays.equals(before, Files.readAllBytes(photo.toPath())));

		// left red / right blue; mirrored: left blue; then turned clockwise: blue on top
		editor = Robolectric.buildActivity(EditPhotoMainActivity.class, edit).setup().get();
		editor.findViewById(com.dorvevio.picturetest.R.id.fanTestLeftRight).performClick();
		editor.findViewById(com.dorvevio.picturetest.R.id.REVOLVE).performClick();
		editor.findViewById(com.dorvevio.picturetest.R.id.btn_ok).performClick();
		assertTrue(editor.isFinishing());
		Bitmap saved = BitmapFactory.decodeFile(photo.getPath());
		// A quarter turn makes the 64x48 image 48 wide and 64 high.
		assertEquals(48, saved.getWidth());
		assertEquals(64, saved.getHeight());
		// Pixel (24, 8) lies in the top half and (24, 56) in the bottom half; the thresholds of
		// 180 and 80 allow for JPEG colour loss.
		assertTrue(Color.blue(saved.getPixel(24, 8)) > 180 && Color.red(saved.getPixel(24, 8)) < 80);
		assertTrue(Color.red(saved.getPixel(24, 56)) > 180 && Color.blue(saved.getPixel(24, 56)) < 80);
	}
}
