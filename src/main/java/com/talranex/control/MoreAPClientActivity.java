/*
 * Puts the device into client mode on a Wi-Fi network the user picks. init fills the spinner from
 * a Wi-Fi scan, and selecting an entry copies its SSID into the text field. OK with a non-empty
 * SSID and password shows a wait dialog, then sends the settings as one HTTP request or as framed
 * key-value writes on a background thread. Either path clears the saved IP and posts message 1,
 * which leads to Reboot. The handler's numbered messages also cover waiting for the link to come
 * back, timeout, joining the network on the phone and closing the dialog. onDestroy drops the
 * handler's pending messages.
 */
package com.talranex.control;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.talranex.android.R;
import com.talranex.app.ETGlobal;
import com.talranex.common.network.wifi.ETWifiMg;
import com.talranex.common.network.wifi.WifiMode;
import com.talranex.common.tools.ETTool;
import com.talranex.model.Protocol;
import com.talranex.model.W5Data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class MoreAPClientActivity extends APActivity implements View.OnClickListener,
		AdapterView.OnItemSelectedListener {
	private EditText mEditWifiPwd, mEditWifiSSID;
	private Activity mActivity;
	private Spinner localSpinner;
	private SharedPreferences mSave;
	private ETWifiMg mWifiManager = null;
	/**
	 * Parallel to mWifiList by index; the spinner position indexes it directly.
	 */
	private String[] mStrs;
	/**
	 * mApClientDialog covers sending the settings; mTipDialog covers waiting for the connection in
	 * message 8.
	 */
	private AlertDialog mApClientDialog, mTipDialog;
	private List<ScanResult> mWifiList;
	/**
	 * The last submitted password and SSID; message 5 uses them to add the network on the phone.
	 */
	private String mPass = "";
	private String mAp = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ETTool.updateCurrentLanguage(this);
		setContentView(R.layout.activity_more_ap_client);
		findView();
		setListener();
		init();
	}

	@Override
	void OnNetWorkChange(Boolean isConnected) {

	}

	@Override
	public void onSuccess(String url, Bundle b) {
		super.onSuccess(url, b);
		// Only the client-settings reply is handled, and it is just printed; it posts no handler
		// message.
		if (!ETGlobal.mHost.equals(url)) {
			if (Protocol.getApClientSettingUrl().equals(url)) {
				System.out.println("b.getString:::::::::" + b.getString("data"));
			}
		}

	}

	@Override
	void findView() {
		localSpinner = (Spinner) findViewById(R.id.spinner_wifi_ssid);
		localSpinner.setOnItemSelectedListener(this);
		mEditWifiSSID = (EditText) findViewById(R.id.activity_ap_client_edit_ssid);
		mEditWifiPwd = (EditText) findViewById(R.id.activity_ap_client_edit_pwd_one);
	}

	@Override
	void init() {
		mSave = getSharedPreferences("UCamInfo", Context.MODE_PRIVATE);
		mWifiManager = new ETWifiMg(this);
		mWifiManager.startScan();
		mWifiList = mWifiManager.getWifiList();
		// The array is sized to the scan list, so every index is filled; an empty list gives an
		// empty spinner.
		mStrs = new String[mWifiList.size()];
		mActivity = this;
		int num = 0;
		for (ScanResult result : mWifiList) {
			mStrs[num] = result.SSID;
			num++;
		}
		final ArrayAdapter<String> localSpinnerAdapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, mStrs);
		localSpinner.setAdapter(localSpinnerAdapter);
		setHandler(handler);
		initHttp();
	}

	@Override
	void setListener() {
		Button sure = (Button) findViewById(R.id.activity_ap_client_button_ok);
		sure.setOnClickListener(this);
		Button cancel = (Button) findViewById(R.id.activity_ap_client_button_cancel);
		cancel.setOnClickListener(this);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Message 0 comes only from the send thread, which starts after mApClientDialog is
				// shown, so the dialog is set here.
				if (mApClientDialog.isShowing()) {
					mApClientDialog.dismiss();
				}
				Exception e = (Exception) msg.obj;
				Toast.makeText(MoreAPClientActivity.this, "baocuole ",
						Toast.LENGTH_LONG).show();
				break;
			case 1:
				// Only the frame path posts 7 to close the wait dialog before Reboot.
				if (!ETGlobal.isHttp) {
					handler.sendEmptyMessage(7);
				}
				Reboot();
				break;
			case 5:
				try {
					// If the phone accepts the network built with type 3, mode "2" is stored;
					// MoreAPActivity reads it again in onResume. The screen closes either way.
					if (mWifiManager.addNetwork(mWifiManager.CreateWifiInfo(
							mAp, mPass, 3))) {
						mSave.edit().putString("mode", "2").commit();
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				if (mApClientDialog != null && mApClientDialog.isShowing()) {
					mApClientDialog.dismiss();
				}
				finish();
				break;
			case 6:
				// mTipDialog is created in case 8, and the shown code posts 6 only from the thread
				// started there.
				mTipDialog.dismiss();
				Toast.makeText(MoreAPClientActivity.this,
						R.string.str_find_error, Toast.LENGTH_LONG).show();
				break;
			case 7:
				if (mApClientDialog != null && mApClientDialog.isShowing()) {
					mApClientDialog.dismiss();
				}
				break;

			case 8:
				// The send dialog is closed first; the tip dialog then blocks input until message
				// 6 or 1.
				handler.sendEmptyMessage(7);
				mTipDialog = new AlertDialog.Builder(MoreAPClientActivity.this)
						.setTitle("")
						.setMessage(
								getResources()
										.getString(R.string.str_find_wait))
						.setCancelable(false).show();
				new Thread(new Runnable() {
					@Override
					public void run() {
						// wait up to 255 polls for the connection to come back
						int x = 0;
						while (true) {
							// 255 polls of 100 ms give about 25.5 seconds before timing out with
							// message 6; once connected, a further 1 second passes before message
							// 1.
							if (x >= 255) {
								handler.sendEmptyMessage(6);
								return;
							}
							if (ETGlobal.mIsConnected) {
								break;
							}
							x++;
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						handler.sendEmptyMessage(1);
					}
				}).start();
				break;
			}
		}
	};

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// The adapter was built from mStrs, so the position matches the same entry.
		mEditWifiSSID.setText(mStrs[position]);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_ap_client_button_ok:
			String ssid = mEditWifiSSID.getText().toString();
			String pwd = mEditWifiPwd.getText().toString();
			mPass = pwd;
			mAp = ssid;
			// Both fields must be non-empty; otherwise only a toast is shown and nothing is sent.
			if (!ssid.equals("") && !pwd.equals("")) {

				String message = getResources().getString(
						R.string.str_wifi_modifity_confirm);
				showMessageDialog(message, ssid, pwd);

			} else {
				Toast.makeText(this, R.string.str_wifi_name_info_2,
						Toast.LENGTH_LONG).show();
			}
			break;

		case R.id.activity_ap_client_button_cancel:

			finish();
			break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}

	public void showMessageDialog(String message, final String ssid,
			final String pwd) {
		mApClientDialog = new AlertDialog.Builder(this)
				.setMessage(
						getResources().getString(R.string.str_ap_client_wait))
				.setCancelable(false).show();
		if (ETGlobal.isHttp) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// A 2-second pause follows the request; if it is interrupted, the IP is
						// still cleared and message 1 still posted.
						sendCmd(Protocol.getApClientSettingUrl(),
								Protocol.getApSettingParam(ssid, pwd));
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					mSave.edit().putString("ip", "").commit();
					handler.sendEmptyMessage(1);
				}

			}).start();
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					ArrayList<WifiMode> wms = new ArrayList<WifiMode>();
					// The first scan result whose SSID matches exactly supplies the frequency and
					// auth mode; if none matches, no frames are written, yet the IP is cleared and
					// message 1 posted.
					for (int i = 0, len = mWifiList.size(); i < len; i++) {
						if (mWifiList.get(i).SSID.equals(ssid)) {
							int frequency = mWifiList.get(i).frequency;
							String ssid_auth = mWifiManager
									.getSecurity(mWifiList.get(i));
							wms.add(new WifiMode("ApCliEnable ", "1"));
							wms.add(new WifiMode("ApCliSsid ", ssid));
							wms.add(new WifiMode("ApCliAuthMode ", ssid_auth));
							// The encryption type is always sent as AES, whatever the scan result
							// reports.
							wms.add(new WifiMode("ApCliEncrypType ", "AES"));
							wms.add(new WifiMode("ApCliWPAPSK ", pwd));
							wms.add(new WifiMode("AutoChannelSelect ", "0"));
							// frequency to channel number: 2.4 GHz (2484 MHz is channel 14) or 5 GHz
							wms.add(new WifiMode("Channel ", String
									.valueOf(frequency == 2484 ? 14 : frequency > 5000
											? (frequency - 5000) / 5 : (frequency - 2412) / 5 + 1)));
							wms.add(new WifiMode("OperationMode ", "3"));
							break;
						}
					}
					byte[] readBuffer = new byte[100];
					for (WifiMode wm : wms) {
						String setting = String.format(
								Locale.getDefault(), wm.mKey + "%s", wm.mValue);
						byte[] writeBuffer = new byte[setting
								.length() + 2];
						W5Data w5d = new W5Data(writeBuffer);
						w5d.SetControlHead((byte) 0xc1);
						w5d.SetControlCheckSum(setting);

						try {
							ETGlobal.mTg.write(w5d.GetControlData(),
									w5d.GetControlData().length);
							Arrays.fill(readBuffer, (byte) 0);

							ETGlobal.mTg.read(readBuffer, readBuffer.length);
							// A 200 ms pause between frames.
							Thread.sleep(200);
							if (ETGlobal.sIsDebug) {
								// the pre-shared key is not written to the log
								Log.v("read2", wm.mKey.startsWith("ApCliWPAPSK") ? wm.mKey : setting);
								Log.v("read", Arrays.toString(readBuffer));
							}
						} catch (Exception e) {
							e.printStackTrace();
							// message 0 shows the error; the IP stays and nothing reboots
							handler.obtainMessage(0, e).sendToTarget();
							return;
						}
					}
					// Reached only when every frame was written and read without an exception.
					mSave.edit().putString("ip", "").commit();
					handler.sendEmptyMessage(1);
				}

			}).start();
		}

	}
}
