/*
 * Runs the settings page. It keeps two switches in step with ETGlobal flags and the "UCamInfo"
 * preferences, shows the app and firmware versions, and offers the AP page, the PSK page and a
 * camera reset. onCreate calls setListener, then init (which passes the handler to setHandler),
 * then initHttp, then getFWVersion. Over UDP the firmware reply is parsed on the model's worker
 * and sent back as message 100, which redraws the version line. A reset posts message 1, which
 * calls Reboot, and onDestroy removes this page's TAG from the UDP settings model.
 */
package com.talranex.control;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.talranex.android.R;
import com.talranex.app.ETGlobal;
import com.talranex.common.tools.ETTool;
import com.talranex.common.tools.ETVersion;
import com.talranex.model.DomainModel;
import com.talranex.model.ModelWorker;
import com.talranex.model.Protocol;
import com.talranex.model.SysSetModel;
import com.talranex.model.W5Data;
import com.talranex.tooglebutton.ToggleButton;
import com.talranex.tooglebutton.Util;

/**
 * 更多设置
 */
public class MoreActivity extends APActivity implements View.OnClickListener
{
    /**
     * Key under which this page registers with, sends through and unregisters from the UDP
     * settings model.
     */
    private final String TAG = "MoreActivity";
    
    /**
     * Switch kept in step with ETGlobal.isPicToPhoto and the "isPicToPhoto" preference.
     */
    ToggleButton isOk;
    /**
     * Switch kept in step with ETGlobal.isSimpleName and the "isSimpleName" preference.
     */
    ToggleButton isSimple;
    
    private TextView txVersion;
    private TextView txCompanyInfo;
    /**
     * Opened in init; the toggle listeners write through it, so init must run before either switch
     * can change.
     */
    private SharedPreferences mSave;
    
    /** 获取模型单一实例 */
    private SysSetModel mSysSetModel;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // 特殊设置语言
        ETTool.updateCurrentLanguage(this);
        
        // The layout must be set before setListener and init look up views, or findViewById
        // returns null.
        setContentView(R.layout.activity_more);
        
        // 查询控件
        findView();
        // 为各个功能模块设置监听器
        setListener();
        // 初始化
        init();
        
        // 初始化并注册HTTP模型
        initHttp();
        
        // 获取版本号,尽快让用户感觉
        getFWVersion();
    }
    
    /**
     * Left empty; the views are looked up in init instead.
     */
    @Override
    void findView()
    {
    }
    
    @Override
    void init()
    {
        // 注册并发送异步消息
        setHandler(handler);
        
        isOk = (ToggleButton)findViewById(R.id.isOk);
        isSimple = (ToggleButton)findViewById(R.id.isSimple);
        txVersion = (TextView)findViewById(R.id.tx_more_page_version);
        // Uses whatever MainMenu.strFW holds at this moment; over UDP, message 100 redraws this
        // line once the firmware reply has been parsed.
        txVersion.setText(getString(R.string.version) + "  " + ETVersion.getCurrentVersionName(this) + " "
            + getString(R.string.fw_version) + MainMenu.strFW);
        
        txCompanyInfo = (TextView)findViewById(R.id.tx_company_info);
        // The row's layout params are cast to LinearLayout.LayoutParams, so its parent must be a
        // LinearLayout. The row is grown to 120 dp tall with a 20 dp top margin only when company
        // info is shown.
        if (ETVersion.isShowCompanyInfo())
        {
            TableRow row = (TableRow)findViewById(R.id.more_company_info);
            
            LinearLayout.LayoutParams param =
                (android.widget.LinearLayout.LayoutParams)row.getLayoutParams();
            
            param.height = Util.dpToPx(120, getResources());
            
            param.topMargin = Util.dpToPx(20, getResources());
            row.setLayoutParams(param);
            
            txCompanyInfo.setText("公司名称：示例公司\n地址：示例路1号\n电话：+86-000-0000000\n网址：www.company.example\n邮箱：info@company.example");
        }
        
        // 保存控制参数值
        mSave = getSharedPreferences("UCamInfo", MODE_PRIVATE);
        
        // Defaults to true when the preference was never saved.
        ETGlobal.isPicToPhoto = mSave.getBoolean("isPicToPhoto", true);
        
        // On first run the build's setting from ETVersion.isUseSimpleName decides the default;
        // after that the saved value wins.
        ETGlobal.isSimpleName = mSave.getBoolean("isSimpleName", ETVersion.isUseSimpleName());
        
        // 图片自动存入照片选项
        if (ETGlobal.isPicToPhoto)
        {
            // The initial state is set before the listeners below are attached, so restoring it
            // cannot write the preference back.
            isOk.setToggleOn();
        }
        else
        {
            isOk.setToggleOff();
        }
        
        
        // 简洁命名开关
        if (ETGlobal.isSimpleName)
        {
            isSimple.setToggleOn();
        }
        else
        {
            isSimple.setToggleOff();
        }
        
        
        //*****/设置开关 简洁命名
        isSimple.setOnToggleChanged(new ToggleButton.OnToggleChanged()
        {
            public void onToggle(boolean on)
            {
                if (on)
                {
                    ETGlobal.isSimpleName = true;
                    mSave.edit().putBoolean("isSimpleName", true).commit();
                }
                else
                {
                    ETGlobal.isSimpleName = false;
                    mSave.edit().putBoolean("isSimpleName", false).commit();
                }
            }
        });
        
        //*****/设置开关是否把图片拷到相册里面
        isOk.setOnToggleChanged(new ToggleButton.OnToggleChanged()
        {
            public void onToggle(boolean on)
            {
                if (on)
                {
                    ETGlobal.isPicToPhoto = true;
                    mSave.edit().putBoolean("isPicToPhoto", true).commit();
                }
                else
                {
                    ETGlobal.isPicToPhoto = false;
                    mSave.edit().putBoolean("isPicToPhoto", false).commit();
                }
            }
        });
        
    }
    
    @Override
    void setListener()
    {
        findViewById(R.id.more_page_ap).setOnClickListener(this);
        findViewById(R.id.more_page_psk).setOnClickListener(this);
        findViewById(R.id.more_page_reset).setOnClickListener(this);
        findViewById(R.id.more_page_back).setOnClickListener(this);
        //隐藏AP 和 PSK
        if (ETVersion.getSettingDetailVisible() == View.GONE)
        {
            findViewById(R.id.tx_more_page_ap).setVisibility(View.GONE);
            findViewById(R.id.tx_more_page_psk).setVisibility(View.GONE);
            findViewById(R.id.more_page_ap).setVisibility(View.GONE);
            findViewById(R.id.more_page_psk).setVisibility(View.GONE);
            findViewById(R.id.more_page_reset).setVisibility(View.GONE);
        }
    }
    
    @Override
    public void onClick(View view)
    {
        W5Data mW5Data;
        switch (view.getId())
        {
            case R.id.more_page_ap:
                Intent intent = new Intent();
                intent.setClass(MoreActivity.this, MoreAPActivity.class);
                startActivity(intent);
                break;
                
            case R.id.more_page_psk:
                intent = new Intent();
                intent.setClass(MoreActivity.this, MorePSKActivity.class);
                startActivity(intent);
                break;
                
            case R.id.more_page_reset:
                
                // 重置摄像头参数，HTTP方式和UDP方式区分对待
                if (ETGlobal.isHttp)
                {
                    sendCmd(Protocol.getResetUrl(), null);
                    handler.sendEmptyMessage(1);
                }
                else
                {
                    // The UDP reset is a 2-byte packet with control head 0xfe and pix byte 0xff,
                    // sent with no reply worker. If getting the model or sending throws, the error
                    // is printed and Reboot is never queued.
                    mW5Data = new W5Data(new byte[2]);
                    mW5Data.SetControlHead((byte)0xfe);
                    mW5Data.SetPix((byte)0xff);
                    try
                    {
                        // This local variable shadows the field of the same name; the field is
                        // left unchanged.
                        SysSetModel mSysSetModel =
                            (SysSetModel)DomainModel.getInstance().getServiceModel(1);
                        mSysSetModel.register(TAG, null);
                        
                        mSysSetModel.send(TAG, mW5Data, null);
                        
                        handler.sendEmptyMessage(1);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                break;
                
            case R.id.more_page_back:
                finish();
                break;
        }
    }
    
    // 异步通知消息
    Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 1:
                    Reboot();
                    break;
                case 5:
                    finish();
                    break;
                case 100:
                    // Unlike init, this format puts no spacing between the version label and the
                    // version name.
                    txVersion.setText(getString(R.string.version) + ETVersion.getCurrentVersionName(MoreActivity.this) + "  "
                        + getString(R.string.fw_version) + MainMenu.strFW);
                    
                    break;
            }
            
        }
    };
    
    /**
     * This page takes no action on network changes.
     */
    @Override
    void OnNetWorkChange(Boolean statu)
    {
        
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Unregistering is wrapped so that a failure to reach the model only prints the error.
        try
        {
            // 取消注册
            ((SysSetModel)DomainModel.getInstance().getServiceModel(1)).unregister(TAG);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    @Override
    public String getFWVersion()
    {
        if (!ETGlobal.isHttp)
        {
            
            try
            {
                mSysSetModel =
                    (SysSetModel)DomainModel.getInstance().getServiceModel(1);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            
            // The version request is a 5-byte packet with control head 0xc2 and the text "ver"
            // passed to SetControlCheckSum.
            W5Data mW5Data = new W5Data(new byte[5]);
            mW5Data.SetControlHead((byte)0xc2);
            mW5Data.SetControlCheckSum("ver");
            try
            {
                mSysSetModel.send(TAG, mW5Data, new ModelWorker.AsyncWorker()
                {
                    @Override
                    public Object doInBackground(byte[] data)
                    {
                        int i = 0;
                        // Scans to the first 0xdc byte, or to the end when there is none. For
                        // example, the bytes '1', '.', '2', 0xdc, ... give i = 3 and the string
                        // "1.2".
                        for (i = 0; i < data.length && data[i] != (byte)0xdc; i++);
                        byte[] newbyte = new byte[i];
                        System.arraycopy(data, 0, newbyte, 0, i);
                        String ret = new String(newbyte);
                        // trim also strips leading and trailing NUL bytes, because it removes
                        // every char up to U+0020.
                        MainMenu.strFW = ret.trim();
                        // doInBackground runs off the UI thread, so the text view is updated by
                        // posting message 100 rather than directly.
                        handler.sendEmptyMessage(100);
                        return ret;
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
        
}
