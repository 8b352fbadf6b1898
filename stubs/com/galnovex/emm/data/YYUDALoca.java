/*
 * Part of the stand-in for the EMM SDK, which cannot be had: where web apps are installed.
 */
package com.galnovex.emm.data;

import android.content.Context;

import com.galnovex.uap.emm.core.appcenter.util.AppXDBUtils;

import java.io.File;

public class YYUDALoca {

	/**
	 * The folder the installed apps live in, each as appid/version/www; "" when the app is not
	 * installed.
	 */
	public static String getAppLoca(Context context, String appid) {
		if (AppXDBUtils.getInstance().find(appid) == null) {
			return "";
		}
		return root(context).getPath();
	}

	static File root(Context context) {
		return new File(context.getFilesDir(), "emmapps");
	}

	/** Where an app's version is unpacked to. */
	public static File getAppFolder(Context context, String appid, String version) {
		return new File(root(context), appid + "/" + version);
	}
}
