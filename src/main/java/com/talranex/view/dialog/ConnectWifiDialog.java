/*
 * Shows a dialog where the user picks or types a Wi-Fi SSID and a password, and adds that network
 * through ETWifiMg when OK is pressed. The Context constructor builds the views, turns Wi-Fi on
 * and fills a spinner with scanned SSIDs 200 ms later. A receiver registered for connectivity
 * changes refills the spinner until the dialog is dismissed, when it is unregistered. Picking a
 * spinner entry copies its SSID into the SSID field. makeText creates and shows the dialog, wires
 * both buttons and calls OnOk once the network has been added.
 */
package com.talranex.view.dialog;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.talranex.android.R;
import com.talranex.common.network.wifi.ETWifiMg;

import java.util.List;

public class ConnectWifiDialog extends Dialog implements AdapterView.OnItemSelectedListener{
	Context context;
	Button ok,cancel;
	private Spinner localSpinner;
	/**
	 * SSIDs in scan order, rebuilt on every refresh; the spinner adapter is built from this same
	 * array, so a spinner position is also an index into it.
	 */
	private String[] mStrs;
	private ETWifiMg mWifiManager = null;
	private List<ScanResult> mWifiList;
	private EditText mEditWifiSSID, mEditWifiPwd;
	/**
	 * Only this constructor calls init, so only dialogs built this way get views, the scan and the
	 * receiver; makeText relies on it.
	 */
	public ConnectWifiDialog(Context context) {
		super(context,R.style.custom);
		this.context = context;
		init();
	}

	/**
	 * Does not call init, so ok, cancel, the edit fields and the spinner stay null and no receiver
	 * is registered.
	 */
	public ConnectWifiDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.context = context;
	}
	
	public ConnectWifiDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}
	
	public void init(){
		this.setContentView(R.layout.dialog_connect_wifi);
		ok = (Button) this.findViewById(R.id.ok);
		cancel = (Button) this.findViewById(R.id.cancel);
		mEditWifiSSID = (EditText) findViewById(R.id.ssid);
		mEditWifiPwd = (EditText) findViewById(R.id.pwd);
		localSpinner = (Spinner) findViewById(R.id.spinner_wifi_ssid);
		localSpinner.setOnItemSelectedListener(this);

		mWifiManager = new ETWifiMg(context);
		mWifiManager.openWifi();
		// Fill the spinner with scanned SSIDs shortly after the dialog is built
		localSpinner.postDelayed(new Runnable() {
	
			@Override
			public void run() {
				mWifiManager.startScan();
				mWifiList = mWifiManager.getWifiList();
				// A new array sized to the current result count, so with 5 scan results indexes 0
				// to 4 each hold the SSID at that position.
				mStrs = new String[mWifiList.size()];
				int i = 0;
				for (ScanResult sr : mWifiList) {
					mStrs[i] = sr.SSID;
					i++;
				}
				localSpinner.setAdapter(new ArrayAdapter<String>(context,
						android.R.layout.simple_spinner_item, mStrs));
			}
		}, 200L);
		
		// Registered here and unregistered in the dismiss listener below, so the receiver lives
		// only while this dialog is open.
		setBroadcastReceiver();
		setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				cancelBroadcastReceiver();
			}
		});
	}
	
	protected void cancelBroadcastReceiver() {
		if(mReceiver != null){
			context.unregisterReceiver(mReceiver);
		}
	}

	protected void setBroadcastReceiver() {
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// mReceiver is set by a field initializer, which runs before the constructor body reaches
		// init, so it is already non-null here.
		context.registerReceiver(mReceiver, mFilter);
		
	}
	
	// Rescans and refreshes the SSID list whenever connectivity changes
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){
				mWifiManager.startScan();
				mWifiList = mWifiManager.getWifiList();
				mStrs = new String[mWifiList.size()];
				int i = 0;
				for (ScanResult sr : mWifiList) {
					mStrs[i] = sr.SSID;
					i++;
				}
				localSpinner.setAdapter(new ArrayAdapter<String>(context,
						android.R.layout.simple_spinner_item, mStrs));
			}
		}
	};
	
    public static void makeText(final Context mcontext, final OnOk onOk) {
    	final ConnectWifiDialog m = new ConnectWifiDialog(mcontext);
    	m.show();
    	// init already ran inside the constructor, so ok and cancel exist when these listeners are
    	// attached after show().
    	m.ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String ssid = m.mEditWifiSSID.getText().toString();
				String pwd = m.mEditWifiPwd.getText().toString();
				// Both fields must be non-empty; otherwise a toast is shown and the dialog stays
				// open for correction.
				if(!ssid.equals("") && !pwd.equals("")){
					m.mWifiManager.addNetwork(m.mWifiManager.CreateWifiInfo(ssid, pwd, 3));
					if(onOk !=null)
						onOk.onOk();
					// Dismissing also triggers the dismiss listener from init, which unregisters
					// the receiver.
					m.dismiss();
				}else
					Toast.makeText(m.context, R.string.str_wifi_name_info_2, Toast.LENGTH_LONG).show();
				
			}
		});
    	m.cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				m.dismiss();
			}
		});
    }
    
    interface OnOk{
    	public void onOk();
    }
    
    interface OnCancel{
    	public void onCancel();
    }

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// position is valid for mStrs because the adapter was created from that exact array.
		mEditWifiSSID.setText(mStrs[position]);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
}
