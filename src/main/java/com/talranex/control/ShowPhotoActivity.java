/*
 * Shows the image files found under the app's images folder on external storage as a five-column
 * grid of thumbnails. From the grid the user can open one image full-screen, rename it, or select
 * several to export or delete. onResume rescans the folder through init, which rebuilds
 * mImgPathList; the ImageAdapter reads that same list directly, and the delete handler also
 * changes it. Thumbnails are decoded when a cell is bound and kept in imgCache, keyed by path,
 * until rename, delete or releaseBitmap removes them. Selected paths collect in mseletList through
 * taps and long presses, and the bottom-bar export and delete buttons use them.
 */
package com.talranex.control;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.calravex.hplayer.util.FileManager;
import com.talranex.android.R;
import com.talranex.app.ETGlobal;
import com.talranex.common.image.ETImage;
import com.talranex.common.image.PhotoView;
import com.talranex.common.tools.AlbumContentUtil;
import com.talranex.common.tools.ETTool;
import com.talranex.common.tools.ETVersion;
import com.talranex.common.tools.ETWindow;
import com.talranex.view.dialog.ConfirmDialog;

import et.song.jni.media.ETEnv;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class ShowPhotoActivity extends BaseActivity
		implements ViewSwitcher.ViewFactory,
					AdapterView.OnItemSelectedListener, AdapterView.OnItemLongClickListener {
	private static final String LOG_TAG = "ImageViewer";

	/**
	 * Thumbnail bitmaps keyed by absolute file path, filled lazily in getView; onDestroy sets this
	 * to null, so nothing may read it after the activity is destroyed.
	 */
	private HashMap<String, Bitmap> imgCache = new HashMap<String, Bitmap>();

	private ImageSwitcher mImgSwitcher;

	private ArrayList<String> mImgPathList;

	private String mSdcardPath;

	private Gallery mGallery;
	
	private GridView gridView;

	private LinearLayout mLayBottom;

	private RelativeLayout mLayTop;
	
	/**
	 * Tag values put on bottom-bar buttons and dispatched by clickListenerBottom; only export,
	 * delete and album are attached to buttons here.
	 */
	private static final int CLICK_CLOSE = 1;
	
	private static final int CLICK_PREVIOUS = 2;
	
	private static final int CLICK_NEXT = 3;
	
	private static final int CLICK_EXPORT = 4;
	
	private static final int CLICK_DELETE = 5;
	
	private static final int CLICK_ALBUM = 6;
	
	private ImageAdapter adapter;
	private static boolean deleteHappen = false;
	private PopupWindow popupWindow = null;
	/**
	 * Path of the item aimed at for deletion; onItemLongClick sets it, and deletePhoto overwrites
	 * it for each selected path.
	 */
	private String mWillDel = "";
	private ArrayList<String> mseletList;

	private TextView select;

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ETTool.updateCurrentLanguage(this);
		ETWindow.FullWindow(this,ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		setContentView(R.layout.activity_show_photo);

		findView();
		setListener();
		Log.v("SHOWPHOTO", "in onCreate");
	}

	protected void onResume() {
		super.onResume();
		// init runs on every resume rather than once in onCreate, so the grid is rebuilt from the
		// folder each time the screen comes back.
		init();
	}

	void findView() {
		mImgSwitcher = (ImageSwitcher) findViewById(R.id.imgswitcher);
		mGallery = (Gallery) findViewById(R.id.imgallery);
		gridView = (GridView) findViewById(R.id.gridView);
		// Five columns match the one-fifth-width decode size used for thumbnails in getView.
		gridView.setNumColumns(5);
		mLayBottom = (LinearLayout) findViewById(R.id.lay_bottom);
		mLayTop = (RelativeLayout) findViewById(R.id.lay_top_banner);
		select = (TextView) findViewById(R.id.right);
		select.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Flipping the toggle switches select mode on or off; either way setSelect empties
				// the selection, and the label then names what the next tap will do.
				select.setSelected(!select.isSelected());
				if(adapter != null){
					adapter.setSelect(select.isSelected());
				}
				if(select.isSelected()){
					select.setText(getString(R.string.cancel));
				}else{
					select.setText(getString(R.string.select));
				}
			}
		});
		// The album button closes this screen through the shared bottom listener, dispatched by
		// its tag.
		findViewById(R.id.btn_album).setTag(CLICK_ALBUM);
		findViewById(R.id.btn_album).setOnClickListener(clickListenerBottom);
		// Must run after mLayBottom is found, since initBottomView appends buttons to it.
		initBottomView();
	}

	void init() {
		Log.v("SHOWPHOTO", "in init");

		//photo list
		mImgPathList = new ArrayList<String>();
		mSdcardPath = Environment.getExternalStorageDirectory() + "/"
				+ ETVersion.getCurrentAppName() + "/images/";

		// The list has to be filled before the adapter is built, because the adapter's mArrayList
		// field copies the mImgPathList reference when it is constructed.
		saveImagePathToList(mImgPathList, mSdcardPath);

		adapter = new ImageAdapter(mImgPathList);
		// The new adapter keeps the select mode that the toggle shows; its selection starts empty.
		adapter.isselect = select.isSelected();
		gridView.setAdapter(adapter);
		Intent intent = getIntent();
	}

	private void adjustBannerVisible() {
		// Both bars are switched together, but only the bottom bar's state is checked, so they
		// stay in step only while nothing else changes one of them alone.
		if (mLayBottom.getVisibility() == View.GONE) {
			mLayBottom.setVisibility(View.VISIBLE);
			mLayTop.setVisibility(View.VISIBLE);
		} else {
			mLayBottom.setVisibility(View.GONE);
			mLayTop.setVisibility(View.GONE);
		}
	}

	// Adds the export and delete buttons to the bottom bar
	private void initBottomView() {
		// An alpha of 200 out of 255 leaves the top banner background partly see-through.
		findViewById(R.id.lay_top_banner).getBackground().setAlpha(200);
		LinearLayout.LayoutParams lpPrevious = new LinearLayout.LayoutParams(
				ETTool.dip2px(getApplicationContext(), 40.0f), ETTool.dip2px(getApplicationContext(), 40.0f));
		// Four slots of 60 units scaled by ETGlobal.D, plus 20 px, are taken from the width and
		// the rest is split into four gaps; e.g. with W=1280 and D=2: (1280-480-20)/4 = 195. Both
		// buttons share this one params object.
		lpPrevious.rightMargin = (int) (ETGlobal.W - ETGlobal.D * 60.0f * 4.0f - 20.0f) / 4;

		Button btnExport = new Button(this);
		btnExport.setBackgroundResource(R.drawable.ic_export);
		btnExport.setTag(CLICK_EXPORT);
		btnExport.setOnClickListener(clickListenerBottom);
		mLayBottom.addView(btnExport, lpPrevious);

		Button btnDelete = new Button(this);
		btnDelete.setBackgroundResource(R.drawable.ic_delete);
		btnDelete.setTag(CLICK_DELETE);
		btnDelete.setOnClickListener(clickListenerBottom);
		mLayBottom.addView(btnDelete, lpPrevious);
	}

	@Override
	void setListener() {
	}
	
	private View.OnClickListener clickListenerBottom = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// Each clickable view given this listener needs an Integer tag; a view with no tag
			// would fail on unboxing.
			switch ((Integer) arg0.getTag()) {
			case CLICK_EXPORT:
				exportPhoto();
				break;
			case CLICK_DELETE:
				deletePhoto();
				break;
			case CLICK_ALBUM:
				finish();
				break;
			default:
				break;
			}
		}
	};

	// Collects image files under sdPath, descending into subfolders except DCIM
	private void saveImagePathToList(ArrayList<String> imgPathList, String sdPath) {
		File mFile = new File(sdPath);

		// listFiles returns null when the path is not a readable directory, so a missing images
		// folder simply leaves the list empty.
		File[] img = mFile.listFiles();
		
		if(img != null){
			for (File ff : img) {
				// Matching is by name suffix only, so a directory whose name ends in an image
				// extension is added as well as searched.
				if (isAnImageFile(ff.getAbsolutePath())) {
					imgPathList.add(ff.getAbsolutePath());
				}
				// Any path containing "DCIM" anywhere is not searched. Nested results go into
				// mImgPathList rather than the parameter; when called from init these are the same
				// list.
				if (ff.isDirectory() && !ff.getAbsolutePath().contains("DCIM")) {
					saveImagePathToList(mImgPathList, ff.getAbsolutePath());
				}
			}
		}
	}

	private boolean isAnImageFile(String filePath) {
		String imgEnd = filePath.toLowerCase(Locale.getDefault());
		// The suffix is tested without a dot and case-insensitively, so "PHOTO.JPG" and "xpng"
		// both match.
		if (imgEnd.endsWith("jpg") || imgEnd.endsWith("gif") || imgEnd.endsWith("bmp") || imgEnd.endsWith("jpeg")
				|| imgEnd.endsWith("png"))
			return true;
		else
			return false;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public View makeView() { // ViewFactory need to implement by user, then you
								// can use setImageDrawable() function
		PhotoView i = new PhotoView(this);
		i.setScaleType(ImageView.ScaleType.FIT_CENTER);
		i.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		return i;
	}

	private void releaseBitmap() {
		// imgCache is keyed by path strings, so each index is removed through its path.
		int firstVisible = mGallery.getFirstVisiblePosition();
		int lastVisible = mGallery.getLastVisiblePosition();

		for (int idx = 0; idx < firstVisible; idx++) {
			Bitmap tmpBitmap = imgCache.remove(mImgPathList.get(idx));
			if (tmpBitmap != null) {
				tmpBitmap.recycle();
			}
		}

		for (int idx = lastVisible + 1; idx < mImgPathList.size(); idx++) {
			Bitmap tmpBitmap = imgCache.remove(mImgPathList.get(idx));
			if (tmpBitmap != null) {
				tmpBitmap.recycle();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// releaseBitmap needs mImgPathList to map indices to cache keys, so it must run before the
		// list is cleared.
		releaseBitmap();

		mImgPathList.clear();
		imgCache.clear();
		imgCache = null;
	}

	public class ImageAdapter extends BaseAdapter {

		boolean isselect = false;
		private Context mContext = ShowPhotoActivity.this;

		private int mGalleryBackground;

		/**
		 * Same list object as mImgPathList, so removals in deletePhoto and renames below show up
		 * in both.
		 */
		private ArrayList<String> mArrayList = mImgPathList;

		public ImageAdapter(ArrayList<String> list) {
			// Each new adapter gives the activity a fresh, empty selection list.
			mseletList = new ArrayList<>();
		}

		public void setSelect(boolean select) {
			isselect = select;
			mseletList.clear();
			notifyDataSetChanged();
		}

		public int getCount() {
			return mArrayList.size();
		}

		/**
		 * Returns the position itself, not the path.
		 */
		public Object getItem(int index) {
			return index;
		}

		public long getItemId(int index) {
			return index;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder mViewHolder;
			// New cells are inflated once and their child views kept in a ViewHolder tag; recycled
			// cells reuse it. Row height is one seventh of the screen width.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.album_item,null);
				mViewHolder= new ViewHolder();
				mViewHolder.item= (RelativeLayout) convertView.findViewById(R.id.item);
				mViewHolder.imageview= (ImageView) convertView.findViewById(R.id.thumbnail);
				mViewHolder.info = (TextView) convertView.findViewById(R.id.info);
				mViewHolder.select = (ImageView) convertView.findViewById(R.id.select);
				convertView.setTag(mViewHolder);
				mViewHolder.item.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ETGlobal.W/7));
				mViewHolder.imageview.setScaleType(ImageView.ScaleType.FIT_XY);
		    	mViewHolder.imageview.setLayoutParams(new RelativeLayout.LayoutParams(
		    			RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			}else{
				mViewHolder=(ViewHolder) convertView.getTag();
			}
			final File file = new File(mArrayList.get(position));
			if(file.exists()){
				mViewHolder.info.setText(file.getName()+"\n"+FileManager.sizeAddUnit(file.length()));
			}
			mViewHolder.info.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {

					final ConfirmDialog mConfirmDialog=new ConfirmDialog(ShowPhotoActivity.this);
					mConfirmDialog.toggleInput(true);
					// The prompt shows the name up to its first dot, e.g. "a.b.jpg" shows "a".
					mConfirmDialog.config(getString(R.string.rename), 
							String.format(
									getString(R.string.rename_tip),file.getName().substring(0,file.getName().indexOf("."))),
							new View.OnClickListener() {
						
						@Override
						public void onClick(View view) {
							String name=mConfirmDialog.getInput();
							if(TextUtils.isEmpty(name)){
								Toast.makeText(ShowPhotoActivity.this,getString(R.string.name_empty), Toast.LENGTH_LONG).show();
							}else{
								String url=mArrayList.get(position);
								File file=new File(url);
								// The same first-dot base name is compared, so typing the current
								// name only shows a notice.
								if(file.getName().substring(0,file.getName().indexOf(".")).equals(name)){
									Toast.makeText(ShowPhotoActivity.this,getString(R.string.name_same), 
											Toast.LENGTH_LONG).show();
								}else{
									// The new path is always in the top-level images folder with a
									// .jpg ending, whatever the old folder or extension; e.g.
									// "trip" gives .../images/trip.jpg.
									String fileNewName=ETEnv.getExternalStorageDirectory()+File.separator+
											ETVersion.getCurrentAppName()+"/images/"+name+".jpg";
									File fileNew=new File(fileNewName);
									if(fileNew.exists()){
										Toast.makeText(ShowPhotoActivity.this,
												getString(R.string.name_exists), Toast.LENGTH_LONG).show();
									}else{
										// The list entry is replaced at the same position before
										// renamePhotoRecord is called with the old and new paths.
										mArrayList.remove(position);
										mArrayList.add(position, fileNewName);
										AlbumContentUtil.getUtil().renamePhotoRecord(url, fileNewName);
										Toast.makeText(ShowPhotoActivity.this,
												getString(R.string.modify_success), Toast.LENGTH_LONG).show();
										// Dropping the old key makes the next getView decode the
										// bitmap under the new path.
										imgCache.remove(url);
										notifyDataSetChanged();
										mConfirmDialog.dismiss();
									}
								}										
							}
							
						}
					});
				mConfirmDialog.show();
				}
			});
			// Thumbnails are decoded at a fifth of screen width and height. A null result is not
			// cached, so it is tried again on each bind, and the cell shows no image.
			Bitmap mBitmap = imgCache.get(mArrayList.get(position));
			if(mBitmap == null){
				try {
					mBitmap = ETImage.readBitmap(mArrayList.get(position), ETGlobal.W / 5, ETGlobal.H / 5);
					if (mBitmap != null)
						imgCache.put(mArrayList.get(position), mBitmap);
					Log.v("getView",position+"");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(isselect){
				mViewHolder.select.setVisibility(View.VISIBLE);
				mViewHolder.select.setSelected(mseletList.contains(mArrayList.get(position)));
			}else{
				mViewHolder.select.setVisibility(View.GONE);
			}
			
			mViewHolder.imageview.setImageBitmap(mBitmap);
			// A long press switches this adapter into select mode and adds the path, but the
			// header toggle keeps its label and selected state.
			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					System.out.println("onLongClick");
					String url = mArrayList.get(position);
					if(!mseletList.contains(url)){
						isselect = true;
						mseletList.add(url);
						notifyDataSetChanged();
					}
					// Returning true consumes the long click, so no click follows that would toggle
					// the same path out of mseletList again.
					return true;
				}
			});
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String url = mArrayList.get(position);
					System.out.println("onClick");
					// In select mode a tap adds or removes the path; otherwise it opens the
					// full-screen viewer for that path.
					if(isselect){
						if(mseletList.contains(url)){
							mseletList.remove(url);
						}else{
							mseletList.add(url);
						}
						notifyDataSetChanged();
					}else{
						Intent localIntent = new Intent(ShowPhotoActivity.this, ShowPhotoFullActivity.class);
						localIntent.putExtra("url", url);
						// SINGLE_TOP reuses the viewer if it is already at the top of the task
						// instead of stacking another copy.
						localIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(localIntent);
					}
				}
			});
			return convertView;
		}
	}
	class ViewHolder{
		RelativeLayout item;
		ImageView imageview;
		public ImageView select;
		TextView info;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// The pressed path is kept in mWillDel; returning false leaves the long press unconsumed.
		mWillDel = mImgPathList.get(position);
		getMorePopup(ETWindow.GetWindowWidth(ShowPhotoActivity.this),ETWindow.GetWindowHeight(ShowPhotoActivity.this));
		popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
		return false;
	}
	private void getMorePopup(int width,int height) {
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}

	private String getFilePathByContentResolver(Context context, String uri) {
		// A null uri gives null, a null cursor throws, and any result other than exactly one row
		// gives null.
		if (null == uri) {
			return null;
		}
		String filePath = null;
		Cursor c = context.getContentResolver().query(Uri.parse(uri), null,null, null, null);		
		if (c == null) {
			throw new IllegalArgumentException("Query on " + uri+ " returns null result.");
		}
		try {
			if ((c.getCount() != 1) || !c.moveToFirst()) {
			} else {
				filePath = c.getString(c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
		} finally {
			// The cursor is closed in finally so it is released even when the column lookup
			// throws.
			c.close();
		}
		return filePath;
	}
	private void exportPhoto(){
		// Nothing happens when no path is selected.
		if(mseletList!=null&&mseletList.size()>0){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getResources().getString(R.string.show_photo_export))
					.setCancelable(true).setPositiveButton(R.string.dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int id) {
									dialog.dismiss();
									try {
										boolean isexport = false;
										// A photo record is added for each selected path whose
										// file still exists; the selection is cleared only if at
										// least one did.
										for(String url: mseletList){
											String exportName = System.currentTimeMillis()+".jpg";
											String fileExport = url;
											File file = new File(fileExport);
											if(file.exists()){
												isexport = true;
												AlbumContentUtil.getUtil().addNewPhotoRecord(fileExport);
											}
										}
										if(isexport){
											Toast.makeText(ShowPhotoActivity.this, getString(R.string.show_photo_export_success), Toast.LENGTH_SHORT).show();
											mseletList.clear();
											adapter.notifyDataSetChanged();
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
		}
	}
	
	public static void scanPhotos(String filePath, Context context) {
		// Broadcasts a media-scan request for a single file path.
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri uri = Uri.fromFile(new File(filePath));
		intent.setData(uri);
		context.sendBroadcast(intent);
	}
	
	public static boolean hasKitkat() {
		// KitKat is API level 19.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}
	private void deletePhoto() {
		if(mseletList!=null&&mseletList.size()>0){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getResources().getString(R.string.show_photo_delete)).setCancelable(true)
					.setPositiveButton(R.string.show_photo_delete_confirm,new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int id) {
									dialog.dismiss();
									// Only files that still exist have their record deleted and
									// their path removed from mImgPathList, which the adapter
									// shows.
									if(mseletList!=null&&mseletList.size()>0){
										boolean isdelete = false;
										for(String url: mseletList){
											mWillDel = url;
											String fileDelete = mWillDel;
											File file = new File(fileDelete);
											if(file.exists()){
												AlbumContentUtil.getUtil().deletePhotoRecord(fileDelete);
												isdelete = true;
												mImgPathList.remove(mWillDel);
											}
										}
										// Once the loop ends, mWillDel holds the last path that
										// was selected.
										if(isdelete){
											Toast.makeText(ShowPhotoActivity.this, getString(R.string.show_photo_delete_success), Toast.LENGTH_SHORT).show();
											if (imgCache.containsKey(mWillDel)) {
												imgCache.get(mWillDel).recycle();
												imgCache.remove(mWillDel);
											}
											mseletList.clear();
											adapter.notifyDataSetChanged();
										}
									}
								}
							}).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
		}
	}

}
