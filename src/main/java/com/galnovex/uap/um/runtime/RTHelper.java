/*
 * Gives runtime services one way to send all of a call's arguments, as JSON, to its
 * ServiceCallback.
 */
package com.galnovex.uap.um.runtime;

import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.service.ServiceCallback;

/**
 * Helpers the runtime services share.
 */
public class RTHelper {

	/**
	 * Hands the arguments, as JSON, to their "callback_object"; nothing happens without one.
	 */
	public static void execCallBack(UMEventArgs args) {
		Object callback = args.get("callback_object");
		// A missing callback, or a value of another type under that key, ends the call quietly.
		if (!(callback instanceof ServiceCallback)) {
			return;
		}
		((ServiceCallback) callback).execute(args.toJSONObject());
	}
}
