/*
 * Part of the stand-in for the EMM SDK, which cannot be had: the signed-in user and this device.
 */
package com.galnovex.emm.config;

import android.content.Context;
import android.provider.Settings;

public class EMMSDKConfig {

	private static String sUserId = "";

	public static String getUserId() {
		return sUserId;
	}

	public static void setUserId(String userId) {
		sUserId = userId == null ? "" : userId;
	}

	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}
}
