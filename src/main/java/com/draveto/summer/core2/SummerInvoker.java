/*
 * Window operations a fragment can offer to plugins: open, open speech, close and show, each
 * taking JSON parameters and a Cordova callback context.
 */
package com.draveto.summer.core2;

import org.apache.cordova.CallbackContext;
import org.json.JSONObject;

public interface SummerInvoker {

	public void openWindow(JSONObject json, CallbackContext callback);
	
	public void openSpeechWindow(JSONObject json, CallbackContext callback);
	
	public void closeWindow(JSONObject jsonObject, CallbackContext callbackcontext);
	
	public void showWindow(JSONObject jsonObject, CallbackContext callbackcontext);
	
}
