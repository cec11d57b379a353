/*
 * Lets the user change the camera's Wi-Fi name and password. onCreate sets up the views and
 * listeners, starts HTTP and passes the handler to setHandler; in HTTP mode it also asks for the
 * current Wi-Fi state, which onSuccess shows. OK validates the fields and opens a confirmation
 * dialog. Confirming sends the name and password as one HTTP command or as two UDP packets on a
 * worker thread, saves both to "UCamInfo" and posts message 1, so the handler calls Reboot.
 * Message 5 adds the confirmed ssid and pwd as a phone-side network and closes the page.
 */
package com.talranex.control;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.talranex.android.R;
import com.talranex.app.ETGlobal;
import com.talranex.common.network.wifi.ETWifiMg;
import com.talranex.common.tools.ETTool;
import com.talranex.model.DomainModel;
import com.talranex.model.Protocol;
import com.talranex.model.SysSetModel;
import com.talranex.model.W5Data;

import java.util.Arrays;

public class MorePSKActivity extends APActivity implements View.OnClickListener
{
    /**
     * Key under which the handler is registered with the UDP settings model and later
     * unregistered.
     */
    private final String TAG = "MorePSKActivity";
    private Activity mActivity;
    private EditText mPwdOne;
    private EditText mPwdTwo;
    private EditText mSSID;
    private SharedPreferences mSave;
    /**
     * Created in init and used only when message 5 adds the new network to the phone.
     */
    private ETWifiMg mWifiManager = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        ETTool.updateCurrentLanguage(this);
        
        setContentView(R.layout.activity_more_psk);
        
        findView();
        setListener();
        initHttp();
        init();
        // Only HTTP mode can query the current Wi-Fi state; the reply arrives in onSuccess.
        if (ETGlobal.isHttp)
        {
        	sendCmd(Protocol.getCameraWifiStateUrl(), null);
        }
        System.out.println("sendCmd");
    }
    
    @Override
    public void onClick(View paramView)
    {
        switch (paramView.getId())
        {
            case R.id.activity_more_psk_button_cancel:
                
                finish();
                break;
            
            case R.id.activity_more_psk_button_ok:
                // Checks run in this order: empty name, a name containing a space, passwords that
                // differ, then a password too short. The first failure returns, so no dialog
                // opens.
                String newssid = mSSID.getText().toString();
                String newpwdone = mPwdOne.getText().toString();
                String newpwdtwo = mPwdTwo.getText().toString();
                
                if (newssid == null || newssid.length() < 1)
                {
                    // An empty name only replaces the hint; no toast is shown.
                    mSSID.setHint(getResources().getString(R.string.str_new_wifi_name_info));
                    return;
                }
                
                if (newssid.contains(" "))
                {
                    Toast.makeText(MorePSKActivity.this,
                        getResources().getString(R.string.str_new_wifi_name_info_2),
                        Toast.LENGTH_SHORT).show();
                    return;
                }
                
                if (!newpwdone.equals(newpwdtwo))
                {
                    Toast.makeText(MorePSKActivity.this,
                        getResources().getString(R.string.str_new_wifi_pwd_one_two_info),
                        Toast.LENGTH_SHORT).show();
                    return;
                }
                
                if (newpwdone == null || newpwdtwo == null)
                {
                    mPwdTwo.setHint(getResources().getString(R.string.str_new_wifi_pwd_one_two_info));
                    mPwdOne.setHint(getResources().getString(R.string.str_new_wifi_pwd_one_two_info));
                    return;
                }
                
                // By this point both fields are equal, so checking the first covers both. For
                // example, "1234567" is refused and "12345678" passes.
                if (newpwdone.length() < 8)
                {
                    Toast.makeText(MorePSKActivity.this,
                        getResources().getString(R.string.str_new_wifi_pwd_one_two_info),
                        Toast.LENGTH_SHORT).show();
                    return;
                }
                
                showMessageDialog(getResources().getString(R.string.str_wifi_modifity_confirm),
                    newssid,
                    newpwdone);
                break;
        }
    }
    
    @Override
    void findView()
    {
        // 保存配置数值
        mSave = getSharedPreferences("UCamInfo", Activity.MODE_PRIVATE);
        // 参数的原先设置情况
        mSSID = ((EditText)findViewById(R.id.activity_more_psk_edit_ssid));
        mPwdOne = ((EditText)findViewById(R.id.activity_more_psk_edit_pwd_one));
        mPwdTwo = ((EditText)findViewById(R.id.activity_more_psk_edit_pwd_two));
        mActivity = this;
    }
    
    @Override
    void init()
    {
        // The label starts with the network the phone is connected to now; WifiInfo.getSSID
        // normally returns the name in quotes.
        TextView textView = (TextView)findViewById(R.id.text_mode_ap_name);
        WifiManager wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        textView.setText(getString(R.string.str_mode_ap_name)
            + wifiInfo.getSSID());
        
        mWifiManager = new ETWifiMg(this);
        
        // The handler is passed to setHandler only after initHttp has run in onCreate.
        setHandler(handler);
    }
    
    @Override
    void setListener()
    {
        findViewById(R.id.activity_more_psk_button_ok).setOnClickListener(this);
        findViewById(R.id.activity_more_psk_button_cancel).setOnClickListener(this);
    }
    
    /**
     * Code 80 logs the byte array under the "data" key, 1 reboots, and 5 adds the network from the
     * ssid and pwd fields, passing 3 to CreateWifiInfo, then closes the page. Other codes are
     * ignored.
     */
    Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            
            switch (msg.what)
            {
                case 80:
                    byte[] data = msg.getData().getByteArray("data");
                    if (data != null)
                        Log.v(TAG, Arrays.toString(data));
                    break;
                case 1:
                    Reboot();
                    break;
                
                case 5:
                    
                    mWifiManager.addNetwork (
				    		mWifiManager.CreateWifiInfo(
				    		ssid, pwd, 3)
				    		);
                    finish();
                    
                    break;
            }
            
        }
    };
    
    @Override
    void OnNetWorkChange(Boolean statu)
    {
        
    }
    
    @Override
    public void onSuccess(String url, Bundle b)
    {
        super.onSuccess(url, b);
        // Only the Wi-Fi state reply is handled here; every other URL goes just to the superclass.
        if (url.equals(Protocol.getCameraWifiStateUrl()))
		{
			String data = b.getString("data");
			System.out.println("data::::" + data);
			// Keeps the text up to and including the first "}", dropping anything after the JSON
			// object. For example, {"ssid":"cam"}xyz becomes {"ssid":"cam"} and the label shows
			// "cam" in quotes. With no "}", indexOf gives -1 and the result is empty.
			String dataTmp = data.substring(0, data.indexOf("}") + 1);
			String ssid = Protocol.GetJSONVaule(dataTmp, "ssid");
			// An empty or missing ssid leaves the label as init set it.
			if (!TextUtils.isEmpty(ssid))
			{
				TextView textView = (TextView)findViewById(R.id.text_mode_ap_name);
		        textView.setText(getString(R.string.str_mode_ap_name) + String.format("\"%s\"", ssid));
			}
		}
    }
    
    /**
     * Set only when the user confirms the dialog; message 5 reads them to join the new network.
     */
    String ssid;
    String pwd;
    
    // 弹出对话框通知用户确认操作
    AlertDialog mTipDialog;
    
    @SuppressWarnings("deprecation")
	public void showMessageDialog(String message, final String newSsid, final String newPwd)
    {
        mTipDialog = new AlertDialog.Builder(this).create();
        mTipDialog.setMessage(message);
        // Not cancelable, so only the two buttons can close it.
        mTipDialog.setCancelable(false);
        
        mTipDialog.setButton(DialogInterface.BUTTON_POSITIVE,
            getResources().getString(R.string.ok),
            new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    mTipDialog.dismiss();
                  
                    ssid = newSsid;
                    pwd = newPwd;
                    if (ETGlobal.isHttp)
                	{
                		// Over HTTP a single request carries both values. Reboot is queued before
                		// the preferences are committed, but this click runs on the main thread,
                		// so the commits finish before the queued message is handled.
                		sendCmd(Protocol.getApSettingUrl(), Protocol.getApSettingParam(newSsid, newPwd));
                		// 重启
                        handler.sendEmptyMessage(1);
                        
                        // 保存配置参数
                        mSave.edit().putString("ssid", newSsid).commit();
                        mSave.edit().putString("pwdone", newPwd).commit();
                	}
                	else
                	{
	                    // Runs on a separate thread because of the 500 ms pause between the two
	                    // packets, which would otherwise block the UI.
	                    new Thread(new Runnable()
	                    {
	                        public void run()
	                        {
	                            // The buffer is the name's char count plus 2 with control head
	                            // 0xd9; for example, "cam1" gives a 6-byte packet.
	                            W5Data ssidData = new W5Data(new byte[newSsid.length() + 2]);
	                            ssidData.SetControlHead((byte)0xd9);
	                            ssidData.SetControlCheckSum(newSsid);
	                            
	                            SysSetModel mSysSetModel = null;
	                            try
	                            {
	                                mSysSetModel =
	                                    (SysSetModel)DomainModel.getInstance().getServiceModel(1);
	                                
	                                // The handler is registered before sending so that model
	                                // replies to these packets reach this page.
	                                mSysSetModel.register(TAG, handler);
	                                mSysSetModel.send(TAG, ssidData, null);
	                                
	                                Thread.sleep(500);
	                            }
	                            catch (Exception e)
	                            {
	                                e.printStackTrace();
	                            }
	                            
	                            // The password packet follows the same layout with control head
	                            // 0xd7, sent after the pause.
	                            W5Data pwdData = new W5Data(new byte[newPwd.length() + 2]);
	                            pwdData.SetControlHead((byte)0xd7);
	                            pwdData.SetControlCheckSum(newPwd);
	                            
	                            mSysSetModel.send(TAG, pwdData, null);
	                            
	                            // 保存配置参数
	                            mSave.edit().putString("ssid", newSsid).commit();
	                            mSave.edit().putString("pwdone", newPwd).commit();
	                            
	                            // Posted from the worker thread; the handler runs Reboot on its
	                            // own looper thread.
	                            handler.sendEmptyMessage(1);
	                        }
	                    }).start();
                	}
                }
                
            });
        // Cancel only closes the dialog; nothing is sent or saved.
        mTipDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
            getResources().getString(R.string.cancel),
            new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    mTipDialog.dismiss();
                }
                
            });
        mTipDialog.show();
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The UDP path registers the handler with the shared model; this page no longer takes replies.
        DomainModel.getInstance().getServiceModel(1).unregister(TAG);
    }
    
}
