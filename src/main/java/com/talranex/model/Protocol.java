/*
 * Builds request URLs under ETGlobal.mHost and query parameter lists that HttpModelWorker turns
 * into GET requests. It also parses the camera's replies into RightDip resolutions, ApClientData
 * and LeftSetting controls. Resolution lists from either the text or the JSON parser are put in a
 * fixed order before being returned, and the JSON parser also records the active resolution in
 * ETGlobal.mDip. Control names are translated to localized strings through lazily built static
 * tables shared by all callers.
 */
package com.talranex.model;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.talranex.app.ETGlobal;
import com.talranex.model.data.LeftSetting;
import com.talranex.model.data.RightDip;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Protocol {

	public static List<NameValuePair> getReviewParam() {
		List<NameValuePair> mParams = new ArrayList<NameValuePair>();
		mParams.add(new BasicNameValuePair("action", "stream"));
		return mParams;
	}
	public static List<NameValuePair> getFrameParam() {
		List<NameValuePair> mParams = new ArrayList<NameValuePair>();
		mParams.add(new BasicNameValuePair("action", "snapshot"));
		return mParams;
	}
	public static String getCameraParamUrl() {
		return ETGlobal.mHost + "/input_0.json";
	}

	public static String getCameraWifiStateUrl() {
		return ETGlobal.mHost + "/getstatus.cgi";
	}

	public static String getApSettingUrl() {
		return ETGlobal.mHost + "/setap.cgi";
	}
	public static String getApMoreUrl() {
		return ETGlobal.mHost + "/apmode.cgi";
	}
	public static String getApClientSettingUrl() {
		return ETGlobal.mHost + "/setapcli.cgi";
	}
	public static String getApClientModeListUrl() {
		return ETGlobal.mHost + "/getaplist.cgi";
	}
	public static String getResetUrl() {
		return ETGlobal.mHost + "/reset.cgi";
	}
	public static List<NameValuePair> getApSettingParam(String ssid, String pwd) {
		List<NameValuePair> mParams = new ArrayList<NameValuePair>();
		// The name and password are percent-encoded, since HttpModelWorker joins values as they
		// are; "&" is appended to the password, so the query carries a trailing "&" after it.
		mParams.add(new BasicNameValuePair("ssid", Uri.encode(ssid)));
		mParams.add(new BasicNameValuePair("passwd", Uri.encode(pwd)+"&"));
		return mParams;
	}
	/**
	 * Once joined by HttpModelWorker this reads
	 * action=command_ng&dest=0&plugin=0&id=..&group=..&value=..; id, group and value go out
	 * unencoded.
	 */
	public static List<NameValuePair> getCameraSettingParam(String id, String group, String value) {
		List<NameValuePair> mParams = new ArrayList<NameValuePair>();
		mParams.add(new BasicNameValuePair("action", "command_ng"));
		mParams.add(new BasicNameValuePair("dest", "0"));
		mParams.add(new BasicNameValuePair("plugin", "0"));
		mParams.add(new BasicNameValuePair("id", id));
		mParams.add(new BasicNameValuePair("group", group));
		mParams.add(new BasicNameValuePair("value", value));
		return mParams;
	}
	public static List<RightDip> exW5PhotoSetting(String data) {
		List<RightDip> mDips = new ArrayList<RightDip>();
		//[uvc_stream]
		//参数列表
		//{
		//宽度 ,259 高度 }    {
		//durations
		//}
		//pixelformat
		System.out.println("str" + data);
		// Strips the labels, every space and the stream tag, then drops everything up to the first
		// "}" and from "pixelformat" on, leaving size entries for the loop below.
		data = data.replaceAll(" discrete: width = ", "").replaceAll(" height = ","").replaceAll(" ", "").replaceAll("\\[uvc_stream\\]","");
		int pos = data.indexOf("}");
		data = data.substring(pos + 1, data.length());
		pos = data.indexOf("pixelformat");
		data = data.substring(0, pos).replaceAll(" ", "").replaceAll(":\n1/", "");
		// Each pass expects "{A,B}N{" at the front: A and B come from between the braces, and N is
		// the text up to the next "{". Example: "{640,480}30{..." gives h "640", w "480", str "30"
		// and name "640x480". If no "{" follows a "}", substring throws, and a non-numeric part
		// throws NumberFormatException; neither is caught here.
		while (data.indexOf("}") > -1) {
			data = data.trim();

			// 宽高定义
			pos = data.indexOf("}");
			String hw = data.substring(0, pos);
			int posStr = hw.indexOf(",");
			String h = hw.substring(1, posStr);
			String w = hw.substring(posStr + 1, hw.length());

			data = data.substring(pos + 1, data.length());

			// 截止位置定义
			pos = data.indexOf("{");
			String str = data.substring(0, pos).trim();
			
			Log.v("exW5PhotoSetting", "h:" + h +"w:" + w +"f:" + str);
			// The name is h then w, while the integer arguments come as w then h, followed by the
			// parsed number and a fixed 1.
			RightDip rd = new RightDip(h + "x" + w,
			false, true,
			Integer.parseInt(w),
			Integer.parseInt(h),
			Integer.parseInt(str),1);
			// Sizes named "1280x1024" are never returned.
			if (!rd.mName.equals("1280x1024"))
				mDips.add(rd);

			// Keeps the "{" so the next pass starts on it.
			data = data.substring(pos, data.length());
		}
		mDips = sortDips(mDips);
		Log.v("exW5PhotoSetting", data);
		return mDips;
	}
	
	/**
	 * Sorts by width, then height, from the key W x 100000 + H, so "640x480" gives 64000480. The
	 * same size given twice overwrites itself in the map and is added twice. Empty or null input is
	 * returned as is.
	 */
	private static List<RightDip> sortDips(List<RightDip> dips) {
		List<RightDip> list = null;
		if (dips != null && dips.size() > 0) {
			HashMap<Long, RightDip> dipHashMap = new HashMap<Long, RightDip>();
			ArrayList<Long> keyList = new ArrayList<Long>();
			list = new ArrayList<RightDip>();
			
			String log = "";
			for (RightDip rightDip : dips) {
				String[] wh = rightDip.mName.split("x");
				// Widths order correctly only while heights stay below 100000.
				long key = Integer.parseInt(wh[0]) * 100000L + Integer.parseInt(wh[1]);
				keyList.add(key);
				dipHashMap.put(key, rightDip);
			}
			
			Collections.sort(keyList);
			
			for (long key : keyList) {
				list.add(dipHashMap.get(key));
				log += key + ",";
			}
			
			Log.i("sortDips", "----sortDips " + log);
		} else {
			list = dips;
		}
		return list;
	}
	/**
	 * Returns "" when str is not a JSON object or lacks the key; the JSONException is printed and
	 * swallowed.
	 */
	public static String GetJSONVaule(String str,String param){
		String s = "";
		System.out.println("json::::" + str);
		try {
			JSONObject jsonobject = new JSONObject(str);
			s = jsonobject.getString(param);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return s;
	}
	public static List<RightDip> exW5PhotoSettingV2(String str) {
		List<RightDip> mDips = new ArrayList<RightDip>();
		if(TextUtils.isEmpty(str)){
			return mDips;
		}
		System.out.println("str::::::::::::" + str);
		try {
			JSONObject jsonobject = new JSONObject(str);
			JSONArray jArr  = jsonobject.getJSONArray("formats");
			int count = jArr.length();
			for (int i = 0; i < count; i++) {
				
				JSONObject item = jArr.getJSONObject(i);
				
				// get returns the stored object, so only the string "true" matches and a JSON
				// boolean true does not. A missing "current" key throws and ends parsing with the
				// list gathered so far. The break below limits reading to the first matching
				// format.
				if(item.get("current").equals("true")) {
					
					JSONObject res = item.getJSONObject("resolutions"); 
					// currentResolution names the key of the active entry in resolutions, and that
					// entry's text, such as "640x480", is stored globally.
					ETGlobal.mDip = res.getString(item.get("currentResolution").toString()).trim();
					
					int sum = res.length();
					// Keys are read as "0", "1", … up to the object's size minus one, so
					// resolutions must be numbered consecutively from 0. A gap throws and keeps
					// only the entries read before it.
					for (int j = 0; j < sum; j++) {
						
						String keyvalue = res.getString(""+j).trim();
						int p = keyvalue.indexOf("x");
						String h = keyvalue.substring(0, p);
						String w = keyvalue.substring(p + 1, keyvalue.length());
						
						// Same argument order as the text parser, with a fixed 24 in place of the
						// parsed number and the index j last, so the index survives the reordering
						// below.
						RightDip rd = new RightDip(h + "x" + w, false, true,
								Integer.parseInt(w),
								Integer.parseInt(h),
								Integer.parseInt("24"),j);
						if (!rd.mName.equals("1280x1024"))
							mDips.add(rd);

						Log.v("json", "h:" + h + " w:" + w + "str:" + h);
					}
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mDips = sortRightDip(mDips);
		return mDips;
	}
	/**
	 * Empty input gives an empty ApClientData; on a JSON error, the fields set before it (read in
	 * the order ap, ip, ssid) are kept.
	 */
	public static ApClientData parsetoApclient(String str){
		 ApClientData apclient = new ApClientData();
		if(TextUtils.isEmpty(str)){
			return apclient;
		}
		System.out.println("str::::::::::::" + str);
		try {
			JSONObject jsonobject = new JSONObject(str);
			apclient.setAp(jsonobject.getString("ap"));
			apclient.setIp(jsonobject.getString("ip")); 
			apclient.setSsid(jsonobject.getString("ssid"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return apclient;
	}
	/**
	 * getIdentifier returns 0 when the app package has no resource of that name and type, which
	 * getString below turns into "".
	 */
	public static int getResId(Context mContext, String name, String type){
		 String packageName = mContext.getApplicationInfo().packageName;  
		 return mContext.getResources().getIdentifier(name,type, packageName); 
	}
	public static String getString(Context mContext, String name){
		int id = getResId(mContext, name, "string");
		if(id > 0){
		return mContext.getString(id);
		}
		return "";
	}

	public static HashMap<String, String> LeftNameMap = null;
	/**
	 * Names must match exactly as the camera spells them. Unknown names come back unchanged, and a
	 * known name whose string resource is missing comes back as "".
	 */
	public static String getLeftName(Context mContext,String str){
		if(LeftNameMap == null){
			LeftNameMap = new HashMap<String, String>();
			LeftNameMap.put("Focus, Auto", "str_setting_auto_focus");
			LeftNameMap.put("Zoom, Absolute", "str_setting_zoom");
			LeftNameMap.put("Exposure, Auto", "str_setting_auto_exposure");
			LeftNameMap.put("Exposure (Absolute)", "str_setting_exposure");
			LeftNameMap.put("Brightness", "str_setting_brightness");
			LeftNameMap.put("Contrast", "str_setting_contrast");
			LeftNameMap.put("Focus (absolute)", "str_setting_focus");
			LeftNameMap.put("Pan,Absolute", "str_setting_pan");
			LeftNameMap.put("Power Line Frequency", "str_setting_power_line");
			LeftNameMap.put("Backlight Compensation", "str_setting_backlight");
			LeftNameMap.put("Gamma", "str_setting_gamma");
			LeftNameMap.put("Gain", "str_setting_gain");
			LeftNameMap.put("Hue", "str_setting_hue");
			LeftNameMap.put("White Balance Temperature", "str_setting_white_balances");
			LeftNameMap.put("Sharpness", "str_setting_sharpness");
			LeftNameMap.put("Saturation", "str_setting_saturation");
			LeftNameMap.put("Tilt,Absolute", "str_setting_tilt");
			
		}
		if(LeftNameMap.containsKey(str))
		return getString(mContext,	LeftNameMap.get(str));
		else
		return str;
	}
	/**
	 * Each entry of "controls" becomes a LeftSetting carrying the id, the localized name, the raw
	 * name plus "=", min, max, value, default and step. It also carries a flag that is false only
	 * for "Focus (absolute)". A missing or non-integer field stops the loop, returning the
	 * settings read so far.
	 */
	public static List<LeftSetting> parsetoLeftSetting(Context mContext,String str){
        List<LeftSetting> list = new ArrayList<LeftSetting>();
        if(TextUtils.isEmpty(str)){
            return list;
        }
        try {
            JSONObject jsonobject = new JSONObject(str);
            JSONArray jArr  = jsonobject.getJSONArray("controls");
            int count = jArr.length();
            for (int i = 0; i < count; i++) {
                JSONObject item = jArr.getJSONObject(i);
                list.add(new LeftSetting(item.getString("id"),
                		getLeftName(mContext,item.getString("name")),
                		item.getString("name")+"=",
                		item.getInt("min"),
                		item.getInt("max"),
                		item.getInt("value"),
                		item.getInt("default"),
                		item.getInt("step"),!"Focus (absolute)".equals(item.getString("name")),false));

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
	
	
	 /**
	  * Puts sizes listed in keys first, in that list's order, then appends the rest in their input
	  * order. Each key takes only its first match and removes it from the caller's list, which
	  * ends up holding only unmatched items. Example: [800x600, 1000x1000, 640x480] becomes
	  * [640x480, 800x600, 1000x1000]. Null input returns null.
	  */
	 public static List<RightDip> sortRightDip(List<RightDip> dips) {
	        List<RightDip> list = null;
	        if(dips == null){
	        }else{
	        	list = new ArrayList<RightDip>();
	        	initKey();
	        	
	        	for(String key:keys){
	        		boolean isSelect=false;
	        		int i = 0;
	        		for(RightDip dip :dips){
	        			if(key.equals(dip.mName)){
	        				isSelect = true;
	        				break;
	        			}
	        			i++;
	        		}
	        		if(isSelect){
	        			list.add(dips.get(i));
	        			dips.remove(i);
	        		}
	        	}
	        	 
	        	if(dips.size()>0)
	        	 list.addAll(dips);
	        }
	        return list;
	    }
	 public static List<String> keys=null;;
	 /**
	  * Builds the shared order once, and later calls reuse it.
	  */
	 public static void initKey(){
		 if(keys == null){
			 keys= new ArrayList<String>();
			 keys.add("320x240");
			 keys.add("640x480");
			 keys.add("800x600");
			 keys.add("1024x768");
			 keys.add("1280x720");
			 keys.add("1280x960");
			 keys.add("1280x1024");
			 keys.add("1600x1200");
			 keys.add("1664x2400");
			 keys.add("1920x1080");
			 keys.add("2048x1536");
			 keys.add("2592x1944");
			 keys.add("3200x2400");
			 keys.add("3280x2464");
		 }
	 }

	
}
