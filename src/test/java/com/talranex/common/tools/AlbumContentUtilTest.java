/*
 * Runs AlbumContentUtil against a media store provider and mounted external storage. It adds photo
 * records a clock tick apart, reads them back by time range and as the latest, then deletes and
 * renames the newest records and their files.
 */
package com.talranex.common.tools;

import static com.talranex.TestSupport.*;
import static org.junit.Assert.*;

import android.content.ContentValues;
import android.os.Environment;
import android.provider.MediaStore;

import com.talranex.control.MainMenu;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlbumContentUtilTest {

	/**
	 * Creates an empty file, so the delete and rename checks can see it exist and then vanish.
	 */
	private static File file(String name) throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), name);
		f.createNewFile();
		return f;
	}

	/** Waits until the clock moves on, so each record gets its own time taken. */
	private static long tick() {
		long t = System.currentTimeMillis();
		while (System.currentTimeMillis() == t)
			Thread.yield();
		return System.currentTimeMillis();
	}

	@Test
	public void recordsArePickedByTimeAndTheLatestDeletedOrRenamed() throws Exception {
		freshProcess("127.0.0.1");
		phone(true, false);
		Robolectric.buildActivity(MainMenu.class).setup();
		AlbumContentUtil util = AlbumContentUtil.getUtil();
		// an empty gallery has no latest photo, and nothing to delete
		assertNull(util.getTheLastestTakePhote());
		util.deleteLastestPhotoRecord();
		String a = file("a.jpg").getPath(), b = file("b.jpg").getPath(), c = file("c.jpg").getPath();
		long t0 = tick();
		util.addNewPhotoRecord(a);
		long t1 = tick();
		util.addNewPhotoRecord(b);
		tick();
		util.addNewPhotoRecord(c);

		// An end of 0 sets no upper bound, so all three come back oldest first. Using t1 as the
		// start drops a, and using t1 as the end drops c, which was added after a later tick.
		assertEquals(Arrays.asList(a, b, c), util.getPhotoPaths(t0, 0));
		assertEquals(Arrays.asList(b, c), util.getPhotoPaths(t1, 0));
		assertEquals(Arrays.asList(a, b), util.getPhotoPaths(t0, t1));
		assertEquals(c, util.getTheLastestTakePhote());
		// a photo another app recorded without a date taken counts as taken at 0
		ContentValues undated = new ContentValues();
		undated.put(MediaStore.Images.ImageColumns.DATA, "/undated.jpg");
		app().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, undated);
		// With a start of 0 the undated record is included and sorts ahead of a.
		assertEquals(Arrays.asList("/undated.jpg", a, b, c), util.getPhotoPaths(0, 0));

		util.deleteLastestPhotoRecord();
		assertFalse(new File(c).exists());
		// Deleting the latest removes both the file and its record, so b becomes the latest.
		assertEquals(b, util.getTheLastestTakePhote());

		String b2 = new File(Environment.getExternalStorageDirectory(), "b2.jpg").getPath();
		// An empty new name is refused. A real one moves the file, and the renamed record stays
		// the latest.
		assertFalse(util.renamePhotoRecord(b, ""));
		assertTrue(util.renamePhotoRecord(b, b2));
		assertTrue(new File(b2).exists() && !new File(b).exists());
		assertEquals(b2, util.getTheLastestTakePhote());

		// without a record the file itself goes
		File loose = file("loose.jpg");
		util.deletePhotoRecord(loose.getPath());
		assertFalse(loose.exists());
	}
}
