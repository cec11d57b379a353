/*
 * Switches the device into access-point mode and searches the local network for the device's
 * address. Choosing AP mode saves mode "1", clears the saved IP and shows a wait dialog that
 * cannot be dismissed. It then either sends one HTTP command or, on a background thread, writes
 * four framed settings over the global link; message 4 on the handler then closes the dialog and
 * calls Reboot. The find button runs FindTask off the UI thread and lists the addresses found in a
 * dialog. Picking one saves it and points the global UDP client and host at it on port 8196.
 */
package com.talranex.control;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.talranex.android.R;
import com.talranex.app.ETGlobal;
import com.talranex.common.network.wifi.ETUDPClient;
import com.talranex.common.network.wifi.UDPClient;
import com.talranex.common.network.wifi.WifiMode;
import com.talranex.common.tools.ETTool;
import com.talranex.model.Protocol;
import com.talranex.model.W5Data;
import com.talranex.view.dialog.SearchWifiIpDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class MoreAPActivity extends APActivity implements View.OnClickListener{
	
	private final String TAG= "MoreAPActivity";
	private TextView textModeApState,textModeApIP,textApModel;
	private String mode;
	/**
	 * Keys in the "UCamInfo" preferences; MoreAPClientActivity writes the same keys as the
	 * literals "mode" and "ip".
	 */
	private String SAVE_NODE = "mode";
	private String SAVE_IP_NODE = "ip";
	private SharedPreferences mSave;
	private Activity mActivity;
	/**
	 * Shown when a search starts, updated by message 6 and dismissed in FindTask.onPostExecute.
	 */
	private AlertDialog mFindDialog;
	/**
	 * Set only when the user picks an address from the search result; messages 2 and 3 append it
	 * to the IP label.
	 */
	private String mIp;
	/**
	 * Wait dialog for the AP switch; message 4 dismisses it, and it must still be showing for
	 * Reboot to run.
	 */
	private AlertDialog mApDialog;
	/**
	 * Kept so that a tap while a search is still running starts no second task.
	 */
	private FindTask mTask = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ETTool.updateCurrentLanguage(this);
		setContentView(R.layout.activity_more_ap);		
		findView();
		setListener();
		init();
		initHttp();	
	}
	
	@Override
	void findView() {
		textModeApState = (TextView)findViewById(R.id.text_mode_ap_state);		
		textModeApIP = (TextView)findViewById(R.id.text_mode_ap_ip);
		textApModel =(TextView) findViewById(R.id.text_mode_ap_client);
		textModeApState.setVisibility(View.GONE);
	}

	@Override
	void init() {
		mActivity = this;
		mSave = getSharedPreferences("UCamInfo", Context.MODE_PRIVATE);
		mode = mSave.getString(SAVE_NODE, "");
		String ip = mSave.getString(SAVE_IP_NODE, "");
		// An empty stored IP leaves the label with its layout text.
		if(!ip.equals("")){
			textModeApIP.setText(getResources().getString(R.string.str_mode_ap_ip)+ip);	
		}
		setHandler(handler);
		initHttp();
	}
	@Override
	public void onSuccess(String url, Bundle b){
		super.onSuccess(url, b);
		// Replies to the host URL itself are ignored; only the AP-mode command's success posts
		// message 4.
		if(!ETGlobal.mHost.equals(url)) {
            if(Protocol.getApMoreUrl().equals(url)) {
            	handler.sendEmptyMessage(4);
            }
		}
	}
	@Override
	public void onFail(){
		super.onFail();
		// Any failure also posts message 4, so the wait dialog closes and the reboot runs whether
		// the command succeeded or failed.
		handler.sendEmptyMessage(4);
	}
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				textModeApIP.setText(getResources().getString(R.string.str_mode_ap_ip)+mIp);
				break;
			case 3:
				Toast.makeText(MoreAPActivity.this,getResources().getString(R.string.str_find_error) , Toast.LENGTH_SHORT).show();
				textModeApIP.setText(getResources().getString(R.string.str_mode_ap_ip)+mIp);
				if(mApDialog!=null&&mApDialog.isShowing()){
					mApDialog.dismiss();
				}
				
				break;
			case 4:
				// Reboot only runs while the dialog is showing, so if success and failure both
				// post 4, the first closes the dialog and the second does nothing.
				if(mApDialog!=null&&mApDialog.isShowing()){
					mApDialog.dismiss();
					Reboot();
				}
				break;
			case 5:
				finish();
				break;
			case 6:
				// search progress, msg.obj is the current step
				String str = getResources().getString(R.string.str_find_wait);
				int step = (Integer)msg.obj;
				// Step 250 is shown as 100%; other steps map to step/3+5, e.g. step 30 gives 15%
				// and step 249 gives 88%.
				if(step==250){
				mFindDialog.setMessage(str + "---" + "100%");
				}else{
					mFindDialog.setMessage(str + "---" + (step/3+5) + "%");
				}
				
				break;
			default:
				break;
			}
		}
		
	};
	@Override
	void setListener() {
		findViewById(R.id.text_mode_ap_back).setOnClickListener(this);
		findViewById(R.id.text_mode_ap).setOnClickListener(this);
		findViewById(R.id.text_mode_ap).setOnClickListener(this);
		findViewById(R.id.text_mode_ap_find).setOnClickListener(this);
		textApModel.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.text_mode_ap_back:
			this.finish();
			break;
		case R.id.text_mode_ap:
			new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.str_ap)).setCancelable(
					true).setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The mode and the cleared IP are stored before any command goes out,
							// each with its own synchronous commit.
							mSave.edit().putString(SAVE_NODE, "1").commit();
							mSave.edit().putString(SAVE_IP_NODE, "").commit();
							mApDialog = new AlertDialog.Builder(mActivity).setMessage(getResources().getString(R.string.str_ap_wait)).setCancelable(
									false).show();
							// ETGlobal.isHttp chooses between one HTTP request and raw control
							// frames.
							if(ETGlobal.isHttp) {
								sendCmd(Protocol.getApMoreUrl(),null);
							} else {
								new Thread(new Runnable(){
									@Override
									public void run() {
										// One reply buffer is reused and zeroed before each read,
										// so the debug log shows only the current reply.
										byte[] readBuffer = new byte[100];
										ArrayList<WifiMode> wms  = new ArrayList<WifiMode>();
										wms.add(new WifiMode("ApCliEnable ","0"));
										wms.add(new WifiMode("AutoChannelSelect ","1"));
										wms.add(new WifiMode("Channel ","1"));
										wms.add(new WifiMode("OperationMode","0"));
										for(WifiMode wm : wms) {
											// The key and value are joined directly; most keys end
											// in a space, so "Channel " with "1" gives "Channel
											// 1", but "OperationMode" with "0" gives
											// "OperationMode0".
											String setting = String.format(Locale.getDefault(),wm.mKey + "%s",wm.mValue);
											// W5Data gets a buffer two bytes longer than the
											// setting text; the 0xc1 head is set first, then the
											// checksum is computed over the text.
											byte[] writeBuffer = new byte[setting.length()+2];
											W5Data w5d = new W5Data(writeBuffer);
											w5d.SetControlHead((byte)0xc1);
											w5d.SetControlCheckSum(setting);
											
											// A failed write or read is only printed, and the loop
											// goes on with the next setting.
											try {
												ETGlobal.mTg.write(w5d.GetControlData(), w5d.GetControlData().length);
												Arrays.fill(readBuffer, (byte)0);
												
												ETGlobal.mTg.read(readBuffer, readBuffer.length);
												Thread.sleep(500);
												if(ETGlobal.sIsDebug) {
													Log.v("read2", setting);
													Log.v("read", Arrays.toString(readBuffer));
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
										// Posted after all four settings, whether or not they
										// failed, so the dialog closes and the reboot runs.
										handler.sendEmptyMessage(4);
									}
								}).start();
							}
						}
					}).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
			break;
		case R.id.text_mode_ap_client:{
			Intent it = new Intent();
			it.setClass(this, MoreAPClientActivity.class);
			startActivity(it);
		}
			break;
		case R.id.text_mode_ap_find:
			// A new search starts only if none has run yet or the previous one has finished.
			if(mTask==null || mTask.getStatus().equals(AsyncTask.Status.FINISHED)){
				mFindDialog = new AlertDialog.Builder(mActivity).setTitle("").setMessage(getResources().getString(
						R.string.str_find_wait)).setCancelable(false).show();				
				mTask = new FindTask();
				mTask.execute("");
			}		
			break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Re-read because MoreAPClientActivity may store mode "2" while this screen is in the
		// background.
		mode = mSave.getString(SAVE_NODE, "");
	}

	public void findHttpTask() {
		new UDPClient("echo".getBytes());
	}
	
	/**
	 * Same flow as FindTask except that doInBackground never calls search, so the dialog gets an
	 * empty list, and a pick does not update mIp or the IP label.
	 */
	class FindHttpTask extends AsyncTask<String, Void, Void>{

		List<String> ips;
		@Override
		protected Void doInBackground(String... arg0) {
			ips = new ArrayList<String>();
			String ip = ETTool.getLocalIpAddress(true);
			if(ip.equals("")) {
				handler.sendEmptyMessage(3);
			} else {
				ip.substring(0, ip.lastIndexOf(".")); 
				new UDPClient("echo".getBytes());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(mFindDialog!=null&&mFindDialog.isShowing()){
				mFindDialog.dismiss();
			}
			SearchWifiIpDialog.makeText(mActivity, ips, new SearchWifiIpDialog.OnOk() {
				
				@Override
				public void onOk(String ip) {
					if(!TextUtils.isEmpty(ip)){
						mSave.edit().putString(SAVE_IP_NODE, ip).commit();
						ETGlobal.mNetClient = new ETUDPClient (ip,8196);
						ETGlobal.mTg = ETGlobal.mNetClient;
						ETGlobal.mHost = "http://"+ip+":8196";
					}
				}
			});
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
	}
	
	class FindTask extends AsyncTask<String, Void, Void> {
		List<String> ips;
		@Override
		protected Void doInBackground(String... arg0) {
			// An empty local address means there is no network, so message 3 reports the error.
			String ip = ETTool.getLocalIpAddress(true);
			if(ip.equals("")) {
				handler.sendEmptyMessage(3);
			} else {
				ip.substring(0, ip.lastIndexOf(".")); 
				UDPClient um = new UDPClient("echo".getBytes());
				// ips stays null when the local IP is empty: message 3 shows the error and the
				// result dialog gets no rows.
				ips = um.search();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(mFindDialog!=null&&mFindDialog.isShowing()){
				mFindDialog.dismiss();
			}
			SearchWifiIpDialog.makeText(mActivity, ips, new SearchWifiIpDialog.OnOk() {
				
				@Override
				public void onOk(String ip) {
					// An empty selection changes nothing.
					if(!TextUtils.isEmpty(ip)){
						mSave.edit().putString(SAVE_IP_NODE, ip).commit();
						// The UDP client and the HTTP host use the same port, 8196, and mTg is set
						// to that same client, so later frame writes go to the chosen device.
						ETGlobal.mNetClient = new ETUDPClient (ip,8196);
						ETGlobal.mTg = ETGlobal.mNetClient;
						ETGlobal.mHost = "http://"+ip+":8196";
						mIp = ip;
						textModeApIP.setText(getResources().getString(R.string.str_mode_ap_ip)+mIp);
					}
				}
			});
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	void OnNetWorkChange(Boolean isConnected) {
		
	}
}
