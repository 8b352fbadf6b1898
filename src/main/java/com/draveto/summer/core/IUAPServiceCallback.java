/*
 * Turns a service result or error into a JavaScript call run in a Cordova plugin's WebView. The
 * constructor keeps the request parameters, whose "callback" and "error" entries hold script text
 * containing "()". execute and error put the result JSON, or an err_msg object, into those
 * parentheses. They then post loadUrl to the UI thread.
 */
package com.draveto.summer.core;

import android.text.TextUtils;
import android.util.Log;

import com.galnovex.uap.um.service.ServiceCallback;

import java.lang.ref.WeakReference;

import org.apache.cordova.CordovaPlugin;
import org.json.JSONObject;

public class IUAPServiceCallback implements ServiceCallback {
	private WeakReference<CordovaPlugin> mCordova = null;
	private JSONObject mParameter = null;
	CordovaPlugin cordova;
	public IUAPServiceCallback(CordovaPlugin cordova, String id, JSONObject param){
		mCordova = new WeakReference<CordovaPlugin>(cordova);
		mParameter = param;
		this.cordova = cordova;
	}
	
	public void execute(JSONObject json) {
		String callback = mParameter.optString("callback", "");
		
		// The callback_object and callback keys are stripped so they are not echoed back into the
		// script.
		if(json.has("callback_object")){
			json.remove("callback_object");
		}
		
		if(json.has("callback")){
			json.remove("callback");
		}
		if(!TextUtils.isEmpty(callback) && mCordova.get() != null){
			// Example: a callback of done() and the result {"a":"it's"} become done({"a":"its"}),
			// because single quotes are dropped from the JSON text before it is placed inside the
			// call.
			callback = callback.replace("()", "(" + toScriptUrlText(json.toString().replace("'", "")) + ")");
			Log.d("yyy", "execute callback  : "+callback);
			final String mCallback=callback;
			cordova.cordova.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					mCordova.get().onResume(true);
					mCordova.get().webView.loadUrl("javascript:try{"+mCallback+"}catch(e){alert(e)}");
				}
			});
			
		}
	}

	public void error(String code, String msg) {
		String callback = mParameter.optString("error", "");
		if(!TextUtils.isEmpty(callback) && mCordova.get() != null){
			// msg is quoted by JSONObject.quote, so an error script of fail() and the message no
			// net become fail({'err_msg':"no net"}).
			callback = callback.replace("()", "({'err_msg':" + toScriptUrlText(JSONObject.quote(msg)) + "})");
			final String mCallback=callback;
			// as in execute, loadUrl runs on the UI thread
			cordova.cordova.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					mCordova.get().webView.loadUrl("javascript:try{"+mCallback+"}catch(e){alert(e)}");
				}
			});
		}
	}

	/**
	 * Keeps a JSON literal intact inside a javascript: URL, which the WebView
	 * percent-decodes before running it.
	 */
	private static String toScriptUrlText(String literal) {
		// Example: 50% becomes 50%25, which the WebView decodes back to 50%; the U+2028 and U+2029
		// separators are written as backslash-u escapes.
		return literal.replace("%", "%25")
				.replace("\u2028", "\\u2028")
				.replace("\u2029", "\\u2029");
	}
}
