package com.galnovex.uap.um.runtime;

import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.service.ServiceCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers the runtime services share.
 */
public class RTHelper {

	/**
	 * Hands the arguments, as JSON, to their "callback_object"; nothing happens without one.
	 */
	public static void execCallBack(UMEventArgs args) {
		Object callback = args.get("callback_object");
		if (!(callback instanceof ServiceCallback)) {
			return;
		}
		JSONObject json = new JSONObject();
		for (String key : args.keySet()) {
			try {
				json.put(key, args.get(key));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		((ServiceCallback) callback).execute(json);
	}
}
