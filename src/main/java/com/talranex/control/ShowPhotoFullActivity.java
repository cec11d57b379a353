/*
 * Shows every image file found under the app's images folder on external storage in a full-screen
 * landscape pager, opening at the path passed in the "url" extra. onCreate binds the views and
 * builds the bottom buttons, then init scans the folder into mImgPathList, which backs
 * pagerAdapterLarge. Page index, list index and the title counter all refer to the same entry, so
 * every action (email, export, edit, delete) reads the list at the pager's current item. Deleting
 * removes the entry and calls notifyDataSetChanged; this relies on getItemPosition returning
 * POSITION_NONE so that all pages are rebuilt. Tapping a photo shows or hides the top and bottom
 * banners together.
 */
package com.talranex.control;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvevio.picturetest.EditPhotoMainActivity;
import com.talranex.android.R;
import com.talranex.app.ETGlobal;
import com.talranex.common.image.ETImage;
import com.talranex.common.image.PhotoView;
import com.talranex.common.image.PhotoViewAttacher;
import com.talranex.common.tools.AlbumContentUtil;
import com.talranex.common.tools.ETTool;
import com.talranex.common.tools.ETVersion;
import com.talranex.common.tools.ETWindow;
import com.talranex.view.coustomviews.ShowPhotoViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class ShowPhotoFullActivity extends BaseActivity  {
	private static final String LOG_TAG 			= "ShowPhotoFullActivity";
	private static boolean 			deleteHappen 		= false;
	/**
	 * Absolute image paths in scan order; page i of the pager shows entry i, so any removal must
	 * be followed by notifyDataSetChanged before the indexes line up again.
	 */
	private ArrayList<String>		mImgPathList;
	private String 					mSdcardPath;
	private ShowPhotoViewPager 		mViewPager;
	private LinearLayout 			mLayBottom;
	private RelativeLayout			mLayTop;
	private TextView 				mTxGuide;
	private PopupWindow 			popupWindow = null;
	/**
	 * Index of the page being deleted, written by both delete paths just before the entry is
	 * removed and then reused to choose the page shown next.
	 */
	private int mWillDel = 0;
	// click item
	private static final int		CLICK_CLOSE			= 1;
	/**
	 * These values are Integer tags set on buttons in findView and initBottomView, and
	 * clickListenerBottom switches on them; CLICK_CLOSE above tags the email button, not a close
	 * action.
	 */
	private static final int		CLICK_PREVIOUS		= 2;
	private static final int		CLICK_NEXT			= 3;
	private static final int		CLICK_EXPORT		= 4;
	private static final int		CLICK_DELETE		= 5;
	private static final int		CLICK_ALBUM			= 6;
	private static final int		CLICK_EDIT			= 7;
	/**
	 * Path requested by the caller; init compares it by string equality against the scanned
	 * absolute paths to choose the first page.
	 */
	String url = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Locks the screen to sensor landscape in full-window mode before the layout is inflated.
		ETWindow.FullWindow(ShowPhotoFullActivity.this, ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		ETTool.updateCurrentLanguage(ShowPhotoFullActivity.this);
		setContentView(R.layout.activity_show_photo_detail);
		url = getIntent().getStringExtra("url");
		Log.v("ETAVI", "in full photo " + url);
		// findView must run before setListener and init, because both dereference the pager and
		// the guide text view it looks up.
		findView();
		setListener();
		init();
	}

	@Override
	void findView() {
		mViewPager  = (ShowPhotoViewPager)findViewById(R.id.vp_photos);
		mLayBottom = (LinearLayout) findViewById(R.id.lay_bottom);
		mLayTop = (RelativeLayout) findViewById(R.id.lay_top_banner);
		mTxGuide = (TextView) findViewById(R.id.tx_guide);
		findViewById(R.id.btn_album).setTag(CLICK_ALBUM);
		findViewById(R.id.btn_album).setOnClickListener(clickListenerBottom);
		initBottomView();
	}

	@Override
	void init() {
		mImgPathList = new ArrayList<String>();
		// Scan root is the external storage directory plus the app name plus "/images/";
		// subfolders are included by saveImagePathToList.
		mSdcardPath = Environment.getExternalStorageDirectory() + "/"
		+ ETVersion.getCurrentAppName()+"/images/";
		saveImagePathToList(mImgPathList, mSdcardPath);
		// This counts the entries before the first one equal to url, so position becomes that
		// entry's index in scan order; a url that matches none opens the first entry.
		for (String info : mImgPathList) {
			if (url.equals(info)) {
				break;
			} else {
				position ++;
			}
		}
		if (position == mImgPathList.size())
			position = 0;
		
		mViewPager.setAdapter(pagerAdapterLarge);
		// With no images the pager stays empty and the counter reads "0 of 0" instead of indexing
		// the list.
		if (mImgPathList.size() >= 1) {
			mViewPager.setCurrentItem(position);
			
			// The title counter is 1-based, so entry 0 of 5 is shown as "1 of 5".
			setTitle(position+1, mImgPathList.size(), mImgPathList.get(position));
		} else {
			mTxGuide.setText("0 of 0");
		}
		
	}

	@Override
	void setListener() {
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener () {
			public void onPageScrolled(int index, float offset, int offsetPixels) {
			}

			public void onPageSelected(int index) {
				// Keeps the position field in step with swipes and button moves, since CLICK_EDIT
				// reads position rather than the pager's current item.
				position = index;
				setTitle(index+1, mImgPathList.size(), mImgPathList.get(position));
			}

			public void onPageScrollStateChanged(int state) {

			}
		});
		
	}

	/**
	 * Index of the displayed entry, set by init's search and by onPageSelected.
	 */
	int position = 0;
	float moveX;
	
	private View.OnClickListener clickListenerBottom = new View.OnClickListener() {
		public void onClick(View v) {
			// Every view using this listener needs an Integer tag; a missing tag fails when it is
			// unboxed.
			switch ((Integer) v.getTag()) {
			// The email button's case: the current page's file is handed to sendMail as an
			// attachment.
			case CLICK_CLOSE:
				if (mImgPathList != null && mImgPathList.size() > 0) {
					String filepath = mImgPathList.get(mViewPager.getCurrentItem());
					sendMail(filepath);
				}
				break;
			case CLICK_PREVIOUS:
				if (mViewPager.getCurrentItem() >= 1)
					mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1, true);
				break;
			case CLICK_NEXT:
				// Moves only when a later page exists: with 5 images, index 3 passes (3 <= 3) and
				// goes to 4, while index 4 does not. With an empty list the bound is -2, so
				// nothing moves.
				if (mViewPager.getCurrentItem() <= mImgPathList.size() - 2)
					mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
				break;
			case CLICK_EXPORT:
				exportPhoto();
				break;
			case CLICK_DELETE:
				deletePhoto();
				break;
			case CLICK_ALBUM:
				finish();
				break;
			case CLICK_EDIT:
				Intent intent = new Intent(ShowPhotoFullActivity.this,EditPhotoMainActivity.class);
				// Sends the path at position, which onPageSelected keeps equal to the visible
				// page.
				intent.putExtra("photoPath", mImgPathList.get(position));
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 
	 * 将新的ImageView和相应的图片添加到ViewPager中
	 */
	private PagerAdapter pagerAdapterLarge = new PagerAdapter() {
		@Override
		public int getCount() {
			return mImgPathList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return view == obj;
		}

		@Override
		public Object instantiateItem(ViewGroup conatiner, final int position) {
			PhotoView imgView = new PhotoView(ShowPhotoFullActivity.this);
			imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imgView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			
			String picItem = mImgPathList.get(position);
			// The decode bounds are ETGlobal.W*6/7 and ETGlobal.W*4/5; with W = 1400 that is 1200
			// and 1120. An exception is only logged, leaving that page's view without an image.
			try {
				// 通过图片路径获取相应等比例的图片
				BitmapDrawable bDraw= new BitmapDrawable(ETImage.readBitmap(picItem, ETGlobal.W*6/7, ETGlobal.W*4/5));
				imgView.setImageDrawable(bDraw);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The view is added to the container even when decoding throws, as the pager expects.
			conatiner.addView(imgView);
			// A single tap on any page toggles both banners through adjustBannerVisible.
			imgView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
				
				@Override
				public void onViewTap(View view, float x, float y) {
					adjustBannerVisible();
				}
			});
			return imgView;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			ImageView imgview = (ImageView) object;
			// A page whose decoding failed has no drawable or a drawable without a bitmap.
			BitmapDrawable drawable = (BitmapDrawable) imgview.getDrawable();
			// Recycling frees the bitmap as soon as a page leaves the pager's window; if the page
			// comes back, instantiateItem decodes the file again.
			if (drawable != null && drawable.getBitmap() != null)
				drawable.getBitmap().recycle();
			container.removeView(imgview);
		}
		
		@Override
        public int getItemPosition(Object object) {
            // Reporting every page as gone makes notifyDataSetChanged destroy and recreate all
            // pages, so after a deletion each index shows the image that has moved into it.
            return android.support.v4.view.PagerAdapter.POSITION_NONE;
        }
	};
	
	private void saveImagePathToList(ArrayList<String> list, String path) {
		File dir = new File(path);
		// listFiles returns null for a missing or unreadable folder, and then nothing is added.
		File[] filesAndDirs = dir.listFiles();
		if (filesAndDirs != null) {
			int totalNum = filesAndDirs.length;
			for (int i = 0; i < totalNum; i++) {
				File f = filesAndDirs[i];
				if (isAnImageFile(f.getAbsolutePath())) {
					list.add(f.getAbsolutePath());
				}
				// Subfolders are scanned recursively, except any whose absolute path contains
				// "DCIM"; their images are appended to mImgPathList, so entry order follows the
				// file system listing, depth first.
				if (f.isDirectory() && !f.getAbsolutePath().contains("DCIM")) {
					saveImagePathToList(mImgPathList, f.getAbsolutePath());
				}
			} 
		}
	}
	
	private boolean isAnImageFile(String path) {
		boolean isAnImage = false;
		String mPath = path.toLowerCase(Locale.getDefault());
		// Matches on a case-insensitive suffix only, so "IMG_7.JPG" becomes "img_7.jpg" and is
		// accepted.
		if (mPath.endsWith("jpg") || mPath.endsWith("gif")
				|| mPath.endsWith("bmp") || mPath.endsWith("jpeg")
				|| mPath.endsWith("png")) {
			isAnImage = true;
		}
		return isAnImage;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mImgPathList.clear();
	}
	
	private void getMorePopup(int itemWidth, int itemHeight) {
		// Calling this again dismisses an existing popup without clearing the field, so later
		// calls keep dismissing rather than rebuilding it.
		if (popupWindow != null) {
			popupWindow.dismiss();
		} else {
			initMorePopup(itemWidth, itemHeight);
		}
	}
	
	private void initMorePopup(int itemWidth, int itemHeight) {
		View popupWindow_view = getLayoutInflater().inflate(R.layout.media_list, null, false);
		// The popup is focusable and sized to half the given width and height.
		popupWindow = new PopupWindow(popupWindow_view, itemWidth / 2, itemHeight / 2, true);
		popupWindow_view.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the popup's root view dismisses it and clears the field, so the next
				// getMorePopup builds a new one; returning false lets the touch continue to child
				// views.
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
					popupWindow = null;
				}
				return false;
			}
		});

		// 视频和照片显示哪个功能
		popupWindow_view.findViewById(R.id.bntPhoto).setVisibility(View.GONE);
		// The video button is relabelled as the delete action, and the photo button is hidden.
		Button videoBtn = (Button) popupWindow_view.findViewById(R.id.bntVideo);
		videoBtn.setText(R.string.photo_del);
		videoBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				popupWindow.dismiss();
				if (mImgPathList != null && mImgPathList.size() > 0) {
					// The entry is removed only if the file still exists; otherwise the list and
					// pager are left as they were.
					mWillDel = mViewPager.getCurrentItem();
					String filepath = mImgPathList.get(mWillDel);
					File f = new File(filepath);
					if (f.exists()) {
						AlbumContentUtil.getUtil().deletePhotoRecord(filepath);
						mImgPathList.remove(mWillDel);
						pagerAdapterLarge.notifyDataSetChanged();
						// If entries follow the removed one, the pager stays on the same index,
						// which now holds the next image: deleting index 2 of 5 shows index 2 as
						// "3 of 4".
						if (mWillDel < mImgPathList.size()) {
							mViewPager.setCurrentItem(mWillDel);
							setTitle(mWillDel+1, mImgPathList.size(), mImgPathList.get(mWillDel));
						} else {
							if (mImgPathList.size() > 0) {
								mViewPager.setCurrentItem(mImgPathList.size() - 1);
								// Reached when the last entry was removed, so mWillDel equals the
								// new size and serves as the 1-based number of the new last page:
								// deleting index 4 of 5 shows "4 of 4".
								setTitle(mWillDel, mImgPathList.size(), mImgPathList.get(mImgPathList.size() - 1));
							} else {
								mViewPager.removeAllViews();
								mTxGuide.setText(0 + " of " + 0);
							}
						}
					}
				}
			}

		});
	}
	
	private void setTitle(int currentIndex, int length, String currentFullPath) {
		// Depending on the version flag, the title reads either "No.<name>(3 of 8)" or just "3 of
		// 8".
		if (ETVersion.isShowPhotoNameInPhotoBrowserTitle()) {
			mTxGuide.setText("No." + splitVideoName(currentFullPath) + "(" + currentIndex + " of " + length + ")");
		} else {
			mTxGuide.setText(currentIndex + " of " + length);
		}
	}
	
	private String splitVideoName(String currentFullPath) {
		String videoName = "";
		if (currentFullPath == null) {
			videoName = "";
		} else {
			// The name lies between the last slash and the last dot: "/x/images/IMG_01.jpg" gives
			// "IMG_01". Without a slash or a dot the name is empty.
			int start = currentFullPath.lastIndexOf("/");
			int end = currentFullPath.lastIndexOf(".");
			if (start != -1 && end != -1) {
				videoName = currentFullPath.substring(start + 1, end);
			} else {
				videoName = "";
			}
		}
		return videoName;
	}
	
	private void initBottomView() {
		// Alpha 200 of 255 leaves the top banner slightly see-through over the photo.
		findViewById(R.id.lay_top_banner).getBackground().setAlpha(200);
		Button b;
		// All bottom buttons share this one 40dp-square LayoutParams object, so the right margin
		// set below applies to each button.
		LinearLayout.LayoutParams lp_W_L = new LinearLayout.LayoutParams(ETTool.dip2px(getApplicationContext(), 40), ETTool.dip2px(getApplicationContext(), 40));

		// Spacing is computed for four 60-unit slots and recomputed for 70-unit slots when email
		// is enabled. With W = 1280 and D = 2 this gives (1280 - 480 - 20) / 4 = 195, or 175 with
		// the email button.
		lp_W_L.rightMargin = (int)(ETGlobal.W - ETGlobal.D * 60 * 4 - 20) / 4;
		if (ETVersion.isCouldEmailPhoto()) {
			lp_W_L.rightMargin = (int)(ETGlobal.W - ETGlobal.D * 70 * 4 - 20) / 4;
			b = new Button(this);
			b.setBackgroundResource(R.drawable.ic_email);
			b.setTag(CLICK_CLOSE);
			b.setOnClickListener(clickListenerBottom);
			mLayBottom.addView(b, lp_W_L);
		}
		// Button order is email (if enabled), previous, next, export, delete and edit; each tag
		// selects its case in clickListenerBottom.
		b = new Button(this);
		b.setBackgroundResource(R.drawable.ic_pic_pre);
		b.setTag(CLICK_PREVIOUS);
		b.setOnClickListener(clickListenerBottom);
		mLayBottom.addView(b, lp_W_L);
		b = new Button(this);
		b.setBackgroundResource(R.drawable.ic_pic_next);
		b.setTag(CLICK_NEXT);
		b.setOnClickListener(clickListenerBottom);
		mLayBottom.addView(b, lp_W_L);
		b = new Button(this);
		b.setBackgroundResource(R.drawable.ic_export);
		b.setTag(CLICK_EXPORT);
		b.setOnClickListener(clickListenerBottom);
		mLayBottom.addView(b, lp_W_L);
		b = new Button(this);
		b.setBackgroundResource(R.drawable.ic_delete);
		b.setTag(CLICK_DELETE);
		b.setOnClickListener(clickListenerBottom);
		mLayBottom.addView(b, lp_W_L);
		
		b = new Button(this);
		b.setBackgroundResource(R.drawable.icon_edit);
		b.setTag(CLICK_EDIT);
		b.setOnClickListener(clickListenerBottom);
		mLayBottom.addView(b, lp_W_L);
		
	}
	
	private void exportPhoto() {
		if (mImgPathList != null && mImgPathList.size() > 0) {
			new AlertDialog.Builder(ShowPhotoFullActivity.this)
			.setMessage(getResources().getString(R.string.show_photo_export))
			.setCancelable(true)
			.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();

					String exportStr = System.currentTimeMillis() + ".jpg";
					String path = mImgPathList.get(mViewPager.getCurrentItem());
					try {
						
						File oldFile = new File(path);
						if (oldFile.exists()) {
						}
						// The current page's path is registered through AlbumContentUtil; the
						// success toast is shown only if this call does not throw.
						AlbumContentUtil.getUtil().addNewPhotoRecord(path);
						Toast.makeText(ShowPhotoFullActivity.this, getString(R.string.show_photo_export_success), Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			})
			.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			}).show();
			
		}
	}
	
	public static void scanPhotos(String filePath, Context context) {
		// Sends a media-scanner broadcast with a file URI so the file at filePath gets indexed.
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri uri = Uri.fromFile(new File(filePath));
		intent.setData(uri);
		context.sendBroadcast(intent);
	}
	
	public static boolean hasKitkat() {
		// KITKAT is API level 19.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}
	
	private String getFilePathByContentResolver(Context context, String uri) {
		if (null == uri) {
			return null;
		}
		// A null uri returns null, and a null cursor raises IllegalArgumentException. Otherwise
		// the cursor is closed in the finally block whatever the outcome.
		Cursor c = context.getContentResolver().query(Uri.parse(uri), null, null, null, null);
		String filePath  = null;
		if (null == c) {
			throw new IllegalArgumentException("Query on " + uri + " returns null result.");
		}
		try {
			// A path is read only when the query returns exactly one row; zero or several rows
			// give null. A missing DATA column throws.
			if ((c.getCount() != 1) || !c.moveToFirst()) {
			} else {
			    filePath = c.getString(c
			            .getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
		} finally {
		    c.close();
		}
		return filePath;
	}
	
	
	private void adjustBannerVisible() {
		// The bottom bar's visibility decides the toggle, and the top banner is set to match it.
		if (mLayBottom.getVisibility() == View.GONE) {
			mLayBottom.setVisibility(View.VISIBLE);
			mLayTop.setVisibility(View.VISIBLE);
		} else {
			mLayBottom.setVisibility(View.GONE);
			mLayTop.setVisibility(View.GONE);
		}
		
	}
	
	
	public void sendMail(String path) {
		Intent i = new Intent(Intent.ACTION_SEND);
		// The message/rfc822 type makes the chooser offer apps that handle email messages.
		i.setType("message/rfc822");
		i.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
		i.putExtra(Intent.EXTRA_SUBJECT, "subject");
		i.putExtra(Intent.EXTRA_TEXT, "body ");
		i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
		startActivity(Intent.createChooser(i, "Select email application."));
			
	}
	
	private void deletePhoto() {
		
		if (mImgPathList != null && mImgPathList.size() > 0) {
		new AlertDialog.Builder(ShowPhotoFullActivity.this)
			.setMessage(getResources().getString(R.string.show_photo_delete))
				.setCancelable(true)
				.setPositiveButton(R.string.show_photo_delete_confirm, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int id) {
						
						dialog.dismiss();
						// The list is checked again because it may have changed while the dialog
						// was open.
						if (mImgPathList != null && mImgPathList.size() > 0) {
							mWillDel = mViewPager.getCurrentItem();
							String filepath = mImgPathList.get(mWillDel);
							File f = new File(filepath);
							if (f.exists()) {
								AlbumContentUtil.getUtil().deletePhotoRecord(filepath);
								// The toast appears only when the file existed; the index handling
								// below follows the same rules as the popup's delete path.
								Toast.makeText(ShowPhotoFullActivity.this, getString(R.string.show_photo_delete_success), Toast.LENGTH_SHORT).show();
								mImgPathList.remove(mWillDel);
								pagerAdapterLarge.notifyDataSetChanged();
								if (mWillDel < mImgPathList.size()) {
									mViewPager.setCurrentItem(mWillDel);
									setTitle(mWillDel+1, mImgPathList.size(), mImgPathList.get(mWillDel));
								} else {
									if (mImgPathList.size() > 0) {
										mViewPager.setCurrentItem(mImgPathList.size() - 1);
										setTitle(mWillDel, mImgPathList.size(), mImgPathList.get(mImgPathList.size() - 1));
									} else {
										mViewPager.removeAllViews();
										mTxGuide.setText(0 + " of " + 0);
									}
								}
							}
						}
					}
				})
				.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				}).show();
		} 
	
	}

}
