/*
 * Serves as the app's landing screen: it sets up navigation to the camera, media, settings and
 * help screens, manages the phone's Wi-Fi link and finds the camera's address. onCreate wires the
 * views, builds the shared camera-setting list once, checks Wi-Fi through WifiUtils and starts a
 * one-time pass over the app's image folder on a worker thread. Network-state callbacks, worker
 * threads and the HTTP probe report back only through mHandler (a MsgHandler) or runOnUiThread, so
 * the SSID label and dialogs are changed on the UI thread. Each time the window regains focus it
 * asks the camera for its firmware version, over HTTP or else with a W5Data request, and stores
 * the text in the static strFW. FindTask's UDP search lets the user pick a camera address, which
 * replaces ETGlobal.mNetClient, mTg and mHost for the rest of the app.
 */
package com.talranex.control;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.calravex.hplayer.util.Log;
import com.talranex.android.R;
import com.talranex.app.ETGlobal;
import com.talranex.common.network.wifi.ETUDPClient;
import com.talranex.common.network.wifi.UDPClient;
import com.talranex.common.network.wifi.WifiUtils;
import com.talranex.common.tools.AlbumContentUtil;
import com.talranex.common.tools.ETTool;
import com.talranex.common.tools.ETVersion;
import com.talranex.common.tools.ETWindow;
import com.talranex.model.DomainModel;
import com.talranex.model.HttpModelWorker;
import com.talranex.model.ModelWorker;
import com.talranex.model.Protocol;
import com.talranex.model.SysSetModel;
import com.talranex.model.SyshttpModel;
import com.talranex.model.W5Data;
import com.talranex.model.data.LeftSetting;
import com.talranex.view.dialog.SearchWifiIpDialog;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EncodingUtils;

public class MainMenu extends NetWorkActivity {
    /**
     * Static, so other screens read the last known firmware text. It holds this placeholder until
     * a reply arrives: the HTTP "ver" field is used as is, and the socket reply gets a "U" prefix.
     */
    public static String strFW = " --";
    /**
     * These codes share MsgHandler's switch with the literal codes 1, 2, 4, 5 and 6, so any new
     * code must not reuse those values.
     */
    public static final int CONNECT_WIFI_SUCCESS = 8;
    public static final int CONNECT_WIFI_FAIL = 9;
    public static final int CONNECT_WIFI_CONNECTING = 10;
    private WifiUtils mWifiUtil;
    /**
     * Null means no popup is built. Every dismiss path inside the popup sets it back to null, so
     * the next tap on the media icon builds a fresh one.
     */
    private PopupWindow popupWindow = null;
    /**
     * Created in init(), which onCreate runs before initWifi(). Wi-Fi callbacks and connect
     * threads send to it without a null check.
     */
    private Handler mHandler = null;
    /**
     * Not cancelable, so only messages 2, 4 and 5 in MsgHandler can close it while the HTTP probe
     * runs.
     */
    private AlertDialog mConnDialog;
    private TextView mCurrentWifiTextView;
    /**
     * Only started from initWifi, and only when Wi-Fi is already connected at launch.
     */
    FindTask mFindTask;

    /**
     * Connect threads set this to CONNECTING so that the drop from the old network during a switch
     * is not shown as "no connection". A failed connect resets it to UNKNOWN. OnNetWorkChange sets
     * CONNECTED or DISCONNECTED.
     */
    private NetworkInfo.State mWifiState = NetworkInfo.State.UNKNOWN;

    /**
     * Both models are fetched from DomainModel in getFWVersion, under service indexes 2 and 1.
     */
    private SyshttpModel mSyshttpModel;
    private SysSetModel mSysSetModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AlbumContentUtil.init(this);
        ETTool.updateCurrentLanguage(this);
        // The saved address goes back to the default on every launch. A camera picked in
        // FindTask's dialog is written again only when the user picks one.
        mSave.edit().putString("ip", ETGlobal.sDefaultIp).commit();

        ETWindow.FullWindow(this, ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        setContentView(R.layout.mainmenu);

        // findView assigns mCurrentWifiTextView and init creates mHandler. Both must exist before
        // initWifi, because Wi-Fi results are shown through the handler on that label.
        findView();
        setListener();
        init();

        initWifi();

        // The work runs on a background thread. A saved preference flag makes it happen once per
        // install.
        checkZeroByteImageAndFix();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            getFWVersion();
            ETTool.updateCurrentLanguage(this);
            ETGlobal.isPicToPhoto = mSave.getBoolean("isPicToPhoto", true);
            ETGlobal.isSimpleName = mSave.getBoolean("isSimpleName", ETVersion.isUseSimpleName());
        }
    }

    /**
     * Three buttons switch the global ETVersion.sOEM while the app runs and refresh the app name
     * derived from it. The first button's label is set here in code.
     */
    @Override
    void findView() {
        ((Button) findViewById(R.id.btn_nor)).setText("Optex");
        findViewById(R.id.btn_nor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ETVersion.sOEM = ETVersion.OEM.Optex;
                ETVersion.setVLCCurrentAppName();
            }
        });

        findViewById(R.id.btn_3r_s).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ETVersion.sOEM = ETVersion.OEM._3R_Starter;
                ETVersion.setVLCCurrentAppName();
            }
        });

        findViewById(R.id.btn_3r_f).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ETVersion.sOEM = ETVersion.OEM._3R_Full;
                ETVersion.setVLCCurrentAppName();
            }
        });

        // When Wi-Fi is off the user is asked to enable it; otherwise the scanned SSID list is
        // shown to pick from.
        findViewById(R.id.btn_switch_wifi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mWifiUtil.isWifiEnable()) {
                    showDialogToEnableWifi();
                } else {
                    searchWifiAndShow();
                }
            }
        });

        mCurrentWifiTextView = (TextView) findViewById(R.id.currentWifi);
    }

    @Override
    void init() {
        try {
            // The receiver registered here is removed in onDestroy through
            // cancelBroadcastReceiver.
            setBroadcastReceiver();

            ETVersion.setVLCCurrentAppName();
            ETGlobal.GetWindowHeight(MainMenu.this);

            // ETGlobal.items is static, so the list is built once per process. Later re-creations
            // of this activity reuse it instead of adding duplicate entries.
            if (ETGlobal.items.size() == 0) {
                ETGlobal.items.clear();
                // Each entry pairs an id string, a localized label and a key prefix ending in "="
                // with the numeric arguments that LeftSetting takes. The order of adds here is the
                // order of the list.
                ETGlobal.items.add(new LeftSetting("9963776",
                        getResources().getString(R.string.str_setting_brightness),
                        "Brightness=", 0, 255, 110, 110, 1, true, false));
                ETGlobal.items.add(new LeftSetting("9963777",
                        getResources().getString(R.string.str_setting_contrast),
                        "Contrast=", 0, 255, 32, 32, 1, true, false));
                // A visit tag of View.GONE hides the control. The same rule applies to hue, gain, gamma,
                // backlight and power line frequency below.
                if (ETVersion.getUcamLMFocusVisitTag() != View.GONE) {
                    ETGlobal.items.add(new LeftSetting("10094858",
                            getResources().getString(R.string.str_setting_focus),
                            "Focus (absolute)=", 0, 256, 0, 0, 1, false, true));
                }
                // The pan label comes from ETVersion rather than a string resource, so it can
                // differ between OEM builds.
                ETGlobal.items.add(new LeftSetting("10094856",
                        ETVersion.getUcamLMPanName(this),
                        "Pan,Absolute=", -40, 80, 40, 40, 1, true, false));
                ETGlobal.items.add(new LeftSetting("10094857",
                        getResources().getString(R.string.str_setting_tilt),
                        "Tilt,Absolute=", -30, 60, 30, 30, 1, true, false));
                ETGlobal.items.add(new LeftSetting("9963778",
                        getResources().getString(R.string.str_setting_saturation),
                        "Saturation=", 0, 255, 32, 32, 1, true, false));
                ETGlobal.items.add(new LeftSetting("9963803",
                        getResources().getString(R.string.str_setting_sharpness),
                        "Sharpness=", 0, 255, 8, 8, 1, true, false));
                ETGlobal.items.add(new LeftSetting("9963802",
                        getResources().getString(R.string.str_setting_white_balances),
                        "White Balance Temperature=", 2800, 6500, 4650, 4650, 1, false, true));

                if (ETVersion.getUcamLMHueVisitTag() != View.GONE) {
                    ETGlobal.items.add(new LeftSetting("9963779",
                            getResources().getString(R.string.str_setting_hue),
                            "Hue=", -180, 12, 6, 6, 30, true, false));
                }
                if (ETVersion.getUcamLMGainVisitTag() != View.GONE) {
                    ETGlobal.items.add(new LeftSetting("9963795",
                            getResources().getString(R.string.str_setting_gain),
                            "Gain=", 48, 144, 80, 80, 1, true, false));
                }
                if (ETVersion.getUcamLMGammaVisitTag() != View.GONE) {
                    ETGlobal.items.add(new LeftSetting("9963792",
                            getResources().getString(R.string.str_setting_gamma),
                            "Gamma=", 90, 120, 30, 30, 1, true, false));
                }
                if (ETVersion.getUcamLMBacklightVisitTag() != View.GONE) {
                    ETGlobal.items.add(new LeftSetting("9963804",
                            getResources().getString(R.string.str_setting_backlight),
                            "Backlight Compensation=", 0, 2, 0, 0, 1, true, false));
                }
                if (ETVersion.getUcamLMPowerVisitTag() != View.GONE) {
                    ETGlobal.items.add(new LeftSetting("9963800",
                            getResources().getString(R.string.str_setting_power_line),
                            "Power Line Frequency=", 0, 2, 1, 1, 1, true, false));
                }

            }
            ETGlobal.GetWindowHeight(MainMenu.this);
            // init's steps share one try block, so an exception while the settings list is built
            // skips the creation of this handler and of the connect dialog.
            mHandler = new MsgHandler(this);

            // Built once and reused: message 1 shows it for each HTTP probe.
            mConnDialog = new AlertDialog.Builder(this)
                    .setMessage(getResources().getString(R.string.str_connect_wait))
                    .setCancelable(false)
                    .create();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    void setListener() {
        try {
            // Each navigation button opens its screen with a plain intent. These listeners are set
            // once, in onCreate.
            findViewById(R.id.mainNavCamera)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(MainMenu.this, UcamActivity.class));
                        }
                    });
            findViewById(R.id.mainNavSetting)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(MainMenu.this, MoreActivity.class));
                        }
                    });
            final ImageView iv = (ImageView) findViewById(R.id.mainNavImage);
            // The OEM is checked only here, at creation, so a switch made later with the OEM
            // buttons does not re-skin this screen. Failures while loading these images, including
            // OutOfMemoryError, are swallowed and the layout's default images stay.
            if (ETVersion.sOEM == ETVersion.OEM.alot) {
                try {
                    iv.setImageResource(R.drawable.alot_folder);
                    ((ImageView) findViewById(R.id.mainNavCamera))
                            .setImageResource(R.drawable.alot_view);
                    ((ImageView) findViewById(R.id.mainNavHelp))
                            .setImageResource(R.drawable.alot_help);
                    ((ImageView) findViewById(R.id.mainNavSetting))
                            .setImageResource(R.drawable.alot_setting);
                    findViewById(R.id.logo).setVisibility(View.VISIBLE);
                } catch (Exception | OutOfMemoryError e) {
                }
            }
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If a popup already exists it is dismissed, and the next line shows the same
                    // one again; otherwise a new one is built at half the window size before it is
                    // shown.
                    getMorePopup(ETGlobal.H, ETGlobal.W, "");
                    popupWindow.showAtLocation(iv, Gravity.CENTER, 0, 0);
                }
            });

            findViewById(R.id.mainNavHelp)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(MainMenu.this, HelpActivity.class));
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean returnValue = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back ends the whole process instead of finishing the activity. Static state such as
            // ETGlobal.items and the network client therefore starts fresh on the next launch.
            android.os.Process.killProcess(android.os.Process.myPid()); // 杀死主进程
            System.exit(0);
        } else {
            returnValue = super.onKeyDown(keyCode, event);
        }
        return returnValue;
    }

    /**
     * The arguments are passed to initMorePopup in reverse order, width first, to match that
     * method's parameters.
     */
    private void getMorePopup(int height, int width, String amgPath) {
        if (popupWindow != null) {
            popupWindow.dismiss();
        } else {
            initMorePopup(width, height, amgPath);
        }
    }

    /**
     * Builds a focusable popup at half the given width and height. The activity window is dimmed
     * to alpha 0.5 as soon as the popup is built, and the dismiss listener restores full alpha on
     * every dismiss path.
     */
    private void initMorePopup(int width, int height, String amgPath) {
        View popupWindow_view = getLayoutInflater().inflate(R.layout.media_list, null, false);
        popupWindow = new PopupWindow(popupWindow_view, width / 2, height / 2, true);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });

        // A touch that reaches the popup's root view closes it and clears the field. Returning
        // false leaves the event unconsumed.
        popupWindow_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                return false;
            }
        });

        popupWindow_view.findViewById(R.id.bntPhoto)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MainMenu.this, ShowPhotoActivity.class);
                        // SINGLE_TOP reuses a photo screen that is already on top instead of
                        // stacking a second one.
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        popupWindow.dismiss();
                        popupWindow = null;
                    }
                });
        popupWindow_view.findViewById(R.id.bntVideo)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MainMenu.this, ShowVideoActivity.class);
                        startActivity(intent);
                        popupWindow.dismiss();
                        popupWindow = null;
                    }
                });

        popupWindow_view.findViewById(R.id.cancel)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                        popupWindow = null;
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The connected flag is cleared before the client is closed. A missing or failed client is
        // caught, so the receiver is still unregistered afterwards.
        ETGlobal.mIsConnected = false;
        try {
            ETGlobal.mNetClient.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        cancelBroadcastReceiver();
        if (mHandler != null) {
            // Dropping queued messages keeps pending connect results from updating views of the
            // destroyed activity.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    void OnNetWorkChange(Boolean statu) {
        // Both branches wait 200 ms before acting, so the connect threads have time to set
        // mWifiState before a disconnect is judged.
        if (!statu) {
            Log.v("WIFIT", "OnNetWorkChange false in MainMenu");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // a disconnect reported while switching networks is ignored
                    if (mWifiState != NetworkInfo.State.CONNECTING) {
                        mHandler.sendEmptyMessage(CONNECT_WIFI_FAIL);
                        mWifiState = NetworkInfo.State.DISCONNECTED;
                    }
                }
            }, 200L);
        } else {
            Log.v("WIFIT", "OnNetWorkChange true in MainMenu");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mHandler.sendEmptyMessage(7);
                    // The state is set to CONNECTED before the success message, which then shows
                    // the SSID and binds the network.
                    mWifiState = NetworkInfo.State.CONNECTED;
                    mHandler.sendEmptyMessage(CONNECT_WIFI_SUCCESS);
                }
            }, 200L);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Set to true after the first image-folder pass so that checkZeroByteImageAndFix skips the
     * work on later launches.
     */
    static final public String PREFERENCE_KEY_HAS_FIX_ZEARO_BYTE_IMAGE = "hasFixZeroByteImage";

    /**
     * An inner class, so it reads MainMenu's fields directly. It runs on the thread that created
     * it in init().
     */
    class MsgHandler extends Handler {
        WeakReference<Activity> mActivity;
        List<TextView> TextViews = new ArrayList<>();

        MsgHandler(Activity a) {
            mActivity = new WeakReference<>(a);
        }

        @Override
        public void handleMessage(Message msg) {
            // Code 1 starts the HTTP probe; its thread answers with 5 (open the camera screen) or
            // 4 (error box). Code 2 only closes the wait dialog, and 6 shows the no-network box.
            switch (msg.what) {
                case 5:
                    mConnDialog.dismiss();
                    startActivity(new Intent(MainMenu.this, UcamActivity.class));
                    break;
                case 6:
                    ETTool.MessageBox(MainMenu.this, 0.7f,
                            getResources().getString(R.string.toast_network_no),
                            getResources().getString(R.string.ok), true);
                    break;
                case 1:
                    mConnDialog.show();
                    // The probe runs off the UI thread: it waits 1 s, then GETs mHost with 5 s
                    // connect and read timeouts. Any response, whatever its status code, counts as
                    // connected. The connection manager is shut down on both paths.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            DefaultHttpClient hc = new DefaultHttpClient();
                            HttpGet get = new HttpGet(ETGlobal.mHost);
                            HttpResponse resp = null;
                            try {
                                Thread.sleep(1000);
                                HttpConnectionParams.setConnectionTimeout(hc.getParams(), 5000);
                                HttpConnectionParams
                                        .setSoTimeout(hc.getParams(), 5000);
                                resp = hc.execute(get);
                                // Only the response stream is closed; the body is never read.
                                resp.getEntity().getContent().close();
                                ETGlobal.mIsConnected = true;
                                mHandler.sendEmptyMessage(5);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                ETGlobal.mIsConnected = false;
                                mHandler.sendEmptyMessage(4);
                            }
                            hc.getConnectionManager().shutdown();
                        }
                    }).start();
                    break;
                case 2:
                    mConnDialog.dismiss();
                    break;
                case 4:
                    mConnDialog.dismiss();
                    ETTool.MessageBox(MainMenu.this, 0.7f,
                            getResources().getString(R.string.str_err_info),
                            getResources().getString(R.string.ok), true);
                    break;
                case CONNECT_WIFI_SUCCESS:
                    try {
                        // WifiInfo.getSSID() usually returns the name in double quotes, and the
                        // label shows it as returned.
                        WifiInfo wifi = mWifiUtil.getCurrentWifiInfo();
                        if (wifi != null) {
                            Log.v("WIFIT", "handle message " + wifi.getSSID());
                            mCurrentWifiTextView.setText(wifi.getSSID());

                            // Network binding is only tried on Lollipop and newer. Any exception
                            // here is reported as the permission toast.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                mWifiUtil.bindWifiNetwork();
                            }
                        }
                    } catch (Exception e) {
                        Toast.makeText(MainMenu.this,
                                "Check your CHANGE_NETWORK_STATE permission", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case CONNECT_WIFI_FAIL:
                    mCurrentWifiTextView.setText(getResources().getString(R.string.no_connection));
                    break;
                case CONNECT_WIFI_CONNECTING:
                    mCurrentWifiTextView.setText(getResources().getString(R.string.connecting));
                    break;
            }
        }
    }

    /**
     * Reads the bundled raw resource input_0 into a buffer sized by available(). It decodes the
     * bytes as UTF-8 and hands them to Protocol.exW5PhotoSettingV2. It always returns "".
     */
    public String readFileSdcardFile(String fileName) {
        try {
            InputStream in = getResources().openRawResource(R.raw.input_0);
            int length = in.available();
            byte[] buffer = new byte[length];
            in.read(buffer);
            Protocol.exW5PhotoSettingV2(EncodingUtils.getString(buffer, "UTF-8"));
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public String getFWVersion() {
        try {
            mSyshttpModel = (SyshttpModel) DomainModel.getInstance().getServiceModel(2);
            mSyshttpModel.register("NetWorkActivity", new Handler() {
                @Override
                public void handleMessage(android.os.Message msg) {
                    super.handleMessage(msg);
                    System.out.println("handleMessage::::::::" + msg.what);
                    switch (msg.what) {
                        case HttpModelWorker.MODELWORKER_RIGHT:
                            Bundle b = msg.getData();
                            String url = b.getString("url");
                            // A reply for mHost sets isHttp only when its "head" equals the
                            // expected server header. In that case the "ver" field becomes strFW
                            // and the camera-parameter URL is requested next. The data from that
                            // second reply is parsed by Protocol.exW5PhotoSettingV2.
                            if (ETGlobal.mHost.equals(url)) {
                                ETGlobal.isHttp = "Server: OstecWireless".equals(b
                                        .getString("head"));
                                System.out.println("head::::::::" + b.getString("head"));
                                if (ETGlobal.isHttp) {
                                    strFW = b.getString("ver");
                                    System.out.println("strFW::::::::" + strFW);
                                    mSyshttpModel.send("NetWorkActivity",
                                            Protocol.getCameraParamUrl(), null);
                                }
                            } else if (Protocol.getCameraParamUrl().equals(url)) {
                                String data = b.getString("data");
                                Protocol.exW5PhotoSettingV2(data);
                            }
                            break;
                        case HttpModelWorker.MODELWORKER_ERROR:
                            // Any HTTP error clears isHttp, so the next focus change also sends
                            // the socket version request.
                            ETGlobal.isHttp = false;
                            break;
                    }
                }
            });
            mSysSetModel = (SysSetModel) DomainModel.getInstance().getServiceModel(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The reply comes back as a Handler message, so the check below reads isHttp as an earlier
        // reply left it. On the first run it is whatever value ETGlobal holds.
        mSyshttpModel.send("NetWorkActivity", ETGlobal.mHost, null);
        if (!ETGlobal.isHttp) {
            // Builds the socket version request in a 5-byte W5Data with control head 0xc2 and a
            // checksum computed from "ver".
            W5Data mW5Data = new W5Data(new byte[5]);
            mW5Data.SetControlHead((byte) 0xc2);
            mW5Data.SetControlCheckSum("ver");
            try {
                mSysSetModel.send("NetWorkActivity", mW5Data,
                        new ModelWorker.AsyncWorker() {
                            @Override
                            public Object doInBackground(byte[] result) {
                                // For example, a reply of the bytes "1.2.3 " followed by 0xDC
                                // gives idx 6, tmp "1.2.3 " and strFW "U1.2.3". A reply with no
                                // 0xDC is used whole. The bytes are decoded with the platform's
                                // default charset.
                                int len = result.length;
                                int idx = 0;
                                // the version text ends at the first 0xDC byte
                                for (int i = 0; i < len; i++) {
                                    if (result[i] == (byte) 0xdc) {
                                        break;
                                    }
                                    idx++;
                                }
                                byte[] tmpbyte = new byte[idx];
                                System.arraycopy(result, 0, tmpbyte, 0, idx);
                                String tmp = new String(tmpbyte);
                                strFW = "U" + tmp.trim();
                                return tmp;
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Forces the English locale for two of the OEM values by updating the resource configuration.
     * Every other OEM keeps the current language.
     */
    private void setLanguagel() {
        try {
            if (ETVersion.sOEM == ETVersion.OEM.Optex) {
                Resources resources = getResources();
                Configuration config = resources.getConfiguration();
                DisplayMetrics dm = resources.getDisplayMetrics();
                config.locale = Locale.ENGLISH;
                resources.updateConfiguration(config, dm);
            } else if (ETVersion.sOEM == ETVersion.OEM.iJcam) {
                Resources resources = getResources();
                Configuration config = resources.getConfiguration();
                DisplayMetrics dm = resources.getDisplayMetrics();
                config.locale = Locale.ENGLISH;
                resources.updateConfiguration(config, dm);
            }

            Locale locale = Locale.getDefault();
            String language = locale.getLanguage();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Searches the local network by UDP on a worker thread, then offers the replying addresses in
     * a dialog on the UI thread.
     */
    class FindTask extends AsyncTask<String, Void, Void> {
        List<String> ips;

        @Override
        protected Void doInBackground(String... params) {
            String localIp = ETTool.getLocalIpAddress(true);

            // With no local IP address the search is skipped and ips stays null, which
            // onPostExecute treats as no result.
            if (!localIp.equals("")) {
                String ipToSend = localIp.substring(0, localIp.lastIndexOf("."));
                // The search sends the ASCII bytes of "echo" as its payload, and search() returns
                // the replying addresses.
                UDPClient udp = new UDPClient("echo".getBytes());

                ips = udp.search();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // No dialog appears when nothing replied or when the only reply is the default address
            // already in use. Two replies, for example, give a dialog that lists both.
            if (ips == null || ips.size() == 0 || (ips.size() == 1 && ips.get(0).equals
                    (ETGlobal.sDefaultIp
                    ))) {

            } else {
                SearchWifiIpDialog.makeText(MainMenu.this, ips, new SearchWifiIpDialog.OnOk() {
                    @Override
                    public void onOk(String ip) {
                        if (!TextUtils.isEmpty(ip)) {
                            mSave.edit().putString("ip", ip).commit();
                            ETGlobal.mNetClient = new ETUDPClient(ip, 8196);
                            ETGlobal.mTg = ETGlobal.mNetClient;
                            ETGlobal.mHost = "http://" + ip + ":8196";
                        }
                    }
                });
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

    }

    /**
     * Three outcomes: Wi-Fi off asks to enable it; connected starts FindTask and, on Lollipop or
     * newer, binds the network; enabled but not connected shows the SSID scan. Any exception is
     * reported as the permission toast.
     */
    void initWifi() {
        try {
            mWifiUtil = new WifiUtils(this);
            if (!mWifiUtil.isWifiEnable()) {
                showDialogToEnableWifi();
            } else {
                if (mWifiUtil.isConnectWifi()) {
                    mFindTask = new FindTask();
                    mFindTask.execute("");

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        mWifiUtil.bindWifiNetwork();
                    }
                } else {
                    searchWifiAndShow();
                }
            }
        } catch (Exception e) {
            Toast.makeText(MainMenu.this, "Check your CHANGE_NETWORK_STATE permission", Toast
                    .LENGTH_SHORT).show();
        }

    }

    /**
     * Logs, then always throws, so a caller ends with a RuntimeException unless it catches one.
     */
    public void generateCrash() {
        Log.v("TestCrash", "in");
        throw new RuntimeException("This is a crash");
    }

    /**
     * Cancelable prompt. OK only switches Wi-Fi on, and Cancel does nothing; no scan or connect
     * follows from here.
     */
    private void showDialogToEnableWifi() {
        new AlertDialog.Builder(this).
                setMessage(getResources().getString(R.string.str_enable_wifi_confirm)).
                setCancelable(true).
                setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mWifiUtil.enableWifi();
                    }
                }).
                setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).
                show();
    }

    /**
     * The scan result is fetched on a worker thread, and the dialog is built back on the UI
     * thread. The entry the user picks is an SSID, passed to connectWifi even though the
     * callback's parameter is named ip.
     */
    private void searchWifiAndShow() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<String> ssidList = mWifiUtil.getScanWifiResult();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SearchWifiIpDialog.makeText(MainMenu.this,
                                getResources().getString(R.string.search_ssid_result_hint),
                                ssidList, new SearchWifiIpDialog.OnOk() {
                                    @Override
                                    public void onOk(String ip) {
                                        connectWifi(ip);
                                    }
                                });
                    }
                });
            }
        }).start();
    }

    /**
     * Runs on the UI thread from the SSID dialog. A saved configuration is reused without asking
     * for a password. An SSID with no saved configuration opens the password prompt instead.
     */
    private void connectWifi(final String ssid) {
        android.util.Log.v("WIFIT", "going to connect:" + ssid + " current is " +
                mWifiUtil.getCurrentWifiInfo().getSSID());

        // try to find exsit config
        final WifiConfiguration conf = mWifiUtil.IsExsits(ssid);
        if (conf != null) {
            // The quotes are stripped from the current SSID before a case-insensitive compare, so
            // "\"Cam\"" matches "cam" and no reconnect is tried.
            if (ssid.equalsIgnoreCase(mWifiUtil.getCurrentWifiInfo().getSSID().replaceAll("\"",
                    ""))) {
                Log.v("WIFIT", "same with connected ssid");
            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // CONNECTING is set before the connect call so that OnNetWorkChange
                        // ignores the drop from the old network. A failure resets it to UNKNOWN so
                        // that later drops are shown again.
                        mWifiState = NetworkInfo.State.CONNECTING;
                        mHandler.sendEmptyMessage(CONNECT_WIFI_CONNECTING);
                        if (!mWifiUtil.connectNetwork(conf)) {
                            Log.v("WIFIT", "connect fail password input is wrong?:" + ssid);
                            mWifiState = NetworkInfo.State.UNKNOWN;
                        }
                    }
                }).start();
            }
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showMessageDialog(getResources().getString(R.string
                            .str_wifi_pwd_one_info), ssid);
                }
            });
        }
    }

    /**
     * A non-cancelable single-field prompt. OK starts a worker thread that sets the connecting
     * state and label, then calls connectWifiTest with the SSID and the text typed in the field.
     */
    public void showMessageDialog(String message, final String ssid) {
        View promptsView = LayoutInflater.from(this).inflate(R.layout.dialog_one_input, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setView(promptsView);
        final EditText userInput = (EditText) promptsView.findViewById(R.id
                .editTextDialogUserInput);
        final TextView view = (TextView) promptsView.findViewById(R.id.textViewInDialog);
        alertDialogBuilder.setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                mWifiState = NetworkInfo.State.CONNECTING;
                                mHandler.sendEmptyMessage(CONNECT_WIFI_CONNECTING);

                                if (!mWifiUtil.connectWifiTest(ssid, userInput.getText().toString
                                        ())) {
                                    Log.v("WIFIT", "connect fail password input is wrong?:" + ssid);
                                    mWifiState = NetworkInfo.State.UNKNOWN;
                                }

                            }
                        }).start();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    private void checkZeroByteImageAndFix() {
        // The flag is read on the UI thread before the worker starts.
        final boolean hasFixZeroByteImage = mSave.getBoolean
                (PREFERENCE_KEY_HAS_FIX_ZEARO_BYTE_IMAGE, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!hasFixZeroByteImage) {
                    Log.v("galleryAddPicFolder", "in checkZeroByteImageAndFix");
                    // The folder is the app name under external storage; an app name of "X", for
                    // example, gives "<storage>/X/images/".
                    ETGlobal.galleryAddPicFolder(MainMenu.this, Environment
                            .getExternalStorageDirectory() + "/" + ETVersion
                            .getCurrentAppName
                                    () + "/images/");
                    // The flag is saved only after the folder call returns, so a process that dies
                    // during the pass repeats it on the next launch.
                    mSave.edit().putBoolean(PREFERENCE_KEY_HAS_FIX_ZEARO_BYTE_IMAGE, true)
                            .apply();
                }
            }
        }).start();
    }
}
