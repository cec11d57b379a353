/*
 * Shows a tall help image in the device language, in landscape, and lets the user scroll it
 * vertically by dragging. init starts a loader thread that decodes and scales the image into
 * mBitmap, crops a strip one screen high into mCutBitmap, and posts mSetBitmap to the UI thread.
 * On each move, the touch listener crops mBitmap again, starting at row globalNum. Both threads
 * share mBitmap, mCutBitmap and the size fields, and onDestroy joins the loader before it recycles
 * the bitmaps.
 */
package com.talranex.control;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.talranex.android.R;
import com.talranex.app.ETGlobal;
import com.talranex.common.tools.ETTool;
import com.talranex.common.tools.ETVersion;
import com.talranex.common.tools.ETWindow;
import com.talranex.view.coustomviews.TouchImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class HelpActivity extends BaseActivity {
	private TouchImageView mImageHelp;
	private Bitmap mBitmap = null;
	private Bitmap mCutBitmap = null;
	private Thread mLoader;
	final Handler handler = new Handler();

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ETWindow.rotationWindow(this, ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		setContentView(R.layout.show_help);
		findView();
		setListener();
		init();
	}

	@Override
	void findView() {
		mImageHelp = (TouchImageView) this.findViewById(R.id.imageHelp);
		if(ETVersion.sOEM == ETVersion.OEM.GXCapture){
			this.findViewById(R.id.info).setVisibility(View.VISIBLE);
			((TextView)this.findViewById(R.id.info)).setText(R.string.hlep_info);
		}
	}

	@Override
	void init() {
		final DisplayMetrics dm = getResources().getDisplayMetrics();
		mLoader = new Thread() {
			@Override
			public void run() {
				InputStream is = null;
				try {
					BitmapFactory.Options opts = new BitmapFactory.Options();
					// RGB_565 uses two bytes per pixel, which halves memory against ARGB_8888 for
					// this large image.
					opts.inPreferredConfig = Bitmap.Config.RGB_565;
					opts.inPurgeable = true;
					opts.inInputShareable = true;
					// The tag comes from getLanguageEnv, so only simplified Chinese, traditional
					// Chinese, Japanese and German get their own image; every other locale,
					// including pt-BR and pt-PT, gets the English one.
					if (isLanguageSetting("zh-CN")) {
						System.out.println("CN");
						is = HelpActivity.this.getResources().openRawResource(R.drawable.helpbg_cn);
					} else if (isLanguageSetting("zh-TW")) {
						System.out.println("tw");
						is = HelpActivity.this.getResources().openRawResource(R.drawable.helpbg_tw);
					} else if (isLanguageSetting("ja")) {
						System.out.println("ja");
						is = HelpActivity.this.getResources().openRawResource(R.drawable.helpbg_ja);
					} else if (isLanguageSetting("de")) {
						System.out.println("de");
						is = HelpActivity.this.getResources().openRawResource(R.drawable.helpbg_de);
					} else {
						System.out.println("en");
						is = HelpActivity.this.getResources().openRawResource(R.drawable.helpbg_en);
					}
					Matrix m = new Matrix();
					mBitmap = BitmapFactory.decodeStream(is, null, opts);
					int dwidth = dm.widthPixels;
					int width = mBitmap.getWidth();
					// The scale keeps the image no wider than the screen and never enlarges it: a
					// 1600-pixel image on a 1280-pixel screen gives sc 0.8, while a 1000-pixel
					// image on the same screen clamps dwidth to 1000 and gives sc 1.0.
					if (dwidth > width) {
						dwidth = width;
					}
					float sc = ((float) dwidth / width);
					m.postScale(1.0f * sc, 1.0f * sc);
					// The image is scaled and cropped only above API 10; setListener attaches no
					// touch listener on older versions, so no scrolling happens there.
					if (ETGlobal.getCurrentapiVersion() > Build.VERSION_CODES.GINGERBREAD_MR1 && mBitmap.getWidth() > 0 && mBitmap.getHeight() > 0) {
						mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), m, true);
						// create a bitmap for our sample if we need scrolling
						globalWidth = mBitmap.getWidth();
						globalHeight = mBitmap.getHeight();
						// The first strip starts at the top of the image, is as tall as
						// ETGlobal.GetWindowHeight reports, and is what the view shows first.
						mCutBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), ETGlobal.GetWindowHeight(HelpActivity.this), null, true);
					} else {
						// This fallback always loads the English image, unscaled, and shows it
						// whole as mCutBitmap.
						mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.helpbg_en);
						mCutBitmap = mBitmap;
					}
					// Views may only be changed on the UI thread, so the result goes through
					// handler instead of being set here.
					handler.post(mSetBitmap);
				} catch (IllegalArgumentException e) {
				} finally {
					try {
						if (is != null)
							is.close();
					} catch (IOException e) {
					}
				}
			}
		};
		mLoader.start();
	}

	@Override
	void setListener() {
		if (ETGlobal.getCurrentapiVersion() > Build.VERSION_CODES.GINGERBREAD_MR1) {
			mImageHelp.setOnTouchListener(new MulitPointTouchListener());
		}
	}

	/**
	 * globalNum is the top pixel row of mBitmap now on screen; globalWidth and globalHeight hold
	 * the scaled image size that the loader sets.
	 */
	private int globalNum;// provided for the scroll mode
	private int globalWidth;
	private int globalHeight;

	/**
	 * Only message code 0 is handled, and it does nothing.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				break;

			}
		};
	};

	/**
	 * Touch event listener class
	 */
	public class MulitPointTouchListener implements View.OnTouchListener {
		PointF pf = new PointF();

		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				pf.set(event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_MOVE:
				// Until the loader thread has set mCutBitmap, mBitmap and its size are not ready.
				if (mCutBitmap == null)
					break;
				float x2 = event.getX();
				float y2 = event.getY();
				// Dragging up scrolls down: moving the finger from y 300 to y 260 adds 40 to
				// globalNum.
				globalNum += (int) (pf.y - y2);
				Log.i("globalNum", new Integer(globalNum).toString());
				// The offset is clamped between 0 and globalHeight minus the view height, so the
				// crop below stays inside the image.
				if (globalNum > globalHeight - v.getHeight() || globalNum < 0) {
					if (globalNum < 0) {
						globalNum = 0;
					}
					if (globalNum > globalHeight - v.getHeight()) {
						globalNum = globalHeight - v.getHeight();
					}
				}
				pf.set(x2, y2);
				// Each move builds a new strip as tall as the view, starting at row globalNum, and
				// posts it for display.
				mCutBitmap = Bitmap.createBitmap(mBitmap, 0, globalNum, mBitmap.getWidth(), mImageHelp.getHeight(), null, true);
				handler.post(mSetBitmap);
				break;
			case MotionEvent.ACTION_UP:
				break;
			}
			return true;
		}
	}

	Runnable mSetBitmap = new Runnable() {// set Bitmap
		public void run() {
			setImage();
		}
	};

	void setImage() {
		if (mCutBitmap == null)
			return;
		mImageHelp.setImageBitmap(mCutBitmap);
		// The newest strip is already on screen, so any mSetBitmap posts still queued are dropped.
		handler.removeCallbacks(mSetBitmap);
	}

	/**
	 * Compares with the exact trimmed tag from getLanguageEnv, so a plain "zh" never matches
	 * "zh-CN".
	 */
	public boolean isLanguageSetting(String set) {
		String str = getLanguageEnv();
		if (str != null && str.trim().equals(set)) {
			return true;
		}
		return false;
	}

	public boolean isLanguageEn() {
		boolean b = false;
		Locale locale = Locale.getDefault();
		String str = locale.getLanguage();
		ETTool.updateCurrentLanguage(this);
		// Any language code that contains "en" counts as English.
		if (str.contains("en") || str.equalsIgnoreCase("en")) {
			b = true;
		}
		return b;
	}

	/**
	 * Builds a tag from the default locale. Chinese and Portuguese need a known country, otherwise
	 * they fall through to "en". German, Japanese and English map to their own code, and every
	 * other language yields "en".
	 */
	private String getLanguageEnv() {
		Locale locale = Locale.getDefault();
		String language = locale.getLanguage();
		// The country is lowercased so that "CN" and "TW" compare equal to "cn" and "tw".
		String country = locale.getCountry().toLowerCase(Locale.getDefault());
		System.out.println("str1" + language + "str2" + country);
		if ("zh".equals(language)) {
			if ("cn".equals(country)) {
				return "zh-CN";
			} else if ("tw".equals(country)) {
				return "zh-TW";
			}
		}

		if ("pt".equals(language)) {
			if ("br".equals(country)) {
				return "pt-BR";
			} else if ("pt".equals(country)) {
				return "pt-PT";
			}
		}

		if ("de".equals(language)) { //德语
			return "de";
		} else if (language.contains("ja") || language.equalsIgnoreCase("ja")) {
			return "ja";
		} else if (language.contains("en") || language.equalsIgnoreCase("en")) {
			return "en";
		} else if (language.contains("de") || language.equalsIgnoreCase("de")) {
			return "de";
		}

		return "en";
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The loader thread uses mBitmap, so it ends before the bitmaps are released.
		try {
			mLoader.join();
		} catch (InterruptedException e) {
		}

		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
			mBitmap = null;
		}
		if (mCutBitmap != null && !mCutBitmap.isRecycled()) {
			mCutBitmap.recycle();
			mCutBitmap = null;
		}
		// Drops any mSetBitmap still queued, so none runs against a recycled bitmap.
		handler.removeCallbacksAndMessages(null);
		mHandler.removeCallbacksAndMessages(null);
	}

}
