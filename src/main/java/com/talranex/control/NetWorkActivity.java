/*
 * Base for pages that follow Wi-Fi connectivity and the camera link. setBroadcastReceiver and
 * cancelBroadcastReceiver add and remove a CONNECTIVITY_ACTION receiver. When a network is
 * available, the receiver drops ETGlobal.mNetClient, rebuilds it through initNetwork and reports
 * through OnNetWorkChange. initNetwork takes the camera IP from the saved "ip" preference or
 * derives it from the phone's address, then builds the UDP client. getFWVersion probes the camera
 * over HTTP to set ETGlobal.isHttp; when HTTP is supported it reads the photo settings, otherwise
 * it asks for the version over UDP.
 */
package com.talranex.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.talranex.app.ETGlobal;
import com.talranex.common.network.wifi.ETUDPClient;
import com.talranex.common.network.wifi.ETWifiMg;
import com.talranex.common.tools.ETTool;
import com.talranex.common.tools.ETWindow;
import com.talranex.model.DomainModel;
import com.talranex.model.HttpModelWorker;
import com.talranex.model.ModelWorker;
import com.talranex.model.Protocol;
import com.talranex.model.SysSetModel;
import com.talranex.model.SyshttpModel;
import com.talranex.model.W5Data;

/**
 * 网络连接相关
 */
public abstract class NetWorkActivity extends BaseActivity
{
    final String TAG = "NetWorkActivity";
    /**
     * Opened in onCreate; initNetwork reads and writes "ip" here, so it must not run before
     * onCreate.
     */
    protected SharedPreferences mSave;
    
    /** 选定某个模型集 */
    private SyshttpModel mSyshttpModel1;
    private SysSetModel mSysSetModel1;
    
    // 网络切换广播接收
    private BroadcastReceiver mReceiver = new BroadcastReceiver()
    {
        public void onReceive(Context context, Intent intent)
        {
            try
            {
                if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION))
                {
                    Log.v(TAG, "网络状态已经改变");
                    ConnectivityManager connectivityManager =
                        (ConnectivityManager)NetWorkActivity.this.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                    ETWifiMg wifiMg = new ETWifiMg(context);
                    
                    // Only an available active network counts as connected. Clearing mNetClient
                    // first makes initNetwork build a client for the new network instead of
                    // returning early. The SSID is read only for logging.
                    if (info != null && info.isAvailable())
                    {
                        String name = wifiMg.getAPSSID();
                        
                        // 重新连接新网络，所以网络资源需要重置
                        ETGlobal.mNetClient = null;
                        
                        initNetwork();
                        
                        Log.v(TAG, "当前ssid名称：" + name);
                        ETGlobal.mIsConnected = true;
                        OnNetWorkChange(true);
                    }
                    else
                    {
                        Log.v(TAG, "没有可用网络");
                        ETGlobal.mIsConnected = false;
                        OnNetWorkChange(false);
                    }
                    
                }
            }
            catch (Exception e)
            {
                // Any failure while handling the broadcast is printed, and the connection state is
                // left as it was.
                e.printStackTrace();
            }
        }
        
    };
    
    protected void cancelBroadcastReceiver()
    {
        // mReceiver is always set, so this always unregisters; it must follow a matching
        // setBroadcastReceiver call, because Android throws when unregistering a receiver that is
        // not registered.
        if (mReceiver != null)
            this.unregisterReceiver(mReceiver);
    }
    
    protected void setBroadcastReceiver()
    {
        // 网络切换广播监听
        final IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mReceiver, mFilter);
    }
    
    
    /**
     * 初始化网络，包括网络参数，及其为之后发送数据做准备
     */
    protected void initNetwork()
    {
        // UDP方式需要对网络参数进行初始化
        if (ETGlobal.mNetClient == null)
        {
            // 尝试查询上次连接的IP地址是否存在，存在的话直接更新最新的改IP地址
            String ip = mSave.getString("ip", "");
            if (ip.length() > 0)
            {
                ETGlobal.ip = ip;
                ETGlobal.mHost = "http://" + ETGlobal.ip + ":" + ETGlobal.port;
                System.out.println("mHostip::::::::" + ip);
            }
            // 根据本机IP地址推算设备IP地址
            else
            {
                ip = ETTool.getLocalIpAddress(true);
                System.out.println("getLocalIpAddress::::::::" + ip);
                // With no local address, the default IP is saved and no client is built. On the
                // next call the saved address is found and the client is built then.
                if (ip.length() == 0)
                {
                    ETGlobal.ip = ETGlobal.sDefaultIp;
                    ETGlobal.mHost = "http://" + ETGlobal.ip + ":" + ETGlobal.port;
                    mSave.edit().putString("ip", ETGlobal.ip).commit();
                    
                    return; // 直接返回，
                }
                
                // 管理设备的IP地址如：10.10.1.1
                ip = ip.substring(0, ip.lastIndexOf(".") + 1);
                ETGlobal.ip = ip + "1";
                ETGlobal.mHost = "http://" + ETGlobal.ip + ":" + ETGlobal.port;
                mSave.edit().putString("ip", ETGlobal.ip).commit();
            }
            
            // 创建UDP连接
            ETGlobal.mNetClient = new ETUDPClient(ETGlobal.ip, Integer.parseInt(ETGlobal.port));
            ETGlobal.mTg = ETGlobal.mNetClient;
        }
    }
    
    /**
     * 查询摄像头是否支持HTTP方式并获取固件版本号
     */
    public String getFWVersion()
    {
        try
        {
            mSyshttpModel1 = (SyshttpModel)DomainModel.getInstance().getServiceModel(2);
            
            // Replies are told apart by URL: the probe uses mHost itself and the second request
            // uses the camera parameter URL.
            mSyshttpModel1.register(TAG, new Handler()
            {
                public void handleMessage(Message msg)
                {
                    super.handleMessage(msg);
                    System.out.println("handleMessage::::::::" + msg.what);
                    
                    switch (msg.what)
                    {
                        case HttpModelWorker.MODELWORKER_RIGHT:
                            Bundle b = msg.getData();
                            String url = b.getString("url");
                            // 第一次请求用于识别是否支持HTTP方式
                            if (ETGlobal.mHost.equals(url))
                            {
                                // HTTP support is decided only by an exact match between the
                                // response head and a fixed server header string; any other head
                                // sets isHttp to false.
                                ETGlobal.isHttp =
                                    "Server: OstecWireless".equals(b.getString("head"));
                                System.out.println("head::::::::" + b.getString("head"));
                                if (ETGlobal.isHttp)
                                {
                                    // 第二次请求查询拍照窗口最新信息
                                    mSyshttpModel.send(TAG, Protocol.getCameraParamUrl(), null);
                                }
                            }
                            // 第二次查询HTTP拍照窗口是否支持各种拍照模式
                            else if (Protocol.getCameraParamUrl().equals(url))
                            {
                                String data = b.getString("data");
                                // The parameter reply is handed whole to
                                // Protocol.exW5PhotoSettingV2 for parsing.
                                Protocol.exW5PhotoSettingV2(data);
                            }
                            break;
                        case HttpModelWorker.MODELWORKER_ERROR:
                            // Any HTTP error falls back to the UDP path for later requests.
                            ETGlobal.isHttp = false;
                            break;
                    }
                }
            });
            
            // UDP方式
            mSysSetModel1 = (SysSetModel)DomainModel.getInstance().getServiceModel(1);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        // 首先在HTTP方式下查询摄像头是否支持并获取版本信息
        mSyshttpModel.send(TAG, ETGlobal.mHost, null);
        
        // 不支持HTTP方式时通过UDP方式查询版本号
        if (!ETGlobal.isHttp)
        {
            // Same 0xc2 "ver" request as the settings page. Here the parsed text is only returned
            // from the worker and is not stored anywhere.
            W5Data mW5Data = new W5Data(new byte[5]);
            mW5Data.SetControlHead((byte)0xc2);
            mW5Data.SetControlCheckSum("ver");
            try
            {
                mSysSetModel1.send(TAG, mW5Data, new ModelWorker.AsyncWorker()
                {
                    @Override
                    public Object doInBackground(byte[] data)
                    {
                        int i = 0;
                        for (i = 0; i < data.length && data[i] != (byte)0xdc; i++);
                        byte[] newbyte = new byte[i];
                        System.arraycopy(data, 0, newbyte, 0, i);
                        return new String(newbyte);
                    }
                });
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        
        return "";
    }
    
    /**
     * 当网络发生变化时通知对方
     */
    abstract void OnNetWorkChange(Boolean statu);
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // 保存控制参数值
        mSave = getSharedPreferences("UCamInfo", MODE_PRIVATE);
        
        // 旋转窗口
        ETWindow.rotationWindow(this, ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }
    
    @Override
    void findView()
    {
        
    }
    
    @Override
    void init()
    {
        
    }
    
    @Override
    void setListener()
    {
        
    }
    
}
