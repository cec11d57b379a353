/*
 * Drives a camera's live-view screen in landscape. A full-width middle panel holds the video view,
 * a status bar and sixteen generated control buttons, while a left settings list and a right
 * resolution list slide in by changing the left margins of three RelativeLayouts. Camera commands
 * go through sendCmd as HTTP parameters when ETGlobal.isHttp is set; otherwise they are written to
 * ETGlobal.mTg as framed ASCII commands, and results come back to the main thread as numbered
 * messages on handler. State is shared through ETGlobal.items (left list), ETGlobal.mDips
 * (resolutions), mSetting (focus, zoom, exposure and rotate controls) and mDip (current resolution
 * name). onCreate must run findView before init, because init reads the panels' layout params and
 * builds the buttons and zoom indicator that the refresh methods later index into.
 */
package com.talranex.control;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talranex.android.R;
import com.talranex.app.ETGlobal;
import com.talranex.common.network.wifi.ETWifiMg;
import com.talranex.common.network.wifi.UDPClient;
import com.talranex.common.tools.ETTool;
import com.talranex.common.tools.ETVersion;
import com.talranex.common.tools.ETVersion.OEM;
import com.talranex.common.tools.ETWindow;
import com.talranex.model.DomainModel;
import com.talranex.model.ModelWorker.AsyncWorker;
import com.talranex.model.Protocol;
import com.talranex.model.SysSetModel;
import com.talranex.model.W5Data;
import com.talranex.model.data.LeftSetting;
import com.talranex.model.data.RightDip;
import com.talranex.view.adapter.AdapterListLeft;
import com.talranex.view.adapter.AdapterListRight;
import com.talranex.view.coustomviews.ETButton;
import com.talranex.view.coustomviews.ETVideoView;
import com.talranex.view.coustomviews.RoomLevelIndicate;
import com.talranex.view.dialog.MAlertDialog;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.util.EncodingUtils;

public class UcamActivity extends NetWorkActivity implements OnClickListener, AsyncWorker {

	/**
	 * Pair of positions for the selected resolution: listIndex in ETGlobal.mDips and arrayIndex in
	 * ETGlobal.resolution. Both stay 0 when findOf finds no match.
	 */
	public class IndexOf {
		public int listIndex = 0;
		public int arrayIndex = 0;
	}

	/**
	 * Linear search of ETGlobal.mDips by exact name. The matched entry's w, h, f and i are copied
	 * into the global video fields and the entry is flagged mIsRadio, but flags already set on
	 * other entries are left as they are. With a non-empty list a non-null entry is always
	 * returned, and an empty list makes the fallback's get(0) throw.
	 */
	public RightDip indexOf(String dip) {
		for (RightDip rd : ETGlobal.mDips) {
			String s = rd.mName;
			if (dip.equals(s)) {
				System.out.println("RightDipmVideoW:::::::::" + ETGlobal.mVideoW + "mVideoH" + ETGlobal.mVideoH + "mVideoF" + ETGlobal.mVideoF + "mVideoI" + ETGlobal.mVideoI);
				ETGlobal.mVideoW = rd.w;
				ETGlobal.mVideoH = rd.h;
				ETGlobal.mVideoF = rd.f;
				ETGlobal.mVideoI = rd.i;
				rd.mIsRadio = true;
				return rd;
			}
		}

		// No name matched, so the first entry becomes the selection. For example, a reply string
		// that lists no known resolution selects index 0 and its dimensions.
		RightDip rd = ETGlobal.mDips.get(0);
		ETGlobal.mVideoW = rd.w;
		ETGlobal.mVideoH = rd.h;
		ETGlobal.mVideoF = rd.f;
		ETGlobal.mVideoI = rd.i;
		System.out.println("mVideoW:::::::::" + ETGlobal.mVideoW + "mVideoH" + ETGlobal.mVideoH + "mVideoF" + ETGlobal.mVideoF + "mVideoI" + ETGlobal.mVideoI);
		rd.mIsRadio = true;
		return rd;
	}

	/**
	 * Two passes. The first finds the first entry in ETGlobal.mDips flagged mIsRadio, keeping
	 * index 0 if none is flagged. The second finds that entry's name in ETGlobal.resolution.
	 * changeResolution sends arrayIndex as the pixel byte in UDP mode, so the order of that array
	 * is what the camera sees.
	 */
	private IndexOf findOf() {
		IndexOf found = new IndexOf();
		int len = ETGlobal.mDips.size();
		for (int i = 0; i < len; i++) {
			RightDip rd = ETGlobal.mDips.get(i);
			if (rd.mIsRadio) {
				found.listIndex = i;
				break;
			}
		}

		RightDip rd = ETGlobal.mDips.get(found.listIndex);
		len = ETGlobal.resolution.length;
		for (int n = 0; n < len; n++) {
			if (rd.mName.equals(ETGlobal.resolution[n])) {
				found.arrayIndex = n;
				break;
			}
		}

		return found;
	}

	final String TAG = "UcamActivity";
	private List<LeftSetting> mSetting = new ArrayList<LeftSetting>();
	private int mCameraCount = 0;
	private String mDipBk;
	/**
	 * Current resolution name. An empty string means it is still unknown: SendThread keeps polling
	 * while it is empty, and initZoom and refreshBottomMenu treat it like the smallest
	 * resolutions.
	 */
	private String mDip = "";

	LinearLayout mBottomMenu, mBottomMenu2;
	private RoomLevelIndicate mRoomLevelIndicate;
	HorizontalScrollView mHorizontalScrollView;

	private SharedPreferences mSave;

	private Handler mHandler = new Handler();
	/**
	 * Whether the bottom controls are currently hidden; toggled by taps on the video area and by
	 * message 11000.
	 */
	private boolean mIsHide = false;
	/**
	 * True while the left settings panel is slid in; the left arrow button (id 10) flips it.
	 */
	private boolean mIsLeft = false;
	/**
	 * True while the right resolution panel is slid in; set by the right arrow (id 11) and cleared
	 * by either that arrow or the panel's back view.
	 */
	private boolean mIsRight = false;

	private RelativeLayout mLayoutLeft = null;
	private LayoutParams mLayoutLeftParams = null;
	private RelativeLayout mLayoutMid = null;
	private LayoutParams mLayoutMidParams = null;
	private RelativeLayout mLayoutRight = null;
	private LayoutParams mLayoutRightParams = null;

	private ListView mListViewLeft = null;
	private AdapterListLeft mAdapterLeft;// 左边菜单的adapter
	private ListView mListViewRight = null;
	private AdapterListRight mAdapterRight;// 右边菜单的adapter

	/**
	 * Static flags shared by every instance of this activity. isAutoFouceing stays true while an
	 * HTTP autofocus worker is running, so further taps start no second worker.
	 */
	static boolean isAutoFouce = false;
	static boolean isAutoFouceing = false;

	/**
	 * The sixteen bottom-menu buttons in creation order. The button at index k has view id k+1, so
	 * for example mViews.get(6) is the record button whose clicks arrive as id 7.
	 */
	private List<View> mViews = new ArrayList<View>();

	private ETVideoView mVideoView = null;

	private SysSetModel mSysSetModel;
	private SendThread mSendThread = null;
	private SettingTask mTaskSet = null;
	private DipTask mTaskDip = null;
	private ResetTask mResetTask = null;
	private InitTask mInitTask = null;

	private AlertDialog mResetDialog;
	/** 录像状态：录像？不录像 */
	private boolean mRecoState = false;

	/** 声音 */
	private SoundPool mSoundPool;
	private int mMusic;

	private TextView tv;

	private PopupWindow popupWindow = null;

	/**
	 * Gate for the UDP resolution-list request. SendThread clears it before posting message 5, so
	 * only one request goes out, and messages 10 and 80 set it again.
	 */
	private boolean mEnableDips = true;

	View up;
	TextView wifiState;
	TextView bat;
	CountDownTimer mCountDownTimer;
	BatTask mBatTask;

	/**
	 * View id of the reset button added to the left list's footer. It lies outside 1..16, so it
	 * cannot collide with the generated bottom-button ids.
	 */
	final int resetId = 100;

	/**
	 * Main-thread dispatcher. Background tasks, worker threads, the SysSetModel registration and
	 * the video view post numbered messages here, so that every view change happens on the UI
	 * thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Sent by ResetTask after defaults are pushed. In HTTP mode the existing items are
			// reset in place to their defaults and unchecked; in UDP mode the list is rebuilt from
			// fixed values. When ETGlobal.items is empty neither happens and only the adapter is
			// recreated.
			case 1:
				if (ETGlobal.items.size() > 0) {
					if (ETGlobal.isHttp) {
						for (LeftSetting item : ETGlobal.items) {
							item.mCurrentValue = item.mDefaultValue;
							item.mIsChecked = false;
						}
					} else {
						// The rebuilt list always holds brightness, contrast, pan, tilt,
						// saturation, sharpness and white balance. Focus, hue, gain, gamma,
						// backlight and power line are added only when the matching ETVersion
						// visibility tag is not GONE.
						ETGlobal.items.clear();
						ETGlobal.items.add(new LeftSetting("9963776", getResources().getString(R.string.str_setting_brightness), "Brightness=", 0, 255, 110, 110, 1,
								true, false));
						ETGlobal.items.add(new LeftSetting("9963777", getResources().getString(R.string.str_setting_contrast), "Contrast=", 0, 255, 32, 32, 1,
								true, false));
						if (ETVersion.getUcamLMFocusVisitTag() != View.GONE) {
							ETGlobal.items.add(new LeftSetting("10094858", getResources().getString(R.string.str_setting_focus), "Focus (absolute)=", 0, 256, 0,
									0, 1, false, false));
						}
						ETGlobal.items.add(new LeftSetting("10094856", ETVersion.getUcamLMPanName(UcamActivity.this), "Pan,Absolute=", -40, 80, 40, 40, 1,
								true, false));
						ETGlobal.items.add(new LeftSetting("10094857", getResources().getString(R.string.str_setting_tilt), "Tilt,Absolute=", -30, 60, 30, 30, 1,
								true, false));
						ETGlobal.items.add(new LeftSetting("9963778", getResources().getString(R.string.str_setting_saturation), "Saturation=", 0, 255, 32, 32,
								1, true, false));
						ETGlobal.items.add(new LeftSetting("9963803", getResources().getString(R.string.str_setting_sharpness), "Sharpness=", 0, 255, 8, 8, 1,
								true, false));
						ETGlobal.items.add(new LeftSetting("9963802", getResources().getString(R.string.str_setting_white_balances),
								"White Balance Temperature=", 2800, 6500, 4650, 4650, 1, false, true));
						if (ETVersion.getUcamLMHueVisitTag() != View.GONE) {
							ETGlobal.items.add(new LeftSetting("9963779", getResources().getString(R.string.str_setting_hue), "Hue=", -180, 12, 6, 6, 30, true,
									false));
						}
						if (ETVersion.getUcamLMGainVisitTag() != View.GONE) {
							ETGlobal.items.add(new LeftSetting("9963795", getResources().getString(R.string.str_setting_gain), "Gain=", 48, 144, 80, 80, 1, true,
									false));
						}
						if (ETVersion.getUcamLMGammaVisitTag() != View.GONE) {
							ETGlobal.items.add(new LeftSetting("9963792", getResources().getString(R.string.str_setting_gamma), "Gamma=", 90, 120, 30, 30, 1,
									true, false));
						}
						if (ETVersion.getUcamLMBacklightVisitTag() != View.GONE) {
							ETGlobal.items.add(new LeftSetting("9963804", getResources().getString(R.string.str_setting_backlight), "Backlight Compensation=", 0,
									2, 0, 0, 1, true, false));
						}
						if (ETVersion.getUcamLMPowerVisitTag() != View.GONE) {
							ETGlobal.items.add(new LeftSetting("9963800", getResources().getString(R.string.str_setting_power_line), "Power Line Frequency=", 0,
									2, 1, 1, 1, true, false));
						}
					}
				}
				mAdapterLeft = new AdapterListLeft(UcamActivity.this, ETGlobal.mTg, mSyshttpModel, ETGlobal.items);
				mListViewLeft.setAdapter(mAdapterLeft);
				break;
			// Opens the right resolution panel. With W = 1200: the left panel moves to -800, the
			// middle panel to -400, and the right panel, W/3 = 400 wide, to 800, so it fills the
			// rightmost third of the screen.
			case 2:
				mAdapterRight = new AdapterListRight(UcamActivity.this, ETGlobal.mDips);
				mListViewRight.setAdapter(mAdapterRight);

				mLayoutLeftParams.leftMargin = -ETGlobal.W / 3 - ETGlobal.W / 3;
				mLayoutLeft.setLayoutParams(mLayoutLeftParams);

				mLayoutMidParams.leftMargin = -ETGlobal.W / 3;
				mLayoutMid.setLayoutParams(mLayoutMidParams);

				mLayoutRightParams.leftMargin = ETGlobal.W / 3 + ETGlobal.W / 3;
				mLayoutRight.setLayoutParams(mLayoutRightParams);
				break;
			// The current resolution is now known. Interrupting SendThread ends its polling sleep;
			// the list and the zoom, menu and exposure states are then refreshed for the new mDip.
			case 3:
				mSendThread.interrupt();
				if (mAdapterRight != null) {
					mAdapterRight.notifyDataSetChanged();
				}
				initZoom();
				refreshBottomMenu();
				refreshExPosureView();
				break;
			// UDP-only request for the camera's resolution list. A four-byte W5Data frame goes
			// through SysSetModel with this activity as the AsyncWorker, and the reply is parsed
			// into ETGlobal.mDips by doInBackground(byte[]).
			case 5:
				if (!ETGlobal.isHttp) {
					W5Data mW5Data = new W5Data(new byte[4]);
					mW5Data.SetControlHead((byte) 0xD2);
					mW5Data.SetPix((byte) 0xFF);
					mW5Data.SetControlCheckSum();
					try {
						mSysSetModel.send("UcamActivity", mW5Data, UcamActivity.this);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			// Allows SendThread to ask for the resolution list again on its next pass.
			case 10:
				System.out.println("mSave.edit().putString:::::::::::::::");
				mSave.edit().putString("ip", "");
				mEnableDips = true;
				break;
			// Opens the left settings panel. With W = 1200: the right panel moves to -800, the
			// middle panel to 400 and the left panel to 0, so settings fill the left third and the
			// video shifts right by a third.
			case 11:
				if (mAdapterLeft == null) {
					mAdapterLeft = new AdapterListLeft(UcamActivity.this, ETGlobal.mTg, mSyshttpModel, ETGlobal.items);
					mListViewLeft.setAdapter(mAdapterLeft);
				}
				setLeftMenuFootView();
				mLayoutRightParams.leftMargin = -ETGlobal.W / 3 - ETGlobal.W / 3;
				mLayoutRight.setLayoutParams(mLayoutRightParams);

				mLayoutMidParams.leftMargin = ETGlobal.W / 3;
				mLayoutMid.setLayoutParams(mLayoutMidParams);

				mLayoutLeftParams.leftMargin = 0;
				mLayoutLeft.setLayoutParams(mLayoutLeftParams);
				break;
			// Any reply with this code allows another list request; the payload bytes, if any, are
			// only logged.
			case 80:
				mEnableDips = true;
				try {
					byte[] b = msg.getData().getByteArray("data");
					if (b != null) {
						Log.v("UcamActivity", Arrays.toString(b) + ":::::::::::重启");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 100:
				findViewById(R.id.text_dip_ok).setVisibility(View.VISIBLE);
				break;
			case 1000:
				if (mAdapterLeft != null) {
					mAdapterLeft.notifyDataSetChanged();
				}
				break;
			// Redraws the zoom level indicator; arg1 carries the maximum and arg2 the value just
			// sent by zoomIn or zoomOut.
			case 1100:
				if (msg != null) {
					mRoomLevelIndicate.init(msg.arg1, msg.arg2);
				}
				break;
			// Rough frame-rate estimate from the spacing of these messages. The first message only
			// records a timestamp. After that, a 40 ms gap gives 1000/40 = 25, and a following 50
			// ms gap averages to (25 + 20) / 2 = 22. A zero gap is skipped to avoid dividing by
			// zero, and the figure is shown only while tv is selected.
			case 10000:
				// 计算帧率
				if (lastTime == 0) {
					lastTime = System.currentTimeMillis();
					break;
				}
				int d = (int) (System.currentTimeMillis() - lastTime);
				lastTime = System.currentTimeMillis();
				if (d > 0) {
					if (n == 0) {
						n = 1000 / d;
					} else {
						n = (n + 1000 / d) / 2;
					}
					if (tv.isSelected()) {
						tv.setText("" + n);
					} else {
						tv.setText("");
					}
				}
				break;
			// Same visibility toggle as tapping the video area, reachable from code that only
			// holds the handler.
			case 11000:
				if (mIsHide) {
					mIsHide = false;
					setViewsState(View.VISIBLE);
				} else {
					mIsHide = true;
					setViewsState(View.GONE);
				}
				break;
			// After a photo is saved, opens the full-screen viewer with its path when the build
			// asks for it. The 100 ms delay lets the current click finish before the new activity
			// starts.
			case 100001:
				if (ETVersion.isGotoPhotoEditorAfterTakePhoto()) {
					final String imagePath = msg.getData().getString("ImageSavePath");
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							Intent intent = new Intent(UcamActivity.this, ShowPhotoFullActivity.class);
							Log.v("ETAVI", "in ucam " + imagePath);
							intent.putExtra("url", imagePath);
							intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivity(intent);
						}
					}, 100);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Builds a padded top bar across the middle panel. A weight-1 spacer pushes the battery and
	 * Wi-Fi icons to the right, and the battery icon stays invisible until checkBat gets its first
	 * reply. Polling starts at the end, so mLayoutMid must already exist.
	 */
	private void initWifiStateAndBat() {
		LinearLayout topbar = new LinearLayout(this);
		wifiState = new TextView(this);
		bat = new TextView(this);
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		topbar.setPadding(20, 20, 20, 20);

		View v = new View(this);
		LinearLayout.LayoutParams vp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
		vp.weight = 1;
		topbar.addView(v, vp);

		LinearLayout.LayoutParams wifip = new LinearLayout.LayoutParams(80, 42);
		wifip.leftMargin = 30;

		wifiState = new TextView(this);
		bat = new TextView(this);
		topbar.addView(bat, wifip);
		topbar.addView(wifiState, wifip);
		wifiState.setBackgroundResource(R.drawable.wifi_signal_4);
		bat.setBackgroundResource(R.drawable.bat_err);
		bat.setVisibility(View.INVISIBLE);

		mLayoutMid.addView(topbar, p);

		checkState();
	}

	/**
	 * CountDownTimer used as a repeating poller: a total of Integer.MAX_VALUE ms (about 24.8 days)
	 * with a 5 s tick. Each tick updates the Wi-Fi icon and starts a fresh BatTask, and one
	 * immediate check runs straight away. onDestroy cancels the timer.
	 */
	private void checkState() {
		mCountDownTimer = new CountDownTimer(Integer.MAX_VALUE, 5000) {
			@Override
			public void onTick(long arg0) {
				checkWifi();
				try {
					mBatTask = new BatTask();
					mBatTask.execute("");
				} catch (Exception e) {
					e.printStackTrace();
					mBatTask = null;
				}
			}

			@Override
			public void onFinish() {

			}
		};
		mCountDownTimer.start();
		checkWifi();
		mBatTask = new BatTask();
		mBatTask.execute("");
	}

	/**
	 * Runs the battery query off the main thread and hands the reply string to checkBat on the
	 * main thread.
	 */
	class BatTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			UDPClient udp = new UDPClient(null);
			return udp.batt();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			checkBat(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	/**
	 * Maps RSSI in dBm to five icons. At or below -100 gives 0 bars, -99..-80 gives 1, -79..-70
	 * gives 2, -69..-50 gives 3, and anything stronger gives 4. For example, -75 shows
	 * wifi_signal_2.
	 */
	private void checkWifi() {
		ETWifiMg mETWifiMg = new ETWifiMg(this);
		int ss = mETWifiMg.getRssi();
		if (-100 >= ss) {
			wifiState.setBackgroundResource(R.drawable.wifi_signal_0);
		} else if (-80 >= ss) {
			wifiState.setBackgroundResource(R.drawable.wifi_signal_1);
		} else if (-70 >= ss) {
			wifiState.setBackgroundResource(R.drawable.wifi_signal_2);
		} else if (-50 >= ss) {
			wifiState.setBackgroundResource(R.drawable.wifi_signal_3);
		} else {
			wifiState.setBackgroundResource(R.drawable.wifi_signal_4);
		}
	}

	/**
	 * countCheck counts consecutive unrecognised battery replies; countBatt1 and countBatt2 count
	 * consecutive readings of low states "1" and "2".
	 */
	int countCheck = 0;
	int countBatt2 = 0;
	int countBatt1 = 0;

	/**
	 * States "-1" to "4" each pick an icon and reset the other counters. Low states "1" and "2"
	 * open a dialog only when their counter is 1 before the increment, so it appears once on the
	 * second consecutive low reading, about 5 s after the first. Unrecognised replies increment
	 * countCheck from 0 to 3 without change; the fourth consecutive one hides the icon, and later
	 * ones keep it hidden until a valid state returns.
	 */
	private void checkBat(String state) {
		if ("-1".equals(state)) {
			countCheck = 0;
			bat.setBackgroundResource(R.drawable.bat_err);
			bat.setVisibility(View.VISIBLE);
			countBatt1 = 0;
			countBatt2 = 0;
		} else if ("0".equals(state)) {
			countCheck = 0;
			bat.setBackgroundResource(R.drawable.bat_cong_dian);
			bat.setVisibility(View.VISIBLE);
			countBatt1 = 0;
			countBatt2 = 0;
		} else if ("1".equals(state)) {
			countCheck = 0;
			countBatt2 = 0;
			bat.setBackgroundResource(R.drawable.bat_5);
			bat.setVisibility(View.VISIBLE);
			if (countBatt1 == 1) {
				MAlertDialog.makeText(this, getString(R.string.batt_hint1), getString(R.string.i_know));
			}
			countBatt1++;
		} else if ("2".equals(state)) {
			countCheck = 0;
			countBatt1 = 0;
			bat.setBackgroundResource(R.drawable.bat_20);
			bat.setVisibility(View.VISIBLE);
			if (countBatt2 == 1) {
				MAlertDialog.makeText(this, getString(R.string.batt_hint2), getString(R.string.i_know));
			}
			countBatt2++;
		} else if ("3".equals(state)) {
			countBatt2 = 0;
			countBatt1 = 0;
			countCheck = 0;
			bat.setBackgroundResource(R.drawable.bat_50);
			bat.setVisibility(View.VISIBLE);
		} else if ("4".equals(state)) {
			countBatt2 = 0;
			countBatt1 = 0;
			countCheck = 0;
			bat.setBackgroundResource(R.drawable.bat_100);
			bat.setVisibility(View.VISIBLE);
		} else {
			if (countCheck > 2) {
				countBatt2 = 0;
				countBatt1 = 0;
				bat.setVisibility(View.INVISIBLE);
			} else {
				countCheck++;
			}
		}
	}

	/**
	 * Player for the camera's RTSP stream, set up by initPlay.
	 */
	private MediaPlayer mediaPlayer;

	/**
	 * Initialises Vitamio, asks the system music service to pause through a broadcast, then opens
	 * the stream with TCP transport and an analyzeduration option. Preparation is asynchronous,
	 * and the prepared listener starts playback. The listed exceptions are only logged.
	 */
	private void initPlay() {
		Vitamio.isInitialized(this);
		mediaPlayer = new MediaPlayer(this, false);
		mediaPlayer.reset();
		// 暂停其他音乐播放
		Intent intent = new Intent("com.android.music.musicservicecommand");
		intent.putExtra("command", "pause");
		sendBroadcast(intent);
		Uri uri = Uri.parse("rtsp://10.10.1.1:8197");
		try {
			HashMap<String, String> options = new HashMap<String, String>();
			options.put("rtsp_transport", "tcp");
			options.put("analyzeduration", "1000000");
			mediaPlayer.setDataSource(getApplicationContext(), uri, options);
			mediaPlayer.prepareAsync();
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mediaPlayer.start();
				}
			});
			mediaPlayer.start();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The order matters. findView must come before init, which reads the panels' layout params.
	 * init builds the bottom menu and the zoom indicator that initZoom uses, and
	 * initWifiStateAndBat adds its bar to mLayoutMid. An exception in init is only logged, and the
	 * remaining steps still run.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ETWindow.FullWindow(this, ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		ETTool.updateCurrentLanguage(this);
		setContentView(R.layout.activity_ucam);

		findView();
		setListener();
		try {
			init();
		} catch (final Exception e) {
			e.printStackTrace();
		}

		initHttp();
		initZoom();

		initWifiStateAndBat();
		GetData();

	}

	@Override
	void findView() {
		// 左边菜单
		mLayoutLeft = (RelativeLayout) findViewById(R.id.layout_left);
		mListViewLeft = (ListView) mLayoutLeft.findViewById(R.id.list_set);
		setLeftMenuFootView();

		// 中间屏幕，也就是主屏幕
		mLayoutMid = (RelativeLayout) findViewById(R.id.layout_mid);

		// 右边菜单
		mLayoutRight = (RelativeLayout) findViewById(R.id.layout_right);
	}

	@Override
	protected void onPause() {
		super.onPause();
		save();
	}

	@Override
	public void onFail() {
		super.onFail();
		clearBtnState();
	}

	/**
	 * keys lists the settings copied into mSetting from the camera's parameter reply, and menukeys
	 * lists, in display order, those shown in the left panel.
	 */
	List<String> keys = new ArrayList<String>();
	List<String> menukeys = new ArrayList<String>();
	private String json = "";

	@Override
	public void onSuccess(String url, Bundle b) {
		super.onSuccess(url, b);
		if (ETGlobal.mHost.equals(url)) {
			findViewById(R.id.text_dip_ok).setVisibility(View.VISIBLE);
			clearBtnState();
		} else {
			if (Protocol.getCameraParamUrl().equals(url)) {
				json = b.getString("data");

				List<RightDip> listRight = Protocol.exW5PhotoSettingV2(json);
				if (ETGlobal.mDips != null) {
					ETGlobal.mDips.clear();
				} else {
					ETGlobal.mDips = new ArrayList<RightDip>();
				}
				if (listRight != null) {
					ETGlobal.mDips.addAll(listRight);
				}

				List<LeftSetting> list = Protocol.parsetoLeftSetting(this, json);
				ETGlobal.items.clear();
				// The left list follows menukeys order, not reply order, and keys missing from the
				// reply are dropped.
				for (String key : menukeys) {
					LeftSetting item = getLeftSettingItem(list, key);
					if (item != null) {
						ETGlobal.items.add(item);
					}
				}
				System.out.println("parsetoLeftSetting");
				// For the PTI OEM, GetData replaces the freshly parsed items with the saved list
				// and pushes those values back to the camera, so saved settings win over the
				// reply.
				GetData();
				mDip = ETGlobal.mDip;
				indexOf(mDip);

				// mSetting is rebuilt from the reply, replacing init's defaults. A control that
				// the camera does not report disappears here, and refreshBottomMenu then hides its
				// buttons.
				mSetting.clear();
				for (String key : keys) {
					LeftSetting item = getLeftSettingItem(list, key);
					if (item != null) {
						mSetting.add(item);
					}
				}

				// The focus slider's checkbox mirrors whether auto-focus is on, a current value
				// above 0.
				LeftSetting foucsAuto = getLeftSettingItem(mSetting, "Focus, Auto=");
				LeftSetting foucs = getLeftSettingItem(mSetting, "Focus (absolute)=");
				if (foucs != null && foucsAuto != null) {
					foucs.mIsChecked = foucsAuto.mCurrentValue > 0;
					foucs.mIsHide = false;
				}

				initZoom();

				// The white-balance slider lives in the left list while its auto switch lives in
				// mSetting, so the two lookups use different lists.
				LeftSetting balance = getLeftSettingItem(ETGlobal.items, "White Balance Temperature=");
				LeftSetting autobalance = getLeftSettingItem(mSetting, "White Balance Temperature, Auto=");
				if (balance != null && autobalance != null) {
					balance.mIsChecked = autobalance.mCurrentValue > 0;
					balance.mIsHide = false;
				}

				refreshBottomMenu();
				refreshExPosureView();
			}
		}
	}

	/**
	 * 数据保存
	 * 
	 * @param data
	 */
	private void SavaData(String data) {
		SharedPreferences sharedPreferences = getSharedPreferences("pti", Activity.MODE_PRIVATE);
		// 实例化SharedPreferences.Editor对象
		Editor editor = sharedPreferences.edit();
		editor.putString("list" + (ETGlobal.isHttp ? "http" : "udp"), data);
		editor.commit();
		System.out.println("保存数据成功！" + data);
	}

	/**
	 * 数据获取
	 */
	public void GetData() {
		if (ETVersion.sOEM == OEM.PTI) {
			SharedPreferences sharedPreferences = getSharedPreferences("pti", Activity.MODE_PRIVATE);
			String jsondata = sharedPreferences.getString("list" + (ETGlobal.isHttp ? "http" : "udp"), "null");
			Gson gson = new Gson();
			if (!jsondata.equals("null")) {
				ETGlobal.items = gson.fromJson(jsondata, new TypeToken<List<LeftSetting>>() {
				}.getType());
				System.out.println("保存数据成功！GetData" + jsondata);
				initParam();
			}
		}
	}

	/*
	 * 初始化参数
	 */
	private void initParam() {
		if (mInitTask == null || mInitTask.getStatus().equals(Status.FINISHED)) {
			mInitTask = new InitTask();
			mInitTask.execute("");
		}
	}

	/**
	 * 数据保存
	 * 
	 */
	public void save() {
		if (ETVersion.sOEM == OEM.PTI) {
			Gson gson = new Gson();
			if (ETGlobal.items != null && ETGlobal.items.size() > 0) {
				String text = gson.toJson(ETGlobal.items);
				SavaData(text);
			}
		}
	}

	/**
	 * Reads the raw resource input_1 whatever fileName is passed. available() sizes the buffer and
	 * the bytes are decoded as UTF-8. Any exception returns "".
	 */
	public String readFileSdcardFile(String fileName) {
		String res = "";
		try {
			InputStream in = getResources().openRawResource(R.raw.input_1); // 获取文件的字节数
			int lenght = in.available(); // 创建byte数组
			byte[] buffer = new byte[lenght]; // 将文件中的数据读到byte数组中
			in.read(buffer);
			res = EncodingUtils.getString(buffer, "UTF-8");
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * Does no background work. onPostExecute repeats the left-panel layout of message 11, creating
	 * the adapter and reset footer once if needed.
	 */
	class SettingTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (mAdapterLeft == null) {
				mAdapterLeft = new AdapterListLeft(UcamActivity.this, ETGlobal.mTg, mSyshttpModel, ETGlobal.items);

				mListViewLeft.setAdapter(mAdapterLeft);
			}
			setLeftMenuFootView();
			mLayoutRightParams.leftMargin = -ETGlobal.W / 3 - ETGlobal.W / 3;
			mLayoutRight.setLayoutParams(mLayoutRightParams);

			mLayoutMidParams.leftMargin = ETGlobal.W / 3;
			mLayoutMid.setLayoutParams(mLayoutMidParams);

			mLayoutLeftParams.leftMargin = 0;
			mLayoutLeft.setLayoutParams(mLayoutLeftParams);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

	}

	/**
	 * When the build shows a zoom indicator, the zoom maximum depends on mDip. Empty, 640x480,
	 * 800x600 and 1024x768 allow 3; 1280x720 and 1280x960 allow 2; anything else, such as
	 * 1920x1080, allows 0. Without a zoom setting the indicator is left as it is.
	 */
	public void initZoom() {
		LeftSetting item = getLeftSettingItem(mSetting, "Zoom, Absolute=");
		if (item != null) {
			if (ETVersion.getZoomIndicationVisible()) {
				if (mDip.isEmpty() || "640x480".equals(mDip) || "800x600".equals(mDip) || "1024x768".equals(mDip)) {
					item.mMaxValue = 3;
				} else if ("1280x720".equals(mDip) || "1280x960".equals(mDip)) {
					item.mMaxValue = 2;
				} else {
					item.mMaxValue = 0;
				}
			}
			mRoomLevelIndicate.init(item.mMaxValue, item.mCurrentValue);
		}
	}

	// 查看左边的列表中是否存在某个设置选项
	public LeftSetting getLeftSettingItem(List<LeftSetting> list, String key) {
		if (list != null) {
			for (LeftSetting item : list) {
				if (key.equals(item.mKey)) {
					return item;
				}
			}
			return null;
		}
		return null;
	}

	/** 工具类初始化 */
	@Override
	void init() {
		setBroadcastReceiver();
		mSave = getSharedPreferences("UCamInfo", Activity.MODE_PRIVATE);
		keys.add("Focus, Auto=");
		keys.add("Zoom, Absolute=");
		keys.add("Exposure, Auto=");
		keys.add("Exposure (Absolute)=");
		keys.add("Focus (absolute)=");
		keys.add("White Balance Temperature, Auto=");
		keys.add("Rotate=");

		mSetting.add(new LeftSetting("10094860", getResources().getString(R.string.str_setting_auto_focus), "Focus, Auto=", 0, 1, 1, 1, 1, true, false));
		mSetting.add(new LeftSetting("10094861", getResources().getString(R.string.str_setting_zoom), "Zoom, Absolute=", 0, 6, 0, 1, 1, true, false));
		mSetting.add(new LeftSetting("10094849", getResources().getString(R.string.str_setting_auto_exposure), "Exposure, Auto=", 0, 2, 3, 3, 1,
				true, false));
		mSetting.add(new LeftSetting("10094850", getResources().getString(R.string.str_setting_exposure), "Exposure (Absolute)=", 40, 2500, 1, 1,
				40, true, false));

		menukeys.add("Brightness=");
		menukeys.add("Contrast=");
		menukeys.add("Focus (absolute)=");
		menukeys.add("Saturation=");
		menukeys.add("White Balance Temperature=");
		menukeys.add("Backlight Compensation=");
		menukeys.add("Power Line Frequency=");

		try {
			mSysSetModel = (SysSetModel) DomainModel.getInstance().getServiceModel(1);
			mSysSetModel.register("UcamActivity", handler);
		} catch (Exception e) {
			System.out.println("e::::::::::" + e.getMessage());
			e.printStackTrace();
		}

		// Home layout, with W = 1200: the left panel, 400 wide, sits at -400 just off the left
		// edge, and the middle panel fills 0..1200.
		mLayoutLeftParams = (LayoutParams) mLayoutLeft.getLayoutParams();
		mLayoutLeftParams.width = ETGlobal.W / 3;
		mLayoutLeftParams.height = ETGlobal.H;
		mLayoutLeftParams.leftMargin = -ETGlobal.W / 3;
		mLayoutLeft.setLayoutParams(mLayoutLeftParams);

		mLayoutMidParams = (LayoutParams) mLayoutMid.getLayoutParams();
		mLayoutMidParams.width = ETGlobal.W;
		mLayoutMidParams.height = ETGlobal.H;
		mLayoutMidParams.leftMargin = 0;
		mLayoutMid.setLayoutParams(mLayoutMidParams);

		mLayoutRightParams = (LayoutParams) mLayoutRight.getLayoutParams();
		mLayoutRightParams.width = ETGlobal.W / 3;
		mLayoutRightParams.height = ETGlobal.H;
		// The right panel starts at W + W/3, 1600 for W = 1200, a full third beyond the right
		// edge, so nothing of it shows until message 2 moves it.
		mLayoutRightParams.leftMargin = mLayoutMidParams.width + ETGlobal.W / 3;
		Log.v(TAG, "w:" + mLayoutRightParams.width + " h:" + mLayoutRightParams.height + " left:" + mLayoutRightParams.leftMargin + " tw:" + ETGlobal.W
				+ " th:" + ETGlobal.H);

		mLayoutRight.setLayoutParams(mLayoutRightParams);

		TextView backView = (TextView) mLayoutRight.findViewById(R.id.text_dip_back);
		// Same size as the bottom buttons: (W - 80) / 10 by (W - 80) / 12, which is 112 by 93 for
		// W = 1200.
		backView.getLayoutParams().width = (ETGlobal.W - 80) / 10;
		backView.getLayoutParams().height = (ETGlobal.W - 80) / 12;
		backView.setBackgroundResource(R.drawable.ic_back);
		backView.setOnClickListener(this);
		ETButton.setButtonFocusChanged(backView);

		TextView okView = (TextView) mLayoutRight.findViewById(R.id.text_dip_ok);
		okView.getLayoutParams().width = (ETGlobal.W - 80) / 10;
		okView.getLayoutParams().height = (ETGlobal.W - 80) / 12;
		okView.setBackgroundResource(R.drawable.ic_ok);
		okView.setOnClickListener(this);
		ETButton.setButtonFocusChanged(okView);

		mListViewRight = (ListView) mLayoutRight.findViewById(R.id.list_dip);

		mLayoutMid.setOnClickListener(this);

		LayoutParams fullParams = new LayoutParams(ETGlobal.W, ETGlobal.H);
		// The video view gets the handler so it can post results back to the main thread.
		mVideoView = new ETVideoView(this, handler);
		mLayoutMid.addView(mVideoView, fullParams);

		// 显示帧率，连续点击切换显示
		LayoutParams tvp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tvp.width = ETGlobal.W / 8;
		tvp.height = ETGlobal.W / 8;
		tv = new TextView(this);
		tv.setTextColor(Color.GREEN);
		tv.setGravity(Gravity.CENTER);
		mLayoutMid.addView(tv, tvp);
		// Double-tap detector for showing the frame rate. A first tap counts 1; a second tap
		// within 800 ms makes count 2, toggles tv's selected state and resets. A tap after more
		// than 800 ms resets the count without counting itself.
		tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (last == 0) {
					count++;
					last = System.currentTimeMillis();
				} else {
					if (System.currentTimeMillis() - last < 800) {
						count++;
						last = System.currentTimeMillis();
					} else {
						last = 0;
						count = 0;
					}
				}

				if (count > 1) {
					last = 0;
					count = 0;
					tv.setSelected(!tv.isSelected());
				}
			}
		});

		addBottomMenu();
		setViewsState(View.VISIBLE);

		// 拍照的声音控件，初始化声音
		mSoundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		mMusic = mSoundPool.load(this, R.raw.photo, 1);

		// Start point for the 100 ms photo-tap debounce in onClick.
		mLastTime = System.currentTimeMillis();
	}

	/** 刷新菜单 */
	public void refreshBottomMenu() {

		// 判断除zoom以外的几个按钮是否需要隐藏菜单
		LeftSetting Focus = getLeftSettingItem(mSetting, "Focus, Auto=");
		LeftSetting Zoom = getLeftSettingItem(mSetting, "Zoom, Absolute=");
		LeftSetting Exposure = getLeftSettingItem(mSetting, "Exposure, Auto=");

		LeftSetting Rotate = getLeftSettingItem(mSetting, "Rotate=");
		if (Focus == null) {
			setMarkVId(true, 4);
		} else {
			setMarkVId(ETVersion.sOEM == OEM.Optex, 4);
		}
		// 如果zoom为空，就不显示zoom
		if (Zoom == null) {
			setMarkVId(true, 11);
			setMarkVId(true, 12);
		} else {
			if (ETVersion.getZoomIndicationVisible()) {
				setMarkVId(false, 11);
				setMarkVId(false, 12);
			} else {
				// Without a zoom indicator, zoom buttons appear only at the low resolutions that
				// initZoom gives 3 steps.
				if (mDip.isEmpty() || "640x480".equals(mDip) || "800x600".equals(mDip) || "1024x768".equals(mDip)) {
					setMarkVId(false, 11);
					setMarkVId(false, 12);
				} else {
					setMarkVId(true, 11);
					setMarkVId(true, 12);
				}
			}
		}

		if (Exposure == null) {
			setMarkVId(true, 13);
			setMarkVId(true, 14);
			setMarkVId(true, 15);
		} else {
			setMarkVId(false, 13);
			setMarkVId(false, 14);
			setMarkVId(false, 15);
		}

		if (Rotate == null) {
			setMarkVId(true, 1);
			setMarkVId(true, 2);
			setMarkVId(true, 3);
		} else {
			setMarkVId(ETVersion.sOEM == OEM.Optex, 1);
			setMarkVId(ETVersion.sOEM == OEM.Optex, 2);
			setMarkVId(ETVersion.sOEM == OEM.Optex, 3);
			((TextView) mViews.get(3)).setText("180°");
		}
		setViewsState(View.VISIBLE);
	}

	/**
	 * Keeps the hide set free of duplicates. remove is given an Integer object so that ArrayList
	 * removes by value; an int argument would be taken as a position.
	 */
	public void setMarkVId(boolean isAdd, int index) {
		if (isAdd) {
			if (!mListMarkVGoneViewsId.contains(mViews.get(index).getId())) {
				mListMarkVGoneViewsId.add(mViews.get(index).getId());
			}
		} else {
			if (mListMarkVGoneViewsId.contains(mViews.get(index).getId())) {
				mListMarkVGoneViewsId.remove(Integer.valueOf(mViews.get(index).getId()));
			}
		}
	}

	/**
	 * Ids of buttons that setViewsState always sets to GONE, whatever visibility is requested.
	 */
	private ArrayList<Integer> mListMarkVGoneViewsId;//记录要隐藏的Button的id，便于进界面前将视图引入
	/**
	 * Creates sixteen TextView buttons with id and tag i + 1 and appends each to mViews, so index
	 * equals id - 1. Indices 0-8 go in the first row, 9 and 10 sit directly in the middle panel as
	 * side arrows, and 11-15 fill the hidden second row. The zoom indicator is created here, so
	 * setViewsState and initZoom must not run before this method.
	 */
	public void addBottomMenu() {

		LayoutParams scrollP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		mListMarkVGoneViewsId = new ArrayList<Integer>();
		scrollP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		View footer = LayoutInflater.from(this).inflate(R.layout.bottom_menu1, null);

		mBottomMenu = (LinearLayout) footer.findViewById(R.id.b1_ll);
		mBottomMenu2 = (LinearLayout) footer.findViewById(R.id.b2_ll);

		// The second row stays hidden until the arrow button at index 8 (id 9) is tapped.
		mBottomMenu2.setVisibility(View.GONE);

		up = footer.findViewById(R.id.up);
		up.setOnClickListener(this);
		up.setVisibility(View.GONE);

		up.getLayoutParams().height = (ETGlobal.W - 80) / 16;
		up.getLayoutParams().width = (ETGlobal.W - 80) / 10;

		mLayoutMid.addView(footer, scrollP);

		for (int i = 0; i < 16; i++) {
			TextView button = new TextView(this);

			button.setId(i + 1);
			button.setTag(i + 1);
			LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams((ETGlobal.W - 80) / 10, (ETGlobal.W - 80) / 12);

			// Spacing between buttons; later branches set some margins back to 0 so that grouped
			// buttons touch.
			if (i > 0) {
				buttonParams.leftMargin = 20;
			}

			button.setOnClickListener(this);
			ETButton.setButtonFocusChanged(button);

			if (i == 0) {
				button.setBackgroundResource(R.drawable.ic_back);
				mBottomMenu.addView(button, buttonParams);

				// A weight-1 spacer after the back button pushes the remaining first-row buttons
				// to the right edge.
				View v = new View(this);
				LinearLayout.LayoutParams vp = new LinearLayout.LayoutParams(0, (ETGlobal.W - 80) / 12);
				vp.weight = 1;
				mBottomMenu.addView(v, vp);
			} else if (i == 1) {

				mListMarkVGoneViewsId.add(button.getId());

				button.setBackgroundResource(R.drawable.icon_rotate);
				button.setText("");
				mBottomMenu.addView(button, buttonParams);
			} else if (i == 2) {

				mListMarkVGoneViewsId.add(button.getId());

				buttonParams.leftMargin = 0;
				button.setBackgroundResource(R.drawable.icon_image);
				button.setText("");
				mBottomMenu.addView(button, buttonParams);
			} else if (i == 3) {

				mListMarkVGoneViewsId.add(button.getId());

				button.setBackgroundResource(R.drawable.icon_rotate_change);
				mBottomMenu.addView(button, buttonParams);

				button.setText("180°");
				button.setGravity(Gravity.CENTER);
				button.setTextColor(Color.WHITE);
				button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

			}
			if (i == 4) {
				if (View.GONE == ETVersion.getAutoFocusVisible()) {
					mListMarkVGoneViewsId.add(button.getId());
				}
				button.setBackgroundResource(R.drawable.ic_pic_reset);
				mBottomMenu.addView(button, buttonParams);
			}

			if (i == 5) {
				button.setBackgroundResource(R.drawable.ic_photo);
				mBottomMenu.addView(button, buttonParams);
			}

			if (i == 6) {
				button.setBackgroundResource(R.drawable.ic_recv);
				mBottomMenu.addView(button, buttonParams);
			}

			if (i == 7) {
				button.setBackgroundResource(R.drawable.ic_show);
				mBottomMenu.addView(button, buttonParams);

			}

			// The arrow-up toggle is sized by its drawable, with 20 px on both sides.
			if (i == 8) {
				buttonParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				buttonParams.leftMargin = 20;
				buttonParams.rightMargin = 20;
				button.setBackgroundResource(R.drawable.icon_arrow_up);
				mBottomMenu.addView(button, buttonParams);
			}

			// Left side arrow. When the build has no resource (-1) it joins the hide set; the
			// background ends as ic_arrow_left in both cases. Its top margin centres it by hand:
			// for H = 720 and W = 1200 that is 360 - 23 = 337.
			if (i == 9) {

				RelativeLayout.LayoutParams arrowLeftParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

				if (ETVersion.getArrowLeftResourceId() == -1) {
					mListMarkVGoneViewsId.add(button.getId());
				} else {
					button.setBackgroundResource(ETVersion.getArrowLeftResourceId());
					arrowLeftParams.width = LayoutParams.WRAP_CONTENT;
					arrowLeftParams.height = LayoutParams.WRAP_CONTENT;
					arrowLeftParams.addRule(RelativeLayout.CENTER_VERTICAL);
				}
				button.setBackgroundResource(R.drawable.ic_arrow_left);
				arrowLeftParams.leftMargin = 0;
				arrowLeftParams.topMargin = ETGlobal.H / 2 - (ETGlobal.W - 80) / 48;

				mLayoutMid.addView(button, arrowLeftParams);
			}

			// Right side arrow, pinned to the right edge and centred vertically; it is hidden when
			// the build reports no resource.
			if (i == 10) {

				RelativeLayout.LayoutParams arrowRightParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

				if (ETVersion.getArrowRightResourceId() == -1) {
					mListMarkVGoneViewsId.add(button.getId());
				} else {
					arrowRightParams.addRule(RelativeLayout.CENTER_VERTICAL);
					arrowRightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					button.setBackgroundResource(ETVersion.getArrowRightResourceId());
				}
				mLayoutMid.addView(button, arrowRightParams);
			}

			// A weight-1 spacer before zoom-out right-aligns the second row.
			if (i == 11) {
				View v = new View(this);
				LinearLayout.LayoutParams vp = new LinearLayout.LayoutParams(0, (ETGlobal.W - 80) / 12);
				vp.weight = 1;
				mBottomMenu2.addView(v, vp);

				if (ETVersion.getZoomOutVisible() == View.GONE) {
					mListMarkVGoneViewsId.add(button.getId());
				}
				button.setBackgroundResource(R.drawable.ic_pic_sub);
				mBottomMenu2.addView(button, buttonParams);
			}

			if (i == 12) {
				if (ETVersion.getZoomInVisible() == View.GONE) {
					mListMarkVGoneViewsId.add(button.getId());
				}
				button.setBackgroundResource(R.drawable.ic_pic_add);
				buttonParams.leftMargin = 0;
				mBottomMenu2.addView(button, buttonParams);

				// The zoom level indicator sits right after zoom-in; setViewsState controls it
				// directly, outside the hide set.
				LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				mRoomLevelIndicate = new RoomLevelIndicate(this);
				mBottomMenu2.addView(mRoomLevelIndicate, p);

			}

			// Exposure minus starts disabled; refreshExPosureView enables it once auto-exposure is
			// off.
			if (i == 13) {

				if (ETVersion.getExposureSubResourceId() == -1) {
					mListMarkVGoneViewsId.add(button.getId());
				} else {
					button.setBackgroundResource(ETVersion.getExposureSubResourceId());
				}
				mBottomMenu2.addView(button, buttonParams);
				button.setEnabled(false);
			}
			if (i == 14) {
				// The availability check asks for the "true" resource, while the initial
				// background uses the "false" variant; refreshExPosureView swaps between the two.
				if (ETVersion.getExposureAutoResourceId(true) == -1) {
					mListMarkVGoneViewsId.add(button.getId());
				} else {
					button.setBackgroundResource(ETVersion.getExposureAutoResourceId(false));
				}

				buttonParams.leftMargin = 0;
				mBottomMenu2.addView(button, buttonParams);
			}
			if (i == 15) {
				if (ETVersion.getExposureAddResourceId() == -1) {
					mListMarkVGoneViewsId.add(button.getId());
				} else {
					button.setBackgroundResource(ETVersion.getExposureAddResourceId());
				}

				buttonParams.leftMargin = 0;
				mBottomMenu2.addView(button, buttonParams);
				button.setEnabled(false);

				// An invisible copy of the arrow icon with the same margins keeps the second row's
				// right edge aligned with the first row's arrow button.
				LinearLayout.LayoutParams exposureParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				exposureParams.leftMargin = 20;
				exposureParams.rightMargin = 20;
				TextView hiddenView = new TextView(this);
				//空的View，用来对齐两个按钮
				hiddenView.setBackgroundResource(R.drawable.icon_arrow_up);
				hiddenView.setVisibility(View.INVISIBLE);
				mBottomMenu2.addView(hiddenView, exposureParams);
			}
			//add button to mViews
			mViews.add(button);
		}
	}

	/** 监听 */
	@Override
	void setListener() {
		// Button in the left panel layout that triggers reset(), like the footer reset button.
		Button btn_setting_reset = (Button) mLayoutLeft.findViewById(R.id.setting_reset);
		btn_setting_reset.setOnClickListener(this);
	}

	/**
	 * Time of the last accepted photo tap; taps within 100 ms of it are ignored.
	 */
	private long mLastTime = 0;

	// 拍照
	private void takePhoto() {

		final LeftSetting autoFocus = getLeftSettingItem(mSetting, "Focus, Auto=");

		Thread t = new Thread(new Runnable() {
			int checksum2;
			String cmd2 = "";
			byte[] sendBuf2 = null;
			int pos2;
			int retries2;

			@Override
			public void run() {
				byte[] readBuf = new byte[1500];
				Locale locale = Locale.getDefault();
				String format = autoFocus.mKey + "%04d";
				Object[] args = new Object[1];
				args[0] = autoFocus.mCurrentValue;
				String cmd = String.format(locale, format, args);
				byte[] sendBuf = new byte[cmd.length() + 2];
				sendBuf[0] = (byte) 0xD3;
				int checksum = 0xFF;
				int pos;
				for (pos = 0; pos < cmd.length(); pos++) {
					sendBuf[pos + 1] = cmd.getBytes()[pos];
					// The checksum starts at 0xFF and subtracts each payload byte; only the low
					// byte is stored, so the narrowing casts do not change it.
					checksum = (byte) (checksum - sendBuf[pos + 1]);
				}

				sendBuf[pos + 1] = (byte) checksum;

				int remaining = 5;
				// The post-decrement runs the body five times, for remaining 5..1, and success
				// does not end the loop.
				while (remaining-- > 0) {
					try {
						ETGlobal.mTg.write(sendBuf, sendBuf.length);
						Arrays.fill(readBuf, (byte) 0);
						ETGlobal.mTg.read(readBuf, readBuf.length);
					} catch (Exception e) {
						try {
							e.printStackTrace();
							// 8秒后关闭自动对焦
							while (true) {
								try {
									Thread.sleep(8000);
									Locale locale2 = Locale.getDefault();
									String format2 = "Focus, Auto=%04d";
									Object[] args2 = new Object[1];
									args2[0] = 0;
									cmd2 = String.format(locale2, format2, args2);
									sendBuf2 = new byte[cmd2.length() + 2];
									sendBuf2[0] = (byte) 0xD3;
									checksum2 = 0xFF;
									pos2 = 0;
									for (pos2 = 0; pos2 < cmd2.length(); pos2++) {
										sendBuf2[pos2 + 1] = cmd2.getBytes()[pos2];
										checksum2 = (byte) (checksum2 - sendBuf2[pos2 + 1]);
									}
									sendBuf2[pos2 + 1] = (byte) checksum2;
									retries2 = 5;
									while (retries2-- > 0) {
										try {
											ETGlobal.mTg.write(sendBuf2, sendBuf2.length);
											Arrays.fill(readBuf, (byte) 0);
											ETGlobal.mTg.read(readBuf, readBuf.length);
										} catch (Exception ex) {
											ex.printStackTrace();
										}
									}
									break;
								} catch (InterruptedException e1) {
									continue;

								}
							}
							sendBuf[pos + 1] = cmd.getBytes()[pos];
							checksum = (byte) (checksum - sendBuf[pos + 1]);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}
			}
		});
		t.start();
	}

	// 改变自动平衡判定
	public void changeToAutoBalance() {
		LeftSetting balance = getLeftSettingItem(mSetting, "White Balance Temperature, Auto=");
		if (balance != null) {
			sendCmd(ETGlobal.mHost, Protocol.getCameraSettingParam(balance.id, "1", "1"));
		}
	}

	/**
	 * Switches automatic white balance off, then sends a fixed temperature of 800 and stores it in
	 * the slider item. The temperature is sent only when that item exists.
	 */
	public void changeToNoAutoBalance() {
		LeftSetting balance = getLeftSettingItem(mSetting, "White Balance Temperature, Auto=");
		LeftSetting balances = getLeftSettingItem(ETGlobal.items, "White Balance Temperature=");
		if (balance != null) {
			sendCmd(ETGlobal.mHost, Protocol.getCameraSettingParam(balance.id, "1", "0"));
			if (balances != null) {
				balances.mCurrentValue = 800;
				System.out.println("id" + balances.id + "value" + balances.mCurrentValue);
				sendCmd(ETGlobal.mHost, Protocol.getCameraSettingParam(balances.id, "1", balances.mCurrentValue + ""));
			}
		}
	}

	/**
	 * Both this and changeToAutoFouce send only when the auto switch and the absolute focus slider
	 * are both known.
	 */
	public void changeToNoAutoFouce() {
		LeftSetting autoFocus = getLeftSettingItem(mSetting, "Focus, Auto=");
		LeftSetting foucs = getLeftSettingItem(ETGlobal.items, "Focus (absolute)=");
		if (foucs != null && autoFocus != null) {
			sendCmd(ETGlobal.mHost, Protocol.getCameraSettingParam(autoFocus.id, "1", "0"));
		}
	}

	public void changeToAutoFouce() {
		LeftSetting autoFocus = getLeftSettingItem(mSetting, "Focus, Auto=");
		LeftSetting foucs = getLeftSettingItem(ETGlobal.items, "Focus (absolute)=");
		if (foucs != null && autoFocus != null) {
			sendCmd(ETGlobal.mHost, Protocol.getCameraSettingParam(autoFocus.id, "1", "1"));
		}
	}

	// 自动对焦
	private void autoFouce() {
		System.out.println("mDip:::::::" + mDip);
		final LeftSetting autoFocus = getLeftSettingItem(mSetting, "Focus, Auto=");
		if (autoFocus != null) {
			if (ETGlobal.isHttp) {
				System.out.println("isAutoFouceing" + isAutoFouceing);
				if (!isAutoFouceing) {
					new Thread(new Runnable() {
						@Override
						public void run() {

							isAutoFouceing = true;
							sendCmd(ETGlobal.mHost, Protocol.getCameraSettingParam(autoFocus.id, "1", "1"));
							System.out.println("sendCmd" + autoFocus.id);
							try {
								if ("1920x1080".equals(mDip) || "2592x1944".equals(mDip)) {
									Thread.sleep(10000);
								} else {
									Thread.sleep(5000);
								}

								LeftSetting foucs = getLeftSettingItem(ETGlobal.items, "Focus (absolute)=");

								if (foucs != null) {
									isAutoFouce = false;
									sendCmd(ETGlobal.mHost, Protocol.getCameraSettingParam(autoFocus.id, "1", "0"));
									foucs.mIsChecked = false;
									handler.sendEmptyMessage(1000);
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							isAutoFouceing = false;
						}
					}).start();
				}

			} else {
				Thread t = new Thread(new Runnable() {

					@Override
					public void run() {
						byte[] readBuf = new byte[1500];
						Locale locale = Locale.getDefault();
						String format = autoFocus.mKey + "%04d";
						Object[] args = new Object[1];
						args[0] = autoFocus.mCurrentValue;
						String cmd = String.format(locale, format, args);
						byte[] sendBuf = new byte[cmd.length() + 2];
						sendBuf[0] = (byte) 0xD3;
						int checksum = 0xFF;
						int pos;
						for (pos = 0; pos < cmd.length(); pos++) {
							sendBuf[pos + 1] = cmd.getBytes()[pos];
							// Masking with 0xFF subtracts each byte as unsigned. For a one-byte
							// payload 0x41 the checksum is 0xFF - 0x41 = 0xBE.
							checksum -= sendBuf[pos + 1] & 0xFF;
						}

						sendBuf[pos + 1] = (byte) checksum;

						try {
							ETGlobal.mTg.write(sendBuf, sendBuf.length);
							Arrays.fill(readBuf, (byte) 0);
							ETGlobal.mTg.read(readBuf, readBuf.length);

							if (ETGlobal.sIsDebug) {
								Log.v("read2", cmd);
								Log.v("read", Arrays.toString(readBuf));
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				});
				t.start();
			}
		}
	}

	// 曝光
	private void refreshExPosureView() {

		LeftSetting exposureAuto = getLeftSettingItem(mSetting, "Exposure, Auto=");
		if (exposureAuto != null) {
			if (exposureAuto.mCurrentValue != 3) {
				mViews.get(13).setEnabled(true);
				mViews.get(15).setEnabled(true);
				if (ETVersion.getExposureAutoResourceId(true) != -1) {
					mViews.get(14).setBackgroundResource(ETVersion.getExposureAutoResourceId(true));
				}
			} else {
				mViews.get(13).setEnabled(false);
				mViews.get(15).setEnabled(false);
				if (ETVersion.getExposureAutoResourceId(false) != -1) {
					mViews.get(14).setBackgroundResource(ETVersion.getExposureAutoResourceId(false));
				}
			}
		}
	}

	// 增加曝光
	private void exposureAdd(boolean defaultValue) {
		final LeftSetting exposureAdd = getLeftSettingItem(mSetting, "Exposure (Absolute)=");

		if (exposureAdd != null) {
			if (ETGlobal.isHttp) {
				int value;
				if (defaultValue) {
					exposureAdd.mCurrentValue = exposureAdd.mDefaultValue + 200;
				}
				if (exposureAdd.mCurrentValue + 100 > exposureAdd.mMaxValue) {
					exposureAdd.mCurrentValue = exposureAdd.mMaxValue;
					value = exposureAdd.mMaxValue;
				} else {
					exposureAdd.mCurrentValue += 100;
					value = exposureAdd.mCurrentValue;
				}
				sendCmd(ETGlobal.mHost, Protocol.getCameraSettingParam(exposureAdd.id, "1", value + ""));
			} else {
				Thread t = new Thread(new Runnable() {

					@Override
					public void run() {
						byte[] readBuf = new byte[1500];
						Locale locale = Locale.getDefault();
						String format = exposureAdd.mKey + "%04d";
						Object[] args = new Object[1];
						if (exposureAdd.mCurrentValue + 100 > exposureAdd.mMaxValue) {
							args[0] = exposureAdd.mMaxValue;
							exposureAdd.mCurrentValue = exposureAdd.mMaxValue;
						} else {
							exposureAdd.mCurrentValue += 100;
							args[0] = exposureAdd.mCurrentValue;
						}
						String cmd = String.format(locale, format, args);
						byte[] sendBuf = new byte[cmd.length() + 2];
						sendBuf[0] = (byte) 0xD3;
						int checksum = 0xFF;
						int pos;
						for (pos = 0; pos < cmd.length(); pos++) {
							sendBuf[pos + 1] = cmd.getBytes()[pos];
							checksum -= sendBuf[pos + 1] & 0xFF;
						}

						sendBuf[pos + 1] = (byte) (checksum & 0xFF);

						try {
							ETGlobal.mTg.write(sendBuf, sendBuf.length);
							Arrays.fill(readBuf, (byte) 0);
							ETGlobal.mTg.read(readBuf, readBuf.length);

							if (ETGlobal.sIsDebug) {
								Log.v("read2", cmd);
								Log.v("read", Arrays.toString(readBuf));
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				t.start();
			}
		}
	}


	// 自动曝光
	private void exposureAuto() {
		final LeftSetting exposureAuto = getLeftSettingItem(mSetting, "Exposure, Auto=");

		if (exposureAuto != null) {

			if (exposureAuto.mCurrentValue != 3) {
				mViews.get(13).setEnabled(false);
				mViews.get(15).setEnabled(false);
				if (ETVersion.getExposureAutoResourceId(false) != -1) {
					mViews.get(14).setBackgroundResource(ETVersion.getExposureAutoResourceId(false));
				}
			} else {
				mViews.get(13).setEnabled(true);
				mViews.get(15).setEnabled(true);
				if (ETVersion.getExposureAutoResourceId(true) != -1) {
					mViews.get(14).setBackgroundResource(ETVersion.getExposureAutoResourceId(true));
				}
			}

			if (ETGlobal.isHttp) {

				int value;
				if (exposureAuto.mCurrentValue == 1) {
					value = 3;
					exposureAuto.mCurrentValue = 3;
				} else {
					value = 1;
					exposureAuto.mCurrentValue = 1;
				}

				sendCmd(ETGlobal.mHost, Protocol.getCameraSettingParam(exposureAuto.id, "1", value + ""));

				if (exposureAuto.mCurrentValue == 1) {
					exposureAdd(true);
				}
			} else {
				Thread t = new Thread(new Runnable() {

					@Override
					public void run() {
						byte[] readBuf = new byte[1500];
						Locale locale = Locale.getDefault();
						String format = exposureAuto.mKey + "%04d";
						Object[] args = new Object[1];
						String cmd;
						if (exposureAuto.mCurrentValue == 1) {
							args[0] = 3;
							cmd = String.format(locale, format, args);
							exposureAuto.mCurrentValue = 3;
						} else {
							args[0] = 1;
							cmd = String.format(locale, format, args);
							exposureAuto.mCurrentValue = 1;
						}
						byte[] sendBuf = new byte[cmd.length() + 2];
						sendBuf[0] = (byte) 0xD3;
						int checksum = 0xFF;
						int pos;
						for (pos = 0; pos < cmd.length(); pos++) {
							sendBuf[pos + 1] = cmd.getBytes()[pos];
							checksum -= sendBuf[pos + 1] & 0xFF;
						}

						sendBuf[pos + 1] = (byte) (checksum & 0xFF);

						try {
							ETGlobal.mTg.write(sendBuf, sendBuf.length);
							Arrays.fill(readBuf, (byte) 0);
							ETGlobal.mTg.read(readBuf, readBuf.length);

							if (ETGlobal.sIsDebug) {
								Log.v("read2", cmd);
								Log.v("read", Arrays.toString(readBuf));
							}
							if (exposureAuto.mCurrentValue == 1) {
								exposureAdd(true);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				t.start();
			}
		}
	}

	/**
	 * Lowers exposure by 100, clamped at the minimum. With a minimum of 40, a value of 120 sends
	 * 40 and stores 40.
	 */
	private void exposureSubtract() {
		final LeftSetting exposureSub = getLeftSettingItem(mSetting, "Exposure (Absolute)=");
		if (exposureSub != null) {
			if (ETGlobal.isHttp) {
				int value;
				if (exposureSub.mCurrentValue - 100 < exposureSub.mMinValue) {
					value = exposureSub.mMinValue;
					exposureSub.mCurrentValue = exposureSub.mMinValue;
				} else {
					exposureSub.mCurrentValue -= 100;
					value = exposureSub.mCurrentValue;
				}
				sendCmd(ETGlobal.mHost, Protocol.getCameraSettingParam(exposureSub.id, "1", value + ""));
			} else {
				Thread t = new Thread(new Runnable() {

					@Override
					public void run() {
						byte[] readBuf = new byte[1500];
						Locale locale = Locale.getDefault();
						String format = exposureSub.mKey + "%04d";
						Object[] args = new Object[1];
						if (exposureSub.mCurrentValue - 100 < exposureSub.mMinValue) {
							args[0] = exposureSub.mMinValue;
							exposureSub.mCurrentValue = exposureSub.mMinValue;
						} else {
							exposureSub.mCurrentValue -= 100;
							args[0] = exposureSub.mCurrentValue;
						}
						String cmd = String.format(locale, format, args);
						byte[] sendBuf = new byte[cmd.length() + 2];
						sendBuf[0] = (byte) 0xD3;
						int checksum = 0xFF;
						int pos;
						for (pos = 0; pos < cmd.length(); pos++) {
							sendBuf[pos + 1] = cmd.getBytes()[pos];
							checksum -= sendBuf[pos + 1] & 0xFF;
						}

						sendBuf[pos + 1] = (byte) (checksum & 0xFF);

						try {
							ETGlobal.mTg.write(sendBuf, sendBuf.length);
							Arrays.fill(readBuf, (byte) 0);
							ETGlobal.mTg.read(readBuf, readBuf.length);

							if (ETGlobal.sIsDebug) {
								Log.v("read2", cmd);
								Log.v("read", Arrays.toString(readBuf));
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				t.start();
			}
		}
	}

	// 录像
	private void record() {
		if(mVideoView.mIsDraw) {
			if (mRecoState) {
				mRecoState = false;
				mViews.get(5).setEnabled(true);
				mHandler.removeCallbacks(runnable);
				mViews.get(6).setTag(R.string.clear_history, "1");
				mViews.get(6).getBackground().setAlpha(255);
				try {
					mVideoView.takeRecord(false, ETGlobal.mVideoH, ETGlobal.mVideoW, ETGlobal.mVideoF);
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				mRecoState = true;
				mViews.get(5).setEnabled(false);
				mViews.get(6).setTag(R.string.clear_history, "1");
				mHandler.postDelayed(runnable, 500);
				try {
					mVideoView.takeRecord(true, ETGlobal.mVideoH, ETGlobal.mVideoW, ETGlobal.mVideoF);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}


	/**
	 * Blinks the record button every 500 ms. The phase is kept as a view tag keyed by a string
	 * resource id, since setTag(int, Object) needs a resource id as key. Tag "1" shows it fully;
	 * any other tag dims it to alpha 16, or makes it invisible before Honeycomb. The runnable
	 * reposts itself until record or onDestroy removes it.
	 */
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {

			if (mViews.get(6).getTag(R.string.clear_history).toString().equals("1")) {

				mViews.get(6).setTag(R.string.clear_history, "0");

				if (ETGlobal.getCurrentapiVersion() < Build.VERSION_CODES.HONEYCOMB) {
					mViews.get(6).setVisibility(View.VISIBLE);
				} else {
					mViews.get(6).getBackground().setAlpha(255);
				}

			} else {
				mViews.get(6).setTag(R.string.clear_history, "1");
				if (ETGlobal.getCurrentapiVersion() < Build.VERSION_CODES.HONEYCOMB) {
					mViews.get(6).setVisibility(View.INVISIBLE);
				} else {
					mViews.get(6).getBackground().setAlpha(16);
				}

			}
			mHandler.postDelayed(this, 500);
		}
	};

	/**
	 * Offers the reset only when no ResetTask is running. On confirmation a non-cancelable wait
	 * dialog covers the screen until ResetTask.onPostExecute dismisses it.
	 */
	private void reset() {
		if (mResetTask == null || mResetTask.getStatus().equals(Status.FINISHED)) {
			new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.str_rest_params)).setCancelable(true).setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					mResetDialog = new AlertDialog.Builder(UcamActivity.this).setMessage(getResources().getString(R.string.str_reset_wait)).setCancelable(false).show();
					mResetTask = new ResetTask();
					mResetTask.execute("");

				}
			}).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {

				}
			}).show();
		}

	}

	/**
	 * HTTP mode sends every item's default with 10 ms between items, then waits 800 ms. UDP mode
	 * sends default * step + min per item with an 800 ms pause after each. For example, default 6,
	 * step 30 and min -180 give 0, and %04d pads -60 to "-060". Both then post message 1 to
	 * rebuild the left list.
	 */
	class ResetTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {

			if (ETGlobal.isHttp) {

				try {
					for (LeftSetting item : ETGlobal.items) {
						sendCmd(ETGlobal.mHost, Protocol.getCameraSettingParam(item.id, "1", item.mDefaultValue + ""));
						Thread.sleep(10);
					}
					Thread.sleep(800);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				handler.sendEmptyMessage(1);

			} else {
				byte[] readBuf = new byte[1500];
				int len = ETGlobal.items.size();
				Locale locale = Locale.getDefault();

				for (int i = 0; i < len; i++) {

					String format = ETGlobal.items.get(i).mKey + "%04d";
					Object[] args = new Object[1];
					args[0] = (ETGlobal.items.get(i).mDefaultValue * ETGlobal.items.get(i).mStep + ETGlobal.items.get(i).mMinValue);
					String cmd = String.format(locale, format, args);
					byte[] sendBuf = new byte[cmd.length() + 2];
					sendBuf[0] = (byte) 0xD3;
					int checksum = 0xFF;
					int pos;
					for (pos = 0; pos < format.length(); pos++) {
						sendBuf[pos + 1] = cmd.getBytes()[pos];
						checksum -= sendBuf[pos + 1] & 0xFF;
					}

					sendBuf[pos + 1] = (byte) (checksum & 0xFF);

					try {
						ETGlobal.mTg.write(sendBuf, sendBuf.length);
						Arrays.fill(readBuf, (byte) 0);
						ETGlobal.mTg.read(readBuf, readBuf.length);
						if (ETGlobal.sIsDebug) {
							Log.v("read2", cmd);
							Log.v("read", Arrays.toString(readBuf));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						Thread.sleep(800);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}

				handler.sendEmptyMessage(1);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (mResetDialog != null && mResetDialog.isShowing()) {
				mResetDialog.dismiss();
			}
			mResetTask = null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

	}

	/** 分辨率改变，显示窗口也要改变，无论是相机还是后台都需要更改 */
	private void changeResolution() {
		mCameraCount = 0xFE;
		IndexOf location = findOf();
		RightDip rd = ETGlobal.mDips.get(location.listIndex);
		if (!mDip.equals(rd.mName)) {

			mSave.edit().putString("WINDOWS_FRAME", rd.mName);
			System.out.println(mDip + "改变分辨率为：" + rd.mName);
			mDip = rd.mName;
			indexOf(rd.mName);
			initZoom();
			refreshBottomMenu();
			mVideoView.changeResolution();

			if (ETGlobal.isHttp) {
				sendCmd(ETGlobal.mHost, Protocol.getCameraSettingParam("0", "2", rd.i + ""));
				findViewById(R.id.text_dip_ok).setVisibility(View.GONE);
			} else {
				W5Data mW5Data = new W5Data(new byte[4]);
				mW5Data.SetControlHead((byte) 0xD1);
				Log.v("cvl", location.listIndex + "");
				mW5Data.SetFrame((byte) rd.f);
				mW5Data.SetPix((byte) location.arrayIndex);
				mW5Data.SetControlCheckSum();

				try {
					mSysSetModel.send("UcamActivity", mW5Data, null);
					findViewById(R.id.text_dip_ok).setVisibility(View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	//点击事件
	@Override
	public void onClick(View view) {
		Log.v("onClick", view.getId() + "");
		switch (view.getId()) {
		// resetId is the reset button in the left menu footer.
		case resetId:
		case R.id.setting_reset:
			reset();
			break;
		case 1:
			finish();
			break;
		case 2:
			LeftSetting rotate = getLeftSettingItem(mSetting, "Rotate=");
			if (rotate != null) {
				setBtnState(0);
				// Only the request goes out here. Rotate.mCurrentValue is updated later in
				// clearBtnState, using the same mapping, when the camera replies or the request
				// fails.
				sendCmd(ETGlobal.mHost, Protocol.getCameraSettingParam(rotate.id, "1", getRotate(rotate.mCurrentValue)));
			}
			break;
		case 3:
			rotate = getLeftSettingItem(mSetting, "Rotate=");
			if (rotate != null) {
				setBtnState(1);
				sendCmd(ETGlobal.mHost, Protocol.getCameraSettingParam(rotate.id, "1", getImage(rotate.mCurrentValue)));
			}
			break;
		case 4:
			rotate = getLeftSettingItem(mSetting, "Rotate=");
			if (rotate != null) {
				setBtnState(2);
				sendCmd(ETGlobal.mHost, Protocol.getCameraSettingParam(rotate.id, "1", get180(rotate.mCurrentValue)));
			}
			break;
		case 5:
			// 自动对焦
			autoFouce();
			break;
		case 6:
			if(mVideoView.mIsDraw) {
				long l = System.currentTimeMillis();
				// Taps less than 100 ms after the previous accepted one take no photo and play no
				// sound.
				if (l - mLastTime > 100) {
					mLastTime = l;
					mSoundPool.play(mMusic, 1.0f, 1.0f, 0, 0, 1.0f);
						mVideoView.takePhoto();

				}
			}
			break;
		case 7:
			record();
			break;
		case 8:
			// If a popup already exists, getMorePopup only dismisses it, and the same popup is
			// then shown again; otherwise a new one is built first.
			getMorePopup(ETWindow.GetWindowWidth(this), ETWindow.GetWindowHeight(this), "");
			popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
			break;
		case 9:
			view.setSelected(!view.isSelected());
			if (view.isSelected()) {
				mBottomMenu2.setVisibility(View.VISIBLE);
				view.setBackgroundResource(R.drawable.icon_arrow_down);
			} else {
				view.setBackgroundResource(R.drawable.icon_arrow_up);
				mBottomMenu2.setVisibility(View.GONE);
			}
			break;
		case 10:
			System.out.println("弹出左边菜单" + ETGlobal.mDips.size());
			// In UDP mode the left panel stays closed until the resolution list has arrived.
			if (ETGlobal.mDips.size() == 0 && !ETGlobal.isHttp)
				return;
			// Closing restores the home layout of init: left at -W/3, middle at 0, right at W +
			// W/3.
			if (mIsLeft) {
				mLayoutRightParams.leftMargin = mLayoutMidParams.width + ETGlobal.W / 3;
				mLayoutRight.setLayoutParams(mLayoutRightParams);

				mLayoutMidParams.leftMargin = 0;
				mLayoutMid.setLayoutParams(mLayoutMidParams);

				mLayoutLeftParams.leftMargin = -ETGlobal.W / 3;
				mLayoutLeft.setLayoutParams(mLayoutLeftParams);

				mIsLeft = false;
				mViews.get(9).setBackgroundResource(R.drawable.ic_arrow_left);
			} else {
				mViews.get(9).setBackgroundResource(R.drawable.ic_arrow_right);
				mIsLeft = true;
				// The panel opens through message 11 only when no SettingTask is pending.
				if (mTaskSet == null || mTaskSet.getStatus().equals(Status.FINISHED)) {
					handler.sendEmptyMessage(11);
				}
			}
			break;
		case 11:
			// The right panel needs the resolution list in both modes.
			if (ETGlobal.mDips.size() == 0)
				return;
			if (mIsRight) {
				mLayoutLeftParams.leftMargin = -ETGlobal.W / 3;
				mLayoutLeft.setLayoutParams(mLayoutLeftParams);

				mLayoutMidParams.leftMargin = 0;
				mLayoutMid.setLayoutParams(mLayoutMidParams);

				mLayoutRightParams.leftMargin = mLayoutMidParams.width + ETGlobal.W / 3;
				mLayoutRight.setLayoutParams(mLayoutRightParams);

				mIsRight = false;
				mViews.get(10).setBackgroundResource(R.drawable.ic_arrow_right);
			} else {

				mIsRight = true;

				mViews.get(10).setBackgroundResource(R.drawable.ic_arrow_left);
				handler.sendEmptyMessage(2);
			}
			break;
		case 12:
			zoomOut();
			break;
		case 13:
			zoomIn();
			break;
		case 14:
			exposureSubtract();
			break;
		case 15:
			exposureAuto();
			break;
		case 16:
			exposureAdd(false);
			break;
		// Closes only the right panel, back to the home layout, leaving the activity open.
		case R.id.text_dip_back:// 这里不是做页面返回，所有不用直接finish
			mLayoutLeftParams.leftMargin = -ETGlobal.W / 3;
			mLayoutLeft.setLayoutParams(mLayoutLeftParams);
			mLayoutMidParams.leftMargin = 0;
			mLayoutMid.setLayoutParams(mLayoutMidParams);
			mLayoutRightParams.leftMargin = mLayoutMidParams.width + ETGlobal.W / 3;
			mLayoutRight.setLayoutParams(mLayoutRightParams);

			mIsRight = false;
			mViews.get(10).setBackgroundResource(R.drawable.ic_arrow_right);
			break;
		case R.id.layout_mid:
			if (mIsHide) {
				mIsHide = false;
				setViewsState(View.VISIBLE);
			} else {
				mIsHide = true;
				setViewsState(View.GONE);
			}
			break;
		case R.id.text_dip_ok:
			changeResolution();
			break;
		}
	}

	/** 恢复默认值，状态也需恢复 */
	private void clearBtnState() {
		LeftSetting Rotate;
		Rotate = getLeftSettingItem(mSetting, "Rotate=");
		if (Rotate != null) {
			mViews.get(1).setEnabled(true);
			mViews.get(2).setEnabled(true);
			mViews.get(3).setEnabled(true);
			if (mViews.get(1).isSelected()) {
				mViews.get(1).setSelected(false);
				Rotate.mCurrentValue = Integer.valueOf(getRotate(Rotate.mCurrentValue));
				mViews.get(1).getBackground().setColorFilter(new ColorMatrixColorFilter(ETButton.ETBUTTON_NOT_SELECTED));
				mViews.get(1).setBackgroundDrawable(mViews.get(1).getBackground());
			}
			if (mViews.get(2).isSelected()) {
				mViews.get(2).setSelected(false);
				Rotate.mCurrentValue = Integer.valueOf(getImage(Rotate.mCurrentValue));
				mViews.get(2).getBackground().setColorFilter(new ColorMatrixColorFilter(ETButton.ETBUTTON_NOT_SELECTED));
				mViews.get(2).setBackgroundDrawable(mViews.get(2).getBackground());
			}
			if (mViews.get(3).isSelected()) {
				mViews.get(3).setSelected(false);
				Rotate.mCurrentValue = Integer.valueOf(get180(Rotate.mCurrentValue));
				mViews.get(3).getBackground().setColorFilter(new ColorMatrixColorFilter(ETButton.ETBUTTON_NOT_SELECTED));
				mViews.get(3).setBackgroundDrawable(mViews.get(3).getBackground());
			}
		}
	}

	/** 使用某个角度关之前，恢复默认值 */
	private void setBtnState(int index) {
		mViews.get(1).setEnabled(false);
		mViews.get(2).setEnabled(false);
		mViews.get(3).setEnabled(false);

		mViews.get(1).setSelected(false);
		mViews.get(2).setSelected(false);
		mViews.get(3).setSelected(false);

		mViews.get(index + 1).setSelected(true);
		mViews.get(index + 1).getBackground().setColorFilter(new ColorMatrixColorFilter(ETButton.ETBUTTON_SELECTED));
		mViews.get(index + 1).setBackgroundDrawable(mViews.get(index + 1).getBackground());
	}

	/** 图片旋转180° */
	private String get180(int id) {
		int msg = 0;
		switch (id) {
		case -1:
			msg = 1;
			break;
		case 0:
			msg = 2;
			break;
		case 1:
			msg = -1;
			break;
		case 2:
			msg = 0;
			break;
		}
		return msg + "";
	}

	/** 图片旋转方向*/
	private String getRotate(int id) {
		int msg = 1;
		switch (id) {
		case -1:
			msg = 0;
			break;
		case 0:
			msg = -1;
			break;
		case 1:
			msg = 2;
			break;
		case 2:
			msg = 1;
			break;
		}
		return msg + "";
	}

	/** 进行图像翻转*/
	private String getImage(int id) {
		int msg = -1;
		switch (id) {
		case -1:
			msg = -2;
			break;
		case 0:
			msg = 1;
			break;
		case 1:
			msg = 0;
			break;
		case 2:
			msg = -1;
			break;
		}
		return msg + "";
	}

	/** zoom in*/
	private void zoomIn() {
		final LeftSetting room = getLeftSettingItem(mSetting, "Zoom, Absolute=");
		if (room != null) {
			if (ETGlobal.isHttp) {
				if (ETGlobal.mVideoH >= 720 && ETGlobal.mVideoW >= 1280 && room.mCurrentValue >= 1) {
					room.mCurrentValue = 0;
				}

				int value;
				if (room.mCurrentValue * room.mStep + room.mMinValue >= room.mMaxValue) {
					value = room.mMaxValue;
				} else {
					value = room.mMinValue + room.mStep * (++room.mCurrentValue);
				}
				Message msg = new Message();
				msg.what = 1100;
				msg.arg1 = room.mMaxValue;
				msg.arg2 = value;
				handler.sendMessage(msg);
				sendCmd(ETGlobal.mHost, Protocol.getCameraSettingParam(room.id, "1", value + ""));
			} else {
				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {
						if (ETGlobal.mVideoH >= 720 && ETGlobal.mVideoW >= 1280 && room.mCurrentValue >= 1) {
							room.mCurrentValue = 0;
						}

						byte[] readBuf = new byte[1500];
						Locale locale = Locale.getDefault();
						String format = room.mKey + "%04d";
						Object[] args = new Object[1];
						// The level is compared as min + current * step; at or above the maximum
						// the maximum is resent and the level is not incremented.
						if (room.mCurrentValue * room.mStep + room.mMinValue >= room.mMaxValue) {
							args[0] = room.mMaxValue;
						} else {
							args[0] = (room.mMinValue + room.mStep * (++room.mCurrentValue));
						}
						Message msg = new Message();
						msg.what = 1100;
						msg.arg1 = room.mMaxValue;
						msg.arg2 = (Integer) args[0];
						handler.sendMessage(msg);

						String cmd = String.format(locale, format, args);
						byte[] sendBuf = new byte[cmd.length() + 2];
						sendBuf[0] = (byte) 0xD3;
						int checksum = 0xFF;
						int pos;
						for (pos = 0; pos < cmd.length(); pos++) {
							sendBuf[pos + 1] = cmd.getBytes()[pos];
							checksum -= sendBuf[pos + 1] & 0xFF;
						}

						sendBuf[pos + 1] = (byte) checksum;
						try {
							// The UDP path waits 100 ms before writing.
							Thread.sleep(100);
							ETGlobal.mTg.write(sendBuf, sendBuf.length);
							Arrays.fill(readBuf, (byte) 0);
							ETGlobal.mTg.read(readBuf, readBuf.length);

							if (ETGlobal.sIsDebug) {
								Log.e("read2", cmd);
								Log.e("read", Arrays.toString(readBuf));
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				t.start();
			}
		}
	}

	/** zoom out*/
	private void zoomOut() {
		final LeftSetting room = getLeftSettingItem(mSetting, "Zoom, Absolute=");
		if (ETGlobal.isHttp) {
			int value;
			if (room.mCurrentValue * room.mStep + room.mMinValue <= room.mMinValue) {
				value = room.mMinValue;
			} else {
				value = room.mMinValue + room.mStep * (--room.mCurrentValue);
			}

			Message msg = new Message();
			msg.what = 1100;
			msg.arg1 = room.mMaxValue;
			msg.arg2 = value;
			handler.sendMessage(msg);

			sendCmd(ETGlobal.mHost, Protocol.getCameraSettingParam(room.id, "1", value + ""));
		} else {
			Thread t = new Thread(new Runnable() {

				@Override
				public void run() {
					byte[] readBuf = new byte[1500];
					Locale locale = Locale.getDefault();
					String format = room.mKey + "%04d";
					Object[] args = new Object[1];
					if (room.mCurrentValue * room.mStep + room.mMinValue <= room.mMinValue) {

						args[0] = room.mMinValue;
					} else {
						args[0] = room.mMinValue + room.mStep * (--room.mCurrentValue);
					}

					Message msg = new Message();
					msg.what = 1100;
					msg.arg1 = room.mMaxValue;
					msg.arg2 = (Integer) args[0];
					handler.sendMessage(msg);

					String cmd = String.format(locale, format, args);
					byte[] sendBuf = new byte[cmd.length() + 2];
					sendBuf[0] = (byte) 0xD3;
					int checksum = 0xFF;
					int pos;
					for (pos = 0; pos < cmd.length(); pos++) {
						sendBuf[pos + 1] = cmd.getBytes()[pos];
						checksum -= sendBuf[pos + 1] & 0xFF;
					}

					sendBuf[pos + 1] = (byte) checksum;
					try {
						ETGlobal.mTg.write(sendBuf, sendBuf.length);
						Arrays.fill(readBuf, (byte) 0);
						ETGlobal.mTg.read(readBuf, readBuf.length);

						if (ETGlobal.sIsDebug) {
							Log.e("read2", cmd);
							Log.e("read", Arrays.toString(readBuf));
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			t.start();
		}
	}

	/**
	 * Pushes every item's current value to the camera. HTTP sends the stored value as it is; UDP
	 * sends current * step + min in the framed format. onPostExecute clears mInitTask so that
	 * initParam can start another run.
	 */
	class InitTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			if (ETGlobal.isHttp) {
				try {
					for (LeftSetting item : ETGlobal.items) {
						sendCmd(ETGlobal.mHost, Protocol.getCameraSettingParam(item.id, "1", item.mCurrentValue + ""));
						Thread.sleep(1);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else {
				byte[] readBuf = new byte[1500];
				int len = ETGlobal.items.size();
				Locale locale = Locale.getDefault();

				for (int i = 0; i < len; i++) {
					String format = ETGlobal.items.get(i).mKey + "%04d";
					Object[] args = new Object[1];
					args[0] = (ETGlobal.items.get(i).mCurrentValue * ETGlobal.items.get(i).mStep + ETGlobal.items.get(i).mMinValue);
					String cmd = String.format(locale, format, args);
					byte[] sendBuf = new byte[cmd.length() + 2];
					sendBuf[0] = (byte) 0xD3;
					int checksum = 0xFF;
					int pos;
					for (pos = 0; pos < format.length(); pos++) {
						sendBuf[pos + 1] = cmd.getBytes()[pos];
						checksum -= sendBuf[pos + 1] & 0xFF;
					}

					sendBuf[pos + 1] = (byte) (checksum & 0xFF);
					try {
						ETGlobal.mTg.write(sendBuf, sendBuf.length);
						Arrays.fill(readBuf, (byte) 0);
						ETGlobal.mTg.read(readBuf, readBuf.length);

						if (ETGlobal.sIsDebug) {
							Log.v("read2", cmd);
							Log.v("read", Arrays.toString(readBuf));
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			mInitTask = null;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

	}

	private class SendThread extends Thread {
		/**
		 * Volatile because cancel is called from the main thread while run reads the flag on this
		 * thread.
		 */
		private volatile boolean isRun = true;

		public SendThread() {
		}

		/**
		 * 取消
		 */
		public void cancel() {
			isRun = false;
		}

		@Override
		public void run() {

			byte[] buf = new byte[100];
			// Two-byte query whose reply is the current resolution name.
			byte[] cmd = new byte[] { (byte) 0xF6, (byte) 0xFF };

			// In UDP mode this polls every 200 ms until both the list and the current resolution
			// are known. mEnableDips ensures only one list request is sent. An interrupt or cancel
			// ends the thread.
			if (!ETGlobal.isHttp) {
				while (isRun && (mDip.equals("") || ETGlobal.mDips.size() == 0)) {

					if (ETGlobal.mDips.size() == 0 && mEnableDips) {
						mEnableDips = false;
						handler.sendEmptyMessage(5);
					}

					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
						return;
					}

					if (mDip.equals("") && ETGlobal.mDips.size() > 0) {
						try {
							ETGlobal.mTg.write(cmd, cmd.length);
							Arrays.fill(buf, (byte) 0);
							ETGlobal.mTg.read(buf, buf.length);
						} catch (Exception e) {
							e.printStackTrace();
						}

						// The 100-byte buffer decodes with trailing zero characters; trim removes
						// them, since it strips every character up to U+0020. The untrimmed text
						// is kept in mDipBk unless it contains "ok".
						mDip = new String(buf);
						if (!mDip.contains("ok"))
							mDipBk = mDip;
						mDip = mDip.trim();
						if (ETGlobal.sIsDebug) {
							Log.e("cvl", mDip);
						}
						// The name, or the first entry if none matches, becomes the selection, and
						// message 3 interrupts this thread, ending the loop.
						if (indexOf(mDip) != null) {
							handler.sendEmptyMessage(3);
						}
					}

				}
			} else {
				if (mDip.equals("") || ((ETGlobal.mDips.size() == 0))) {
					// HTTP mode makes a single request; onSuccess handles the reply.
					sendCmd(Protocol.getCameraParamUrl(), null);
				}
			}
		}
	}

	/**
	 * Unlike indexOf, clears mIsRadio on every entry except the one named mDip, and copies that
	 * entry's dimensions to the globals. It then posts message 2 to open the right panel with the
	 * updated list.
	 */
	class DipTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {

			int len = ETGlobal.mDips.size();
			for (int j = 0; j < len; j++) {
				if (ETGlobal.mDips.get(j).mName.equals(mDip)) {
					ETGlobal.mVideoW = ETGlobal.mDips.get(j).w;
					ETGlobal.mVideoH = ETGlobal.mDips.get(j).h;
					ETGlobal.mVideoF = ETGlobal.mDips.get(j).f;
					ETGlobal.mVideoI = ETGlobal.mDips.get(j).i;
					ETGlobal.mDips.get(j).mIsRadio = true;
				} else {
					ETGlobal.mDips.get(j).mIsRadio = false;
				}
			}
			handler.sendEmptyMessage(2);

			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

	}

	/**
	 * Stops the battery polling, drops every pending handler message and runnable (including the
	 * record blink), stops SendThread's loop, releases the sounds and unregisters from
	 * SysSetModel, so that no later callback touches this activity's views.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mCountDownTimer != null) {
			mCountDownTimer.cancel();
		}
		mCountDownTimer = null;

		if(mBatTask != null) {
			mBatTask.cancel(true);
		}
		mBatTask = null;

		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
		mRecoState = false;

		if (mSendThread != null) {
			mSendThread.cancel();
		}
		if (mSoundPool != null) {
			mSoundPool.release();
		}

		cancelBroadcastReceiver();

		mVideoView = null;

		try {
			((SysSetModel) DomainModel.getInstance().getServiceModel(1))
					.unregister("UcamActivity");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * count and last drive the frame-rate double-tap detector; lastTime and n hold the previous
	 * message time and the current frame-rate estimate.
	 */
	int count = 0;
	double last = 0;
	double lastTime = 0;
	int n = 0;
	int i = 0;
	double nLenStart = 0;
	double time = 0;

	// 更多的页面
	private void getMorePopup(int width, int height, String ip) {

		if (popupWindow != null) {
			popupWindow.dismiss();
		} else {
			initMorePopup(width, height, ip);
		}
	}

	/**
	 * Half-screen focusable popup with gallery buttons for photos and videos. Touches that no
	 * child button handles reach the root listener and close it. Each close path sets popupWindow
	 * to null, so the next tap on the gallery button builds a new popup.
	 */
	private void initMorePopup(int width, int height, String ip) {
		View popupView = getLayoutInflater().inflate(R.layout.media_list, null, false);

		popupWindow = new PopupWindow(popupView, width / 2, height / 2, true);
		popupView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
					popupWindow = null;
				}
				return false;
			}
		});

		Button bntPhoto = (Button) popupView.findViewById(R.id.bntPhoto);
		bntPhoto.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UcamActivity.this, ShowPhotoActivity.class);
				startActivity(intent);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				popupWindow.dismiss();
				popupWindow = null;
			}
		});

		Button bntVideo = (Button) popupView.findViewById(R.id.bntVideo);
		bntVideo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UcamActivity.this, ShowVideoActivity.class);
				startActivity(intent);
				popupWindow.dismiss();
				popupWindow = null;
			}
		});

		Button mCancel = (Button) popupView.findViewById(R.id.cancel);
		mCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				popupWindow = null;
			}
		});
	}

	/**
	 * On reconnection, when a list request is allowed, the known resolutions are cleared and a new
	 * SendThread replaces the old one. Interrupting the old thread ends its sleep so that it
	 * returns.
	 */
	@Override
	void OnNetWorkChange(Boolean statu) {
		mVideoView.setNetWorkStatu(statu);
		if (statu && mEnableDips) {
			ETGlobal.mDips.clear();
			mDip = "";
			if (mSendThread != null)
				mSendThread.interrupt();
			mSendThread = new SendThread();
			mSendThread.start();
		}
	}

	/**
	 * The back key is consumed, so only the on-screen back button (id 1) closes the screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//屏蔽返回键
		return keyCode == KeyEvent.KEYCODE_BACK ? true : super.onKeyDown(keyCode, event);
	}

	/**
	 * AsyncWorker callback for the reply to message 5. The bytes are decoded with the platform
	 * charset and parsed with exW5PhotoSetting into ETGlobal.mDips, replacing its contents, and
	 * the raw string is returned.
	 */
	@Override
	public Object doInBackground(byte[] data) {
		String tmp = new String(data);
		if (ETGlobal.mDips != null) {
			ETGlobal.mDips.clear();
		} else {
			ETGlobal.mDips = new ArrayList<RightDip>();
		}
		List<RightDip> list = Protocol.exW5PhotoSetting(tmp);
		if (list != null) {
			ETGlobal.mDips.addAll(list);
		}
		return tmp;
	}

	/**
	 * Applies the requested visibility to the zoom indicator and to every button outside the hide
	 * set; buttons in the set become GONE whatever state is requested.
	 */
	private void setViewsState(int VisibleState){

		mRoomLevelIndicate.setVisibility(VisibleState);
		for (View v : mViews){
			if (!mListMarkVGoneViewsId.contains(v.getId())){
				v.setVisibility(VisibleState);
			} else {
				v.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Attaches the reset footer only if the list has no footer yet, so repeated calls from
	 * findView, message 11 and SettingTask add just one. The footer button carries resetId, which
	 * onClick routes to reset().
	 */
	private void setLeftMenuFootView() {
		if (mListViewLeft.getFooterViewsCount() <= 0) {
			RelativeLayout layout = new RelativeLayout(this);
			Button btnReset = new Button(this);
			btnReset.setText(R.string.str_reset);
			btnReset.setId(resetId);
			btnReset.setOnClickListener(this);
			RelativeLayout.LayoutParams btnLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			btnLp.topMargin = 10;
			btnLp.bottomMargin = 10;
			btnLp.rightMargin = 10;
			btnLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layout.addView(btnReset, btnLp);
			mListViewLeft.addFooterView(layout);
		}

	}

}
