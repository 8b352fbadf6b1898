/*
 * Bridges string calls from a page's script to ServiceInvoker. JSON argument text becomes a
 * UMEventArgs bound to the activity. The named service then runs either later on the UI thread or
 * at once on the calling thread.
 */
package com.galnovex.uap.um.core;

import com.galnovex.uap.um.base.UMEventArgs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs services for a page's JavaScript bridge: the arguments come as JSON text.
 */
public class AndroidInvoker {

	private final UMActivity mActivity;

	public AndroidInvoker(UMActivity activity) {
		mActivity = activity;
	}

	/**
	 * Runs the service on the activity's UI thread and returns at once.
	 */
	public String call(final String name, String jsonText) {
		final UMEventArgs args = toArgs(jsonText);
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				ServiceInvoker.run(name, args);
			}
		});
		// The service's return value is dropped; results reach the page only through callbacks.
		return "";
	}

	/**
	 * Runs the service and returns its result as text ("" when it has none).
	 */
	public String call2(String name, String jsonText) {
		// Runs on whatever thread calls in, not necessarily the UI thread.
		Object result = ServiceInvoker.run(name, toArgs(jsonText));
		return result == null ? "" : result.toString();
	}

	private UMEventArgs toArgs(String jsonText) {
		// Null or malformed text gives arguments with no entries, and the service still runs.
		UMEventArgs args = UMEventArgs.obtain(mActivity);
		try {
			if (jsonText != null) {
				args.loadParameterFromJSONObject(new JSONObject(jsonText));
			}
		} catch (JSONException e) {
			// text that is no JSON object brings no arguments
		}
		return args;
	}
}
