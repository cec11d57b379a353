/*
 * Holds per-OEM build customisation. sOEM comes from BuildConfig.OEM_CODE, and each static getter
 * switches on it to return an app name, drawable id, View visibility constant, label or feature
 * flag. Every getter starts from a default that only the OEM codes named in its switch change. A
 * new OEM therefore needs cases only where it differs, except in getCurrentAppName. Because sOEM
 * is public and not final, assigning it at runtime changes every later result.
 */
package com.talranex.common.tools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;

import com.calravex.hplayer.util.PathUtil;
import com.talranex.android.BuildConfig;
import com.talranex.android.R;

/**
 * 不同OEM版本的功能定制，这些定制从本类反应出来
 * 
 *
 */
public class ETVersion {
	
	/**
	 * OEM的厂商代号
	 *
	 */
	public enum OEM{
		/**
		 * Each constant also needs a case in getCurrentAppName, or that method returns null for
		 * it.
		 */
		Nor,
		ucam,
		_3R_Full,
		_3R_Starter,
		Optex,
		alot,
		iJcam,
		pixit,
		digiphot,
		amcam,
		GXCapture,
		_3R_same,
		_3R_scope,
		SINTECH,
		decut,
		xlwk,
		Telecamera,
		PTI,
		youyi,
		telecameras,

	}
	
	//定制的功能开关
	public static OEM sOEM=BuildConfig.OEM_CODE;
	
	/**
	 * 本函数提供了所有的有登记OEM code的app名字
	 * 如果需要加入新的OEM，则需要加入enum OEM 们！
	 * 加入了新的OME，一定要加入本函数的switch！
	 * @return　version　OEM的版本名字
	 */
	public static String getCurrentAppName() {
		// Every constant currently has a case, so null comes back only for a constant added
		// without one.
		String appName = null;
		switch (sOEM) {
		case Nor:
			appName =  "KoPa Vision";
			break;
		case ucam:
			appName =  "Ucam plus";
			break;

		case _3R_Full:
			appName =  "AnytyWifiAdapterFull";
			break;

		case _3R_Starter:
			appName =  "AnytyWifiAdapter";
			break;

		case Optex:
			appName =  "Red Tail";
			break;

		case alot:
			appName =  "ALOTShareViewer";
			break;

		case iJcam:
			appName =  "iJcam";
			break;
			
		case pixit:
			appName =  "pixit";
			break;
			
		case digiphot:
			appName =  "DIGIPHOT CAM";
			break;

		case amcam:
			appName =  "amcam";
			break;

		case GXCapture:
			appName =  "GXCapture";
			break;

		case _3R_same:
			appName =  "AnytyWiFiAdapterSame";
			break;

		case _3R_scope:
			appName =  "AnytyScope";
			break;

		case SINTECH:
			appName =  "SINTECH";
			break;

		case decut:
			appName =  "decutwifi";
			break;
		case xlwk:
			appName =  "xlwk";
			break;
		case Telecamera:
			appName =  "Telecamera";
			break;
		case PTI:
			appName =  "PTIwifi camera";
			break;
		
		case youyi:
			appName =  "YouYiTiYu";
			break;
		case telecameras:
			appName =  "Telecameras";
			break;
		}
		return appName;
	}
	
	public static void setVLCCurrentAppName() {
		// Forwards the name from getCurrentAppName, null included, to PathUtil.
		PathUtil.setAppName(getCurrentAppName());
	}

	/**
	 * 返回当前应用的版本名，获取失败时返回空字符串
	 * @return　version 应用的版本名
	 */
	public static String getCurrentVersionName(Context context) {
		String versionName="";
		
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName=pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        
        return versionName;
	}

	public static int getArrowLeftResourceId() {
		// Only _3R_Starter changes the result, giving -1 in place of a drawable id; the other
		// named cases keep the default.
		int a =  R.drawable.ic_arrow_left;
		switch (sOEM) {
		case Nor:

			break;

		case ucam:

			break;

		case _3R_Full:

			break;

		case _3R_Starter:
			a =  -1;
			break;

		case Optex:

			break;

		default:
			break;
		}
		return a;
	}
	public static int getArrowRightResourceId() {
		// Same rule as the left arrow: -1 for _3R_Starter, ic_arrow_right otherwise.
		int a =  R.drawable.ic_arrow_right;
		switch (sOEM) {
		case _3R_Starter:
			a =  -1;
			break;
		}
		return a;
	}
	public static int getAutoFocusVisible() {
		// Returns a View visibility constant: GONE for Optex, _3R_Starter and _3R_Full, VISIBLE
		// otherwise.
		int a =  View.VISIBLE;
		switch (sOEM) {
		case Optex:
		case _3R_Starter:
		case _3R_Full:
			a =  View.GONE;
			break;
		}
		return a;
	}

	public static int getExposureSubResourceId() {
		// Optex gets its own drawable and _3R_Starter gets -1; the add-button getter below follows
		// the same pattern.
		int a =  R.drawable.ic_sub;
		switch (sOEM) {
		case Optex:
			a =  R.drawable.ic_sub_opex;
			break;
		case _3R_Starter:
			a =  -1;
			break;

		default:
			break;
		}
		return a;
	}
	public static int getExposureAddResourceId() {
		int a =  R.drawable.ic_add;
		switch (sOEM) {
		case Optex:
			a =  R.drawable.ic_add_opex;
			break;
		case _3R_Starter:
			a =  -1;
			break;

		default:
			break;
		}
		return a;
	}
	public static int getExposureAutoResourceId(boolean grayBG) {
		// grayBG picks between two drawables, and Optex and Telecamera each swap in their own
		// pair. For example, Telecamera gives ic_add_sub_m when grayBG is true and ic_add_sub_a
		// when false.
		int a =  grayBG?R.drawable.ic_add_sub:R.drawable.ic_add_sub_h;
		switch (sOEM) {
		case Optex:
			a =  grayBG?R.drawable.ic_add_sub_opex:R.drawable.ic_add_sub_h_opex;
			break;
		case _3R_Starter:
			a =  -1;
			break;
		case Telecamera:
			a =  grayBG?R.drawable.ic_add_sub_m:R.drawable.ic_add_sub_a;
			break;

		default:
			break;
		}
		return a;
	}
	

	public static int getUcamLMFocusVisitTag() {
		int a =  View.VISIBLE;
		switch (sOEM) {
		case Optex:
		case _3R_Starter:
		case _3R_Full:
			a =  View.GONE;
			break;
		}
		return a;
	}
	
	/**
	 * Hue, gamma, gain and backlight all hide for the same two codes, _3R_same and _3R_Full.
	 */
	public static int getUcamLMHueVisitTag() {
		int a =  View.VISIBLE;
		switch (sOEM) {
		case _3R_same:
		case _3R_Full:
			a =  View.GONE;
			break;
		}
		return a;
	}
	
	public static String getUcamLMPanName(Context context) {

		String a;
		switch (sOEM) {
		case Optex:
			// Optex gets a fixed English label; every other code uses the localized string
			// resource.
			a = "Pan";
			break;
		default:
			a =  context.getString(R.string.str_setting_pan);
			break;
		}
		return a;
	}
	
	public static int getUcamLMGammaVisitTag() {
		int a =  View.VISIBLE;
		switch (sOEM) {
			case _3R_same:
			case _3R_Full:
				a =  View.GONE;
				break;
		}
		return a;
	}

	public static int getUcamLMGainVisitTag() {
		int a =  View.VISIBLE;
		switch (sOEM) {
		case _3R_same:
		case _3R_Full:
			a =  View.GONE;
			break;
		}
		return a;
	}
	
	public static int getUcamLMBacklightVisitTag() {
		int a =  View.VISIBLE;
		switch (sOEM) {
		case _3R_same:
		case _3R_Full:
			a =  View.GONE;
			break;
		}
		return a;
	}

	public static int getUcamLMPowerVisitTag() {
		// Power hides only for Optex, unlike the hue, gamma, gain and backlight getters.
		int a =  View.VISIBLE;
		switch (sOEM) {
		case Optex:
			a =  View.GONE;
			break;
		}
		return a;
	}

	public static int getZoomInVisible() {
		int a =  View.VISIBLE;
		switch (sOEM) {
		case _3R_Starter:
			a =  View.GONE;
			break;
		}
		return a;
	}

	public static int getZoomOutVisible() {
		int a =  View.VISIBLE;
		switch (sOEM) {
		case _3R_Starter:
			a =  View.GONE;
			break;
		}
		return a;
	}

	public static boolean getZoomIndicationVisible() {
		// Unlike the visibility getters this returns a boolean, true only for Optex.
		boolean a =  false;
		switch (sOEM) {
		case Optex:
			a =  true;
			break;
		}
		return a;
	}

	/**
	 * 设置界面的详细设置是否可见
	 * @return
	 */
	public static int getSettingDetailVisible() {
		// Only _3R_Starter hides the details.
		int a =  View.VISIBLE;
		switch (sOEM) {
		case _3R_Starter:
			a =  View.GONE;
			break;
		}
		return a;
	}

	/**
	 * 照片编辑后，是否可以马上email照片
	 * @return
	 */
	public static boolean isCouldEmailPhoto() {
		boolean a;
		switch (sOEM) {
		case Optex:
			a=true;
			break;

		default:
			a=false;
			break;
		}
		return a;
	}
	/**
	 * Setting界面的帮助图片
	 * @return
	 */
	public static int getSettingHelpBG() {
		// Returns the same drawable as getSettingHelpBGEn for every OEM; sOEM is not consulted.
		return R.drawable.helpbg_en;
	}

	public static int getSettingHelpBGEn() {
		return R.drawable.helpbg_en;
	}

	/**
	 * 返回当前OEM是否显示简单的事品牌信息
	 * @return
	 */
	public static boolean isUseSimpleName() {
		boolean a =false;
		switch (sOEM) {
		case PTI:
			// PTI also turns on isGotoPhotoEditorAfterTakePhoto and
			// isShowPhotoNameInPhotoBrowserTitle.
			a =true;
			break;
		}
		return a;
	}

	/**
	 * 返回当前OEM是否显示公司信息
	 * @return
	 */
	public static boolean isShowCompanyInfo() {
		boolean a =false;
		switch (sOEM) {
		case youyi:
			// Only youyi returns true; every other code falls through with false.
			a =true;
			break;
		}
		return a;
	}

	/**
	 * 照片拍摄后，是否进入编辑界面，图片编辑完后再显示在图片浏览界面
	 * @return
	 */
	public static boolean isGotoPhotoEditorAfterTakePhoto() {
		boolean a =false;
		switch (sOEM) {
		case PTI:
			a =true;
			break;
		}
		return a;
	}

	/**
	 * 拍摄图片和视频后，预览界面的Actionbar显示的照片名称 （默认是照片类型）
	 * @return
	 */
	public static boolean isShowPhotoNameInPhotoBrowserTitle() {
		boolean a =false;
		switch (sOEM) {
		case PTI:
			// Only PTI returns true.
			a =true;
			break;
		}
		return a;
	}
}
