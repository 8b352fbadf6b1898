/*
 * Stand-in for the optional IM module, which cannot be had: no IM server is reached, so no user
 * is ever signed in.
 */
package com.galnovex.sns.im.util;

import org.json.JSONException;
import org.json.JSONObject;

public class CordovaInvokerUtil {

	/**
	 * The IM connection's state: never connected here.
	 */
	public static String getStatus(JSONObject params) throws JSONException {
		return new JSONObject().put("connected", false).toString();
	}
}
