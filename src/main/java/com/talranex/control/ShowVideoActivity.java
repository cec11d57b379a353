/*
 * Lists locally stored videos in a five-column grid where the user can play, rename, export or
 * delete them. On the first resume a MediaQueryTask runs. Each non-null result it delivers
 * replaces the contents of mImgPathList and installs a fresh ImageAdapter. The adapter draws each
 * MediaInfo with a thumbnail, its name and its size. In select mode a tap toggles the item in the
 * shared mseletList; otherwise a tap starts PlayerActivity. Bottom-bar buttons are dispatched by
 * tag to exportPhoto, which copies files on a worker thread and reports through mHandler, or to
 * deletePhoto, which runs on the UI thread.
 */
package com.talranex.control;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.calravex.hplayer.entity.MediaInfo;
import com.calravex.hplayer.localvideofilter.MediaQueryTask;
import com.calravex.hplayer.ui.activity.PlayerActivity;
import com.calravex.hplayer.util.FileManager;
import com.talranex.android.R;
import com.talranex.app.ETGlobal;
import com.talranex.common.image.PhotoView;
import com.talranex.common.tools.ETTool;
import com.talranex.common.tools.ETVersion;
import com.talranex.common.tools.ETWindow;
import com.talranex.view.dialog.ConfirmDialog;
import com.talranex.view.dialog.LoadingDialog;
import com.squareup.picasso.Picasso;

import et.song.jni.media.ETEnv;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * makeView satisfies ViewSwitcher.ViewFactory by producing a full-size, fit-centre PhotoView for
 * each child it is asked for.
 */
public class ShowVideoActivity extends BaseActivity implements ViewSwitcher.ViewFactory,
		AdapterView.OnItemSelectedListener, AdapterView.OnItemLongClickListener {

	private LinearLayout mLayBottom;
	private RelativeLayout mLayTop;
	private TextView select;
	private static final String LOG_TAG = ShowVideoActivity.class
			.getSimpleName();
	private ImageSwitcher mImgSwitcher;
	private GridView gridView;
	private ImageAdapter adapter;
	private String mSdcardPath;
	/**
	 * Backing list for the grid, created in init. The query listener refills it and deletePhoto
	 * removes entries from it; the adapter reads this same list, so changes appear after
	 * notifyDataSetChanged.
	 */
	private ArrayList<MediaInfo> mImgPathList;
	/**
	 * Currently selected items, shared by the adapter, exportPhoto, deletePhoto and mHandler.
	 * Every ImageAdapter constructor replaces it with an empty list, so a new query result drops
	 * the selection.
	 */
	private ArrayList<MediaInfo> mseletList;
	private MediaQueryTask mediaQueryTask;
	private static boolean deleteHappen = false;
	private HashMap<String, Bitmap> imgCache = new HashMap<String, Bitmap>();
	private PopupWindow popupWindow = null;
	private MediaInfo mWillDel = null;
	/**
	 * Integer tags read by clickListenerBottom to decide which action a bottom-bar view triggers;
	 * each value must be distinct.
	 */
	private static final int CLICK_EXPORT = 4;
	private static final int CLICK_DELETE = 5;
	private static final int CLICK_BACK = 6;
	
	
	/**
	 * Reset in onCreate, and in onStop when it cancels an unfinished query, so the video query
	 * runs on the first onResume and again on the next onResume after such a stop.
	 */
	boolean isinit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ETWindow.FullWindow(this, ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		ETTool.updateCurrentLanguage(this);
		setContentView(R.layout.activity_show_photo);
		isinit = false;
		findView();
		setListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!isinit) {
			isinit = true;
			init();
			initVideoList();
		}
	}

	/**
	 * Shared by the loading phase of the query and the export progress. onStop and the query
	 * listener set it to null after dismissing it, so a later dismiss is skipped.
	 */
	LoadingDialog mLoadingDialog;

	/**
	 * A result with isFinish false still refreshes the grid but leaves the loading dialog up; only
	 * a finished result dismisses it. A null list is ignored entirely.
	 */
	private void initVideoList() {
		mediaQueryTask = new MediaQueryTask();
		mLoadingDialog = new LoadingDialog(this);
		mLoadingDialog.show("Data loading...");
		gridView.setNumColumns(5);
		mediaQueryTask.setQueryListener(new MediaQueryTask.QueryListener() {
			@Override
			public void onResult(List<MediaInfo> mediaInfoList, boolean isFinish) {
				if (mediaInfoList != null) {
					if (isFinish && mLoadingDialog != null) {
						mLoadingDialog.dismiss();
						mLoadingDialog = null;
					}
					mImgPathList.clear();
					System.out.println("MediaInfo:::::"+mediaInfoList.size());
					mImgPathList.addAll(mediaInfoList);
					// Each result gets a new adapter, which starts outside select mode with an
					// empty selection.
					adapter = new ImageAdapter(mImgPathList);
					gridView.setAdapter(adapter);
				}
			}
		});
		// The activity itself is the task's execute argument. Like any AsyncTask.execute, this
		// call must be made on the UI thread.
		mediaQueryTask.execute(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops the query so it does not deliver results to an activity that is no longer visible;
		// an unfinished query runs again when the activity resumes.
		if (mediaQueryTask != null && mediaQueryTask.getStatus() != AsyncTask.Status.FINISHED) {
			mediaQueryTask.cancel(true);
			isinit = false;
		}
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}
	}

	/**
	 * The select label toggles the adapter's select mode and switches its own text between cancel
	 * and select. The back button shares the bottom-bar listener through its CLICK_BACK tag.
	 */
	@Override
	void findView() {
		mImgSwitcher = (ImageSwitcher) findViewById(R.id.imgswitcher);
		gridView = (GridView) findViewById(R.id.gridView);
		mLayBottom = (LinearLayout) findViewById(R.id.lay_bottom);
		mLayTop = (RelativeLayout) findViewById(R.id.lay_top_banner);
		select = (TextView) findViewById(R.id.right);
		((TextView) findViewById(R.id.tx_guide)).setText(R.string.video);
		select.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				select.setSelected(!select.isSelected());
				if (adapter != null)
					adapter.setSelect(select.isSelected());
				if (select.isSelected()) {
					select.setText(getString(R.string.cancel));
				} else {
					select.setText(getString(R.string.select));
				}
			}
		});
		
		findViewById(R.id.btn_album).setTag(CLICK_BACK);
		findViewById(R.id.btn_album).setOnClickListener(clickListenerBottom);
		// Must run after mLayBottom is assigned above, because the buttons are added to it.
		initBottomView();
	}

	@Override
	void init() {
		mImgPathList = new ArrayList<MediaInfo>();

		// Export target is the DCIM public directory plus media/. The trailing slash lets
		// exportPhoto append a file name directly.
		mSdcardPath = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
				+ File.separator + "media/";
		// Installs an empty adapter so the grid has one before the first query result arrives.
		adapter = new ImageAdapter(mImgPathList);
		gridView.setAdapter(adapter);
	}

	/**
	 * Shows or hides both banners together; the top banner always follows the bottom one's current
	 * visibility.
	 */
	private void adjustBannerVisible() {
		if (mLayBottom.getVisibility() == View.GONE) {
			mLayBottom.setVisibility(View.VISIBLE);
			mLayTop.setVisibility(View.VISIBLE);
		} else {
			mLayBottom.setVisibility(View.GONE);
			mLayTop.setVisibility(View.GONE);
		}
	}

	/**
	 * Every view registered here must carry an Integer tag, because the switch unboxes it; an
	 * unknown tag falls through to default and does nothing.
	 */
	private View.OnClickListener clickListenerBottom = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch ((Integer)v.getTag()) {
				case CLICK_EXPORT:
					exportPhoto();
					break;
				case CLICK_DELETE:
					deletePhoto();
					break;
				case CLICK_BACK:
					finish();
					break;
	
				default:
					break;
			}
		}
	};
	
	private void initBottomView() {
		// Alpha 200 out of 255 leaves the top banner partly see-through.
		findViewById(R.id.lay_top_banner).getBackground().setAlpha(200);
		
		// Both bottom buttons share this one 40dp-square LayoutParams, so they get the same size
		// and margin.
		LinearLayout.LayoutParams lpPrevious = new LinearLayout.LayoutParams(
				ETTool.dip2px(getApplicationContext(), 40),
				ETTool.dip2px(getApplicationContext(), 40));
		// The float expression is cast to int, then integer-divided by 4. For example, with W =
		// 1920 and D = 2: (1920 - 480 - 20) / 4 = 355.
		lpPrevious.rightMargin = (int) (ETGlobal.W - 60 * ETGlobal.D * 4 - 20) / 4; 
		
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

	/**
	 * SINGLE_TOP reuses a PlayerActivity already at the top of the stack instead of stacking a new
	 * one. The player reads the extras "playUrl" and "name".
	 */
	private void goPlayer(String playUrl, String name) {
		Intent intent = new Intent(this, PlayerActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("playUrl", playUrl);
		intent.putExtra("name", name);
		startActivity(intent);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public View makeView() {
		ImageView localImageView = new PhotoView(this);
		localImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		localImageView.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		return localImageView;
	}

	/**
	 * Holds a row's child views in the convertView tag, so recycled rows skip findViewById.
	 */
	class ViewHolder {
		ImageView imageview, select;
		TextView info;
		RelativeLayout item;
	}

	/**
	 * mArrayList aliases the activity's mImgPathList, so removals made by deletePhoto show up here
	 * after a refresh. isselect decides whether taps select or play.
	 */
	public class ImageAdapter extends BaseAdapter {
		private Context mContext;
		private int mGalleryBackground;
		private ArrayList<MediaInfo> mArrayList;
		boolean isselect = false;

		public void setSelect(boolean select) {
			isselect = select;
			mseletList.clear();
			this.notifyDataSetChanged();
		}

		/**
		 * Resets the activity-wide selection list as a side effect of construction.
		 */
		public ImageAdapter(ArrayList<MediaInfo> arrayList) {
			mContext = ShowVideoActivity.this;
			mArrayList = ShowVideoActivity.this.mImgPathList;
			mseletList = new ArrayList<MediaInfo>();
		}

		public int getCount() {
			return mArrayList == null ? 0 : mArrayList.size();
		}

		/**
		 * Returns the position, not the MediaInfo. Item lookups in this class go through
		 * mArrayList.get(position) instead.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Listeners are reattached on every bind. When they fire, they re-read mArrayList at the
		 * captured position and act on whatever item sits there at that moment.
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder mViewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.video_item, null);
				mViewHolder = new ViewHolder();
				mViewHolder.item = (RelativeLayout) convertView
						.findViewById(R.id.item);
				mViewHolder.imageview = (ImageView) convertView
						.findViewById(R.id.thumbnail);
				mViewHolder.select = (ImageView) convertView
						.findViewById(R.id.select);
				mViewHolder.info = (TextView) convertView
						.findViewById(R.id.info);
				convertView.setTag(mViewHolder);
				// Row height is one seventh of ETGlobal.W; for example, W = 1400 gives 200 px
				// rows.
				mViewHolder.item.setLayoutParams(new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ETGlobal.W/7));
				mViewHolder.imageview.setScaleType(ImageView.ScaleType.FIT_XY);
				mViewHolder.imageview.setLayoutParams(new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT
					));
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}

			final MediaInfo item = mArrayList.get(position);
			mViewHolder.info.setText(item.getName() + "\n"
					+ FileManager.sizeAddUnit(item.getSize()));
			mViewHolder.info.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					final ConfirmDialog mConfirmDialog = new ConfirmDialog(ShowVideoActivity.this);
					mConfirmDialog.toggleInput(true);
					// The prompt shows the current name cut at its first dot, i.e. without the
					// extension.
					mConfirmDialog.config(getString(R.string.rename), 
							String.format(getString(R.string.rename_tip),
									item.getName().substring(0, item.getName().indexOf(".")))
							, new View.OnClickListener() {
								
								@Override
								public void onClick(View arg0) {
									String name = mConfirmDialog.getInput();
									if (TextUtils.isEmpty(name)) {
										Toast.makeText(ShowVideoActivity.this,
												getString(R.string.name_empty), 
												Toast.LENGTH_LONG).show();
									} else {
										MediaInfo item = mArrayList.get(position);
										// The input is compared with the current name minus its
										// extension; an unchanged name is rejected before any file
										// work.
										if (item.getName().substring(0, item.getName().indexOf("."))
												.equals(name) ) {
											Toast.makeText(ShowVideoActivity.this,
													getString(R.string.name_same), 
													Toast.LENGTH_LONG).show();
										} else {
											// A renamed file always moves to the app's videos
											// folder under external storage with an .avi
											// extension, wherever it lived before.
											String newPath = ETEnv.getExternalStorageDirectory() + File.separator +
													ETVersion.getCurrentAppName() + "/videos/" + name + ".avi";
											File newfile = new File(newPath);
											// An existing target is refused, so a rename never
											// overwrites another file.
											if (newfile.exists()) {
												Toast.makeText(ShowVideoActivity.this,
														getString(R.string.name_exists), 
														Toast.LENGTH_LONG).show();
											} else {
												// The item's name and path are updated only when the
												// file was moved; otherwise the dialog stays open.
												if (!new File(item.getPath()).renameTo(new File(newPath)))
													return;
												item.setName(name + ".avi");
												item.setPath(newPath);
												Toast.makeText(ShowVideoActivity.this,
														getString(R.string.modify_success), 
														Toast.LENGTH_LONG).show();
												ImageAdapter.this.notifyDataSetChanged();
												mConfirmDialog.dismiss();
											}
										}
									}
								}
							});
					mConfirmDialog.show();
				}
			});
			if (item.getThumbnailPath() != null) {
				Picasso.with(mContext)
				.load("file://" + item.getThumbnailPath())
				.error(R.drawable.image_default_bg)
				.into(mViewHolder.imageview);
			} else {
				mViewHolder.imageview
						.setImageResource(R.drawable.image_default_bg);
			}
			// The tick view only appears in select mode, and its selected state mirrors whether
			// mseletList contains the item.
			if (isselect) {
				mViewHolder.select.setVisibility(View.VISIBLE);
				mViewHolder.select.setSelected(mseletList.contains(item));
			} else {
				mViewHolder.select.setVisibility(View.GONE);
			}
			
			// A long press enters select mode and adds the item; an item already selected is left
			// unchanged. Returning true consumes the press, so the click listener does not also
			// fire.
			convertView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View view) {
					System.out.println("onLongClick");
					MediaInfo item = mArrayList.get(position);
					if (!mseletList.contains(item)) {
						isselect = true;
						mseletList.add(item);
						ShowVideoActivity.ImageAdapter.this.notifyDataSetChanged();
					}
					return true;
				}
			});
			// In select mode a tap toggles membership in mseletList; otherwise it opens the player
			// with the item's path and name.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					MediaInfo item = mArrayList.get(position);
					System.out.println("onClick");
					if (isselect) {
						if (mseletList.contains(item)) {
							mseletList.remove(item);
						} else {
							mseletList.add(item);
						}
						notifyDataSetChanged();
					}else{
						goPlayer(item.getPath(), item.getName());
					}
				}
			});

			return convertView;
		}
	}

	/**
	 * Clears the shared list and releases the bitmap cache reference when the activity is
	 * destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mImgPathList.clear();
		imgCache.clear();
		imgCache = null;
	}

	/**
	 * Records the pressed item as mWillDel before showing the popup. Returning false leaves the
	 * long click unconsumed.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		mWillDel = mImgPathList.get(position);
		getMorePopup(ETWindow.GetWindowWidth(this),
				ETWindow.GetWindowHeight(this));
		popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
		return false;
	}

	/**
	 * Only dismisses a popup that is already showing; nothing new is built here.
	 */
	private void getMorePopup(final int width ,final int height) {
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}

	/**
	 * Does nothing when the selection is empty. Otherwise, after confirmation, the copy runs on a
	 * new thread so file I/O stays off the UI thread.
	 */
	private void exportPhoto() {
		if (mseletList != null && mseletList.size() > 0) {
			new AlertDialog.Builder(this)
					.setMessage(getResources().getString(R.string.show_photo_export))
					.setCancelable(true)
					.setPositiveButton(R.string.dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();

									System.out.println("LoadingDialog");

									// Message 0 opens the progress dialog, message 2 reports
									// success, and message 1 is sent after the try block in every
									// case, even after an exception.
									new Thread(new Runnable() {
												@Override
												public void run() {
													try {
														mHandler.obtainMessage(0).sendToTarget();
														boolean isexport = false;
														for (MediaInfo item : mseletList) {
															// Each copy is named by the current millisecond
															// timestamp with .avi appended.
															String fileName = System.currentTimeMillis()+".avi";
															String path = item.getPath();
															File file = new File(path);
															// Missing sources are skipped. Success is reported
															// only if at least one file was copied; a failed
															// copy ends the export without it.
															if (file.exists()) {
																File fileDir = new File(mSdcardPath);
																if (!fileDir.exists()) {
																	fileDir.mkdirs();
																}
																	if (!copyFile(path, mSdcardPath + fileName))
																		throw new IOException("Copy failed: " + path);
																	// Each copied file is announced to the media scanner
																	// individually; the directory scan afterwards runs
																	// only if something was exported.
																	sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"+ mSdcardPath+ fileName)));
																	isexport = true;
															}
														}
														if (isexport) {
															MediaScannerConnection.scanFile(
																			ShowVideoActivity.this,
																			new String[] { mSdcardPath },
																			null,
																			null);
															mHandler.obtainMessage(2).sendToTarget();
														}
													} catch (Exception e) {
														e.printStackTrace();
													}

													mHandler.obtainMessage(1).sendToTarget();
												}
											}).start();

								}
							})
					.setNegativeButton(R.string.dialog_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
								}
							}).show();
		}
	}

	/**
	 * Returns true only when the source exists and the whole stream was copied. It returns false
	 * when the source is missing or an exception occurs. try-with-resources closes both streams
	 * either way.
	 */
	public boolean copyFile(String oldPath, String newPath) {
		int bytesum = 0;
		int byteread = 0;
		try {
			File oldfile = new File(oldPath);
			if (oldfile.exists()) {
				try (InputStream inStream = new FileInputStream(oldPath);
						FileOutputStream fs = new FileOutputStream(newPath)) {
					byte[] buffer = new byte[1444];
					while ((byteread = inStream.read(buffer)) != -1) {
						bytesum += byteread;
						fs.write(buffer, 0, byteread);
					}
				}
				return true;
			}
		} catch (Exception e) {
			// Errors are logged and reported to the caller as false.
			System.out.println("复制单个文件操作出错");
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns the DATA column only when the query yields exactly one row. It returns null for a
	 * null uri or any other row count and throws IllegalArgumentException when the resolver
	 * returns no cursor. The cursor is closed in finally.
	 */
	private String getFilePathByContentResolver(Context context, String uri) {
		if (null == uri) {
			return null;
		}
		Cursor c = context.getContentResolver().query(Uri.parse(uri), null,
				null, null, null);
		String filePath = null;
		if (null == c) {
			throw new IllegalArgumentException("Query on " + uri
					+ " returns null result.");
		}
		try {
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

	/**
	 * Created with the no-argument constructor while the activity is constructed on the main
	 * thread, so messages posted from the export thread are handled on the UI thread.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Replaces any previous dialog reference with a new export progress dialog.
				mLoadingDialog = new LoadingDialog(ShowVideoActivity.this);
				mLoadingDialog.show("Data exporting...");
				break;

			case 1:
				if (mLoadingDialog != null)
					mLoadingDialog.dismiss();
				break;

			// On export success the selection is cleared and the grid refreshed, which removes the
			// ticks.
			case 2:
				Toast.makeText(
						ShowVideoActivity.this,
						ShowVideoActivity.this
						.getString(R.string.show_photo_export_success), Toast.LENGTH_SHORT)
						.show();
				mseletList.clear();
				adapter.notifyDataSetChanged();
				break;

			}
		};
	};

	/**
	 * Deletion runs on the UI thread. Only files that exist are deleted and removed from
	 * mImgPathList; missing ones stay in the list until the selection is cleared.
	 */
	private void deletePhoto() {
		if (mseletList != null && mseletList.size() > 0) {
			new AlertDialog.Builder(this)
					.setMessage(getResources().getString(R.string.show_photo_delete))
					.setCancelable(true)
					.setPositiveButton(R.string.show_photo_delete_confirm,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
									if (mseletList != null && mseletList.size() > 0) {
										boolean isdelete = false;
										for (MediaInfo item : mseletList) {
											mWillDel = item;
											String path = item.getPath();
											File file = new File(path);
											if (file.exists()) {
												file.delete();
												isdelete = true;
												mImgPathList.remove(mWillDel);
											}
										}
										if (isdelete) {
											Toast.makeText(
													ShowVideoActivity.this,
													ShowVideoActivity.this
															.getString(R.string.show_photo_delete_success),
													Toast.LENGTH_SHORT).show();
											if (imgCache.containsKey(mWillDel)) {
												imgCache.get(mWillDel).recycle();
												imgCache.remove(mWillDel);
											}
											// Clears the selection and redraws the grid from the
											// shortened mImgPathList.
											mseletList.clear();
											adapter.notifyDataSetChanged();
										}
									}
								}
							})
					.setNegativeButton(R.string.dialog_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
								}
							}).show();
		}
	}
}
