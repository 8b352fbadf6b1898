/*
 * Gives JavaScript three key-value stores: process-wide values in the YYApplication singleton,
 * stored values through SharedPreferencesHelper, and Cordova's plugin preferences for "window"
 * values. Each action reads "key" and, for writes, "value" from the first argument object.
 */
package com.draveto.summer.plugin;

import com.draveto.summer.application.YYApplication;
import com.draveto.summer.util.SharedPreferencesHelper;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YYStorage extends CordovaPlugin {

	private String getWindowContext(JSONObject jobj) {
		// Reads Cordova's plugin preferences, with "" for a key that is absent.
		return this.preferences.getString(jobj.optString("key"), "");
	}

	private void writeWindowContext(JSONObject args) {
		this.preferences.set(args.optString("key"), args.optString("value"));
        
	}

	private String getConfigure(JSONObject jobj) {
		// The cast assumes the stored value is a String; values written by writeConfigure are,
		// since optString always yields one.
		return (String) SharedPreferencesHelper.getData(cordova.getActivity(), jobj.optString("key"), "");
	}

	private void writeConfigure(JSONObject args) {
		SharedPreferencesHelper.saveData(this.cordova.getActivity(), args.optString("key") ,args.optString("value"));
	}

	/**
	 * Write actions answer with an empty success and read actions with the string value. optString
	 * turns a missing key or value into "", so a write without "value" stores "". Unknown actions
	 * return false.
	 */
	@Override
	public boolean execute(String action, JSONArray args,
			final CallbackContext callbackContext) throws JSONException {
		if("getApplicationContext".equals(action)) {
			JSONObject jobj = args.getJSONObject(0);
			callbackContext.success(getApplicationContext(jobj));
			return true;
		}
		
		if("writeApplicationContext".equals(action)) {
			JSONObject jobj = args.getJSONObject(0);
			writeApplicationContext(jobj);
			callbackContext.success();
			return true;
		}

		if("writeConfigure".equals(action)) {
			JSONObject jobj = args.getJSONObject(0);
			writeConfigure(jobj);
			callbackContext.success();
			return true;
		}
		if("getConfigure".equals(action)) {
			JSONObject jobj = args.getJSONObject(0);
			callbackContext.success(getConfigure(jobj));
			return true;
		}

		if("writeWindowContext".equals(action)) {
			JSONObject jobj = args.getJSONObject(0);
			writeWindowContext(jobj);
			callbackContext.success();
			return true;
		}
		if("getWindowContext".equals(action)) {
			JSONObject jobj = args.getJSONObject(0);
			callbackContext.success(getWindowContext(jobj));
			return true;
		}

		return false;
	}
	/**
	 * 写入全局变量
	 * @param jobj
	 */
	private void writeApplicationContext(JSONObject jobj) {
		// The value lives in the application singleton, shared across plugin instances for the
		// life of the process.
		YYApplication app=YYApplication.getInstance();
        app.setValue(jobj.optString("key"), jobj.optString("value"));
	}
	/**
	 * 获取全局变量
	 * @param jobj
	 * @return
	 */
	private String getApplicationContext(JSONObject jobj) {
		YYApplication app=YYApplication.getInstance();
		return app.getValue(jobj.optString("key"));
	}

}
