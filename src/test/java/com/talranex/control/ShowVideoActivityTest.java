/*
 * Checks the video list screen reached through the media popup's video button. avi writes small
 * RIFF files by hand: one holds a single MJPEG frame and one has no movi list, so the list and its
 * thumbnails meet both a decodable and an undecodable video. open also adds a text file and waits
 * for the query task to fill the grid. The tests then rename, export, delete and play through the
 * same row helpers as the photo tests, polling wherever work finishes off the main thread.
 */
package com.talranex.control;

import static com.talranex.TestSupport.*;
import static com.talranex.control.ShowPhotoActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calravex.hplayer.ui.activity.PlayerActivity;
import com.calravex.hplayer.util.FileManager;
import com.talranex.android.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShowVideoActivityTest {

	/** An MJPEG AVI (RIFF, movi list, one 00dc frame) under videos/; withFrame false: no movi list. */
	static File avi(String name, boolean withFrame) throws Exception {
		// A blank 32x24 bitmap compressed as JPEG becomes the frame's payload.
		ByteArrayOutputStream jpg = new ByteArrayOutputStream();
		Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpg);
		byte[] frame = jpg.toByteArray();
		// There are 32 bytes of headers: RIFF, size and AVI (12), LIST, size and list type (12),
		// then 00dc and size (8) before the frame.
		ByteBuffer b = ByteBuffer.allocate(32 + frame.length).order(ByteOrder.LITTLE_ENDIAN);
		// The RIFF size counts everything after its own size field: AVI (4), the LIST header and
		// type (12), the chunk header (8) and the frame, which gives 24 + frame.length.
		b.put("RIFF".getBytes()).putInt(24 + frame.length).put("AVI ".getBytes());
		// The LIST size counts its type, the chunk header and the frame, 12 + frame.length. With
		// withFrame false the type is hdrl, so the file has no movi list.
		b.put("LIST".getBytes()).putInt(12 + frame.length).put((withFrame ? "movi" : "hdrl").getBytes());
		b.put("00dc".getBytes()).putInt(frame.length).put(frame);
		File f = new File(appDir("videos"), name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			// Writes up to position, which here is the whole buffer.
			out.write(b.array(), 0, b.position());
		}
		return f;
	}

	/** The media popup's video button, then the list loaded by its query task. */
	private ShowVideoActivity open(int count) throws Exception {
		Intent intent = fromMediaPopup(R.id.bntVideo);
		assertEquals(ShowVideoActivity.class.getName(), intent.getComponent().getClassName());
		avi("a.avi", true);
		avi("b.avi", false);
		// notes.txt is not a video, so the expected count of 2 also shows that it is left out.
		Files.write(new File(appDir("videos"), "notes.txt").toPath(), new byte[3]);
		ShowVideoActivity act = Robolectric.buildActivity(ShowVideoActivity.class, intent).setup().get();
		GridView grid = act.findViewById(R.id.gridView);
		// A null loading dialog together with the expected count means the query task has
		// finished.
		assertTrue(waitFor(10000, () -> act.mLoadingDialog == null && grid.getAdapter().getCount() == count));
		return act;
	}

	@Test
	public void listsVideosWithNameSizeAndThumbnail() throws Exception {
		ShowVideoActivity act = open(2);
		GridView grid = act.findViewById(R.id.gridView);
		File a = new File(appDir("videos"), "a.avi");
		// The label holds the name, a newline, and the size as FileManager.sizeAddUnit formats the
		// file length.
		assertEquals("a.avi\n" + FileManager.sizeAddUnit(a.length()), info(grid, 0));
		assertTrue(info(grid, 1).startsWith("b.avi\n"));
		ImageView thumbA = row(grid, 0).findViewById(R.id.thumbnail);
		ImageView thumbB = row(grid, 1).findViewById(R.id.thumbnail);
		// b.avi has no frame, so its thumbnail is the default drawable straight away.
		assertEquals(R.drawable.image_default_bg, shadowOf(thumbB.getDrawable()).getCreatedFromResId());
		assertTrue(waitFor(10000, () -> {
			// Each poll advances the main looper by 200 ms so a thumbnail decoded off the main
			// thread can be posted to its view.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return thumbA.getDrawable() instanceof BitmapDrawable
					&& shadowOf(thumbA.getDrawable()).getCreatedFromResId() != R.drawable.image_default_bg;
		}));
		act.findViewById(R.id.btn_album).performClick();
		assertTrue(act.isFinishing());
	}

	@Test
	public void renameRefusesEmptySameAndExistingNamesElseRenamesTheAvi() throws Exception {
		ShowVideoActivity act = open(2);
		GridView grid = act.findViewById(R.id.gridView);
		File a = new File(appDir("videos"), "a.avi");
		assertEquals(act.getString(R.string.name_empty), rename(grid, 0, ""));
		assertEquals(act.getString(R.string.name_same), rename(grid, 0, "a"));
		// b.avi exists, so "b" is refused.
		assertEquals(act.getString(R.string.name_exists), rename(grid, 0, "b"));
		assertTrue(a.exists());
		assertEquals(act.getString(R.string.modify_success), rename(grid, 0, "c"));
		assertFalse(a.exists());
		assertTrue(new File(appDir("videos"), "c.avi").exists());
		assertTrue(info(grid, 0).startsWith("c.avi\n"));
		// the renamed item can be renamed again
		assertEquals(act.getString(R.string.modify_success), rename(grid, 0, "d"));
		assertTrue(new File(appDir("videos"), "d.avi").exists());
	}

	@Test
	public void selectedVideosAreExportedToDcimMediaThenDeletedAfterConfirming() throws Exception {
		ShowVideoActivity act = open(2);
		GridView grid = act.findViewById(R.id.gridView);
		LinearLayout bottom = act.findViewById(R.id.lay_bottom);
		File a = new File(appDir("videos"), "a.avi");
		// Exported copies go to the media folder under the public DCIM directory.
		File media = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "media");
		TextView select = act.findViewById(R.id.right);
		select.performClick();
		row(grid, 0).performClick();
		bottom.getChildAt(0).performClick(); // export
		confirm();
		// Export ends off the main thread, so the success toast is polled for.
		assertTrue(waitFor(10000, () -> act.getString(R.string.show_photo_export_success).equals(ShadowToast.getTextOfLatestToast())));
		File[] copies = media.listFiles();
		assertEquals(1, copies.length);
		// The copy gets a new 13-digit name rather than the source name, and it must match the
		// source byte for byte.
		assertTrue(copies[0].getName().matches("\\d{13}\\.avi"));
		assertTrue(Arrays.equals(Files.readAllBytes(a.toPath()), Files.readAllBytes(copies[0].toPath())));
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(media.getPath() + "/"));
		assertTrue(shadowOf(app()).getBroadcastIntents().stream().anyMatch(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())
				&& ("file://" + copies[0].getPath()).equals(i.getDataString())));

		// A long press on row 1 selects b.avi; only that file is deleted and a.avi stays.
		row(grid, 1).performLongClick();
		bottom.getChildAt(1).performClick(); // delete
		confirm();
		assertEquals(act.getString(R.string.show_photo_delete_success), ShadowToast.getTextOfLatestToast());
		assertFalse(new File(appDir("videos"), "b.avi").exists());
		assertTrue(a.exists());
		assertEquals(1, grid.getAdapter().getCount());
	}

	@Test
	public void anExportThatCannotWriteItsCopyShowsNoSuccess() throws Exception {
		ShowVideoActivity act = open(2);
		GridView grid = act.findViewById(R.id.gridView);
		File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		dcim.mkdirs();
		new File(dcim, "media").createNewFile(); // a file where the copies' folder should be
		act.findViewById(R.id.right).performClick();
		row(grid, 0).performClick();
		((LinearLayout) act.findViewById(R.id.lay_bottom)).getChildAt(0).performClick(); // export
		confirm();
		// The loading dialog exists but has stopped showing once the export has ended; only then
		// is the latest toast checked.
		assertTrue(waitFor(10000, () -> act.mLoadingDialog != null && !act.mLoadingDialog.isShowing()));
		assertNotEquals(act.getString(R.string.show_photo_export_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void leavingBeforeTheListIsLoadedLoadsItOnReturn() throws Exception {
		Intent intent = fromMediaPopup(R.id.bntVideo);
		avi("a.avi", true);
		List<Runnable> queued = new ArrayList<>();
		// Robolectric's paused AsyncTask executor is replaced so each task is only added to
		// queued; the query cannot run until the test runs it after the lifecycle round trip.
		ShadowPausedAsyncTask.overrideExecutor(queued::add);
		ActivityController<ShowVideoActivity> c = Robolectric.buildActivity(ShowVideoActivity.class, intent).setup();
		c.pause().stop().restart().start().resume(); // e.g. the player opened before the query ran
		// Running the queued query after resume checks that the list still fills once the screen
		// is back: count 1, for a.avi.
		queued.forEach(Runnable::run);
		GridView grid = c.get().findViewById(R.id.gridView);
		assertTrue(waitFor(10000, () -> grid.getAdapter().getCount() == 1));
	}

	@Test
	public void tapPlaysTheVideoInThePlayer() throws Exception {
		ShowVideoActivity act = open(2);
		GridView grid = act.findViewById(R.id.gridView);
		row(grid, 0).performClick();
		Intent intent = shadowOf(act).getNextStartedActivity();
		assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
		PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
		assertEquals("a.avi", ((TextView) player.findViewById(com.calravex.hplayer.R.id.player_name)).getText().toString());
		SurfaceView surface = player.findViewById(com.calravex.hplayer.R.id.vitamio_videoview);
		// The callbacks of the shadow's surface holder are called by hand, as the system would
		// when the surface appears, so the player can attach its display.
		for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
			cb.surfaceCreated(surface.getHolder());
		idle();
		// The player's private media player must hold the video's absolute path, this surface
		// holder and a playing flag of true.
		Object mp = field(player, "mMediaPlayer");
		assertEquals(new File(appDir("videos"), "a.avi").getAbsolutePath(), field(mp, "mDataSource"));
		assertSame(surface.getHolder(), field(mp, "mDisplay"));
		assertEquals(true, field(mp, "mPlaying"));
		// The back button finishes the player.
		player.findViewById(com.calravex.hplayer.R.id.player_back).performClick();
		assertTrue(player.isFinishing());
	}
}
