/*
 * Reads and writes string values in one private SharedPreferences file named by PREF_NAME. get
 * returns null when a key is absent, and getJson parses a stored value into a JSONObject.
 * getDeviceToken reads the stored registration id and returns "" in place of a missing one.
 * getDeviceUniqueID builds an id from the lengths of the device's build properties.
 */
package com.braviren.trueyoga.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

public class SharePreferenceUtils {

	public static final String TAG_NAME = "SharePreferenceUtils";
	public static final String PREF_NAME = "GCMTest";
	public static final String GCM_REGISTRATION_ID = "registration_id";
	public static final String GCM_APP_VERSION = "appVersion";
	public static final String SMALL_BANNER_EN = "small_banner_en";
	public static final String SMALL_BANNER_TW = "small_banner_tw";

	public static String getDeviceUniqueID(){
		// Each build field adds the last digit of its length after the fixed prefix, e.g. a MODEL
		// of length 12 adds 2, so devices whose fields have equal lengths share the same id.
		String m_szDevIDShort = "35" + 
		(Build.BOARD.length()%10)+ (Build.BRAND.length()%10) + 
		(Build.CPU_ABI.length()%10) + (Build.DEVICE.length()%10) + 
		(Build.DISPLAY.length()%10) + (Build.HOST.length()%10) + 
		(Build.ID.length()%10) + (Build.MANUFACTURER.length()%10) + 
		(Build.MODEL.length()%10) + (Build.PRODUCT.length()%10) + 
		(Build.TAGS.length()%10) + (Build.TYPE.length()%10) + 
		(Build.USER.length()%10) ; 
		// 13 digits
		return m_szDevIDShort;
	}
	
	public static void save(Context context, String parameter, String value){
		save(context, parameter, value, null);
	}
	
	public static void save(Context context, String parameter, String value, String device_unique_id) {
		
		// getDeviceUniqueID never returns an empty string, so when no id is passed the value is
		// always written.
		if(device_unique_id == null)
			device_unique_id = getDeviceUniqueID();
		
		if(!device_unique_id.equals("")){
			SharedPreferences settings = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(parameter, value);
			// commit writes synchronously, so the value is stored when save returns.
			editor.commit();
		}
	}

	public static void remove(Context context, String parameter) {
		SharedPreferences settings = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.remove(parameter);
		editor.commit();
	}
	
	public static String get(Context context, String parameter) {
		return get(context, parameter, null);
	}
	
	public static JSONObject getJson(Context context, String parameter) {
		return getJson(context, parameter, null);
	}

	public static String get(Context context, String parameter, String device_unique_id) {
		
		if(device_unique_id == null)
			device_unique_id = getDeviceUniqueID();
		
		SharedPreferences settings = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		
		// A missing key yields null, while a stored value, even an empty one, is returned as
		// stored.
		if (settings.getString(parameter, null) != null) {
			return settings.getString(parameter, "");
		}
		
		return null;
	}

	public static JSONObject getJson(Context context, String parameter, String device_unique_id) {
		
		String value = get(context, parameter, device_unique_id);
		
		JSONObject result = null;
		
		// Null values, empty values and text that is not a JSON object all leave result null, so
		// callers get null instead of an exception.
		if(!Utils.isEmpty(value)) {
			try {
				result = new JSONObject(value);
			} catch (JSONException jsone) {
			}
		}
		
		return result;
	}
	
	public static String getDeviceToken(Context context) {
		String deviceToken = SharePreferenceUtils.get(context, SharePreferenceUtils.GCM_REGISTRATION_ID);
		
		// A missing registration id comes back as "", never null.
		if (Utils.isEmpty(deviceToken)) {
			deviceToken = "";
		}
		
		return deviceToken;
	}
}
