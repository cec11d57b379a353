/*
 * Opens the app's screens and dialogs once each, mostly through the same clicks a user makes, so a
 * layout that fails to inflate or a missing resource throws and fails the single test. The helpers
 * click a view, take the intent Robolectric recorded as the next started activity, check its
 * target class, and build that activity from the intent with setup. Screens that need extras the
 * test supplies itself are built directly from intents made here.
 */
package com.talranex.control;

import static com.talranex.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.PopupWindow;

import com.calravex.hplayer.ui.activity.PlayerActivity;
import com.dorvevio.picturetest.EditPhotoMainActivity;
import com.talranex.android.R;
import com.talranex.app.ETGlobal;
import com.talranex.common.tools.ETVersion;
import com.talranex.view.dialog.ConfirmDialog;
import com.talranex.view.dialog.LoadingDialog;
import com.talranex.view.dialog.SearchWifiIpDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.CameraStandIn;

/** Every screen and dialog opens (an inflation or resource error fails here), reached as the app reaches it. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/**
	 * JUnit runs this after each test, whether it passed or failed.
	 */
	@After
	public void tearDown() throws Exception {
		finishTasks();
	}

	/** Clicks id on from and opens the screen that click starts. */
	private static Activity open(Activity from, int id, Class<? extends Activity> expected) {
		from.findViewById(id).performClick();
		// If the click started nothing, next is null and the following line fails with a
		// NullPointerException instead of an assertion message.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		// setup runs the screen through create, start, resume and visible, so its layout is
		// inflated here.
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	/**
	 * Works like open, but the target takes two clicks: the menu's image button shows a popup
	 * window, and the button inside that popup's content view starts the activity, whose start is
	 * recorded on menu.
	 */
	private static Activity openFromPopup(MainMenu menu, int button, Class<? extends Activity> expected) {
		menu.findViewById(R.id.mainNavImage).performClick();
		PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
		popup.getContentView().findViewById(button).performClick();
		return Robolectric.buildActivity(expected, shadowOf(menu).getNextStartedActivity()).setup().get();
	}

	@Test
	public void everyScreenAndDialogOpens() throws Exception {
		// try-with-resources closes cam even when an assertion below fails.
		try (CameraStandIn cam = new CameraStandIn(ETGlobal.sDefaultIp, true)) {
			cam.start();
			freshProcess(ETGlobal.sDefaultIp);
			phone(true, true);
			// The photo goes into <external storage>/<app name>/images, the folder the photo tests
			// in this package use, so the full-view, editor and player screens below are given a
			// file that exists.
			File images = new File(Environment.getExternalStorageDirectory(), ETVersion.getCurrentAppName() + "/images");
			images.mkdirs();
			File photo = new File(images, "p1.jpg");
			try (FileOutputStream out = new FileOutputStream(photo)) {
				Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
			}
			MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
			announceConnectivity();

			// MoreActivity is kept in more so its own buttons can be clicked next, and the AP
			// screen in ap for its client page.
			UcamActivity ucam = (UcamActivity) open(menu, R.id.mainNavCamera, UcamActivity.class);
			// The returned text must begin as a JSON object with a formats key.
			assertTrue(ucam.readFileSdcardFile("ignored").startsWith("{\"formats\""));
			Activity more = open(menu, R.id.mainNavSetting, MoreActivity.class);
			Activity ap = open(more, R.id.more_page_ap, MoreAPActivity.class);
			open(ap, R.id.text_mode_ap_client, MoreAPClientActivity.class);
			open(more, R.id.more_page_psk, MorePSKActivity.class);
			open(menu, R.id.mainNavHelp, HelpActivity.class);
			openFromPopup(menu, R.id.bntPhoto, ShowPhotoActivity.class);
			openFromPopup(menu, R.id.bntVideo, ShowVideoActivity.class);

			// Reached from a photo tile, the photo view's edit button and a video tile.
			Robolectric.buildActivity(ShowPhotoFullActivity.class,
					new Intent(menu, ShowPhotoFullActivity.class).putExtra("url", photo.getPath())).setup();
			Robolectric.buildActivity(EditPhotoMainActivity.class,
					new Intent(menu, EditPhotoMainActivity.class).putExtra("photoPath", photo.getPath())).setup();
			Robolectric.buildActivity(PlayerActivity.class, new Intent(menu, PlayerActivity.class)
					.putExtra("playUrl", photo.getPath()).putExtra("name", "v.avi")).setup();
			// The class is named in full because the simple name Test refers to JUnit's annotation
			// in this file.
			Robolectric.buildActivity(com.talranex.control.Test.class).setup();

			SearchWifiIpDialog.makeText(menu, List.of("127.0.0.2"), null);
			new ConfirmDialog(menu).show();
			new LoadingDialog(menu).show("wait");
			idle();
		}
	}
}
