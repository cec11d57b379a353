/*
 * Drives the photo list screen the way a user reaches it. Each test takes the launch intent from
 * the main menu's media popup, writes real image files under the app's images folder, and then
 * builds the list screen from that intent. Rows are read and clicked through the grid's own
 * laid-out child views. Results are checked on disk, in the MediaStore images table, and in the
 * latest toast or dialog. The full-view and video tests in this package import these static
 * helpers.
 */
package com.talranex.control;

import static com.talranex.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calravex.hplayer.util.FileManager;
import com.talranex.android.BuildConfig;
import com.talranex.android.R;
import com.talranex.common.tools.ETVersion;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShowPhotoActivityTest {

	/** <external storage>/<app name>/sub, as the app names it. */
	static File appDir(String sub) {
		File d = new File(Environment.getExternalStorageDirectory(), ETVersion.getCurrentAppName() + "/" + sub);
		// mkdirs creates the whole chain and returns false when the folder already exists; the
		// result is ignored, so repeated calls are harmless.
		d.mkdirs();
		return d;
	}

	/** A real JPEG, left half red, right half blue. */
	static File jpeg(File f, int w, int h) throws Exception {
		// With w / 2f the split falls at x = 32 for a width of 64: red covers x 0 to 31 and blue
		// 32 to 63, so the editor test can tell a mirror or a rotation by colour.
		Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bm);
		c.drawColor(Color.RED);
		Paint p = new Paint();
		p.setColor(Color.BLUE);
		c.drawRect(w / 2f, 0, w, h, p);
		// The parent is created here so that a path such as images/sub/b.jpg works without calling
		// appDir first.
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			// Quality 95 keeps the two halves close to pure red and pure blue after JPEG loss.
			bm.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		return f;
	}

	/** MainMenu -> media popup -> the given button: the intent it starts. */
	static Intent fromMediaPopup(int button) throws Exception {
		// sOEM is static and other tests in this package assign it, so it is reset to the build's
		// OEM code on every call.
		freshProcess("127.0.0.1");
		phone(true, false);
		ETVersion.sOEM = BuildConfig.OEM_CODE;
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		menu.findViewById(R.id.mainNavImage).performClick();
		PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(button).performClick();
		// The intent is returned without being started; callers write their files first and build
		// the screen afterwards, so the list sees those files when it loads.
		return shadowOf(menu).getNextStartedActivity();
	}

	/**
	 * Counts the MediaStore image rows whose _data equals path exactly; the cursor is closed by
	 * try-with-resources.
	 */
	static long rows(String path) {
		try (Cursor c = app().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				null, "_data=?", new String[] { path }, null)) {
			return c.getCount();
		}
	}

	/**
	 * Clicks OK on the most recent AlertDialog and then idles, so work posted by the click has run
	 * before the caller checks files, records or toasts.
	 */
	static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Renames the row through its info label and the rename dialog; returns the toast shown. */
	static String rename(GridView grid, int pos, String name) {
		// The rename dialog is opened by the info label, not by the row. Its EditText takes the
		// new base name, without an extension, and its right button submits it.
		row(grid, pos).findViewById(R.id.info).performClick();
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.input)).setText(name);
		d.findViewById(R.id.right).performClick();
		// A refusal and a success both end in a toast, so callers compare this text with the
		// name_* and modify_success strings.
		return ShadowToast.getTextOfLatestToast();
	}

	/** The grid's own row view at pos, laid out. */
	static View row(GridView grid, int pos) {
		// idle first so the grid is laid out. getChildAt counts only visible children, so pos is
		// shifted by the first visible position; for example, pos 5 with first visible 3 is child
		// 2.
		idle();
		return grid.getChildAt(pos - grid.getFirstVisiblePosition());
	}

	/**
	 * The info label reads name, newline, size, as the asserts in these tests expect.
	 */
	static String info(GridView grid, int pos) {
		return ((TextView) row(grid, pos).findViewById(R.id.info)).getText().toString();
	}

	@Test
	public void listsPhotosOfImagesAndSubfoldersButNotDcim() throws Exception {
		// The intent is taken before the files exist; only the later setup reads the folder.
		Intent intent = fromMediaPopup(R.id.bntPhoto);
		File a = jpeg(new File(appDir("images"), "a.jpg"), 64, 48);
		jpeg(new File(appDir("images/sub"), "b.jpg"), 64, 48);
		// c.jpg lies under images/DCIM and must not be listed, so the count of 2 is a.jpg plus
		// b.jpg from the subfolder.
		jpeg(new File(appDir("images/DCIM"), "c.jpg"), 64, 48);
		ActivityController<ShowPhotoActivity> c = Robolectric.buildActivity(ShowPhotoActivity.class, intent).setup();
		ShowPhotoActivity act = c.get();
		GridView grid = act.findViewById(R.id.gridView);
		assertEquals(2, grid.getAdapter().getCount());
		// Row order is not fixed, so both labels are joined and searched; the joined text also
		// serves as the assertion message.
		String all = info(grid, 0) + "|" + info(grid, 1);
		assertTrue(all, all.contains("a.jpg\n" + FileManager.sizeAddUnit(a.length())));
		assertTrue(all, all.contains("b.jpg\n"));
		act.findViewById(R.id.btn_album).performClick();
		assertTrue(act.isFinishing());
		// The controller is driven through destroy so the finishing screen's teardown runs inside
		// the test.
		c.pause().stop().destroy();
	}

	@Test
	public void renameRefusesEmptySameAndExistingNamesElseRenamesFileAndRecord() throws Exception {
		Intent intent = fromMediaPopup(R.id.bntPhoto);
		File a = jpeg(new File(appDir("images"), "a.jpg"), 64, 48);
		// The subfolder file has a .png name but JPEG content; the checks below show that a rename
		// places it in images with a .jpg ending.
		File sub = jpeg(new File(appDir("images/sub"), "s.png"), 64, 48);
		jpeg(new File(appDir("images"), "taken.jpg"), 64, 48);
		ShowPhotoActivity act = Robolectric.buildActivity(ShowPhotoActivity.class, intent).setup().get();
		// Gives the subfolder file a MediaStore record, so the rename can be seen moving it:
		// afterwards the new path has one row and the old path none.
		com.talranex.common.tools.AlbumContentUtil.getUtil().addNewPhotoRecord(sub.getPath());
		GridView grid = act.findViewById(R.id.gridView);
		// Finds the row of s.png among the three files; if neither of the first two labels
		// matches, pos falls to 2.
		int pos = info(grid, 0).startsWith("s.png") ? 0 : info(grid, 1).startsWith("s.png") ? 1 : 2;

		assertEquals(act.getString(R.string.name_empty), rename(grid, pos, ""));
		// "s" equals the current base name of s.png, so it counts as the same name.
		assertEquals(act.getString(R.string.name_same), rename(grid, pos, "s"));
		// taken.jpg already exists in images, so "taken" is refused and the file is left in place.
		assertEquals(act.getString(R.string.name_exists), rename(grid, pos, "taken"));
		assertTrue(sub.exists());
		assertEquals(act.getString(R.string.modify_success), rename(grid, pos, "new"));
		File renamed = new File(appDir("images"), "new.jpg");
		assertTrue(renamed.exists());
		assertFalse(sub.exists());
		assertEquals(1, rows(renamed.getPath()));
		assertEquals(0, rows(sub.getPath()));
		// The row at the same position now shows the new name, so the list updates in place.
		assertTrue(info(grid, pos).startsWith("new.jpg\n"));
		assertTrue(a.exists());
	}

	@Test
	public void selectedPhotosAreExportedToTheAlbumThenDeletedAfterConfirming() throws Exception {
		Intent intent = fromMediaPopup(R.id.bntPhoto);
		File a = jpeg(new File(appDir("images"), "a.jpg"), 64, 48);
		File b = jpeg(new File(appDir("images"), "b.jpg"), 64, 48);
		ShowPhotoActivity act = Robolectric.buildActivity(ShowPhotoActivity.class, intent).setup().get();
		GridView grid = act.findViewById(R.id.gridView);
		LinearLayout bottom = act.findViewById(R.id.lay_bottom);
		TextView select = act.findViewById(R.id.right);
		// The title's right button enters selection mode, shown by its text changing to cancel; in
		// that mode, clicking a row selects it.
		select.performClick();
		assertEquals(act.getString(R.string.cancel), select.getText().toString());
		View row = row(grid, 0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.select).getVisibility());
		row.performClick();
		row(grid, 1).performClick();
		bottom.getChildAt(0).performClick(); // export
		confirm();
		assertEquals(act.getString(R.string.show_photo_export_success), ShadowToast.getTextOfLatestToast());
		// Export adds one MediaStore row for each selected file and leaves the files where they
		// are.
		assertEquals(1, rows(a.getPath()));
		assertEquals(1, rows(b.getPath()));

		// long press selects the row; delete asks first
		View first = row(grid, 0);
		first.performLongClick();
		bottom.getChildAt(1).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// The negative button cancelled the delete, so both files remain.
		assertTrue(a.exists() && b.exists());
		bottom.getChildAt(1).performClick();
		confirm();
		assertEquals(act.getString(R.string.show_photo_delete_success), ShadowToast.getTextOfLatestToast());
		assertEquals(1, grid.getAdapter().getCount());
		// Exactly one of the two is gone, but which one depends on row order, hence the exclusive
		// or; together with a row sum of 1, this shows the file and its record went together.
		assertTrue(a.exists() ^ b.exists());
		assertEquals(1, rows(a.getPath()) + rows(b.getPath()));
	}

	@Test
	public void anUndecodablePhotoIsSelectedAndDeleted() throws Exception {
		Intent intent = fromMediaPopup(R.id.bntPhoto);
		File a = jpeg(new File(appDir("images"), "a.jpg"), 64, 48);
		File empty = new File(appDir("images"), "empty.jpg");
		// A zero-byte .jpg cannot be decoded, yet it still gets a row that can be long-pressed and
		// deleted.
		empty.createNewFile();
		ShowPhotoActivity act = Robolectric.buildActivity(ShowPhotoActivity.class, intent).setup().get();
		GridView grid = act.findViewById(R.id.gridView);
		// Picks the empty file's row, whichever of the two positions it landed in.
		row(grid, info(grid, 0).startsWith("empty.jpg") ? 0 : 1).performLongClick();
		((LinearLayout) act.findViewById(R.id.lay_bottom)).getChildAt(1).performClick(); // delete
		confirm();
		assertEquals(act.getString(R.string.show_photo_delete_success), ShadowToast.getTextOfLatestToast());
		assertFalse(empty.exists());
		assertTrue(a.exists());
	}

	@Test
	public void tapOpensTheFullViewOnThatPhoto() throws Exception {
		Intent intent = fromMediaPopup(R.id.bntPhoto);
		File a = jpeg(new File(appDir("images"), "a.jpg"), 64, 48);
		ShowPhotoActivity act = Robolectric.buildActivity(ShowPhotoActivity.class, intent).setup().get();
		GridView grid = act.findViewById(R.id.gridView);
		row(grid, 0).performClick();
		// Outside selection mode, a row click starts the full view with the file's absolute path
		// as the url extra.
		Intent full = shadowOf(act).getNextStartedActivity();
		assertEquals(ShowPhotoFullActivity.class.getName(), full.getComponent().getClassName());
		assertEquals(a.getAbsolutePath(), full.getStringExtra("url"));
	}
}
